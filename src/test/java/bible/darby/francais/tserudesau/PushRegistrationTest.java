/*
 * Checks that a launch through SalutProchai and Home posts one JSON registration to the AppServer
 * on port 8089. The post carries the saved push token, the package, the version code and name, the
 * user id and fixed fields. A second launch with the same stored appVersion posts nothing, and a
 * lowered appVersion causes one more post with the same token. Each test gets a fresh server,
 * started in setUp and stopped in tearDown. With the server stopped, Home must stay open and the
 * failed post must be logged under the Analytics tag.
 */
package bible.darby.francais.tserudesau;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import appserver.AppServer;
import bible.darby.francais.AppSteps;
import bible.darby.francais.AppState;
import bible.darby.francais.HomeActivity;
import bible.darby.francais.shamgarclasse.SalutProchai;
import scripture.db.AppHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** A launch posts the push token and device details to the app server once per version. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = AppHelper.INSTANCE.getPreferences(app);
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        AppSteps.installed();
        prefs.edit().putInt("numRun", 1).apply();
        // The server must listen on the port the app posts to. A new server per test starts with
        // an empty list, so the counts below start from 0.
        server = new AppServer(8089);
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Launches from the splash, as the launcher does, and lets Home run its start-up check. */
    private HomeActivity launch() {
        // Built without an intent, as the launcher starts it.
        Robolectric.buildActivity(SalutProchai.class).setup();
        AppSteps.waitFor(() -> AppState.databaseReady);
        // Home is started from the intent the splash queued, and its start-up check is what posts
        // the registration.
        return AppSteps.start(HomeActivity.class, AppSteps.nextStarted());
    }

    @Test
    public void aLaunchRegistersOncePerVersion() throws Exception {
        launch();
        // The post arrives asynchronously, so the test polls until the server holds exactly one.
        AppSteps.waitFor(() -> server.getRegistrations().size() == 1);
        JSONObject sent = new JSONObject(server.getRegistrations().get(0));
        // The token sent as gcm_regid must be the one saved under registration_id, and appVersion
        // 1 is saved for the version that registered.
        assertEquals(prefs.getString("registration_id", null), sent.getString("gcm_regid"));
        assertEquals(1, prefs.getInt("appVersion", 0));
        assertEquals("bible.darby.francais", sent.getString("package"));
        assertEquals(1, sent.getInt("ver_code"));
        assertEquals("1.0", sent.getString("ver_name"));
        assertEquals(prefs.getString("userId", null), sent.getString("uid"));
        assertEquals("*", sent.getString("ref"));
        assertEquals(0, sent.getInt("ads"));
        assertEquals("", sent.getString("billing"));

        // With appVersion already 1, this launch must not post, so the count stays at 1.
        launch();
        assertEquals(1, server.getRegistrations().size());

        // An update: the stored token was saved by an older version.
        prefs.edit().putInt("appVersion", 0).apply();
        // A stored version of 0, lower than the current 1, must cause a second post with the
        // unchanged token, and afterwards appVersion is saved as 1 again.
        launch();
        AppSteps.waitFor(() -> server.getRegistrations().size() == 2);
        assertEquals(sent.getString("gcm_regid"), new JSONObject(server.getRegistrations().get(1)).getString("gcm_regid"));
        assertEquals(1, prefs.getInt("appVersion", 0));
    }

    @Test
    public void withTheServerStoppedTheAppGoesOn() {
        // Stopping the server before launch makes the post fail to connect.
        server.stop();
        HomeActivity home = launch();
        AppSteps.settle();
        assertFalse(home.isFinishing());
        // The token is still saved locally although the post failed.
        assertFalse(prefs.getString("registration_id", "").isEmpty());
        // The failed post reaches the callback, which logs it.
        AppSteps.waitFor(() -> ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log -> log.msg.startsWith("Register FCM / Fail")));
    }
}
