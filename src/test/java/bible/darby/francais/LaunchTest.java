/*
 * Drives the launcher screen under Robolectric from a fresh install. Each launch builds the
 * launcher, waits until the shared AppState flag reports the database ready, and then reads the
 * intent the launcher started. On the first run that intent must lead to the intro with all three
 * permission extras false. Once the stored run count is 1, the same launch leads to Home, tagged
 * as coming from the splash.
 */
package bible.darby.francais;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import bible.darby.francais.intro.IntroActivity;
import bible.darby.francais.shamgarclasse.SalutProchai;
import scripture.db.AppHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The launcher prepares the database, then opens the intro on the first run, Home later. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        AppSteps.freshInstall();
    }

    private Intent launch() {
        Robolectric.buildActivity(SalutProchai.class).setup();
        // The next screen is read only after the database flag is set, because the launcher starts
        // it after preparing the database.
        AppSteps.waitFor(() -> AppState.databaseReady);
        return AppSteps.nextStarted();
    }

    @Test
    public void firstRunCopiesTheDatabaseAndOpensTheIntroWithThePermissionsMissing() {
        Intent intro = launch();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        assertTrue(new File("data/data/bible.darby.francais/databases/bible.db").exists());
        // Each extra is read with default true, so false proves the launcher put false rather than
        // leaving the extra out.
        assertFalse(intro.getBooleanExtra("Perm_Location", true));
        assertFalse(intro.getBooleanExtra("Perm_State", true));
        assertFalse(intro.getBooleanExtra("Is_Xiaomi", true));
    }

    @Test
    public void laterRunsOpenHomeFromTheSplash() {
        launch();
        // A run count of 1 makes the second launch count as a later run.
        AppHelper.INSTANCE.getPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit().putInt("numRun", 1).apply();
        Intent home = launch();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("Splash", home.getStringExtra("jaucuneOgbyq"));
    }
}
