/*
 * Drives the chapter screen, PillageEnfan, through intents carrying the book number, its name and
 * the source extra. Each test starts from the prepared database that setUp installs. The tests
 * then check the grid size, the extras of the screens it starts, the remembered chapter, the book
 * popup, the menu and the run counters kept in the app's preferences.
 */
package bible.darby.francais;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.widget.GridView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import bible.darby.francais.shamgarclasse.PerpetuNeurent;
import bible.darby.francais.shamgarclasse.PillageEnfan;
import scripture.db.AppHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A book's chapter grid, its book popup and its menu. */
@RunWith(RobolectricTestRunner.class)
public class ChaptersTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        AppSteps.installed();
        prefs = AppHelper.INSTANCE.getPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Opens a fresh chapter screen for the given book each time, so a second call shows what the
     * first one stored.
     */
    private static PillageEnfan chapters(int book, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PillageEnfan.class)
                .putExtra("Book", book).putExtra("BookName", name).putExtra("jaucuneOgbyq", "Main");
        return AppSteps.start(PillageEnfan.class, intent);
    }

    @Test
    public void tappedChapterOpensTheReaderAndIsMarkedAsLastRead() {
        PillageEnfan chapters = chapters(1, "Genèse");
        GridView grid = chapters.findViewById(R.id.acasseFhtxd);
        assertEquals(3, grid.getAdapter().getCount());
        // Grid positions are zero-based, so tapping position 1 opens chapter 2 and passes the
        // book's chapter count of 3.
        grid.performItemClick(grid.getChildAt(1), 1, grid.getAdapter().getItemId(1));
        Intent reader = AppSteps.nextStarted();
        assertEquals(PerpetuNeurent.class.getName(), reader.getComponent().getClassName());
        assertEquals(1, reader.getIntExtra("Book", 0));
        assertEquals(2, reader.getIntExtra("Chap", 0));
        assertEquals(3, reader.getIntExtra("ChapQuant", 0));
        assertEquals("Genèse", reader.getStringExtra("BookName"));

        // The reopened screen checks position 1, so the chapter read last is remembered across
        // screens.
        grid = chapters(1, "Genèse").findViewById(R.id.acasseFhtxd);
        assertEquals(1, grid.getCheckedItemPosition());
    }

    @Test
    public void titleOpensTheBookPopupWhoseChoiceOpensThatBook() {
        PillageEnfan chapters = chapters(1, "Genèse");
        chapters.getSupportActionBar().getCustomView().performClick();
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        // The popup holds 66 books with the current book, 1, at position 0. Tapping position 39
        // opens book 40, Matthieu.
        assertEquals(66, popup.getListView().getCount());
        assertEquals(0, popup.getListView().getCheckedItemPosition());
        popup.getListView().performItemClick(null, 39, 39);
        Intent matthew = AppSteps.nextStarted();
        assertEquals(PillageEnfan.class.getName(), matthew.getComponent().getClassName());
        assertEquals(40, matthew.getIntExtra("Book", 0));
        assertEquals("Matthieu", matthew.getStringExtra("BookName"));
    }

    @Test
    public void menuShowsHomeWhichOpensHome() {
        PillageEnfan chapters = chapters(1, "Genèse");
        Menu menu = new PopupMenu(chapters, chapters.findViewById(R.id.acasseFhtxd)).getMenu();
        chapters.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_home).isVisible());
        chapters.onOptionsItemSelected(menu.findItem(R.id.menu_home));
        assertEquals(HomeActivity.class.getName(), AppSteps.nextStarted().getComponent().getClassName());
        // menu_daily starts nothing from this screen, so the queue of started intents stays empty.
        chapters.onOptionsItemSelected(menu.findItem(R.id.menu_daily));
        assertNull(AppSteps.nextStarted());
    }

    @Test
    public void laterRunsAskForARatingOnEvenRunsAndInstallTheShortcutOnTheOthers() {
        // An even run count of 2 shows the rating dialog, and its negative button stores
        // rateMeCall 1. A run count of 3 instead stores ShorcutInstalled 1.
        prefs.edit().putInt("numRun", 2).apply();
        chapters(1, "Genèse");
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        rate.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppSteps.settle();
        assertEquals(1, prefs.getInt("rateMeCall", 0));
        prefs.edit().putInt("numRun", 3).apply();
        chapters(1, "Genèse");
        assertEquals(1, prefs.getInt("ShorcutInstalled", 0));
    }
}
