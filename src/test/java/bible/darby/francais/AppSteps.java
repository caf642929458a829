package bible.darby.francais;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import scripture.db.BibleDatabaseHelper;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the tests: a fresh install, waiting for background work, reading screens. */
public final class AppSteps {
    private AppSteps() {
    }

    /**
     * Forgets the database file and the process-wide state a previous test left behind, and
     * creates the start-up provider the phone would create with the process.
     */
    public static void freshInstall() throws Exception {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "bible.darby.francais.firebaseinitprovider");
        Field instance = BibleDatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        BibleDatabaseHelper old = (BibleDatabaseHelper) instance.get(null);
        if (old != null) {
            old.close();
        }
        instance.set(null, null);
        deleteAll(new File("data"));
        AppState.databaseReady = false;
        AppState.blessingAttempts = 0;
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    /** Runs the main looper, letting background threads work, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        settle();
    }

    /** Lets the main looper and the loaders' threads settle. */
    public static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** A fresh install whose database the splash has prepared; nothing else has run. */
    public static void installed() throws Exception {
        freshInstall();
        new File("data/data/bible.darby.francais/databases").mkdirs();
        BibleDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).prepareDatabase();
        waitFor(() -> AppState.databaseReady);
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    public static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The texts a view shows on screen, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** A quick horizontal fling across a view: to the left for "next", to the right for "previous". */
    public static void swipe(View view, boolean toLeft) {
        long t = SystemClock.uptimeMillis();
        float from = toLeft ? 300 : 20;
        float to = toLeft ? 20 : 300;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (from + to) / 2, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, 50, 0));
        settle();
    }
}
