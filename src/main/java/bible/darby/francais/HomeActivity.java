/*
 * Shows a grid of book names loaded through a CursorLoader from one of three content URIs, picked
 * by three toolbar tabs that can also be cycled by swiping on the grid. selectTab styles the tabs,
 * sets currentUri and posts a delayed scroll to the last opened book; tab taps then restart loader
 * 112, whose onCreateLoader queries currentUri, and onLoadFinished swaps the cursor into the grid
 * adapter. Tapping a book stores its id and opens PillageEnfan with the id and name. Launches from
 * "Splash" or "IntroActivity" count runs and may show a tool or rating dialog. onResume opens,
 * once, a screen named by the stored "ExtraData" value. The back key asks before closing the app,
 * and the options menu routes to other screens.
 */
package bible.darby.francais;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import bible.darby.francais.core.BooksContract;
import bible.darby.francais.devorenbouqu.EnversCommen;
import bible.darby.francais.shamgarclasse.ChairEnseign;
import bible.darby.francais.shamgarclasse.NaquireLimpie;
import bible.darby.francais.shamgarclasse.NeuviemCorrupt;
import bible.darby.francais.shamgarclasse.PerpetuNeurent;
import bible.darby.francais.shamgarclasse.PillageEnfan;
import bible.darby.francais.shamgarclasse.SalomonPortiqu;
import bible.darby.francais.shamgarclasse.UgvkaDeguis;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;
import scripture.db.SwipeListener;

/**
 * Displays the book selection screen.
 *
 * <p>The activity shows the list of available books for the current tab and
 * launches {@link PillageEnfan} when a book is selected.</p>
 */
