/*
 * Steps through the intro that the splash opens. The pages it shows depend on the granted
 * permissions, the overlay setting, the manufacturer and the find and state preferences. Pages are
 * identified by finding their body text in intro_texts. Each Allow button is checked by its
 * request and by how the answer changes the page. The last page's button opens Home.
 */
package bible.darby.francais;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bible.darby.francais.intro.IntroActivity;
import bible.darby.francais.shamgarclasse.SalutProchai;
import scripture.db.AppHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The intro's pages, chosen from the splash's extras and the settings; Done opens Home. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {
    private static final String LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
    private static final String STATE = Manifest.permission.READ_PHONE_STATE;

    @Before
    public void setUp() throws Exception {
        AppSteps.installed();
    }

    private static IntroActivity fromSplash() {
        Robolectric.buildActivity(SalutProchai.class).setup();
        AppSteps.settle();
        // The splash's started intent is reused so that the intro receives the splash's own
        // extras.
        return AppSteps.start(IntroActivity.class, AppSteps.nextStarted());
    }

    /** What the page on screen shows (the pager's scroll is finished, as a drawn frame would). */
    private static String shown(IntroActivity intro) {
        ViewPager pager = intro.findViewById(R.id.pager);
        pager.computeScroll();
        pager.computeScroll();
        // texts keeps only views with a visible rectangle on screen, so the pages the pager keeps
        // off screen add nothing.
        return AppSteps.texts(pager);
    }

    private static void next(IntroActivity intro) {
        intro.findViewById(R.id.button).performClick();
        AppSteps.settle();
    }

    /** Presses Next until the button reads Done; the types (text index) of the pages seen. */
    private static List<Integer> walk(IntroActivity intro) {
        List<String> texts = Arrays.asList(intro.getResources().getStringArray(R.array.intro_texts));
        Button button = intro.findViewById(R.id.button);
        List<Integer> seen = new ArrayList<>();
        // The cap of 8 ends the walk if the button never reads Done.
        while (seen.size() < 8) {
            // The second line of the shown page is its body, matched to its position in
            // intro_texts.
            seen.add(texts.indexOf(shown(intro).split("\n")[1]));
            if (button.getText().toString().equals(intro.getString(R.string.intro_done))) {
                return seen;
            }
            next(intro);
            // Before Done, Next only moves between pages and starts no screen.
            assertNull(AppSteps.nextStarted());
        }
        return seen;
    }

    private static void allow(IntroActivity intro) {
        shown(intro);
        ViewPager pager = intro.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The page on screen is the child whose left edge matches the pager's scroll offset.
            if (page.getLeft() == pager.getScrollX()) {
                page.findViewById(R.id.intro_allow).performClick();
            }
        }
        AppSteps.settle();
    }

    @Test
    public void firstRunShowsTheMissingPermissionsPagesAndDoneOpensHomeWhichCountsTheRun() {
        IntroActivity intro = fromSplash();
        // Without any permission granted, pages 0, 1, 2, 3 and 6 appear. Done then opens Home,
        // which counts the first run.
        assertEquals(Arrays.asList(0, 1, 2, 3, 6), walk(intro));
        next(intro);
        Intent home = AppSteps.nextStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("IntroActivity", home.getStringExtra("jaucuneOgbyq"));
        AppSteps.start(HomeActivity.class, home);
        assertEquals(1, AppHelper.INSTANCE.getPreferences(intro).getInt("numRun", 0));
    }

    @Test
    public void pagesFollowTheGrantedPermissionsTheFindAndStateSettingsAndTheMaker() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION, STATE);
        ShadowSettings.setCanDrawOverlays(true);
        ShadowBuild.setManufacturer("Xiaomi");
        // With both permissions and overlays allowed on a Xiaomi device, only pages 0, 5 and 6
        // remain.
        assertEquals(Arrays.asList(0, 5, 6), walk(fromSplash()));

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(LOCATION, STATE);
        ShadowSettings.setCanDrawOverlays(false);
        ShadowBuild.setManufacturer("HUAWEI");
        // With find and state set to 0, a HUAWEI device without permissions shows pages 0, 4 and
        // 6.
        AppHelper.INSTANCE.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("find", 0).putInt("state", 0).apply();
        assertEquals(Arrays.asList(0, 4, 6), walk(fromSplash()));
    }

    @Test
    public void permissionPagesRequestTheirPermissionAndOnlyAGrantedAnswerTakesAllowAway() {
        IntroActivity intro = fromSplash();
        next(intro);
        String allow = intro.getString(R.string.intro_allow);
        // The answers are an empty result, as from a cancelled request, then denied (-1), then
        // granted (0). Only the last removes Allow from the page.
        int[][] answers = {{}, {-1}, {0}};
        for (int[] answer : answers) {
            allow(intro);
            PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
            assertEquals(Arrays.asList(LOCATION), Arrays.asList(request.requestedPermissions));
            // A cancelled request is replayed with no permissions as well as no results.
            String[] asked = answer.length == 0 ? new String[0] : request.requestedPermissions;
            intro.onRequestPermissionsResult(request.requestCode, asked, answer);
            AppSteps.settle();
            assertEquals(answer.length == 0 || answer[0] != 0, shown(intro).contains(allow));
        }
        next(intro);
        allow(intro);
        // The second permission page asks for READ_PHONE_STATE.
        assertEquals(STATE, shadowOf(intro).getLastRequestedPermission().requestedPermissions[0]);
        next(intro);
        while (AppSteps.nextStarted() != null) {
            // the permission requests went to the system's screen
        }
        // The next page's Allow opens the system overlay settings for this package, not a
        // permission request.
        allow(intro);
        Intent overlay = AppSteps.nextStarted();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertEquals("package:bible.darby.francais", overlay.getDataString());
    }
}
