/*
 * Shows a swipeable onboarding sequence whose pages depend on which permissions the launching
 * intent reports as missing and on saved settings. onCreate reads the intent extras and
 * preferences, builds the ordered list of page type codes and hands it to the pager adapter; the
 * resulting page count then drives the button. The page-change listener relabels the button on the
 * last page, and the click listener uses that label together with the position to choose between
 * advancing and opening the main screen. onResume applies a font scale taken from the saved size.
 */
package bible.darby.francais.intro;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import bible.darby.francais.BaseActivity;
import bible.darby.francais.R;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import adapter.IntroPagerAdapter;

public class IntroActivity extends BaseActivity {
    
    // UI
    private ViewPager pager;
    private Button nextButton;
    
    // Flags
    private int findValue;
    private int stateValue;
    private boolean permLocation;
    private boolean permState;
    private boolean permOverlay;
    private boolean permChinese;
    private boolean permXiaomi;
    private boolean isChinese = false;
    private boolean isXiaomi = false;
    private int fontSize;
    
    // Pager
    private int pageCount;
    /**
     * Ordered page type codes for the adapter; it always starts with 0 and ends with 6, so it
     * holds between 2 and 7 entries.
     */
    private List<Integer> pageTypes = new ArrayList<>();

    @Override protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupBase(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_intro);
        appHelper.setupWindow(context, getWindow());
        if (analytics != null) analytics.logScreen(this, "Intro");

        Bundle bundle = getIntent().getExtras();
        // Without extras every permission flag stays false, so the permission-gated pages depend
        // only on the saved settings, and the two device-specific pages stay out because their
        // device flags also stay false.
        if (bundle != null && !bundle.isEmpty()) {
            permLocation = bundle.getBoolean("Perm_Location");
            permState = bundle.getBoolean("Perm_State");
            permOverlay = bundle.getBoolean("Perm_Overlay");
            permChinese = bundle.getBoolean("Perm_Chinese");
            permXiaomi = bundle.getBoolean("Perm_Xiaomi");
            isChinese = bundle.getBoolean("Is_Chinese");
            isXiaomi = bundle.getBoolean("Is_Xiaomi");
        }
        // If prefs is null, all three values keep 0, so the find and state pages are skipped and
        // the font scale comes out as 1.0.
        if (prefs != null) {
            findValue = prefs.getInt("find", Integer.parseInt(getString(R.string.default_find)));
            stateValue = prefs.getInt("state", Integer.parseInt(getString(R.string.default_state)));
            fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.default_font_size)));
        }

        pageTypes.add(0);
        // Pages 1 to 5 each appear only when their permission was not granted and the matching
        // setting or device flag calls for them; pages 2 and 3 share the state setting.
        if (!permLocation && findValue == 1) {
            pageTypes.add(1);
        }
        if (!permState && stateValue == 1) {
            pageTypes.add(2);
        }
        if (!permOverlay && stateValue == 1) {
            pageTypes.add(3);
        }
        if (isChinese && !permChinese) {
            pageTypes.add(4);
        }
        if (isXiaomi && !permXiaomi) {
            pageTypes.add(5);
        }
        pageTypes.add(6);

        pager = findViewById(R.id.pager);
        TabLayout tabLayout = findViewById(R.id.tabs);
        nextButton = findViewById(R.id.button);

        IntroPagerAdapter pagerAdapter = new IntroPagerAdapter(fragmentManager(), IntroPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, pageTypes);
        pager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(pager);
        // Read after setAdapter so that it reflects the final list; both listeners compare
        // positions against it.
        pageCount = pagerAdapter.getCount();

        // Button click listener
        nextButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // Leaves the intro only from the last page, and only after onPageSelected has put
               // the done label on the button.
               if (nextButton.getText().toString().equals(getResources().getString(R.string.intro_done)) && pager.getCurrentItem() + 1 == pageCount) {
                   appHelper.openMainScreen(context, "IntroActivity");
               }
                if (pager.getCurrentItem() < pageCount) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
            }
        });

        // Page change listener
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float offset, int offsetPixels) {
            }
            @Override public void onPageScrollStateChanged(int i) {
            }
            @Override public void onPageSelected(int position) {
                // Only the last position gets the done label; moving back from it restores the
                // next label.
                if (position == pageCount - 1) {
                    nextButton.setText(R.string.intro_done);
                } else {
                    nextButton.setText(R.string.intro_next);
                }
            }
        });
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }

    @Override public void onPause() {
        super.onPause();
    }

    @Override public void onResume() {
        super.onResume();
        // Font scale built from the saved font size setting
        String scale = "1." + fontSize + "f";
        appHelper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(scale));
    }

    @Override public void onStop() {
        super.onStop();
    }
}
