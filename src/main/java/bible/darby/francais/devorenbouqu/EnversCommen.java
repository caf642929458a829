/*
 * Shows the settings from R.xml.pref in a preference fragment over the whole window, with Up
 * closing the screen.
 */
package bible.darby.francais.devorenbouqu;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

import bible.darby.francais.R;

/**
 * Settings: the text size, kept as the int "fontSize" in the store every screen reads.
 */
public class EnversCommen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new Settings()).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public static class Settings extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Set before the preferences are inflated, so they read and write the BiblePreferences
            // file rather than the default one.
            getPreferenceManager().setSharedPreferencesName("BiblePreferences");
            setPreferencesFromResource(R.xml.pref, rootKey);
        }
    }
}
