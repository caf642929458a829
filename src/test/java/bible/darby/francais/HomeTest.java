/*
 * Drives HomeActivity against the prepared database. The tests swipe and tap the book tabs, select
 * each menu item, open the rating and exit dialogs, launch it repeatedly to move the run counters,
 * and leave pending work in ExtraData for onResume. They read results from the started-intent
 * queue, the shown dialogs and the app's preferences.
 */
package bible.darby.francais;

import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import bible.darby.francais.devorenbouqu.EnversCommen;
import bible.darby.francais.shamgarclasse.ChairEnseign;
import bible.darby.francais.shamgarclasse.NaquireLimpie;
import bible.darby.francais.shamgarclasse.NeuviemCorrupt;
import bible.darby.francais.shamgarclasse.PerpetuNeurent;
import bible.darby.francais.shamgarclasse.PillageEnfan;
import bible.darby.francais.shamgarclasse.SalomonPortiqu;
import bible.darby.francais.shamgarclasse.UgvkaDeguis;
import scripture.db.AppHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Home book grid, its menu and its dialogs. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private android.content.SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        AppSteps.installed();
        prefs = AppHelper.INSTANCE.getPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * A null source leaves the extra out, so the intent looks like one without a stated origin.
     */
    private HomeActivity home(String source) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        if (source != null) {
            intent.putExtra("jaucuneOgbyq", source);
        }
        return AppSteps.start(HomeActivity.class, intent);
    }

    private static int books(HomeActivity home) {
        return ((GridView) home.findViewById(R.id.rdemeuraDemonte)).getAdapter().getCount();
    }

    /**
     * Implicit intents, such as ACTION_VIEW and ACTION_CHOOSER, carry no component, so their
     * action is compared instead.
     */
    private static String component(Intent intent) {
        return intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    @Test
    public void tabsListTheirBooksBySwipeAndTapAndAreRememberedWithTheBook() {
        HomeActivity home = home(null);
        GridView grid = home.findViewById(R.id.rdemeuraDemonte);
        // The tabs cycle through 66, 39 and 27 books. Swiping left moves forward and wraps back to
        // 66, and swiping right steps back.
        assertEquals(66, books(home));
        AppSteps.swipe(grid, true);
        assertEquals(39, books(home));
        AppSteps.swipe(grid, true);
        assertEquals(27, books(home));
        AppSteps.swipe(grid, true);
        assertEquals(66, books(home));
        AppSteps.swipe(grid, false);
        assertEquals(27, books(home));
        // Tapping this view shows the 39-book tab, the same one the second left swipe reached.
        home.findViewById(R.id.aenrichSorte).performClick();
        AppSteps.settle();
        assertEquals(39, books(home));

        // Position 1 of the 39-book tab is book 2, Exode.
        grid.performItemClick(grid.getChildAt(1), 1, grid.getAdapter().getItemId(1));
        Intent chapters = AppSteps.nextStarted();
        assertEquals(PillageEnfan.class.getName(), component(chapters));
        assertEquals(2, chapters.getIntExtra("Book", 0));
        assertEquals("Exode", chapters.getStringExtra("BookName"));
        assertEquals("Main", chapters.getStringExtra("jaucuneOgbyq"));

        // A new Home reopens on the tab of the book opened last, and stores that book in lastBook.
        HomeActivity next = home(null);
        assertEquals(39, books(next));
        assertEquals(2, prefs.getInt("lastBook", 0));
    }

    @Test
    public void everyMenuItemDoesItsPart() {
        HomeActivity home = home(null);
        Menu menu = new PopupMenu(home, home.findViewById(R.id.rdemeuraDemonte)).getMenu();
        home.onCreateOptionsMenu(menu);
        while (AppSteps.nextStarted() != null) {
            // the notification permission request made by onCreate
        }
        // Home hides the entry that would open itself.
        assertFalse(menu.findItem(R.id.menu_home).isVisible());
        Object[][] expected = {
                {R.id.menu_fav, NaquireLimpie.class.getName()}, {R.id.menu_notes, SalomonPortiqu.class.getName()},
                {R.id.menu_high, UgvkaDeguis.class.getName()}, {R.id.menu_daily, ChairEnseign.class.getName()},
                {R.id.menu_random, ChairEnseign.class.getName()}, {R.id.menu_rateus, Intent.ACTION_VIEW},
                {R.id.menu_more, Intent.ACTION_VIEW}, {R.id.menu_feedback, Intent.ACTION_CHOOSER},
                {R.id.menu_settings, EnversCommen.class.getName()}, {R.id.menu_ads, NeuviemCorrupt.class.getName()},
                {R.id.menu_store, Intent.ACTION_VIEW}, {R.id.menu_video, Intent.ACTION_VIEW},
                {R.id.menu_share, Intent.ACTION_CHOOSER}};
        // Each selection starts one intent and nextStarted consumes it, so every check sees only
        // the intent of its own item.
        for (Object[] item : expected) {
            assertTrue(menu.findItem((Integer) item[0]).isVisible());
            home.onOptionsItemSelected(menu.findItem((Integer) item[0]));
            assertEquals(item[1], component(AppSteps.nextStarted()));
        }
        home.onOptionsItemSelected(menu.findItem(R.id.menu_night));
        // menu_night stores modType 2; the default read here is 1.
        assertEquals(2, prefs.getInt("modType", 1));
    }

    @Test
    public void dailyVerseMenuOpensTheSavedVerse() {
        // The assertions below show which entries are used: entry 1 becomes v_text, entry 4
        // becomes v_number and entry 2 becomes b_id.
        AppHelper.INSTANCE.saveList(RuntimeEnvironment.getApplication(), "dailyVerse",
                Arrays.asList("3", "Texte", "1", "Genèse", "2", "1", "", String.valueOf(R.drawable.verse_card_bg)));
        HomeActivity home = home(null);
        Menu menu = new PopupMenu(home, home.findViewById(R.id.rdemeuraDemonte)).getMenu();
        home.onCreateOptionsMenu(menu);
        home.onOptionsItemSelected(menu.findItem(R.id.menu_daily));
        Intent daily = AppSteps.nextStarted();
        assertEquals("Main", daily.getStringExtra("jaucuneOgbyq"));
        assertEquals("Texte", daily.getStringExtra("v_text"));
        assertEquals("2", daily.getStringExtra("v_number"));
        assertEquals(1, daily.getIntExtra("b_id", 0));
    }

    @Test
    public void titleAsksForARatingAndBackOpensTheExitDialogWhoseButtonsDoTheirPart() {
        HomeActivity home = home(null);
        // onCreate has already asked for the notification permission.
        assertEquals("android.permission.POST_NOTIFICATIONS",
                shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        home.getSupportActionBar().getCustomView().performClick();
        assertEquals(home.getString(R.string.rate_question),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // The exit dialog is reopened for each button, since both no and yekxybAcquie only close
        // it.
        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.no).performClick();
        assertFalse(exit.isShowing());
        home.onBackPressed();
        exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.yekxybAcquie).performClick();
        assertFalse(exit.isShowing());
        home.onBackPressed();
        // more opens a store page with ACTION_VIEW and also finishes Home.
        ShadowDialog.getLatestDialog().findViewById(R.id.more).performClick();
        assertEquals(Intent.ACTION_VIEW, AppSteps.nextStarted().getAction());
        assertTrue(home.isFinishing());
        assertTrue(AppHelper.INSTANCE.shouldFinish(home));

        // After setRunning, a new Home's exit dialog lets yes finish the activity.
        AppHelper.INSTANCE.setRunning(home, true);
        HomeActivity again = home(null);
        again.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void launchesCountRunsAndAskForToolAndRatingUntilAnswered() {
        // Only launches from Splash count runs. The first run shows no dialog, and the second
        // offers the tool, whose negative button stores rateMeTool 1.
        home("Splash");
        assertEquals(1, prefs.getInt("numRun", 0));
        assertNull(ShadowDialog.getLatestDialog());
        home("Splash");
        AlertDialog tool = (AlertDialog) ShadowDialog.getLatestDialog();
        tool.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppSteps.settle();
        assertEquals(1, prefs.getInt("rateMeTool", 0));
        home("Splash");
        // On the third run, the positive button of the rating dialog stores rateMeNow 1, and runs
        // 4 and 5 leave no dialog showing.
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppSteps.settle();
        assertEquals(1, prefs.getInt("rateMeNow", 0));
        home("Splash");
        home("Splash");
        assertEquals(5, prefs.getInt("numRun", 0));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A launch from Main leaves numRun at 5.
        home("Main");
        assertEquals(5, prefs.getInt("numRun", 0));
    }

    @Test
    public void pendingExtraDataOpensItsScreenOnResume() {
        // Entries 2, 5 and 4 of this list reach the reader as Book 1, Chap 2 and Ver 4.
        AppHelper.INSTANCE.saveList(RuntimeEnvironment.getApplication(), "rememberVerse",
                Arrays.asList("3", "Texte", "1", "Genèse", "4", "2", "", "0"));
        Object[][] expected = {{"Favorites", NaquireLimpie.class}, {"Notes", SalomonPortiqu.class},
                {"Remember", PerpetuNeurent.class}, {"Daily", ChairEnseign.class}, {"Random", ChairEnseign.class},
                {"Settings", EnversCommen.class}};
        for (Object[] extra : expected) {
            prefs.edit().putString("ExtraData", (String) extra[0]).apply();
            home(null);
            Intent started = AppSteps.nextStarted();
            // Intents without a component, such as the notification permission request, are
            // skipped.
            while (started.getComponent() == null) {
                started = AppSteps.nextStarted();
            }
            assertEquals(((Class<?>) extra[1]).getName(), component(started));
            // ExtraData is cleared to an empty string once its screen opens, so it acts only once.
            assertEquals("", prefs.getString("ExtraData", null));
            if (extra[0].equals("Remember")) {
                assertEquals(1, started.getIntExtra("Book", 0));
                assertEquals(2, started.getIntExtra("Chap", 0));
                assertEquals(4, started.getIntExtra("Ver", 0));
            }
        }
    }
}
