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
 * Verse rows (texto, numero, capitulo bound by the caller's column lists) with a ViewHolder over
 * every view of the row.
 */
public class VerseAdapter extends SimpleCursorAdapter {

    public static class ViewHolder {
        public TextView verseText;
        public TextView verseNumber;
        public TextView chapterNumber;
        public TextView bookName;
        public TextView referencesText;
        public TextView noteText;
        public ImageView menuButton;
        public ImageView shareButton;
    }

    /** mode tells the list the rows belong to (0 favourites, 1 highlights); rows look the same in both. */
    public VerseAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags, int mode) {
        super(context, layout, cursor, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View row = super.newView(context, cursor, parent);
        ViewHolder holder = new ViewHolder();
        holder.verseText = row.findViewById(R.id.klappelaDaucune);
        holder.verseNumber = row.findViewById(R.id.nquelquuCgqtr);
        holder.chapterNumber = row.findViewById(R.id.gportaiNombr);
        holder.bookName = row.findViewById(R.id.verse_book);
        holder.referencesText = row.findViewById(R.id.verse_references);
        holder.noteText = row.findViewById(R.id.verse_notes);
        holder.menuButton = row.findViewById(R.id.verse_menu);
        holder.shareButton = row.findViewById(R.id.verse_share);
        row.setTag(holder);
        return row;
    }
}
