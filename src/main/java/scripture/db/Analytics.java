/*
 * Writes each event and screen name as one info line in the log under the tag "Analytics"; the
 * context and activity arguments are not read.
 */
package scripture.db;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Records screens and events in the log.
 */
public enum Analytics {
    INSTANCE;

    private static final String TAG = "Analytics";

    public void logEvent(Context context, String category, String action, String label) {
        Log.i(TAG, category + " / " + action + " / " + label);
    }

    public void logScreen(Activity activity, String screen) {
        Log.i(TAG, "Screen " + screen);
    }
}
