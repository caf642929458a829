/*
 * Checks the notification that PushMessagingService posts. A message with Title, Description and
 * Link shows those texts, and its tap views the link. An Extra message's tap starts SalutProchai,
 * and once the database is ready Home starts SalomonPortiqu and empties ExtraData. A message with
 * no fields shows empty texts and opens SalutProchai. push() delivers the data as intent extras
 * and reads the posted notification; tap() reads the intent held in its PendingIntent without
 * sending it.
 */
package bible.darby.francais.tserudesau;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bible.darby.francais.AppSteps;
import bible.darby.francais.AppState;
import bible.darby.francais.HomeActivity;
import bible.darby.francais.shamgarclasse.SalomonPortiqu;
import bible.darby.francais.shamgarclasse.SalutProchai;
import scripture.db.AppHelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A push message shows a notification whose tap opens its link or, through Home, its screen. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppSteps.installed();
    }

    /** Delivers a push message with the given data, as Firebase does, and returns its notification. */
    private Notification push(String... data) {
        Intent message = new Intent(app, PushMessagingService.class);
        // Arguments are taken as key, value pairs; an odd count throws on the last key.
        for (int i = 0; i < data.length; i += 2) {
            message.putExtra(data[i], data[i + 1]);
        }
        // One start command runs onStartCommand, which hands the extras to onMessageReceived, so
        // the notification exists when the next line reads it.
        Robolectric.buildService(PushMessagingService.class, message).create().startCommand(0, 1);
        // Each test pushes once, so index 0 is the message just delivered; if nothing was posted,
        // get(0) throws.
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
    }

    private static Intent tap(Notification notification) {
        // Robolectric keeps the intent a PendingIntent wraps, so the target can be checked without
        // launching anything.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void aMessageShowsItsTextsAndItsTapOpensTheLink() {
        Notification shown = push("Title", "Nouveau", "Description", "Lisez", "Link", "https://example.org/page");
        assertEquals("Nouveau", shadowOf(shown).getContentTitle().toString());
        assertEquals("Lisez", shadowOf(shown).getContentText().toString());
        assertEquals(Intent.ACTION_VIEW, tap(shown).getAction());
        assertEquals("https://example.org/page", tap(shown).getDataString());
    }

    @Test
    public void anExtraOpensItsScreenThroughTheSplashAndHome() {
        AppHelper.INSTANCE.getPreferences(app).edit().putInt("numRun", 1).apply();
        Intent open = tap(push("Title", "Notes", "Extra", "Notes"));
        assertEquals(SalutProchai.class.getName(), open.getComponent().getClassName());
        // setup() takes the splash through create, start and resume; the database becomes ready
        // later, hence the wait.
        Robolectric.buildActivity(SalutProchai.class, open).setup();
        AppSteps.waitFor(() -> AppState.databaseReady);
        // Home starts from the intent the splash queued. Its own next start must be
        // SalomonPortiqu, the screen for the Extra value "Notes".
        AppSteps.start(HomeActivity.class, AppSteps.nextStarted());
        assertEquals(SalomonPortiqu.class.getName(), AppSteps.nextStarted().getComponent().getClassName());
        // ExtraData is left as an empty string, not removed: getString returns "" rather than the
        // null default.
        assertEquals("", AppHelper.INSTANCE.getPreferences(app).getString("ExtraData", null));
    }

    @Test
    public void aMessageWithoutFieldsShowsEmptyTextsAndOpensTheApp() {
        Notification shown = push();
        // A missing Title or Description becomes an empty string in the notification, not null.
        assertEquals("", shadowOf(shown).getContentTitle().toString());
        assertEquals("", shadowOf(shown).getContentText().toString());
        // With neither Link nor Extra, the tap starts SalutProchai.
        assertEquals(SalutProchai.class.getName(), tap(shown).getComponent().getClassName());
    }
}
