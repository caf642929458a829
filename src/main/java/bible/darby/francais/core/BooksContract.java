/*
 * Builds each content Uri once from the authority and a fixed path, and hands out the single
 * instance holding them.
 */
package bible.darby.francais.core;

import android.net.Uri;

/**
 * The content Uris served by BooksProvider. One instance, so screens may compare its Uris by
 * reference.
 */
public class BooksContract {
    /**
     * Must match the authority under which BooksProvider is declared, or these Uris resolve to no
     * provider.
     */
    public static final String AUTHORITY = "bible.darby.francais.provider";
    private static final BooksContract INSTANCE = new BooksContract();

    public final Uri allBooksUri = uri("books/all");
    public final Uri oldTestamentUri = uri("books/old");
    public final Uri newTestamentUri = uri("books/new");
    public final Uri chaptersUri = uri("chapters");
    public final Uri favoritesUri = uri("favorites");
    public final Uri notesUri = uri("notes");
    public final Uri highlightsUri = uri("highlights");

    private BooksContract() {
    }

    public static BooksContract getInstance() {
        return INSTANCE;
    }

    private static Uri uri(String path) {
        return Uri.parse("content://" + AUTHORITY + "/" + path);
    }
}
