/*
 * Sets up in onCreate the fields subclasses use: the AppHelper and Analytics singletons, this
 * activity as context, its preferences and the shared database helper. The helper's database is
 * opened in onCreate and released in onDestroy.
 */
package bible.darby.francais;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import scripture.db.Analytics;
import scripture.db.AppHelper;
import scripture.db.BibleDatabaseHelper;

/**
 * Gives every screen the shared helpers, its preferences and an open database handle.
 */
public class BaseActivity extends AppCompatActivity {
    protected AppHelper appHelper;
    /**
     * Same object as appHelper under a second name.
     */
    protected AppHelper helper;
    protected Context context;
    protected Analytics analytics;
    protected SharedPreferences prefs;
    protected BibleDatabaseHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appHelper = AppHelper.INSTANCE;
        helper = appHelper;
        context = this;
        analytics = Analytics.INSTANCE;
        prefs = appHelper.getPreferences(this);
        // The application context, which outlives this activity, is what the shared helper
        // receives.
        dbHelper = BibleDatabaseHelper.getInstance(getApplicationContext());
        dbHelper.openDatabase();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the open in onCreate for each activity, so subclasses must call through to both
        // methods.
        dbHelper.releaseDatabase();
    }

    /** Requests a window feature, such as Window.FEATURE_NO_TITLE; call before setContentView. */
    public void setupBase(int feature) {
        supportRequestWindowFeature(feature);
    }

    public FragmentManager fragmentManager() {
        return getSupportFragmentManager();
    }
}
