/*
 * Answers read-only queries by matching the Uri against BooksContract's Uris. Book ranges are
 * copied from the database into a MatrixCursor with decoded names, and chapter lists are generated
 * from a chapter count. The three verse lists come straight from BibleDatabaseHelper. Every
 * returned cursor is registered for change notifications on its Uri, and writes are rejected.
 */
package bible.darby.francais.core;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import bible.darby.francais.AppState;
import bible.darby.francais.R;
import scripture.db.AppHelper;
import scripture.db.BibleDatabaseHelper;

/**
 * Serves the book lists, a book's chapters and the favourite, noted and marked verses from
 * BibleDatabaseHelper. The database is opened on the first query and held for the process.
 */
public class BooksProvider extends ContentProvider {
    private BibleDatabaseHelper dbHelper;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (dbHelper == null) {
            dbHelper = BibleDatabaseHelper.getInstance(getContext().getApplicationContext());
            dbHelper.openDatabase();
        }
        BooksContract contract = BooksContract.getInstance();
        // The resource's number splits the books: with 10 and a total of 25, old covers ids 1 to
        // 10 and new covers 11 to 25.
        int tabSize = Integer.parseInt(getContext().getString(R.string.cchambJeroboa));
        Cursor cursor;
        if (uri.equals(contract.allBooksUri)) {
            cursor = books(1, bookTotal());
        } else if (uri.equals(contract.oldTestamentUri)) {
            cursor = books(1, tabSize);
        } else if (uri.equals(contract.newTestamentUri)) {
            cursor = books(tabSize + 1, bookTotal());
        } else if (uri.equals(contract.chaptersUri)) {
            // The book's _id comes as the sort order.
            MatrixCursor chapters = new MatrixCursor(new String[] {"_id", "capitulo"});
            // sortOrder must parse as an integer, or NumberFormatException is thrown. A count of 3
            // yields rows (1,1), (2,2) and (3,3), and a count of 0 yields an empty cursor.
            int count = dbHelper.getChapterCount(Integer.parseInt(sortOrder));
            for (int chapter = 1; chapter <= count; chapter++) {
                chapters.addRow(new Object[] {chapter, chapter});
            }
            cursor = chapters;
        } else if (uri.equals(contract.favoritesUri)) {
            cursor = dbHelper.getBisVerses();
        } else if (uri.equals(contract.notesUri)) {
            cursor = dbHelper.getNotes();
        } else if (uri.equals(contract.highlightsUri)) {
            cursor = dbHelper.getMarkedVerses();
        } else {
            throw new IllegalArgumentException("Unknown Uri " + uri);
        }
        // Lets observers of this Uri be told when notifyChange is called for it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    private int bookTotal() {
        // A stored total of 0, which is also the default when the key is missing, falls back to
        // counting the books in the database.
        int total = AppHelper.INSTANCE.getPreferences(getContext()).getInt("bookTotal", 0);
        return total != 0 ? total : dbHelper.getBookCount();
    }

    /** The books from one _id to another, names decoded. */
    private Cursor books(int from, int to) {
        MatrixCursor books = new MatrixCursor(new String[] {"_id", "nombre"});
        Cursor range = dbHelper.getBookRange(from, to);
        for (range.moveToFirst(); !range.isAfterLast(); range.moveToNext()) {
            // Column 0 is taken as the id and column 1 as the encoded name.
            books.addRow(new Object[] {range.getInt(0), AppHelper.INSTANCE.decode(range.getString(1), AppState.textKey)});
        }
        // Only the copy leaves this method, so the database cursor is closed here.
        range.close();
        return books;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
