package activity.contract;

import android.content.Context;
import android.content.Intent;

/**
 * Maps a typed input (I) to the Intent to launch, and maps the returned result code and Intent
 * back to a typed output (O).
 */
public abstract class ActivityResultContract<I, O> {
    /**
     * A result that is available without launching anything.
     */
    public static final class SynchronousResult<T> {
        private final T value;

        public SynchronousResult(T value) {
            this.value = value;
        }

        public final T getValue() {
            return value;
        }
    }

    /**
     * Creates the intent to launch for the given input.
     *
     * @param context the context to use
     * @param input the input of this contract
     *
     * @return the intent to launch
     */
    public abstract Intent createIntent(Context context, I input);

    /**
     * Returns a result that is available without launching anything.
     *
     * @param context the context to use
     * @param input the input of this contract
     * @return a {@link SynchronousResult}, or null if there is none
     */
    public SynchronousResult<O> createSynchronousResult(Context context, I input) {
        // By default there is never an immediate result, so every input is launched.
        return null;
    }

    /**
     * Converts a result code and result intent into the output value.
     *
     * @param resultCode the activity result code
     * @param intent the result intent, may be null
     * @return the parsed result
     */
    public abstract O parseResult(int resultCode, Intent intent);
}
