/*
 * Builds a dialog for the note of one verse. It opens the database, reads the verse row, the
 * decoded text and any stored note, then releases the database, and reopens it only inside the
 * Save and Delete handlers. The Delete button appears only when a note exists. After either action
 * backToList reopens the calling list with the result code, while Cancel just closes the dialog.
 * The shown dialog is kept in a field so syncNotes can close it from outside.
 */
package notes;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import bible.darby.francais.AppState;
import bible.darby.francais.R;
import bible.darby.francais.shamgarclasse.NaquireLimpie;
import bible.darby.francais.shamgarclasse.SalomonPortiqu;
import bible.darby.francais.shamgarclasse.UgvkaDeguis;
import scripture.db.AppHelper;
import scripture.db.BibleDatabaseHelper;

/**
 * The note editor: adds, changes or deletes the note of one verse, then brings back the list it
 * was opened from (1 Favourites, 2 Notes, 3 Highlights) with jaucuneOgbyq 1 (saved) or 2
 * (deleted).
 */
public class NotesManager {
    /**
     * One shared editor; because dialog is a field here, opening a second editor replaces the
     * reference to the first.
     */
    public static final NotesManager instance = new NotesManager();

    private Dialog dialog;

    public void openNoteEditor(final Context context, int verseId, final int from) {
        final BibleDatabaseHelper db = BibleDatabaseHelper.getInstance(context.getApplicationContext());
        // Each openDatabase in this class is paired with a releaseDatabase, so the database is not
        // held open while the user types.
        db.openDatabase();
        Cursor verse = db.getVerseById(verseId);
        final int chapter = verse.getInt(verse.getColumnIndexOrThrow("capitulo"));
        final int number = verse.getInt(verse.getColumnIndexOrThrow("numero"));
        int bookId = verse.getInt(verse.getColumnIndexOrThrow("libro"));
        String text = AppHelper.INSTANCE.decode(verse.getString(verse.getColumnIndexOrThrow("texto")), AppState.textKey);
        verse.close();
        // Notes are looked up and saved by book number, chapter and verse, not by the verse id or
        // the book id.
        final int bookNumber = db.getBookNumber(bookId);
        String note = db.getNote(bookNumber, chapter, number);
        String reference = db.getBookNameById(bookId) + " " + chapter + ":" + number + " ";
        db.releaseDatabase();

        View view = LayoutInflater.from(context).inflate(R.layout.note_editor, null);
        ((TextView) view.findViewById(R.id.note_verse)).setText(reference + text);
        final EditText editor = view.findViewById(R.id.note_text);
        // getNote gives "text|date|id".
        final String[] parts = note == null ? null : note.split("\\|");
        // A verse without a note starts with an empty editor and gets no Delete button.
        if (parts != null) {
            editor.setText(parts[0]);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(view)
                .setPositiveButton(R.string.note_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        db.openDatabase();
                        // The editor text is saved as typed, including an empty string.
                        db.saveNote(bookNumber, chapter, number, editor.getText().toString());
                        db.releaseDatabase();
                        backToList(context, from, 1);
                    }
                })
                .setNegativeButton(R.string.wtremblShicro, null);
        if (parts != null) {
            builder.setNeutralButton(R.string.note_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    db.openDatabase();
                    // The note id is the last field: for "Amen|d|42" this deletes note 42.
                    db.deleteNote(Integer.parseInt(parts[parts.length - 1]));
                    db.releaseDatabase();
                    backToList(context, from, 2);
                }
            });
        }
        dialog = builder.show();
    }

    private void backToList(Context context, int from, int result) {
        // Any from value other than 1, 2 or 3 opens nothing, so the user stays on the screen where
        // the dialog was shown.
        Class<?> list = from == 1 ? NaquireLimpie.class : from == 2 ? SalomonPortiqu.class : from == 3 ? UgvkaDeguis.class : null;
        if (list != null) {
            Intent intent = new Intent(context, list);
            // CLEAR_TOP closes the screens above an existing copy of the list, so returning does
            // not keep growing the back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("jaucuneOgbyq", result);
            context.startActivity(intent);
        }
    }

    /** Closes the editor if it is still open. */
    public void syncNotes() {
        // Clearing the field after dismiss makes a second call do nothing.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
