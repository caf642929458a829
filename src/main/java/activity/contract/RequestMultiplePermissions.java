/*
 * Implements the permission-request contract. The input array of permission names goes into a
 * REQUEST_PERMISSIONS intent, and the result intent's parallel arrays of names and grant codes
 * come back as an ordered map from name to granted flag. Before any launch,
 * createSynchronousResult can answer at once when there is nothing to ask, which lets the launch
 * be skipped.
 */
package activity.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RequestMultiplePermissions extends ActivityResultContract<String[],
    Map<String, Boolean>> {
    /**
     * Shared holder of the intent builder, which createIntent also uses; its private constructor
     * keeps this field the only instance.
     */
    public static final Companion Companion = new Companion();

    @Override public Intent createIntent(Context context, String[] input) {
        return Companion.createIntent(input);
    }

    @Override public SynchronousResult<Map<String, Boolean>> createSynchronousResult(
            Context context,
            String[] input
    ) {
        // An empty request is answered at once with an empty map instead of launching with nothing
        // to ask.
        if (input.length == 0) {
            return new SynchronousResult<>(Collections.<String, Boolean>emptyMap());
        }

        boolean allGranted = true;

        // Stops at the first permission not already granted; one such permission is enough to send
        // the whole request through the launched intent.
        for (String p : input) {
            if (ContextCompat.checkSelfPermission(context, p) !=
                    PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        if (allGranted) {
            // Sized so that input.length entries stay under the default 0.75 load factor, with at
            // least 16 buckets; for example, 30 permissions give 30*4/3+1 = 41. Duplicate names
            // collapse into one entry.
            Map<String, Boolean> map = new LinkedHashMap<>(Math.max(input.length * 4 / 3 + 1, 16));

            for (String p : input) {
                map.put(p, Boolean.TRUE);
            }
            return new SynchronousResult<>(map);
        }
        // Null tells the caller that no synchronous result exists and the intent must be launched.
        return null;
    }

    @Override public Map<String, Boolean> parseResult(int resultCode,
                                                      Intent intent) {
        // A cancelled or failed activity, or a missing intent, yields an empty map rather than a
        // map of denials.
        if (resultCode != Activity.RESULT_OK) return Collections.emptyMap();
        if (intent == null) return Collections.emptyMap();

        String[] permissions = intent.getStringArrayExtra(
                "androidx.activity.result.contract.extra.PERMISSIONS");
        int[] grantResults = intent.getIntArrayExtra(
                "androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");

        if (grantResults == null || permissions == null) return Collections.emptyMap();

        Collection<Boolean> granted = new ArrayList<>(grantResults.length);

        // A denial (PERMISSION_DENIED) maps to false.
        for (int grantResult : grantResults) granted.add(grantResult == PackageManager.PERMISSION_GRANTED);

        // Pairs the non-null permissions with the results in order, up to the shorter of the two.
        Map<String, Boolean> result = new LinkedHashMap<>();
        Iterator<Boolean> grants = granted.iterator();
        // For permissions [A, null, B] and results [granted, denied], A maps to true and B to
        // false: a null name is skipped without consuming a result.
        for (String permission : permissions) {
            if (permission != null && grants.hasNext()) result.put(permission, grants.next());
        }
        return result;
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * Stores the names under the PERMISSIONS extra, the same key that parseResult reads back.
         */
        public Intent createIntent(String[] permissions) {
            return new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
                    .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", permissions);
        }
    }
}
