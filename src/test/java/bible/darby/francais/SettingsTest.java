/*
 * Checks through Robolectric that the settings item in the action-bar menu of each listed screen
 * starts EnversCommen, and that moving that screen's SeekBar five steps right makes those screens
 * start with a font scale of 1.5. menu() first drains the intents a screen has already started,
 * then picks the item and returns the next started intent. seekBar() walks the view tree
 * depth-first to find the slider. The environment's font scale is reset to 1 before each screen
 * starts, so the 1.5 read back must be applied by the screen itself.
 */
package bible.darby.francais;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import bible.darby.francais.devorenbouqu.EnversCommen;
import bible.darby.francais.shamgarclasse.NaquireLimpie;
import bible.darby.francais.shamgarclasse.PillageEnfan;
import bible.darby.francais.shamgarclasse.SalomonPortiqu;
import bible.darby.francais.shamgarclasse.UgvkaDeguis;

import static org.junit.Assert.assertEquals;

/** Settings opens from every menu that has it; its font size scales every screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        AppSteps.installed();
    }

    /** Chooses an item of the screen's options menu (in its action bar); what it starts. */
    static Intent menu(Activity screen, int item) {
        // Lets pending work run first, so that starts the screen made while opening are already
        // queued and can be drained; then the intent returned below is the one the menu item
        // caused.
        AppSteps.settle();
        while (AppSteps.nextStarted() != null) {
            // what the screen opened by itself
        }
        // A missing appcompat action bar makes findViewById return null, and the next line then
        // throws on getMenu.
        Toolbar bar = screen.findViewById(androidx.appcompat.R.id.action_bar);
        screen.onOptionsItemSelected(bar.getMenu().findItem(item));
        return AppSteps.nextStarted();
    }

    private static SeekBar seekBar(View view) {
        if (view instanceof SeekBar) {
            return (SeekBar) view;
        }
        // The loop condition also guards the cast, so a plain View that is not a SeekBar ends with
        // null. Children are searched in order, so the first SeekBar found wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SeekBar found = seekBar(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void fontSizeFiveScalesHomeChaptersAndTheListsByOneAndAHalfAndEachMenuOpensSettings() {
        Activity home = AppSteps.start(HomeActivity.class);
        EnversCommen settings = AppSteps.start(EnversCommen.class, menu(home, R.id.menu_settings));
        // The search starts at the decor view, so the first SeekBar anywhere in the settings
        // window is the one moved.
        SeekBar size = seekBar(settings.getWindow().getDecorView());
        // Each D-pad right press moves the bar one step from where it starts, five in all; the
        // assertions below require this to end at a scale of 1.5.
        for (int i = 0; i < 5; i++) {
            size.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        for (Class<? extends Activity> screen : Arrays.asList(HomeActivity.class, PillageEnfan.class,
                NaquireLimpie.class, SalomonPortiqu.class, UgvkaDeguis.class)) {
            // Resetting to 1 before every start keeps one screen's result from carrying into the
            // next.
            RuntimeEnvironment.setFontScale(1f);
            // Every screen gets the same extras: book 1 named Genèse, and "Main" under
            // jaucuneOgbyq.
            Activity shown = AppSteps.start(screen, new Intent(RuntimeEnvironment.getApplication(), screen)
                    .putExtra("Book", 1).putExtra("BookName", "Genèse").putExtra("jaucuneOgbyq", "Main"));
            // The simple class name is the failure message, so it names the screen that failed;
            // 0.001 absorbs float rounding.
            assertEquals(screen.getSimpleName(), 1.5f, shown.getResources().getConfiguration().fontScale, 0.001f);
            // Home is in the list too, so its settings item is checked again after the font
            // change.
            assertEquals(EnversCommen.class.getName(), menu(shown, R.id.menu_settings).getComponent().getClassName());
        }
    }
}
