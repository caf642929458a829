/*
 * Reads every book from the books content provider into two parallel lists of ids and names, and
 * shows them as a single-choice dialog with the given book checked. Picking a row dismisses the
 * dialog and opens the chapters screen for that book, marked as coming from "Main".
 */
package popup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import bible.darby.francais.core.BooksContract;
import bible.darby.francais.shamgarclasse.PillageEnfan;

/**
 * Lists the books with the current one checked; choosing a book opens its chapters.
 */
public class BookPopup {
    public static final BookPopup instance = new BookPopup();

    private Dialog dialog;

    public void show(final Context context, int bookId) {
        final List<Integer> ids = new ArrayList<>();
        final List<String> names = new ArrayList<>();
        Cursor books = context.getContentResolver().query(BooksContract.getInstance().allBooksUri, null, null, null, null);
        // Column 0 is read as the id and column 1 as the name; both lists grow together, so index
        // which points at the same book in each.
        for (books.moveToFirst(); !books.isAfterLast(); books.moveToNext()) {
            ids.add(books.getInt(0));
            names.add(books.getString(1));
        }
        books.close();
        dialog = new AlertDialog.Builder(context)
                .setSingleChoiceItems(names.toArray(new String[0]), ids.indexOf(bookId), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        Intent intent = new Intent(context, PillageEnfan.class);
                        intent.putExtra("Book", ids.get(which));
                        intent.putExtra("BookName", names.get(which));
                        intent.putExtra("jaucuneOgbyq", "Main");
                        context.startActivity(intent);
                    }
                })
                .show();
    }

    public void dismiss() {
        if (dialog != null) {
            // The field is not cleared, so this may be called on a dialog that is already closed.
            dialog.dismiss();
        }
    }
}
