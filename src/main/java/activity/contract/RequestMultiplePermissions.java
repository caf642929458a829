package activity.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.b_2;

import g9.d_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import r8.m_2;
import r8.q_2;

import s8.d0_2;
import s8.g_2;

/**
 * Requests several runtime permissions; the result maps each permission name to whether it was
 * granted.
 */
public final class RequestMultiplePermissions extends ActivityResultContract<String[],
    Map<String, Boolean>> {
    public static final Companion Companion = new Companion();

    @Override public Intent createIntent(Context context, String[] input) {
        return Companion.createIntent(input);
    }

    @Override public SynchronousResult<Map<String, Boolean>> createSynchronousResult(
            Context context,
            String[] input
    ) {
        // Empty input returns a result at once, and nothing is launched.
        if (input.length == 0) {
            return new SynchronousResult<>(d0_2.h());
        }

        boolean allGranted = true;

        // Stops at the first permission not yet granted.
        for (String p : input) {
            if (b_2.checkSelfPermission(context, p) !=
                    PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        if (allGranted) {
            // LinkedHashMap keeps the entries in input order.
            Map<String, Boolean> map = new LinkedHashMap<>(
                    d_2.a(d0_2.e(input.length), 16)
            );

            for (String p : input) {
                m_2<String, Boolean> pair = q_2.a(p, Boolean.TRUE);
                map.put(pair.c(), pair.d());
            }
            return new SynchronousResult<>(map);
        }
        // If even one permission is missing, the whole set is launched, including those already
        // granted.
        return null;
    }

    @Override public Map<String, Boolean> parseResult(int resultCode,
                                                      Intent intent) {
        // A cancelled result, a missing intent or missing arrays all return the same fallback.
        if (resultCode != Activity.RESULT_OK) return d0_2.h();
        if (intent == null) return d0_2.h();

        String[] permissions = intent.getStringArrayExtra(
                "androidx.activity.result.contract.extra.PERMISSIONS");
        int[] grantResults = intent.getIntArrayExtra(
                "androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");

        if (grantResults == null || permissions == null) return d0_2.h();

        Collection<Boolean> granted = new ArrayList<>(grantResults.length);

        // 0 is PackageManager.PERMISSION_GRANTED, so a denial (-1) maps to false.
        for (int grantResult : grantResults) granted.add(grantResult == 0);

        return d0_2.m(s8.m_2.v(g_2.h(permissions), granted));
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * The extra key must match the one parseResult reads back.
         */
        public Intent createIntent(String[] permissions) {
            return new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
                    .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", permissions);
        }
    }
}
