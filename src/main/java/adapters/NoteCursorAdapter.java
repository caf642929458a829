/*
 * Creates note list rows through SimpleCursorAdapter, which inflates the layout and binds the
 * caller's columns. Each new row also gets a NoteViewHolder, filled with that row's text and image
 * views, so code handling a row can read them from the tag.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import bible.darby.francais.R;

/**
 * Note rows (texto, numero, capitulo, notas, date bound by the caller's column lists) with a
 * NoteViewHolder over every view of the row.
 */
public class NoteCursorAdapter extends SimpleCursorAdapter {

    public static class NoteViewHolder {
        public TextView verseText;
        public TextView chapterNumber;
        public TextView verseNumber;
        public TextView bookName;
        public TextView note;
        public TextView comment;
        public ImageView menuButton;
        public ImageView shareButton;
    }

    /** mode tells the list the rows belong to (2 notes). */
    public NoteCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags, int mode) {
        super(context, layout, cursor, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View row = super.newView(context, cursor, parent);
        // Lookups run once per inflated row, and recycled rows keep their holder. note is filled
        // from the verse_references view and comment from verse_notes; a view missing from the
        // layout leaves its field null.
        NoteViewHolder holder = new NoteViewHolder();
        holder.verseText = row.findViewById(R.id.klappelaDaucune);
        holder.chapterNumber = row.findViewById(R.id.gportaiNombr);
        holder.verseNumber = row.findViewById(R.id.nquelquuCgqtr);
        holder.bookName = row.findViewById(R.id.verse_book);
        holder.note = row.findViewById(R.id.verse_references);
        holder.comment = row.findViewById(R.id.verse_notes);
        holder.menuButton = row.findViewById(R.id.verse_menu);
        holder.shareButton = row.findViewById(R.id.verse_share);
        row.setTag(holder);
        return row;
    }
}
