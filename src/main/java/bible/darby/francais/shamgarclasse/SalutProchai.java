/*
 * Shows the app name as the whole screen, sets the running flag, asks the database helper to
 * prepare its database, then checks AppState.databaseReady on the main thread every 100 ms. Once
 * the flag is set, openNext picks the intro when the numRun preference is 0 or absent and Home
 * otherwise, then finishes this screen so Back does not return to it.
 */
package bible.darby.francais.shamgarclasse;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.Arrays;

import bible.darby.francais.AppState;
import bible.darby.francais.HomeActivity;
import bible.darby.francais.R;
import bible.darby.francais.intro.IntroActivity;
import scripture.db.AppHelper;
import scripture.db.BibleDatabaseHelper;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

/**
 * The launcher: prepares the database, then opens the intro on the first run and Home on the
 * later ones.
 */
public class SalutProchai extends AppCompatActivity {
    /**
     * Bound to the main looper, so the polling runnable and openNext run on the UI thread, where
     * activities may be started.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable waitForDatabase = new Runnable() {
        @Override
        public void run() {
            if (AppState.databaseReady) {
                openNext();
            } else {
                // Re-posts itself with no limit; polling ends only when the flag is set or
                // onDestroy removes the callback.
                handler.postDelayed(this, 100);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(R.string.app_name);
        setContentView(title);
        // Sets running back to true, so AppHelper.shouldFinish returns false after an earlier exit
        // through the exit dialog.
        AppHelper.INSTANCE.setRunning(this, true);
        // The database helper copies the bundled database to data/data/<package>/databases.
        new File("data/data/" + getPackageName() + "/databases").mkdirs();
        BibleDatabaseHelper.getInstance(getApplicationContext()).prepareDatabase();
        // Posted rather than called directly, so the first check runs after onCreate has returned.
        handler.post(waitForDatabase);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the polling so a destroyed activity never starts the next screen.
        handler.removeCallbacks(waitForDatabase);
    }

    private void openNext() {
        Intent intent;
        if (AppHelper.INSTANCE.getPreferences(this).getInt("numRun", 0) == 0) {
            String maker = Build.MANUFACTURER.toLowerCase();
            intent = new Intent(this, IntroActivity.class);
            intent.putExtra("Perm_Location", granted(Manifest.permission.ACCESS_COARSE_LOCATION));
            intent.putExtra("Perm_State", granted(Manifest.permission.READ_PHONE_STATE));
            // Before API 23 the overlay permission is granted at install and
            // Settings.canDrawOverlays does not exist, so the extra is simply true there.
            intent.putExtra("Perm_Overlay", Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this));
            intent.putExtra("Perm_Chinese", false);
            intent.putExtra("Perm_Xiaomi", false);
            // Build.MANUFACTURER is lower-cased first, so a maker reported in capitals still
            // matches one of the seven names; any other maker gives false.
            intent.putExtra("Is_Chinese", Arrays.asList("huawei", "honor", "oppo", "vivo", "oneplus", "meizu", "letv").contains(maker));
            intent.putExtra("Is_Xiaomi", maker.equals("xiaomi"));
        } else {
            intent = new Intent(this, HomeActivity.class);
            intent.putExtra("jaucuneOgbyq", "Splash");
        }
        startActivity(intent);
        finish();
    }

    private boolean granted(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PERMISSION_GRANTED;
    }
}
