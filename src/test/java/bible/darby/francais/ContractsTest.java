/*
 * Checks the RequestMultiplePermissions contract directly, without an activity in between.
 * createSynchronousResult answers at once when nothing is left to ask, and otherwise returns null
 * so that a request intent is launched. parseResult turns a reply into a map from permission to
 * grant, and reads a cancelled, missing or incomplete reply as an empty map.
 */
package bible.darby.francais;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import activity.contract.RequestMultiplePermissions;

import static androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions.ACTION_REQUEST_PERMISSIONS;
import static androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSIONS;
import static androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSION_GRANT_RESULTS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The permission contract's own rules, in the keys the activity's result registry uses. */
@RunWith(RobolectricTestRunner.class)
public class ContractsTest {
    /**
     * The order of these two matters, since the expected maps are compared as strings in this
     * order.
     */
    private static final String[] BOTH = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION};
    private final RequestMultiplePermissions contract = new RequestMultiplePermissions();

    @Before
    public void setUp() throws Exception {
        AppSteps.installed();
    }

    @Test
    public void emptyOrAllGrantedInputAnswersAtOnceAndAnyMissingOneLaunchesTheWholeSet() {
        Application app = RuntimeEnvironment.getApplication();
        // An empty request needs no launch and answers with an empty map.
        assertEquals("{}", contract.createSynchronousResult(app, new String[0]).getValue().toString());
        shadowOf(app).grantPermissions(BOTH[1]);
        // With only the second permission granted, null means the request must be launched.
        assertNull(contract.createSynchronousResult(app, BOTH));
        Intent request = contract.createIntent(app, BOTH);
        assertEquals(ACTION_REQUEST_PERMISSIONS, request.getAction());
        // The intent asks for the whole set, including the permission that is already granted.
        assertArrayEquals(BOTH, request.getStringArrayExtra(EXTRA_PERMISSIONS));
        shadowOf(app).grantPermissions(BOTH[0]);
        // Once both are granted, the answer is synchronous again and lists each permission as
        // true, in input order.
        assertEquals("{" + BOTH[0] + "=true, " + BOTH[1] + "=true}",
                contract.createSynchronousResult(app, BOTH).getValue().toString());
    }

    @Test
    public void aReplyReadsEachAnswerInOrderAndACancelledOrIncompleteOneReadsEmpty() {
        // Grant results use PackageManager's values: -1 is denied and 0 is granted.
        Intent reply = new Intent().putExtra(EXTRA_PERMISSIONS, BOTH)
                .putExtra(EXTRA_PERMISSION_GRANT_RESULTS, new int[] {-1, 0});
        assertEquals("{" + BOTH[0] + "=false, " + BOTH[1] + "=true}",
                contract.parseResult(Activity.RESULT_OK, reply).toString());
        // RESULT_CANCELED drops even a full reply. A null intent, or one without grant results,
        // also reads as empty.
        assertEquals("{}", contract.parseResult(Activity.RESULT_CANCELED, reply).toString());
        assertEquals("{}", contract.parseResult(Activity.RESULT_OK, null).toString());
        assertEquals("{}", contract.parseResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_PERMISSIONS, BOTH)).toString());
    }
}
