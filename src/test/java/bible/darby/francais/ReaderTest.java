/*
 * Starts the chapter reader directly on Genèse through an intent built by reader(), then reads its
 * verse list back as text. The tests cover chapter swipes kept within the three chapters given as
 * ChapQuant and opening scrolled to a verse. They also cover the search dialog reached through the
 * options menu and the colour sheet a tapped verse opens, checking the database and the saved
 * rememberVerse list.
 */
package bible.darby.francais;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import bible.darby.francais.shamgarclasse.PerpetuNeurent;
import scripture.db.AppHelper;
import scripture.db.BibleDatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The reader, its chapter swipes, its search and its colour sheet. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    @Before
    public void setUp() throws Exception {
        AppSteps.installed();
    }

    private static PerpetuNeurent reader(int chapter, int verse) {
        // ChapQuant 3 limits swipes: the page stays put when swiping before chapter 1 or past
        // chapter 3.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PerpetuNeurent.class)
                .putExtra("Book", 1).putExtra("Chap", chapter).putExtra("Ver", verse)
                .putExtra("ChapQuant", 3).putExtra("BookName", "Genèse").putExtra("jaucuneOgbyq", "Chap");
        return AppSteps.start(PerpetuNeurent.class, intent);
    }

    private static String page(PerpetuNeurent reader) {
        return AppSteps.texts(reader.findViewById(R.id.reader_verses));
    }

    @Test
    public void showsTheChapterWithItsSubheadingAndSwipesWithinTheBook() {
        PerpetuNeurent reader = reader(1, 0);
        String page = page(reader);
        assertTrue(page.startsWith("La création (titre d'exemple)\n1 Genèse 1:1, texte d'exemple : commencement\n"));
        assertTrue(page.contains("5 Genèse 1:5"));
        ListView scroll = reader.findViewById(R.id.reader_verses);
        // Swiping back from chapter 1 stays on 1, two forward swipes reach 3, a third stays on 3,
        // and one back gives 2.
        AppSteps.swipe(scroll, false);
        assertTrue(page(reader).contains("1 Genèse 1:1,"));
        AppSteps.swipe(scroll, true);
        AppSteps.swipe(scroll, true);
        assertTrue(page(reader).contains("1 Genèse 3:1,"));
        AppSteps.swipe(scroll, true);
        assertTrue(page(reader).contains("1 Genèse 3:1,"));
        AppSteps.swipe(scroll, false);
        assertTrue(page(reader).contains("1 Genèse 2:1,"));
        // The saved list is checked at fixed indexes after the swipes end on chapter 2.
        ArrayList<String> remember = AppHelper.INSTANCE.getSavedList(reader, "rememberVerse");
        assertEquals("2", remember.get(5));
        assertEquals("1", remember.get(2));
    }

    @Test
    @Config(qualifiers = "w320dp-h120dp")
    public void opensScrolledToTheVerse() {
        // On a 120dp-tall screen only a few rows fit, so opening at verse 4 must leave the list
        // scrolled, with position 3 first visible.
        PerpetuNeurent reader = reader(2, 4);
        assertEquals(3, ((ListView) reader.findViewById(R.id.reader_verses)).getFirstVisiblePosition());
        assertEquals("4", AppHelper.INSTANCE.getSavedList(reader, "rememberVerse").get(4));
    }

    private static void search(PerpetuNeurent reader, String word) {
        // A PopupMenu supplies a ready Menu for onCreateOptionsMenu to fill, so the search item
        // can be selected by its id.
        Menu menu = new PopupMenu(reader, reader.findViewById(R.id.reader_verses)).getMenu();
        reader.onCreateOptionsMenu(menu);
        reader.onOptionsItemSelected(menu.findItem(R.id.menu_search));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(word);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppSteps.settle();
    }

    @Test
    public void searchKeepsTheVersesHoldingTheWordOrSaysThereIsNone() {
        PerpetuNeurent reader = reader(1, 0);
        // "Lumière" matches "lumière" in Genèse 1:2, so the search ignores case, and a single
        // background span highlights the hit.
        search(reader, "Lumière");
        ListView verses = reader.findViewById(R.id.reader_verses);
        assertEquals(1, verses.getCount());
        Spanned found = (Spanned) ((TextView) verses.getChildAt(0).findViewById(R.id.reader_text)).getText();
        assertTrue(found.toString().startsWith("2 Genèse 1:2"));
        assertEquals(1, found.getSpans(0, found.length(), BackgroundColorSpan.class).length);
        // Searched as literal text: a bracket is no pattern error.
        search(reader, "absent (");
        // The failed search leaves the previous single result in the list and shows the no_match
        // text.
        assertEquals(1, verses.getCount());
        assertTrue(AppSteps.texts(reader.getWindow().getDecorView()).contains(reader.getString(R.string.no_match)));
    }

    @Test
    public void tappedVerseOpensTheColourSheetThatMarksFavouritesAndNotes() {
        PerpetuNeurent reader = reader(1, 0);
        ListView verses = reader.findViewById(R.id.reader_verses);
        // Position 2 is verse 3 here because the subheading takes position 0; the id argument 3
        // agrees.
        verses.performItemClick(verses.getChildAt(2), 2, 3);
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.blue).performClick();
        AppSteps.settle();
        BibleDatabaseHelper db = BibleDatabaseHelper.getInstance(reader);
        // Blue is the second sheet button, so column 6 of the marked row holds 2.
        assertEquals(2, db.getMarkedVerses().getInt(6));
        assertTrue(verses.getChildAt(2).findViewById(R.id.reader_text).getBackground() instanceof ColorDrawable);
        // Any colour on a verse marked with another index than 1 takes its mark off.
        verses.performItemClick(verses.getChildAt(2), 2, 3);
        ShadowDialog.getLatestDialog().findViewById(R.id.blue).performClick();
        AppSteps.settle();
        assertEquals(0, db.getMarkedVerses().getCount());
        verses.performItemClick(verses.getChildAt(2), 2, 3);
        // qpreteMourr makes verse 3 a favourite, and jzctkpLamert then opens the note editor for
        // it.
        ShadowDialog.getLatestDialog().findViewById(R.id.qpreteMourr).performClick();
        assertTrue(db.isBis("3"));
        verses.performItemClick(verses.getChildAt(2), 2, 3);
        ShadowDialog.getLatestDialog().findViewById(R.id.jzctkpLamert).performClick();
        AlertDialog editor = (AlertDialog) ShadowDialog.getLatestDialog();
        // The editor shows the reference, then the verse text, which itself starts with the
        // reference.
        assertEquals("Genèse 1:3 Genèse 1:3, texte d'exemple : eaux", ((TextView) editor.findViewById(R.id.note_verse)).getText().toString());
    }
}
