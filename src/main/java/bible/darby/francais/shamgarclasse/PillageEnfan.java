/*
 * Shows the chapters of one book as a grid of numbers, loaded through a CursorLoader from a
 * content provider. Tapping a cell saves that chapter as the book's last one and opens
 * PerpetuNeurent with the book, chapter, chapter count and name. onCreate reads the intent extras,
 * starts the loader and builds the adapter with no cursor. onLoadFinished later swaps the cursor
 * in and records chapterCount, which the click handler forwards. The options menu opens other
 * screens, toggles night mode and recreates the screen, while onStop and onDestroy dismiss the
 * book popup and rate dialog when they were shown.
 */
package bible.darby.francais.shamgarclasse;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import adapter.HolderCursorAdapter;

import bible.darby.francais.BaseActivity;
import bible.darby.francais.ListState;
import bible.darby.francais.HomeActivity;
import bible.darby.francais.R;
import bible.darby.francais.devorenbouqu.EnversCommen;
import bible.darby.francais.core.BooksContract;

import java.util.ArrayList;

import popup.BookPopup;

public class PillageEnfan extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Maps the cursor column "capitulo" onto the vtirantNakhash text view of each cell; the click
     * handler reads the chapter number back from that same view.
     */
    String[] columnNames = new String[]{"capitulo"};
    int[] viewIds = new int[]{R.id.vtirantNakhash};

    private HolderCursorAdapter chapterAdapter;
    /**
     * Overwritten with the holder of whichever cell was rendered last, so it never refers to a
     * particular chapter; onDestroy clears it.
     */
    private HolderCursorAdapter.ViewHolder chapterViewHolder;
    /**
     * Assigned only when onCreate shows the rate dialog; onDestroy dismisses it if set.
     */
    private Dialog rateDialog;
    private GridView chapterGrid;
    /**
     * Becomes true once the title has been tapped and BookPopup shown, and gates the popup
     * dismissal in onStop and onDestroy.
     */
    private boolean bookPopupShown;

    /**
     * Compared as text with each cell's label to mark the last-read chapter, and also parsed as an
     * int to scroll the grid.
     */
    private String lastChapter;
    private TextView titleView, selectedChapterView;
    private AppCompatActivity activity;
    /**
     * chapterCount stays null until the loader delivers a cursor, so a tap before then forwards a
     * null count; dailyFlag nonzero makes a tap finish this screen before opening the reader.
     */
    private Integer bookId, chapterCount, dailyFlag;
    private String bookName;
    private int themeMode, fontSize;
    private String launchSource;

    /**
     * Projection and selection are null, so the provider decides which columns come back; they
     * must include "capitulo" for the cells to show numbers.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = BooksContract.getInstance().chaptersUri;

        // The book id is handed to the provider through the sort order argument
        return new CursorLoader(this, uri, null, null,
                null, String.valueOf(bookId));
    }

    /**
     * super finishes the screen first; only when it was opened with the "Remember" source is
     * HomeActivity started again, with that marker passed on under the same key. The toolbar home
     * button also goes through here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (launchSource != null) {
            if (launchSource.equals("Remember")) {
                Intent intent = new Intent(PillageEnfan.this, HomeActivity.class);
                intent.putExtra("jaucuneOgbyq", "Remember");
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multip_procede);
        activity = this;
        appHelper.setupWindow(context, getWindow());
        ListState.y = 0;

        ActionBar actionBar = getSupportActionBar();

        if (analytics != null) {
            analytics.logScreen(this, "Chapters");
        }

        // Without extras almost all setup is skipped, leaving titleView and lastChapter null so
        // the two blocks after this one do nothing either.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // getInt returns 0 for a missing extra, so the provider would then be queried with
            // book id "0".
            bookId = extras.getInt("Book");
            bookName = extras.getString("BookName");
            dailyFlag = extras.getInt("Daily");
            launchSource = extras.getString("jaucuneOgbyq");

            // Initialize Loader
            LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();

            lastChapter = appHelper.getLastChapter(context, bookName);
            themeMode = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
            // The default font size is a string resource parsed as an int; onResume turns it into
            // a scale factor.
            fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.yvisiteFideli)));
            int shortcutInstalled = prefs.getInt("ShorcutInstalled", 0);
            int numRun = prefs.getInt("numRun", 0);
            int rateMeCall = prefs.getInt("rateMeCall", 0);

            if (launchSource != null) {
                if (launchSource.equals("Main")) {
                    if (appHelper.isMainFlagSet(context)) {
                        appHelper.setMainFlag(context, false);
                    }
                }
            }

            // Nothing happens on the first two runs (0 and 1). After that, even run counts show
            // the rate dialog while rateMeCall is 0, and all other runs install the shortcut when
            // the stored version differs. With numRun 4 and rateMeCall 0 the dialog shows; with
            // numRun 5 only the shortcut check runs.
            if (numRun >= 2) {
                if (((numRun % 2) == 0) && (rateMeCall == 0)) {
                    rateDialog = appHelper.showRateDialog(context, "dial");
                } else {
                    if (shortcutInstalled != appHelper.getShortcutVersion(context)) {
                        if (appHelper.canInstallShortcut(context)) {
                            appHelper.installShortcut(context);
                        }
                    }
                }
            }

            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);

                // A custom title view carrying the book name is installed in place of the default
                // title; onCreate later makes it open BookPopup when tapped.
                LayoutInflater inflater = LayoutInflater.from(this);
                View customView = inflater.inflate(R.layout.contin_verges, null);
                titleView = customView.findViewById(R.id.unouveaZhxsb);
                actionBar.setCustomView(customView);
                actionBar.setDisplayShowCustomEnabled(true);
                //set the text of the title view
                if (titleView != null) {
                    titleView.setText(bookName);
                }
            }

            chapterGrid = findViewById(R.id.acasseFhtxd);
            // Single choice mode lets setItemChecked in getView mark at most one cell as checked.
            chapterGrid.setChoiceMode(ListView.CHOICE_MODE_SINGLE);


            // Built with a null cursor; the grid stays empty until onLoadFinished swaps the loaded
            // cursor in.
            chapterAdapter = new HolderCursorAdapter(this, R.layout.levres_plenitu, null, columnNames, viewIds, HolderCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Both branches set background and text color because grid cells are recycled
                    // and would otherwise keep another chapter's styling. With lastChapter "3",
                    // only the cell labelled "3" gets arrivee_lassi and white text, and every
                    // other cell gets iniqu_taille.
                    View v = super.getView(position, convertView, parent);
                    chapterViewHolder = (HolderCursorAdapter.ViewHolder) v.getTag();
                    if (chapterViewHolder != null) {
                        TextView chapView = chapterViewHolder.textView;
                        //Check if this is the previous selected chapter
                        if (chapView.getText().toString().equals(lastChapter)) {
                            chapterGrid.setItemChecked(position, true);
                            chapView.setBackground(ContextCompat.getDrawable(context, R.drawable.arrivee_lassi));
                            chapView.setTextColor(getResources().getColor(android.R.color.white));
                        } else {
                            chapView.setBackground(ContextCompat.getDrawable(context, R.drawable.iniqu_taille));
                            chapView.setTextColor(getResources().getColor(R.color.hvoulaLevetoi));
                        }
                    }

                    return v;
                }
            };

            chapterGrid.setAdapter(chapterAdapter);

            //set up on click listener
            chapterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View v, int position,
                                        long id) {
                    // The chapter comes from the cell's label rather than its position, so labels
                    // must be numeric or valueOf throws NumberFormatException.
                    selectedChapterView = v.findViewById(R.id.vtirantNakhash);
                    final Integer chapter = Integer.valueOf(selectedChapterView.getText().toString());

                    // The tapped cell gets the nazaren_chato drawable, which differs from the one
                    // getView uses to mark the last-read chapter.
                    v.setSelected(true);
                    selectedChapterView.setBackgroundResource(R.drawable.nazaren_chato);
                    selectedChapterView.setTextColor(getResources().getColor(android.R.color.white));

                    //store the chapter in shared prefs
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + bookName, String.valueOf(chapter));
                    editor.apply();

                    Intent intent = new Intent(PillageEnfan.this, PerpetuNeurent.class);
                    intent.putExtra("Book", bookId);
                    intent.putExtra("Chap", chapter);
                    // The row count recorded by onLoadFinished is passed on as the book's number
                    // of chapters.
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    intent.putExtra("jaucuneOgbyq", "Chap");

                    //Check if daily, don't add to activity queue
                    if (dailyFlag != 0) {
                        finish();
                    }
                    startActivity(intent);
                }
            });
        }

        if (titleView != null) {
            // Opens the book popup for the current book and sets bookPopupShown so onStop and
            // onDestroy dismiss it later.
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BookPopup.instance.show(context, bookId);
                    bookPopupShown = true;
                }
            });
        }

        if ((lastChapter != null)) {
            // Posting delays the scroll until the grid has been attached and laid out. The stored
            // chapter text is used directly as the adapter position, and parseInt throws if it is
            // not numeric.
            chapterGrid.post(new Runnable() {
                @Override
                public void run() {
                    chapterGrid.setSelection(Integer.parseInt(lastChapter));
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.joseph_letern, menu);

        MenuItem night = menu.findItem(R.id.menu_night);
        MenuItem home = menu.findItem(R.id.menu_home);
        MenuItem store = menu.findItem(R.id.menu_store);
        MenuItem video = menu.findItem(R.id.menu_video);

        home.setVisible(true);

        if (!appHelper.isFeatureEnabled(context, "str")) {
            store.setVisible(false);
        }

        if (!appHelper.isFeatureEnabled(context, "vid")) {
            video.setVisible(false);
        }

        if (themeMode == AppCompatDelegate.MODE_NIGHT_YES) {
            night.setTitle(getResources().getString(R.string.cbonteVingtd));
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaching the cursor from the adapter and then the adapter from the grid stops either
        // one from being used after the screen is gone.
        if (chapterAdapter != null) {
            chapterAdapter.swapCursor(null);
        }

        if (chapterGrid != null) {
            chapterGrid.setAdapter(null);
        }

        if (chapterViewHolder != null) {
            chapterViewHolder = null;
        }

        if (bookPopupShown) {
            BookPopup.instance.dismiss();
        }

        // The dialog is both dismissed and cancelled, so any cancel listener set by appHelper also
        // runs.
        if (rateDialog != null) {
            rateDialog.dismiss();
            rateDialog.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int itemId = item.getItemId();
        Intent intent;

        if (itemId == R.id.menu_home) {

            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Home");
            }

            intent = new Intent(this, HomeActivity.class);

        } else if (itemId == R.id.menu_fav) {

            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Favorites");
            }

            intent = new Intent(this, NaquireLimpie.class);
        } else if (itemId == R.id.menu_notes) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Notes");
            }

            intent = new Intent(this, SalomonPortiqu.class);
        } else if (itemId == R.id.menu_high) {

            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Marked");
            }

            intent = new Intent(this, UgvkaDeguis.class);
        } else if (itemId == R.id.menu_daily) {

            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Daily");
            }

            ArrayList<String> dailyVerse;
            String vBookName, vVerseNo, vText;
            int vChapQuant, vBookId, vChapter, vImage;

            // Only a non-empty list is used. Entries are read by position: 0 chapter count, 1 text,
            // 2 book id, 3 book name, 4 verse number, 5 chapter and 7 background image. Entry 6 is
            // never read.
            dailyVerse = appHelper.getSavedList(context, "dailyVerse");

            if (dailyVerse.size() > 0) {
                vChapQuant = Integer.parseInt(dailyVerse.get(0));
                vText = dailyVerse.get(1);
                vBookId = Integer.parseInt(dailyVerse.get(2));
                vBookName = dailyVerse.get(3);
                vVerseNo = dailyVerse.get(4);
                vChapter = Integer.parseInt(dailyVerse.get(5));
                vImage = Integer.parseInt(dailyVerse.get(7));

                appHelper.openDailyVerse(context, "Chap", vChapQuant, vText, vBookName, vVerseNo, vChapter, vBookId, vImage);
            }

            return true;

        } else if (itemId == R.id.menu_random) {

            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Random");
            }

            intent = new Intent(this, ChairEnseign.class);
            intent.putExtra("jaucuneOgbyq", "Random");
        } else if (itemId == R.id.menu_night) {

            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Night");
            }

            // Any mode other than MODE_NIGHT_NO, including follow-system, switches to day mode;
            // only MODE_NIGHT_NO switches to night mode.
            if ((themeMode == AppCompatDelegate.MODE_NIGHT_YES) || (themeMode != AppCompatDelegate.MODE_NIGHT_NO)) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                themeMode = AppCompatDelegate.MODE_NIGHT_NO;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                themeMode = AppCompatDelegate.MODE_NIGHT_YES;
            }

            // The new mode is saved before recreate so that onCreate reads it back from "modType"
            // and onCreateOptionsMenu titles the night item to match.
            prefs.edit().putInt("modType", themeMode).apply();
            if (activity != null && !activity.isFinishing()) {
                activity.recreate();
            }

            return true;

        } else if (itemId == R.id.menu_rateus) {

            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Rate Us");
            }

            appHelper.rateApp(context);
            return true;
        } else if (itemId == R.id.menu_more) {

            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "More apps");
            }

            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getResources().getString(R.string.npaturLouee)));
        } else if (itemId == R.id.menu_feedback) {

            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Feedback");
            }

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.kdeployMagnif)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.zenseigGuedal) + ": " + getPackageName());
            emailIntent.setType("message/rfc822");
            intent = Intent.createChooser(emailIntent, getResources().getString(R.string.xtabandoAmener));
        } else if (itemId == R.id.menu_settings) {

            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Settings");
            }

            intent = new Intent(this, EnversCommen.class);
        } else if (itemId == R.id.menu_ads) {

            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Remove ads");
            }

            // When either of the two string resources is empty, the click is consumed and no
            // screen opens.
            if (context.getResources().getString(R.string.gyfuwhEvhgt).equals("") || context.getResources().getString(R.string.ajoabJehoiak).equals("")) {
                return true;
            }

            intent = new Intent(this, NeuviemCorrupt.class);
        } else if (itemId == R.id.menu_share) {

            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Share app");
            }

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);

            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.mmaltraiClasses));
            // The shared text ends with a store link built from this app's package name, so it
            // always points at the running app.
            shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.mvztgwPlanch) + "\n https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());

            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.ymaitreEuxmeme)));

            return true;
        } else if (itemId == R.id.menu_store) {

            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Store");
            }

            appHelper.openFeature(context, "str");
            return true;
        } else if (itemId == R.id.menu_video) {

            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Video");
            }

            appHelper.openFeature(context, "vid");
            return true;
        } else if (itemId == android.R.id.home) {
            // onBackPressed finishes the screen and may start HomeActivity; the call then still
            // goes on to the superclass.
            onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }

        startActivity(intent);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Coming back to this screen always rebuilds it from its original intent, so onCreate runs
     * again and re-reads the last chapter, theme and font size and reloads the chapters.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        finish();
        startActivity(getIntent());
    }

    @Override
    public void onResume() {
        // The font size is appended as digits after "1.", so 2 gives "1.2f" or 1.2, while 15 gives
        // "1.15f" or 1.15, which is smaller. parseFloat accepts the trailing f.
        super.onResume();

        String fontScale;
        fontScale = "1." + fontSize + "f";
        appHelper.applyFontScale(PillageEnfan.this, getResources().getConfiguration(), Float.parseFloat(fontScale));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // The popup is dismissed whenever the screen stops, not only on destroy, so it never stays
        // over another screen.
        super.onStop();

        if (bookPopupShown) {
            BookPopup.instance.dismiss();
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> chapLoader, Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            chapterAdapter.swapCursor(cursor);
            chapterCount = cursor.getCount();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> chapLoader) {
        if (chapterAdapter != null) {
            Cursor oldCursor = chapterAdapter.swapCursor(null);
            if (oldCursor != null) oldCursor.close();
        }
    }
}
