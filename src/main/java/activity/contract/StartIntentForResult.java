/*
 * Passes an intent built by the caller through unchanged, then wraps whatever result code and data
 * intent come back in an ActivityResult.
 */
package activity.contract;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

public final class StartIntentForResult extends ActivityResultContract<Intent, ActivityResult> {
    public static final Companion Companion = new Companion();

    @Override
    public Intent createIntent(Context context, Intent input) {
        return input;
    }

    @Override
    public ActivityResult parseResult(int resultCode, Intent intent) {
        return new ActivityResult(resultCode, intent);
    }

    /**
     * Holds no members; the private constructor leaves the static field as its only instance.
     */
    public static final class Companion {

        private Companion() {
        }
    }
}
