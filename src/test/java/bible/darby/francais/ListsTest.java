/*
 * Exercises the favourites, notes and highlights list screens under Robolectric against the real
 * database helper. Each test first marks verses through the helper with verse(), then starts a
 * screen and drives it as a user does. It taps rows, opens a row's context menu by its button and
 * chooses items by id, then reads back started intents, the clipboard, snackbars and row
 * backgrounds. rowJobs gathers the per-row checks the three lists share, parameterised by the
 * screen's source tag and by what its two copy entries copy. The other tests cover the header
 * offset, recycled rows, empty-list messages, the ten sheet colours and the note editor's add,
 * change and delete round trip.
 */
package bible.darby.francais;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.FacebookActivity;
import com.facebook.internal.WebDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import bible.darby.francais.shamgarclasse.ChairEnseign;
import bible.darby.francais.shamgarclasse.NaquireLimpie;
import bible.darby.francais.shamgarclasse.PerpetuNeurent;
import bible.darby.francais.shamgarclasse.SalomonPortiqu;
import bible.darby.francais.shamgarclasse.UgvkaDeguis;
import scripture.db.BibleDatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The favourites, notes and highlights lists, their rows and context menus; the note editor;
 * and the rules they rest on (header offset, sheet colours, empty lists).
 */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    /**
     * Texts of the sample verses Genèse 1:2 and Exode 2:3 and of the comment on Genèse 1:2, as the
     * lists display them; expected strings are built from these.
     */
    private static final String G12 = "Genèse 1:2, texte d'exemple : lumière";
    private static final String X23 = "Exode 2:3, texte d'exemple : eaux";
    private static final String C12 = "Commentaire d'exemple sur Genèse 1:2";
    /**
     * The order matters: emptyListsShowTheirMessage pairs index i with its i-th message,
     * favourites first, then notes, then highlights.
     */
    private static final List<Class<? extends Activity>> SCREENS = Arrays.asList(NaquireLimpie.class, SalomonPortiqu.class, UgvkaDeguis.class);
    private Application app;
    private BibleDatabaseHelper db;

    /**
     * Every test starts from an installed app and an opened helper, because verse() writes through
     * db before any screen exists.
     */
    @Before
    public void setUp() throws Exception {
        AppSteps.installed();
        app = RuntimeEnvironment.getApplication();
        // The phone grants INTERNET at install; the Facebook share dialog checks it.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        db = BibleDatabaseHelper.getInstance(app);
        db.openDatabase();
    }

    /** Marks a verse (versiculos _id) as the reader's colour sheet and note editor would. */
    private void verse(int id, boolean favourite, int mark, String note) {
        if (favourite) {
            db.toggleBis(String.valueOf(id));
        }
        // toggleMark toggles, so the same mark given twice to one id clears it again; mark 0
        // leaves the verse unmarked.
        if (mark != 0) {
            db.toggleMark(String.valueOf(id), mark);
        }
        if (note != null) {
            Cursor c = db.getVerseById(id);
            // Columns 3, 2 and 1 of the verse row supply saveNote's three keys, the first mapped
            // through getBookNumber. The editor test later reads the note for Genèse 1:2 back as
            // getNote(10, 1, 2).
            db.saveNote(db.getBookNumber(c.getInt(3)), c.getInt(2), c.getInt(1), note);
            c.close();
        }
    }

    /**
     * A ListView keeps views only for visible rows, so the adapter position becomes a child index
     * by subtracting the first visible position. Position 0 is the header, so verse rows start at
     * 1, and a row scrolled out of view gives null.
     */
    private static View row(Activity a, int position) {
        ListView list = a.findViewById(R.id.msetantVivras);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static int background(Activity a, int position) {
        // Rows must carry a plain ColorDrawable background; any other background makes the cast
        // throw and ends the test.
        return ((ColorDrawable) row(a, position).getBackground()).getColor();
    }

    private int color(int res) {
        return ContextCompat.getColor(app, res);
    }

    /** Opens a row's context menu by its menu button, as the user does. */
    private static AlertDialog menu(Activity a, int position) {
        row(a, position).findViewById(R.id.verse_menu).performClick();
        // Idling the main looper lets work posted by the click run, so getLatestDialog returns
        // this menu and not an earlier dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The titles of the visible menu items, in order. */
    private static String titles(Activity a, int position) {
        AlertDialog menu = menu(a, position);
        StringBuilder out = new StringBuilder();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Items in the dialog's adapter are MenuItem objects, and each title is followed by a
            // '|', so a menu with no items gives an empty string.
            out.append(((MenuItem) items.getItem(i)).getTitle()).append('|');
        }
        // The menu is dismissed after reading so it does not stay open under the next one opened
        // on the same screen.
        menu.dismiss();
        return out.toString();
    }

    /**
     * Items are found by id, not by position, because the menus differ between screens and between
     * states. An id the menu lacks ends in an AssertionError instead of clicking nothing.
     */
    private static void choose(Activity a, int position, int id) {
        AlertDialog menu = menu(a, position);
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItem(i)).getItemId() == id) {
                // clickOnItem takes the adapter index, which equals the item's position in this
                // same adapter.
                shadowOf(menu).clickOnItem(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + id);
    }

    private String clip() {
        // Reads the first item of the primary clip, which throws if nothing has been copied yet.
        return app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** Waits for a snackbar with this text, before its time on screen runs out. */
    private static void message(Activity a, String text) {
        // The loop polls at most 1000 times, each round moving the looper clock 20 ms, so about 20
        // s of looper time in all. The short steps let the snackbar be caught while it is still
        // attached.
        for (int i = 0; i < 1000; i++) {
            // The trailing newline stops a text from matching the start of a longer message:
            // "Ajouté\n" is not found in "Ajouté aux favoris\n".
            if (snackbars(a.getWindow().getDecorView()).contains(text + "\n")) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                // The real sleep gives work on other threads time to finish, which idling the
                // looper alone does not.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no message " + text + " in " + snackbars(a.getWindow().getDecorView()));
    }

    /**
     * Walks the view tree depth first and collects the text of every snackbar text view in tree
     * order, each ended by a newline. A view that is neither a group nor a snackbar text adds
     * nothing.
     */
    private static String snackbars(View view) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(snackbars(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** The quote of the Facebook share screen that was started. */
    private static String facebookQuote() {
        Intent facebook = AppSteps.nextStarted();
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
        // The quote sits in the params bundle inside the protocol's method-args bundle; if either
        // bundle is missing the lookup throws instead of failing an assertion.
        return facebook.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params").getString("quote");
    }

    /**
     * The jobs every list does on a row showing Genèse 1:2 (with its comment and the note "Ma
     * note"): tap opens the reader there, share / copy / Facebook use "book chapter:verse text",
     * copy comment and copy note copy theirs, note opens the editor, share as image the card.
     */
    private void rowJobs(Activity a, int position, String source, String copyComment, String copyNote) {
        // The shared form puts the reference before the verse text, which itself begins with the
        // reference: "Genèse 1:2 Genèse 1:2, texte d'exemple : lumière" plus a newline. startsWith
        // allows for whatever follows.
        String shared = "Genèse 1:2 " + G12 + "\n";
        row(a, position).performClick();
        Intent reader = AppSteps.nextStarted();
        assertEquals(PerpetuNeurent.class.getName(), reader.getComponent().getClassName());
        // For Genèse 1:2 the reader must get book 1, chapter 1, verse 2, ChapQuant 3 and the
        // caller's source tag (Fav, Note or Mark).
        assertEquals("1 1 2 3 " + source, reader.getIntExtra("Book", 0) + " " + reader.getIntExtra("Chap", 0) + " "
                + reader.getIntExtra("Ver", 0) + " " + reader.getIntExtra("ChapQuant", 0) + " " + reader.getStringExtra("jaucuneOgbyq"));
        row(a, position).findViewById(R.id.verse_share).performClick();
        // The row's share button and the menu's Facebook entry must both yield the same quote.
        assertTrue(facebookQuote().startsWith(shared));
        choose(a, position, R.id.face);
        assertTrue(facebookQuote().startsWith(shared));

        choose(a, position, R.id.share);
        Intent chooser = AppSteps.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).startsWith(shared));
        choose(a, position, R.id.copy);
        assertTrue(clip().startsWith(shared));
        // Copying also shows the "Copié" snackbar.
        message(a, "Copié");
        // copycom copies copyComment and item 7777 copies copyNote. On the notes list these are
        // the note and the quoted comment, the reverse of the other two lists.
        choose(a, position, R.id.copycom);
        assertTrue(clip().startsWith(copyComment));
        choose(a, position, 7777);
        assertEquals(copyNote, clip());

        choose(a, position, R.id.share_as_img);
        Intent card = AppSteps.nextStarted();
        assertEquals(ChairEnseign.class.getName(), card.getComponent().getClassName());
        // The card is started from the captured intent so its rendered text can be checked: the
        // verse text, then the reference on its own line.
        assertTrue(AppSteps.texts(AppSteps.start(ChairEnseign.class, card).getWindow().getDecorView()).contains(G12 + "\nGenèse 1:2\n"));
        choose(a, position, R.id.note);
        // The editor opens prefilled with the verse's existing note.
        assertEquals("Ma note", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.note_text)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void favouritesListShowsItsVersesAndEachRowJobWorks() {
        // Genèse 1:2 becomes a favourite with a note, and Exode 2:3 a favourite with mark 3.
        verse(2, true, 0, "Ma note");
        verse(23, true, 3, null);
        NaquireLimpie a = AppSteps.start(NaquireLimpie.class);
        // The header "Favoris" comes first, then each verse as book, chapter, verse number and
        // text. The comment and note appear only under Genèse 1:2, which has them.
        assertEquals("Favoris\nGenèse\n1:\n2\n" + G12 + "\n" + C12 + "\nMa note\nExode\n2:\n3\n" + X23 + "\n",
                AppSteps.texts(a.findViewById(R.id.msetantVivras)));
        // An unmarked row gets zmatsoEscla, and mark 3 gives ssoientBethani, the third sheet
        // colour.
        assertEquals(color(R.color.zmatsoEscla), background(a, 1));
        assertEquals(color(R.color.ssoientBethani), background(a, 2));
        assertEquals("Retirer des favoris|Surligner|Modifier la note|Copier le commentaire|Partager|Facebook|Copier la note|Copier|Partager en image|",
                titles(a, 1));
        rowJobs(a, 1, "Fav", C12, "Ma note");
        row(a, 1).findViewById(R.id.verse_share).performClick();
        // This time the Facebook activity is actually run, so its share web dialog appears.
        AppSteps.start(FacebookActivity.class, AppSteps.nextStarted());
        assertTrue(ShadowDialog.getLatestDialog() instanceof WebDialog);

        // Mark on the marked row unmarks it; on the unmarked one it opens the colour sheet.
        choose(a, 2, R.id.mark);
        message(a, "Surlignage retiré");
        // settle lets the list reload before backgrounds are read, so row 2 shows the unmarked
        // colour.
        AppSteps.settle();
        assertEquals(color(R.color.zmatsoEscla), background(a, 2));
        choose(a, 1, R.id.mark);
        // Violet is the eighth sheet button, so row 1 takes uquausParaly, the eighth colour.
        ShadowDialog.getLatestDialog().findViewById(R.id.violet).performClick();
        AppSteps.settle();
        assertEquals(color(R.color.uquausParaly), background(a, 1));

        choose(a, 1, R.id.fav);
        message(a, "Retiré des favoris");
        AppSteps.settle();
        // Removing the favourite drops the verse from this list after the reload.
        assertFalse(AppSteps.texts(a.findViewById(R.id.msetantVivras)).contains(G12));
    }

    @Test
    public void notesListShowsItsNotesAndEachRowJobWorks() {
        verse(2, false, 0, "Ma note");
        verse(23, true, 3, "Autre");
        SalomonPortiqu a = AppSteps.start(SalomonPortiqu.class);
        // This screen shows the note under fenvoyesGloire and the comment under wlargeurBasmat.
        assertTrue(AppSteps.texts(a.findViewById(R.id.msetantVivras)).startsWith("Notes\nGenèse\n1:\n2\n" + G12 + "\nMa note"));
        // Further on, the row shows the comment in quotes, the note again, then text starting with
        // an opening bracket.
        assertTrue(AppSteps.texts(a.findViewById(R.id.msetantVivras)).contains("\n\"" + C12 + "\"\nMa note\n("));
        assertEquals(color(R.color.zmatsoEscla), background(a, 1));
        assertEquals(color(R.color.ssoientBethani), background(a, 2));
        rowJobs(a, 1, "Note", "Ma note", "\"" + C12 + "\"");

        // Genèse 1:2 is not a favourite here, so fav adds it and the menu then offers removal; a
        // second fav removes it again.
        choose(a, 1, R.id.fav);
        message(a, "Ajouté aux favoris");
        assertTrue(titles(a, 1).startsWith("Retirer des favoris|Surligner|"));
        choose(a, 1, R.id.fav);
        message(a, "Retiré des favoris");
        assertTrue(titles(a, 1).startsWith("Ajouter aux favoris|"));

        // Row 2 has mark 3, so mark removes it without the sheet. Row 1 is unmarked, so mark opens
        // the sheet, and gray gives it vavonsNehemi, the first colour.
        choose(a, 2, R.id.mark);
        message(a, "Surlignage retiré");
        choose(a, 1, R.id.mark);
        ShadowDialog.getLatestDialog().findViewById(R.id.gray).performClick();
        message(a, "Verset surligné");
        AppSteps.settle();
        assertEquals(color(R.color.vavonsNehemi), background(a, 1));
        assertEquals(color(R.color.zmatsoEscla), background(a, 2));
    }

    @Test
    public void highlightsListShowsItsVersesAndEachRowJobWorks() {
        verse(2, true, 2, "Ma note");
        verse(23, false, 3, null);
        UgvkaDeguis a = AppSteps.start(UgvkaDeguis.class);
        assertEquals("Versets surlignés\nGenèse\n1:\n2\n" + G12 + "\n" + C12 + "\nMa note\nExode\n2:\n3\n" + X23 + "\n",
                AppSteps.texts(a.findViewById(R.id.msetantVivras)));
        // Mark 2 colours row 1 with ugardesProche, the second sheet colour.
        assertEquals(color(R.color.ugardesProche), background(a, 1));
        assertEquals(color(R.color.ssoientBethani), background(a, 2));
        // With a mark set, the second entry reads "Retirer le surlignage" instead of "Surligner".
        assertEquals("Retirer des favoris|Retirer le surlignage|Modifier la note|Copier le commentaire|Partager|Facebook|Copier la note|Copier|Partager en image|",
                titles(a, 1));
        rowJobs(a, 1, "Mark", C12, "Ma note");

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // With a package of that name installed in the shadow package manager, the whats item
        // sends its text straight to that package.
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        choose(a, 1, R.id.whats);
        Intent sent = AppSteps.nextStarted();
        assertEquals("com.whatsapp", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Genèse 1:2 " + G12));

        // Exode 2:3 is made a favourite first. Once its mark is removed and it leaves this list,
        // isBis shows the favourite outlived the unmark.
        choose(a, 2, R.id.fav);
        message(a, "Ajouté aux favoris");
        choose(a, 2, R.id.mark);
        message(a, "Surlignage retiré");
        AppSteps.settle();
        assertFalse(AppSteps.texts(a.findViewById(R.id.msetantVivras)).contains(X23));
        assertTrue(db.isBis("23"));
    }

    /** A row view scrolled out and reused for a verse without a note offers no other verse's note. */
    @Test
    public void aRowReusedForAVerseWithoutANoteHasNoNote() {
        // Twenty favourites with mark 2, only the first with a note, give enough rows to scroll
        // the first one out of view.
        verse(1, true, 2, "Ma note");
        for (int id = 2; id <= 20; id++) {
            verse(id, true, 2, null);
        }
        for (Class<? extends Activity> screen : Arrays.asList(NaquireLimpie.class, UgvkaDeguis.class)) {
            Activity a = AppSteps.start(screen);
            ListView list = a.findViewById(R.id.msetantVivras);
            View first = row(a, 1);
            // Scrolls in 100-pixel steps, at most 50 times, until the view that showed row 1 is a
            // child of the list again with the first visible position at 2 or more. At that point
            // the view has been reused for a later verse.
            for (int i = 0; i < 50 && (list.indexOfChild(first) < 0 || list.getFirstVisiblePosition() < 2); i++) {
                list.scrollListBy(100);
                AppSteps.settle();
            }
            // The reused view's adapter position is the first visible position plus its child
            // index, and its menu must not offer "Copier la note".
            assertFalse(titles(a, list.getFirstVisiblePosition() + list.indexOfChild(first)).contains("Copier la note"));
        }
    }

    @Test
    public void emptyListsShowTheirMessage() {
        String[] messages = {"Aucun favori pour le moment", "Aucune note pour le moment", "Aucun verset surligné pour le moment"};
        for (int i = 0; i < 3; i++) {
            // No verse is marked in this test, so each screen opens on an empty list.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(SCREENS.get(i)).setup();
            message(screen.get(), messages[i]);
            // Gone with its screen, the message leaves the way free for the next one.
            screen.pause().stop().destroy();
        }
    }

    /** List position p is cursor row p - 1: the header takes position 0. */
    @Test
    public void contextMenusTakeTheirVerseUnderTheHeader() {
        // Both verses carry mark 3, a favourite flag and a note, so both appear on all three
        // lists.
        verse(2, true, 3, "Ma note");
        verse(23, true, 3, "Autre");
        for (Class<? extends Activity> screen : SCREENS) {
            Activity a = AppSteps.start(screen);
            for (int position = 1; position <= 2; position++) {
                // Position 1 must give Genèse 1:2 and position 2 Exode 2:3, which are cursor rows
                // 0 and 1. Reading cursor row p instead would give the next verse or run past the
                // last row.
                choose(a, position, R.id.share_as_img);
                Intent card = AppSteps.nextStarted();
                // The card intent carries book name, book id, chapter and verse number, so Exode
                // is expected as id 2, chapter 2, verse 3.
                assertEquals(position == 1 ? "Genèse 1 1 2" : "Exode 2 2 3", card.getStringExtra("b_name") + " "
                        + card.getIntExtra("b_id", 0) + " " + card.getIntExtra("c_number", 0) + " " + card.getStringExtra("v_number"));
            }
        }
    }

    /** Each colour of the sheet marks with its index (1 to 10) and gives the row its colour. */
    @Test
    @Config(qualifiers = "h2000dp")
    public void sheetColoursMarkWithTheirIndexAndColourTheRow() {
        // buttons[i] and colours[i] go with mark index i + 1: gray is 1 and brown is 10.
        int[] buttons = {R.id.gray, R.id.blue, R.id.pink, R.id.skyblue, R.id.marineblue, R.id.yellow, R.id.orange, R.id.violet, R.id.green, R.id.brown};
        int[] colours = {R.color.vavonsNehemi, R.color.ugardesProche, R.color.ssoientBethani, R.color.erecevoZobxs, R.color.omoquaiBatta,
                R.color.iabrahPropre, R.color.zotyirAuron, R.color.uquausParaly, R.color.ypartisCampagn, R.color.dbarbaHeureux};
        for (int id = 1; id <= 10; id++) {
            verse(id, true, 0, null);
        }
        NaquireLimpie a = AppSteps.start(NaquireLimpie.class);
        // The h2000dp qualifier makes the screen tall enough that all ten rows stay laid out, so
        // row() finds each one without scrolling.
        for (int i = 0; i < 10; i++) {
            choose(a, i + 1, R.id.mark);
            ShadowDialog.getLatestDialog().findViewById(buttons[i]).performClick();
            message(a, "Verset surligné");
            AppSteps.settle();
        }
        Cursor marked = db.getMarkedVerses();
        // The loop reads the cursor's current row first, relying on getMarkedVerses handing it
        // back already on its first row, and expects rows in verse order 1 to 10.
        for (int i = 0; i < 10; i++, marked.moveToNext()) {
            assertEquals(i + 1, marked.getInt(marked.getColumnIndexOrThrow("mark")));
            assertEquals(color(colours[i]), background(a, i + 1));
        }
        marked.close();
        // The same colour again takes the mark off.
        assertFalse(db.toggleMark("1", 1));
        assertFalse(db.isMarked("1"));
    }

    /**
     * Returns the text the editor opened with, then replaces it and presses the given button. The
     * cast is to the AppCompat dialog, whose getButton takes the DialogInterface button constants.
     */
    private String editNote(String text, int button) {
        Dialog editor = ShadowDialog.getLatestDialog();
        EditText field = editor.findViewById(R.id.note_text);
        String before = field.getText().toString();
        field.setText(text);
        ((androidx.appcompat.app.AlertDialog) editor).getButton(button).performClick();
        AppSteps.settle();
        return before;
    }

    @Test
    public void noteEditorAddsChangesAndDeletesANote() {
        verse(2, true, 0, null);
        NaquireLimpie favourites = AppSteps.start(NaquireLimpie.class);
        choose(favourites, 1, R.id.note);
        // On a verse without a note the editor opens empty, and saving starts the favourites list
        // again.
        assertEquals("", editNote("Première note", DialogInterface.BUTTON_POSITIVE));
        Intent back = AppSteps.nextStarted();
        assertEquals(NaquireLimpie.class.getName(), back.getComponent().getClassName());
        assertEquals(1, back.getIntExtra("jaucuneOgbyq", 0));
        // CLEAR_TOP alone makes the standard-mode list again, which loads the new note.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
        // A new list started from the returned intent shows the new note under the comment.
        assertTrue(AppSteps.texts(AppSteps.start(NaquireLimpie.class, back).findViewById(R.id.msetantVivras)).contains(C12 + "\nPremière note\n"));
        // Only the note text at the start of getNote's result is fixed, so startsWith is used.
        assertTrue(db.getNote(10, 1, 2).startsWith("Première note|"));

        // The notes list is kept as a controller so the returned intent can be handed to this same
        // screen with newIntent, after which it shows its snackbar and reloads.
        ActivityController<SalomonPortiqu> notes = Robolectric.buildActivity(SalomonPortiqu.class).setup();
        AppSteps.settle();
        SalomonPortiqu a = notes.get();
        ListView list = a.findViewById(R.id.msetantVivras);
        assertTrue(AppSteps.texts(list).contains("\nPremière note\n("));
        choose(a, 1, R.id.note);
        assertEquals("Première note", editNote("Note changée", DialogInterface.BUTTON_POSITIVE));
        back = AppSteps.nextStarted();
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
        notes.newIntent(back);
        message(a, "Note enregistrée");
        AppSteps.settle();
        // The row and its copy entry give the note's text alone, not getNote's "text|date|id".
        assertEquals("Note changée", ((TextView) row(a, 1).findViewById(R.id.verse_references)).getText().toString());
        choose(a, 1, R.id.copycom);
        assertEquals("Note changée", clip());
        assertTrue(AppSteps.texts(list).contains("\nNote changée\n("));
        assertFalse(AppSteps.texts(list).contains("Première"));

        choose(a, 1, R.id.note);
        // Empty text with the neutral button deletes the note, and the returned intent again goes
        // to the same screen.
        editNote("", DialogInterface.BUTTON_NEUTRAL);
        notes.newIntent(AppSteps.nextStarted());
        message(a, "Note supprimée");
        AppSteps.settle();
        // Only the header row is left, and the database no longer holds the note.
        assertEquals(1, list.getCount());
        assertNull(db.getNote(10, 1, 2));
    }
}
