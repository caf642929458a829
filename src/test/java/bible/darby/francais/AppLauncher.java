package bible.darby.francais;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bible.darby.francais.shamgarclasse.SalutProchai;

/**
 * "Runs" the app under Robolectric, which stands in for the phone: launches it as the phone's
 * launcher would, on two days of one install, and prints what the screen shows once it settles.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(AppLauncher.class);
        r.getFailures().forEach(f -> { System.err.println(f.getTestHeader()); System.err.println(f.getTrace()); });
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test public void run() throws Exception {
        AppSteps.freshInstall();
        Activity intro = launch("First launch");
        // The user reads the intro to its end, where Done opens Home.
        Button next = intro.findViewById(R.id.button);
        Intent home = null;
        for (int page = 0; page < 10 && home == null; page++) {
            next.performClick();
            AppSteps.settle();
            home = AppSteps.nextStarted();
        }
        follow(intro, home);
        launch("Second launch");
    }

    /** Starts the launcher activity, follows the screens it opens and prints the last one. */
    private static Activity launch(String title) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SalutProchai.class);
        Activity activity = Robolectric.buildActivity(SalutProchai.class, intent).setup().get();
        AppSteps.waitFor(() -> AppState.databaseReady);
        activity = follow(activity, AppSteps.nextStarted());
        System.out.println("== " + title + ": " + activity.getClass().getSimpleName() + " ==");
        System.out.print(AppSteps.texts(activity.getWindow().getDecorView()));
        return activity;
    }

    /**
     * Opens the app's screens started one after the other, from the given intent on (the system's
     * own screens, such as the permission request, are left to the system); returns the last.
     */
    private static Activity follow(Activity activity, Intent next) {
        for (; next != null; next = AppSteps.nextStarted()) {
            if (next.getComponent() == null) {
                continue;
            }
            activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
            AppSteps.settle();
        }
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
