/*
 * Keeps the application context in a static field and starts the Facebook SDK when the process
 * starts.
 */
package bible.darby.francais;

import android.app.Application;
import android.content.Context;

import com.facebook.FacebookSdk;

public class BibleApplication extends Application {
    private static Context context;

    /**
     * Null until onCreate has run.
     */
    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
        FacebookSdk.sdkInitialize(this);
    }
}