public class HomeActivity extends BaseActivity implements
        LoaderManager.LoaderCallbacks<Cursor>,
        EasyPermissions.PermissionCallbacks {

    /**
     * Keys for values kept in prefs; RATE_ME_NOW and RATE_ME_TOOL are read once in onCreate to
     * gate the startup dialogs, and CHAP_QUANT also names an intent extra.
     */
    private static final String LAST_TAB = "lastTab";
    private static final String LAST_BOOK = "lastBook";
    private static final String RATE_ME_NOW = "rateMeNow";
    private static final String CHAP_QUANT = "ChapQuant";
    private static final String RATE_ME_TOOL = "rateMeTool";

    /**
     * Values stored under LAST_TAB and matched by the cases in selectTab; any other stored string
     * falls through to the all-books branch there.
     */
    private static final String TAB_ALL_BOOKS = "jsintroServir";
    private static final String TAB_OLD_TESTAMENT = "aenrichSorte";
    private static final String TAB_NEW_TESTAMENT = "kpurifieSoleil";

    /** Number of books in the first section; below 30 the section tabs are hidden. */
    public static int tabSize;

    /**
     * Screen name read from the "ExtraData" preference in onCreate; onResume maps it to an
     * activity and sets it to null once that activity has been started, so a later resume does not
     * open it again.
     */
    private String pendingExtra;
    /**
     * The cursor column "nombre" is bound into the zegyptiParais TextView of each grid cell, and
     * onItemClick reads that same TextView back to get the book name it passes on.
     */
    private final String[] fromColumns = {"nombre"};
    private final int[] toViews = {R.id.zegyptiParais};
    /**
     * Value of the "jaucuneOgbyq" extra from the launching intent, replaced by "nulo" when missing
     * or empty; only "Splash" and "IntroActivity" trigger run counting and the startup dialogs.
     */
    private String launchSource = "nulo";
    private SimpleCursorAdapter bookAdapter;
    private GridView bookGrid;
    private TextView titleView;
    private TextView selectedBookLabel;
    private TextView allBooksTab;
    private TextView oldTestamentTab;
    private TextView newTestamentTab;
    /**
     * Id of the last tapped book, read once from LAST_BOOK in onCreate; selectTab turns it into a
     * grid position for the active tab, and later taps update the preference but not this field.
     */
    private int lastBookIndex;
    /**
     * URI the books loader queries. swipeTab compares it by reference, so it is only ever assigned
     * the URI objects held by BooksContract.
     */
    private Uri currentUri;
    /**
     * Single editor on prefs shared by the tab and grid click handlers; each of them calls apply
     * after its put.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * Night mode passed to AppCompatDelegate; read from "modType" and flipped and saved by the
     * night menu item.
     */
    private int themeMode;
    /**
     * Read from "fontSize" and turned by onResume into a scale string "1." + fontSize + "f": 2
     * gives 1.2, and 15 gives 1.15.
     */
    private int fontSize;
    /**
     * Holds the most recently posted delayed scroll so onPause and onDestroy can remove it from
     * the grid's queue.
     */
    private Runnable scrollRunnable;
    /**
     * Dialogs are kept in fields so onDestroy can dismiss any that are still showing.
     */
    private Dialog rateDialog;
    private Dialog toolDialog;
    private Dialog exitDialog;
    /**
     * Set to this in onCreate; used as the loader owner and for isFinishing checks before a dialog
     * is shown or the activity recreated.
     */
    private AppCompatActivity activity;
    private SimpleCursorAdapter.ViewBinder adapterListener;

    /**
     * Builds a permission request with the app's rationale dialog texts.
     */
    private PermissionRequest createPermissionRequest(int requestCode, String permission) {
        // The request code travels with the request and is handed back in the EasyPermissions
        // callbacks; onCreate uses 20 for the notification permission. The rationale text and both
        // button labels come from string resources, shown in the rjugeaieOdorife theme.
        return new PermissionRequest.Builder(this, requestCode, permission)
                .setRationale(context.getString(R.string.wdassyriPlait))
                .setPositiveButtonText(context.getString(R.string.wdisentTress))
                .setNegativeButtonText(context.getString(R.string.wtremblShicro))
                .setTheme(R.style.rjugeaieOdorife)
                .build();
    }

    /**
     * Neither the grant nor the denial callback takes any action; the result is only passed
     * through EasyPermissions by onRequestPermissionsResult.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // With no tab selected yet, the loader falls back to the all-books URI. Null projection,
        // selection and sort order ask the provider for all of its columns and rows in its own
        // order.
        if (currentUri == null) {
            currentUri = BooksContract.getInstance().allBooksUri;
        }
        return new CursorLoader(activity, currentUri, null, null, null, null);
    }

    /**
     * Switches to the neighbouring tab for a swipe gesture.
     *
     * @param direction "next" or "prev"
     */
    public void swipeTab(String direction) {
        // performClick runs the tab's own click listener, so a swipe saves LAST_TAB, restyles the
        // tabs and restarts the loader exactly as a tap would. Any other direction string, or a
        // currentUri matching none of the three fields, changes nothing.
        switch (direction) {
            case "next":
                // Uris are compared by reference, so a branch matches only when currentUri holds
                // the very field object from BooksContract, as selectTab and onCreateLoader assign
                // it. "next" cycles all books, then the old testament tab, then the new testament
                // tab, then back to all books.
                if (currentUri == BooksContract.getInstance().allBooksUri) {
                    oldTestamentTab.performClick();
                } else if (currentUri == BooksContract.getInstance().oldTestamentUri) {
                    newTestamentTab.performClick();
                } else if (currentUri == BooksContract.getInstance().newTestamentUri) {
                    allBooksTab.performClick();
                }
                break;
            case "prev":
                // "prev" runs the same cycle backwards: all books, new testament, old testament.
                if (currentUri == BooksContract.getInstance().allBooksUri) {
                    newTestamentTab.performClick();
                } else if (currentUri == BooksContract.getInstance().oldTestamentUri) {
                    allBooksTab.performClick();
                } else if (currentUri == BooksContract.getInstance().newTestamentUri) {
                    oldTestamentTab.performClick();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Scrolls the grid to the given position after a short delay.
     *
     * @param grid     grid to scroll
     * @param position target position
     */
    public void scrollGridTo(GridView grid, int position) {
        // A null grid means no scroll is posted and scrollRunnable keeps its previous value.
        if (grid != null) {
            scrollRunnable = new Runnable() {
                @Override
                public void run() {
                    // Scroll to the saved position
                    if (position > 0) {
                        // Position is 1-based here: for 5, item 4 is selected and the grid
                        // smooth-scrolls item 3 to the top over 120 ms, leaving one row above the
                        // target. A position of 0 or less posts a runnable that does nothing.
                        grid.setSelection(position - 1);
                        grid.smoothScrollToPositionFromTop(position - 2, 0,
                                120);
                    }
                }
            };
            // The scroll waits 500 ms instead of running at once; onPause removes it if the
            // activity is paused before it fires.
            grid.postDelayed(scrollRunnable, 500);
        }
    }

    @Override
    public void onBackPressed() {
        // A new dialog is built on every back press, replacing the field's previous value;
        // pressing back never closes the activity directly.
        exitDialog = new Dialog(HomeActivity.this, R.style.rjugeaieOdorife);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setCancelable(true);

        LayoutInflater inflater = LayoutInflater.from(HomeActivity.this);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.salair_terrib, null);
        Button yesButton = layout.findViewById(R.id.yes);
        Button moreButton = layout.findViewById(R.id.more);
        Button noButton = layout.findViewById(R.id.no);
        ImageView xButton = layout.findViewById(R.id.yekxybAcquie);
        exitDialog.setContentView(layout);

        // Show the dialog
        if (activity != null && !activity.isFinishing()) {
            exitDialog.show();
        }

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                exitDialog.cancel();
                // The running flag is cleared before finishAffinity, which finishes this activity
                // and every activity below it in the same task.
                helper.setRunning(getApplicationContext(), false);
                finishAffinity();
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                exitDialog.cancel();
                // Opens the npaturLouee link in whatever app handles ACTION_VIEW, then exits the
                // app the same way as the yes button.
                analytics.logEvent(context, "Exit menu", "Button", "More");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.npaturLouee)));
                startActivity(intent);
                helper.setRunning(getApplicationContext(), false);
                finishAffinity();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });

        xButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exitDialog != null) {
                    exitDialog.dismiss();
                }
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view must be set before any findViewById call below.
        setContentView(R.layout.esper_jarkha);
        activity = this;

        helper.setupWindow(context, getWindow());

        // Toolbar tabs
        allBooksTab = findViewById(R.id.jsintroServir);
        oldTestamentTab = findViewById(R.id.aenrichSorte);
        newTestamentTab = findViewById(R.id.kpurifieSoleil);

        // Number of books in the first section
        tabSize = Integer.parseInt(context.getString(R.string.cchambJeroboa));
        LinearLayout mainTabLayout = findViewById(R.id.hdenieHerita);

        // With fewer than 30 books in the first section, the whole tab row is hidden and only the
        // tab chosen by selectTab applies.
        if (tabSize < 30){
            mainTabLayout.setVisibility(View.GONE);
        }

        // Default shared preferences
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);

        AppState.translation = prefs.getString("mdelisFerai", "DEFAULT");
        // The default font size comes from a string resource, which must parse as an integer.
        fontSize = prefs.getInt("fontSize", (Integer.parseInt(context.getString(R.string.yvisiteFideli))));
        lastBookIndex = prefs.getInt(LAST_BOOK, 0);
        String lastTab = prefs.getString(LAST_TAB, TAB_ALL_BOOKS);

        int numRun = prefs.getInt("numRun", 0);
        prefs.getInt("isAlarm", 0);
        // The value goes straight to setDefaultNightMode below.
        themeMode = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        sharedPrefs.getString("verTime", helper.getCurrentTime());
        pendingExtra = prefs.getString("ExtraData", "");
        int rateNow = prefs.getInt(RATE_ME_NOW, 0);
        int rateTool = prefs.getInt(RATE_ME_TOOL, 0);

        // Record the current permission states
        boolean hasLocation = EasyPermissions.hasPermissions(activity.getApplicationContext(),
                "android.permission.ACCESS_COARSE_LOCATION");
        boolean hasPhoneState = EasyPermissions.hasPermissions(activity.getApplicationContext(),
                "android.permission.READ_PHONE_STATE");
        boolean hasOverlay = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasOverlay = Settings.canDrawOverlays(context);
        }
        sharedPrefs.edit().putBoolean("pref_perm_location", hasLocation).apply();
        sharedPrefs.edit().putBoolean("pref_perm_state", hasPhoneState).apply();
        sharedPrefs.edit().putBoolean("pref_perm_overlay", hasOverlay).apply();

        // Load the default preference values from the XML resource
        PreferenceManager.setDefaultValues(HomeActivity.this, R.xml.pref, false);
        prefsEditor = prefs.edit();

        // Set night mode
        AppCompatDelegate.setDefaultNightMode(themeMode);

        // Check if we are receiving the extras
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (!extras.isEmpty()) {
                launchSource = extras.getString("jaucuneOgbyq");
            }
        }

        // Avoid a null caller if extras were missing
        if (launchSource == null || launchSource.isEmpty()) {
            launchSource = "nulo";
        }

        // Track the home screen
        if (analytics != null) {
            analytics.logScreen(this, "Home");
        }

        // Decide if to rate us or not
        if (launchSource.equals("Splash") || launchSource.equals("IntroActivity")) {

            numRun++;
            prefs.edit().putInt("numRun", numRun).apply();

            if (helper.needsStartupCheck(context)) {
                helper.runStartupCheck(context);
            }

            // rateTool and rateNow were read before numRun was incremented, so a value changed by
            // a dialog takes effect only from the next creation.
            if (rateTool == 0 && numRun >= 2 && numRun % 2 == 0) {
                toolDialog = helper.showToolDialog(context, "tool");
            }

            if (rateNow == 0 && (numRun == 3 || numRun == 5 ||
                    numRun == 7 || numRun == 11 || numRun == 15 ||
                    numRun == 19 || numRun == 23 || numRun == 27 ||
                    numRun == 33 || numRun == 39 || numRun == 45)
                    && helper.canAskForRating(context) && launchSource != null && analytics != null) {
                rateDialog = helper.showRateDialog(context, activity);
            }
        }

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The custom view replaces the action bar title, and titleView is only assigned inside
            // this branch.
            View customView = LayoutInflater.from(this).inflate(R.layout.contin_verges, null);
            titleView = customView.findViewById(R.id.unouveaZhxsb);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(customView);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setElevation(0);
            titleView.setText(getResources().getString(R.string.alouvritInextin));
        }

        // Get the grid of books
        bookGrid = findViewById(R.id.rdemeuraDemonte);
        // Single choice mode lets the tapped cell keep its selected state.
        bookGrid.setTextFilterEnabled(true);
        bookGrid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);

        // Set the initially selected tab based on preferences
        selectTab(lastTab, bookGrid);

        // Start the books loader
        LoaderManager.getInstance(activity).initLoader(112, null, this);

        // Starts with no cursor; onLoadFinished supplies it.
        bookAdapter = new SimpleCursorAdapter(
                context,
                R.layout.mainte_zcjai,
                null,
                fromColumns,
                toViews,
                SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {
        };
        bookGrid.setAdapter(bookAdapter);

        allBooksTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab tap disables the grid for 1000 ms through the helper, then saves the
                // tab, sets currentUri through selectTab and restarts the loader; restartLoader
                // has to come after selectTab so the new loader reads the updated URI.
                helper.disableFor(bookGrid, 1000);

                prefsEditor.putString(LAST_TAB, TAB_ALL_BOOKS).apply();
                selectTab(TAB_ALL_BOOKS, bookGrid);
                LoaderManager.getInstance(activity).restartLoader(112, null, HomeActivity.this);
            }
        });

        oldTestamentTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.disableFor(bookGrid, 1000);

                prefsEditor.putString(LAST_TAB, TAB_OLD_TESTAMENT).apply();
                selectTab(TAB_OLD_TESTAMENT, bookGrid);
                LoaderManager.getInstance(activity).restartLoader(112, null, HomeActivity.this);
            }
        });

        newTestamentTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.disableFor(bookGrid, 1000);

                prefsEditor.putString(LAST_TAB, TAB_NEW_TESTAMENT).apply();
                selectTab(TAB_NEW_TESTAMENT, bookGrid);
                LoaderManager.getInstance(activity).restartLoader(112, null, HomeActivity.this);
            }
        });

        bookGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // id is the row id the cursor adapter reports for the cell, taken from the
                // cursor's _id column; it is saved as the last book and sent as the "Book" extra,
                // while the name is read from the cell's own label.
                selectedBookLabel = view.findViewById(R.id.zegyptiParais);
                String bookName = selectedBookLabel.getText().toString();
                prefsEditor.putInt(LAST_BOOK, (int) id);
                prefsEditor.apply();

                view.setSelected(true);

                Intent chapterIntent = new Intent(HomeActivity.this, PillageEnfan.class);
                chapterIntent.putExtra("Book", (int) id);
                chapterIntent.putExtra("BookName", bookName);
                // "Main" as the source extra tells the opened screen this is where the launch came
                // from.
                chapterIntent.putExtra("jaucuneOgbyq", "Main");
                startActivity(chapterIntent);
            }
        });

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.logEvent(context, "Home title", "Click", "Play");
                // A tap on the title shows the rating dialog directly, without the run-count and
                // rateNow checks used at startup.
                rateDialog = helper.showRateDialog(context, HomeActivity.this);
            }
        });

        // The swipe listener is installed as the grid's touch listener; next and previous swipes
        // move through the tabs by way of swipeTab.
        bookGrid.setOnTouchListener(new SwipeListener(this) {
            @Override
            public void onSwipeNext() {
                swipeTab("next");
            }

            @Override
            public void onSwipePrevious() {
                swipeTab("prev");
            }
        });

        String language = AppState.getLanguage();
        helper.setLanguage(language);

        // Handle runtime permissions for Tiramisu and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            !EasyPermissions.hasPermissions(context, "android.permission.POST_NOTIFICATIONS")) {
            PermissionRequest request = createPermissionRequest(20,
                    "android.permission.POST_NOTIFICATIONS");
            EasyPermissions.requestPermissions(request);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Show dividers between menu groups
        MenuCompat.setGroupDividerEnabled(menu, true);
        // The menu items must be inflated before they can be looked up; store and video stay
        // visible only when the helper reports their features as enabled.
        getMenuInflater().inflate(R.menu.joseph_letern, menu);
        MenuItem nightItem = menu.findItem(R.id.menu_night);
        MenuItem storeItem = menu.findItem(R.id.menu_store);
        MenuItem videoItem = menu.findItem(R.id.menu_video);

        if (!helper.isFeatureEnabled(context, "str")) {
            storeItem.setVisible(false);
        }

        if (!helper.isFeatureEnabled(context, "vid")) {
            videoItem.setVisible(false);
        }

        // In night mode the item shows the alternate title.
        if (themeMode == AppCompatDelegate.MODE_NIGHT_YES) {
            nightItem.setTitle(getResources().getString(R.string.cbonteVingtd));
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cleanup runs after super.onDestroy. Detaching the adapter and swapping in a null cursor
        // drop the grid's hold on the loader's cursor; unlike changeCursor, swapCursor does not
        // close the old cursor.
        helper.setBannerActive(false, this);

        // Nullify the pending extra to avoid reusing stale data
        pendingExtra = null;

        // Clear any references to prevent memory leaks
        if (bookGrid != null) {
            bookGrid.setAdapter(null);
        }

        if (bookAdapter != null) {
            bookAdapter.swapCursor(null);
        }

        if (adapterListener != null) {
            adapterListener = null;
        }

        // Only dialogs that were created are dismissed; the ones that were never shown keep their
        // null fields.
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog.cancel();
        }

        if (rateDialog != null) {
            rateDialog.dismiss();
            rateDialog.cancel();
        }

        if (toolDialog != null) {
            toolDialog.dismiss();
            toolDialog.cancel();
        }

        // Removes a scroll that is still pending so it cannot run against the grid after
        // destruction.
        if (bookGrid != null && scrollRunnable != null) {
            bookGrid.removeCallbacks(scrollRunnable);
        }

        Context appContext = getApplicationContext();
        // Clearing "ExtraData" here keeps the pending screen from opening again on the next launch.
        SharedPreferences appPrefs = appContext.getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS);
        appPrefs.edit().putString("ExtraData", "").apply();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        Intent intent;
        // Each case either returns early after acting on its own or assigns intent, which is
        // started once at the end. Unknown ids also return true, without calling super.
        switch (item.getItemId()) {
            case R.id.menu_fav:
                if (analytics != null) {
                    analytics.logEvent(context, "Home menu", "Click", "Favorites");
                }
                intent = new Intent(HomeActivity.this, NaquireLimpie.class);
                break;

            case R.id.menu_notes:
                if (analytics != null) {
                    analytics.logEvent(context, "Home menu", "Click", "Notes");
                }
                intent = new Intent(HomeActivity.this, SalomonPortiqu.class);
                break;

            case R.id.menu_high:
                if (analytics != null) {
                    analytics.logEvent(context, "Home menu", "Click", "Marked");
                }
                intent = new Intent(HomeActivity.this, UgvkaDeguis.class);
                break;

            case R.id.menu_daily:
                if (analytics != null) {
                    analytics.logEvent(context, "Chapter menu", "Click", "Daily");
                }
                int chapQuant;
                String title;
                String text;
                int bookNumber;
                String bookName;
                int chapNumber;
                int imgResId;
                // Expected list layout: 0 chapter count, 1 verse text, 2 book number, 3 book name,
                // 4 title, 5 chapter number, 7 image resource id; index 6 is not read. A non-empty
                // list needs at least eight entries, and the numeric ones must parse as integers.
                // An empty list opens ChairEnseign in "Random" mode.
                ArrayList<String> dailyVerse = helper.getSavedList(context, "dailyVerse");
                if (dailyVerse.size() > 0) {
                    chapQuant = Integer.parseInt(dailyVerse.get(0));
                    text = dailyVerse.get(1);
                    bookNumber = Integer.parseInt(dailyVerse.get(2));
                    bookName = dailyVerse.get(3);
                    title = dailyVerse.get(4);
                    chapNumber = Integer.parseInt(dailyVerse.get(5));
                    imgResId = Integer.parseInt(dailyVerse.get(7));

                    helper.openDailyVerse(context, "Main", chapQuant,
                            text, bookName, title, chapNumber, bookNumber, imgResId);
                    return true;
                } else {
                    intent = new Intent(HomeActivity.this, ChairEnseign.class);
                    intent.putExtra("jaucuneOgbyq", "Random");
                }
                break;

            case R.id.menu_random:
                if (analytics != null) {
                    analytics.logEvent(context, "Chapter menu", "Click", "Random");
                }
                intent = new Intent(HomeActivity.this, ChairEnseign.class);
                intent.putExtra("jaucuneOgbyq", "Random");
                break;

            case R.id.menu_night:
                if (analytics != null) {
                    analytics.logEvent(context, "Home menu", "Click", "Night");
                }
                // Equivalent to themeMode != MODE_NIGHT_NO. Any stored mode other than MODE_NIGHT_NO
                // switches to light, and only MODE_NIGHT_NO switches to MODE_NIGHT_YES.
                if (themeMode == AppCompatDelegate.MODE_NIGHT_YES || themeMode != AppCompatDelegate.MODE_NIGHT_NO) {
                    themeMode = AppCompatDelegate.MODE_NIGHT_NO;
                    AppCompatDelegate.setDefaultNightMode(themeMode);
                } else {
                    themeMode = AppCompatDelegate.MODE_NIGHT_YES;
                    AppCompatDelegate.setDefaultNightMode(themeMode);
                }
                // The new mode is saved under "modType", which onCreate reads, and recreate
                // rebuilds this activity so its resources and menu title follow the change.
                prefs.edit().putInt("modType", themeMode).apply();
                if (activity != null && !activity.isFinishing()) {
                    activity.recreate();
                }
                return true;

            case R.id.menu_rateus:
                if (analytics != null) {
                    analytics.logEvent(context, "Home menu", "Click", "Rate Us");
                }
                helper.rateApp(context);
                return true;

            case R.id.menu_more:
                if (analytics != null) {
                    analytics.logEvent(context, "Home menu", "Click", "More apps");
                }
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getResources().getString(R.string.npaturLouee)));
                break;

            case R.id.menu_feedback:
                if (analytics != null) {
                    analytics.logEvent(context, "Home menu", "Click", "Feedback");
                }
                // The message/rfc822 type restricts the chooser to mail apps; the subject ends
                // with the package name, so feedback names the app it came from.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                String[] emails = {getResources().getString(R.string.kdeployMagnif)};
                emailIntent.putExtra(Intent.EXTRA_EMAIL, emails);
                String subject = getResources().getString(R.string.zenseigGuedal) + ": "
                        + getPackageName();
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                emailIntent.setType("message/rfc822");
                intent = Intent.createChooser(emailIntent, getResources()
                        .getString(R.string.xtabandoAmener));
                break;

            case R.id.menu_settings:
                if (analytics != null) {
                    analytics.logEvent(context, "Home menu", "Click", "Settings");
                }
                intent = new Intent(HomeActivity.this, EnversCommen.class);
                break;

            case R.id.menu_ads:
                if (analytics != null) {
                    analytics.logEvent(context, "Home menu", "Click", "Remove ads");
                }
                // The screen opens only when both string resources are non-empty; otherwise the
                // tap is consumed with no further action.
                if (getResources().getString(R.string.gyfuwhEvhgt).equals("")
                        || getResources().getString(R.string.ajoabJehoiak).equals("")) {
                    return true;
                }

                intent = new Intent(HomeActivity.this, NeuviemCorrupt.class);
                break;

            case R.id.menu_store:
                if (analytics != null) {
                    analytics.logEvent(context, "Home menu", "Click", "Store");
                }
                helper.openFeature(context, "str");
                return true;

            case R.id.menu_video:
                if (analytics != null) {
                    analytics.logEvent(context, "Home menu", "Click", "Video");
                }
                helper.openFeature(context, "vid");
                return true;

            case R.id.menu_share:
                if (analytics != null) {
                    analytics.logEvent(context, "Home menu", "Click", "Share app");
                }
                intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.mmaltraiClasses));
                // The shared text is a string resource followed by a Play Store link built from
                // this app's package name.
                intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.mvztgwPlanch)
                        + "\n https://play.google.com/store/apps/details?id="
                        + getApplicationContext().getPackageName());
                intent.setType("text/plain");
                intent = Intent.createChooser(intent, getResources().getString(R.string.ymaitreEuxmeme));
                break;

            default:
                return true;
        }

        // Reached only by cases that set intent; every case that handles its own action has
        // returned already.
        startActivity(intent);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Drops a pending delayed scroll so it does not fire while the activity is paused.
        if (bookGrid != null && scrollRunnable != null) {
            bookGrid.removeCallbacks(scrollRunnable);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing the result to EasyPermissions with this as receiver routes it to
        // onPermissionsGranted or onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // finish() does not end this method, so the font scaling and pending-screen handling below
        // still run when the helper asks the activity to close.
        if (helper.shouldFinish(this)) {
            finish();
        }

        String fontScale = "1." + fontSize + "f";
        Configuration config = getResources().getConfiguration();
        // The float comes from the string built above, so a fontSize of 3 applies a scale of 1.3.
        helper.applyFontScale(this, config, Float.parseFloat(fontScale));

        // Only the five names below open a screen. For any other value intent stays null, so
        // pendingExtra and the stored "ExtraData" are kept and the same check runs again on the
        // next resume.
        if (pendingExtra != null && !pendingExtra.equals("")) {
            Intent intent = null;
            switch (pendingExtra) {
                case "Favorites":
                    intent = new Intent(context, NaquireLimpie.class);
                    break;

                case "Notes":
                    intent = new Intent(context, SalomonPortiqu.class);
                    break;

                case "Remember":
                    // If no remembered verse is saved, PerpetuNeurent starts without any extras.
                    intent = new Intent(context, PerpetuNeurent.class);
                    // The list holds 0 chapter count, 2 book number, 3 book name, 4 verse number
                    // and 5 chapter number, and each numeric entry must parse as an integer.
                    ArrayList<String> rememberVerse = helper.getSavedList(context, "rememberVerse");
                    if (rememberVerse.size() > 0) {
                        int extraChapQuant = Integer.parseInt(rememberVerse.get(0));
                        int extraBookNumber = Integer.parseInt(rememberVerse.get(2));
                        String extraBookName = rememberVerse.get(3);
                        int extraChapNumber = Integer.parseInt(rememberVerse.get(5));
                        int extraVerseNumber = Integer.parseInt(rememberVerse.get(4));
                        intent.putExtra("Book", extraBookNumber);
                        intent.putExtra("Chap", extraChapNumber);
                        intent.putExtra("Ver", extraVerseNumber);
                        intent.putExtra(CHAP_QUANT, extraChapQuant);
                        intent.putExtra("BookName", extraBookName);
                        intent.putExtra("Daily", 0);
                        intent.putExtra("jaucuneOgbyq", "Remember");
                    }

                    break;

                case "Daily":
                    intent = new Intent(context, ChairEnseign.class);
                    ArrayList<String> dailyVerse = helper.getSavedList(context, "dailyVerse");
                    if (dailyVerse.size() > 0) {
                        int extraChapQuant = Integer.parseInt(dailyVerse.get(0));
                        String extraText = dailyVerse.get(1);
                        int extraBookNumber = Integer.parseInt(dailyVerse.get(2));
                        String extraBookName = dailyVerse.get(3);
                        // In this list, index 4 is parsed as an integer and sent as the verse
                        // number, while the daily menu item passes the same entry on as a title
                        // string.
                        int extraVerseTitle = Integer.parseInt(dailyVerse.get(4));
                        int extraChapNumber = Integer.parseInt(dailyVerse.get(5));
                        int extraImage = Integer.parseInt(dailyVerse.get(7));

                        intent.putExtra("ChapQuant", extraChapQuant);
                        intent.putExtra("v_text", extraText);
                        intent.putExtra("b_name", extraBookName);
                        intent.putExtra("v_number", extraVerseTitle);
                        intent.putExtra("c_number", extraChapNumber);
                        intent.putExtra("b_id", extraBookNumber);
                        intent.putExtra("imgBg", extraImage);
                        intent.putExtra("jaucuneOgbyq", "Daily");
                    }
                    break;

                case "Random":
                    intent = new Intent(context, ChairEnseign.class);
                    break;

                case "Settings":
                    intent = new Intent(context, EnversCommen.class);
                    break;

                default:
                    break;

            }

            if (intent != null) {
                // The field and the stored value are both cleared before the start, so neither the
                // next resume nor the next launch opens this screen again.
                pendingExtra = null;
                prefs.edit().putString("ExtraData", "").apply();

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

        }

    }

    @Override
    public void onStart() {
        super.onStart();

        // The same helper check as in onResume; here too, finish() only marks the activity for
        // closing.
        if (helper.shouldFinish(this)) {
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Early exit if the cursor is null or closed
        if (data == null || data.isClosed()) {
            return;
        }

        // Swap the new cursor in
        bookAdapter.swapCursor(data);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    /**
     * Highlights the chosen tab with the peupl_restes background and bamalekBenis text, clears the
     * other two to no background and white text, then sets currentUri and posts a scroll. Example
     * with tabSize 39: a lastBookIndex of 42 gives position 0 on the old testament tab and 42 - 39
     * = 3 on the new one, while 10 gives 10 on the old tab and 0 on the new. When lastBookIndex
     * equals tabSize, the old tab scrolls to tabSize and the new tab to 0.
     */
    public void selectTab(String tab, GridView grid) {
        switch (tab) {
            case TAB_OLD_TESTAMENT:
                oldTestamentTab.setBackgroundResource(R.drawable.peupl_restes);
                newTestamentTab.setBackgroundResource(0);
                allBooksTab.setBackgroundResource(0);

                allBooksTab.setTextColor(Color.WHITE);
                newTestamentTab.setTextColor(Color.WHITE);
                oldTestamentTab.setTextColor(getResources().getColor(R.color.bamalekBenis));

                currentUri = BooksContract.getInstance().oldTestamentUri;
                if (lastBookIndex > tabSize) {
                    scrollGridTo(grid, 0);
                } else {
                    scrollGridTo(grid, lastBookIndex);
                }
                break;

            case TAB_NEW_TESTAMENT:
                newTestamentTab.setBackgroundResource(R.drawable.peupl_restes);
                allBooksTab.setBackgroundResource(0);
                oldTestamentTab.setBackgroundResource(0);

                allBooksTab.setTextColor(Color.WHITE);
                newTestamentTab.setTextColor(getResources().getColor(R.color.bamalekBenis));
                oldTestamentTab.setTextColor(Color.WHITE);

                currentUri = BooksContract.getInstance().newTestamentUri;
                if (lastBookIndex < tabSize) {
                    scrollGridTo(grid, 0);
                } else {
                    scrollGridTo(grid, lastBookIndex - tabSize);
                }

                break;

            case TAB_ALL_BOOKS:
            default:
                allBooksTab.setBackgroundResource(R.drawable.peupl_restes);
                newTestamentTab.setBackgroundResource(0);
                oldTestamentTab.setBackgroundResource(0);

                allBooksTab.setTextColor(getResources().getColor(R.color.bamalekBenis));
                newTestamentTab.setTextColor(Color.WHITE);
                oldTestamentTab.setTextColor(Color.WHITE);

                // The default branch also covers any unknown stored tab name, and it scrolls to
                // lastBookIndex unchanged because this list holds every book.
                currentUri = BooksContract.getInstance().allBooksUri;
                scrollGridTo(grid, lastBookIndex);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The loader's data is going away, so the adapter stops using the cursor before it is
        // closed here.
        if (bookAdapter != null) {
            Cursor oldCursor = bookAdapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

}
