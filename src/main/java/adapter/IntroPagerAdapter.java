/*
 * Feeds a pager with one Page fragment per entry of a list of page types, passing each type
 * through the fragment's arguments. Each Page shows the title and text at its type's index. For
 * types that ask for something it also shows an allow button, which either requests a runtime
 * permission or opens a settings screen. Results come back through the androidx activity result
 * registry, reached via Bridge, which adapts the app's own contract classes to the androidx
 * contract type.
 */
package adapter;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;
import java.util.Map;

import activity.contract.ActivityResultContract;
import activity.contract.RequestMultiplePermissions;
import activity.contract.StartIntentForResult;
import bible.darby.francais.R;

/**
 * The intro pages, one per page type: 0 welcome, 1 location, 2 phone state, 3 overlay, 4 and 5
 * the maker's autostart settings, 6 done.
 */
public class IntroPagerAdapter extends FragmentPagerAdapter {
    /**
     * Page order follows this list, and a position is an index into it, so one type may appear at
     * several positions.
     */
    private final List<Integer> pageTypes;

    public IntroPagerAdapter(FragmentManager fragmentManager, int behavior, List<Integer> pageTypes) {
        super(fragmentManager, behavior);
        this.pageTypes = pageTypes;
    }

    @Override
    public Fragment getItem(int position) {
        Page page = new Page();
        Bundle args = new Bundle();
        // The type travels in the arguments rather than a field, so a Page the system recreates
        // after a restart still knows it.
        args.putInt("type", pageTypes.get(position));
        page.setArguments(args);
        return page;
    }

    @Override
    public int getCount() {
        return pageTypes.size();
    }

    /**
     * One intro page. Permission pages ask through RequestMultiplePermissions, settings pages open
     * their screen through StartIntentForResult; the button goes once the permission is granted.
     */
    public static class Page extends Fragment {
        private Button allowButton;
        /**
         * Registered in a field initialiser, which runs while the fragment is constructed; the
         * registry accepts registrations only before the fragment is started.
         */
        private final ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
                new Bridge<>(new RequestMultiplePermissions()), new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> result) {
                        // The button hides only when at least one answer came back and none is a
                        // refusal: the one requested permission granted hides it, while a refusal
                        // or an empty map keeps it.
                        if (!result.isEmpty() && !result.containsValue(false)) {
                            allowButton.setVisibility(View.GONE);
                        }
                    }
                });
        private final ActivityResultLauncher<Intent> settingsLauncher = registerForActivityResult(
                new Bridge<>(new StartIntentForResult()), new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                    }
                });

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.intro_page, container, false);
            // The type is used as an index into both string arrays, so each type in the list must
            // be a valid index in them.
            final int type = requireArguments().getInt("type");
            ((TextView) view.findViewById(R.id.intro_title)).setText(getResources().getStringArray(R.array.intro_titles)[type]);
            ((TextView) view.findViewById(R.id.intro_text)).setText(getResources().getStringArray(R.array.intro_texts)[type]);
            allowButton = view.findViewById(R.id.intro_allow);
            // Types 0 and 6 ask for nothing, so they show no button.
            if (type == 0 || type == 6) {
                allowButton.setVisibility(View.GONE);
            }
            allowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (type == 1) {
                        permissionLauncher.launch(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION});
                    } else if (type == 2) {
                        permissionLauncher.launch(new String[] {Manifest.permission.READ_PHONE_STATE});
                    } else {
                        // Every other type that shows the button, that is 3, 4 and 5, opens a
                        // settings screen instead of asking for a permission.
                        settingsLauncher.launch(settingsIntent(type));
                    }
                }
            });
            return view;
        }

        private Intent settingsIntent(int type) {
            // The package: Uri names this app, so the overlay and details screens open on its own
            // entry.
            Uri app = Uri.parse("package:" + requireContext().getPackageName());
            if (type == 3) {
                return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, app);
            }
            // Type 5 names an activity of another package directly; type 4 and any other type fall
            // through to the app details screen.
            if (type == 5) {
                return new Intent().setComponent(new ComponentName("com.miui.securitycenter",
                        "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            }
            return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, app);
        }
    }

    /** Hands one of the app's contracts to the activity result registry. */
    private static class Bridge<I, O> extends androidx.activity.result.contract.ActivityResultContract<I, O> {
        /**
         * The app-side contract that every call is forwarded to.
         */
        private final ActivityResultContract<I, O> contract;

        Bridge(ActivityResultContract<I, O> contract) {
            this.contract = contract;
        }

        @Override
        public Intent createIntent(Context context, I input) {
            return contract.createIntent(context, input);
        }

        @Override
        public SynchronousResult<O> getSynchronousResult(Context context, I input) {
            // A non-null synchronous result is rewrapped so the registry delivers its value at
            // once without starting an activity; null lets the launch go ahead with createIntent.
            ActivityResultContract.SynchronousResult<O> result = contract.createSynchronousResult(context, input);
            return result == null ? null : new SynchronousResult<>(result.getValue());
        }

        @Override
        public O parseResult(int resultCode, Intent intent) {
            return contract.parseResult(resultCode, intent);
        }
    }
}
