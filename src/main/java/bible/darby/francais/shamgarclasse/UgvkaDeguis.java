/*
 * Shows a list of highlighted verses loaded from the highlights content URI and lets the user
 * open, share, copy, annotate, favourite or unmark each one. onCreate builds the action bar, a
 * loading overlay, a list header and an anonymous VerseAdapter, then starts loader VERS_LOADER.
 * onLoadFinished swaps the resulting cursor into the adapter and hides the overlay. Each row's
 * getView restyles the row from its cursor columns and wires the row, menu and share buttons,
 * while the long-press menu is shaped in onCreateContextMenu and handled in onContextItemSelected.
 * Actions that change data restart the same loader so the list is re-queried, and onDestroy
 * releases the cursor and syncs notes if any note was edited.
 */
package bible.darby.francais.shamgarclasse;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import adapters.VerseAdapter;
import bible.darby.francais.BaseActivity;
import bible.darby.francais.ListState;
import bible.darby.francais.HomeActivity;
import bible.darby.francais.R;
import bible.darby.francais.devorenbouqu.EnversCommen;
import bible.darby.francais.core.BooksContract;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import notes.NotesManager;

/**
 * Activity that hosts the highlighted-verse list and also serves as the callbacks for its own
 * cursor loader.
 */
public class UgvkaDeguis extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private ListView listView;
    private ViewGroup rootView;
    /**
     * Background given to rows whose mark column is "0"; onCreateContextMenu compares a row's
     * background with it to pick the mark item's title.
     */
    private int highlightColor;
    private VerseAdapter adapter;
    /**
     * Holder of the row most recently bound in getView; it is overwritten for every row drawn and
     * cleared in onDestroy.
     */
    private VerseAdapter.ViewHolder currentHolder;
    private RelativeLayout loadingLayout;
    /**
     * List position to scroll to after creation, taken from the "Ver" extra; zero means no scroll.
     */
    private int selectedVerse;
    /**
     * Preference value that onResume turns into a font scale; for example 2 becomes 1.2.
     */
    private int fontSize;
    private TextView headerText;
    /**
     * Last cursor taken from the adapter; getView and onContextItemSelected reassign it and
     * onDestroy closes it.
     */
    private Cursor cursor;
    private AppCompatActivity activity;
    /**
     * Set once a note editor is opened from the context menu, so onDestroy knows to sync notes.
     */
    private boolean noteChanged;

    // Identifies a particular Loader being used in this component
    private static final int VERS_LOADER = 112;
    /**
     * Every load queries this URI, and the mark action notifies observers of it before
     * re-querying.
     */
    private final Uri contentUri = BooksContract.getInstance().highlightsUri;

    // The contract between this adapter and the content provider.
    String[] fromColumns = {"texto", "numero", "capitulo"};

    // The contract between the ListView and the adapter
    int[] toViews = {R.id.klappelaDaucune, R.id.nquelquuCgqtr, R.id.gportaiNombr};


    /**
     * Builds the loader for the highlights URI with no projection, selection or sort order, so all
     * columns and rows come back in the provider's default order. The id argument is not checked,
     * so every loader id gets this same query.
     */
    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        return new CursorLoader(
                context,   // Parent activity context
                contentUri,        // Table to query
                null,     // Projection to return
                null,            // No selection clause
                null,            // No selection arguments
                null             // Default sort order
        );
    }

    /**
     * Hides the loading overlay once the query returns, then hands a usable cursor to the adapter;
     * a null or closed cursor leaves the adapter as it was. With zero rows the list stays empty
     * and a long snackbar tells the user instead.
     */
    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {

        loadingLayout.setVisibility(View.INVISIBLE);
        if ((data !=null) && (!data.isClosed())){
            adapter.swapCursor(data);
            if (data.getCount()==0){
                appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.adevinUwqyd)), "LONG", 0);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * Handles a context menu choice for one row. The row's displayed texts are read from the
     * ViewHolder tagged on the pressed view, so actions work on what the row shows rather than
     * re-reading the database. The menu info id is used, as a string, as the verse id for the
     * favourite, note and mark calls.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position=info.position;
        cursor= adapter.getCursor();
        // The list has a header view at position 0, so list positions are one ahead of cursor
        // rows: a long press on the first verse gives position 1 and moves the cursor to row 0.
        // The share-as-image case reads its book number from this cursor row.
        cursor.moveToPosition(position-1);

        if ((cursor.getCount() != 0) && (cursor != null)) {

            // Retrieve the item that was clicked on
            LinearLayout linear= (LinearLayout)info.targetView;
            VerseAdapter.ViewHolder item_row = (VerseAdapter.ViewHolder) linear.getTag();

            TextView txtVerseNr = item_row.verseNumber;
            TextView txtVerseText = item_row.verseText;
            TextView txtReferences = item_row.referencesText;
            TextView txtNote = item_row.noteText;
            TextView txtChapNr = item_row.chapterNumber;
            TextView txtBookName = item_row.bookName;

            String id = String.valueOf(info.id);
            String verseNr = String.valueOf(txtVerseNr.getText());
            // After getView the chapter view shows text such as "12:", so the colon is stripped
            // before the value is passed on and, for image sharing, parsed as an int.
            String chapterNr = String.valueOf(txtChapNr.getText()).replace(":", "");
            String verseAsHtml = String.valueOf(txtVerseText.getText());
            String bookName = String.valueOf(txtBookName.getText());
            String referencesString = String.valueOf(txtReferences.getText());
            String noteText = String.valueOf(txtNote.getText());

            // Three share strings are built up front, one for each target, although each case uses
            // at most one of them.
            String textToShareFacebook = appHelper.getShareText(context, "FB", bookName, chapterNr, verseNr, verseAsHtml);
            String textToShareOtherApps = appHelper.getShareText(context, "Other", bookName, chapterNr, verseNr, verseAsHtml);
            String textToShareWhatsApp = appHelper.getShareText(context, "WA", bookName, chapterNr, verseNr, verseAsHtml);

            switch (item.getItemId()) {

                case R.id.fav:

                    // The boolean from toggleBis picks which of two snackbar messages
                    // appears; the loader is then restarted so the rows reflect the new state.
                    if (dbHelper.toggleBis(id)) {
                        appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.zgardonSommets)), "SHORT", 1);
                    } else {
                        appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.xustensiBerekia)), "SHORT", 1);
                    }
                    LoaderManager.getInstance(activity).restartLoader(VERS_LOADER, null, this);
                    return true;

                case R.id.share:
                    // Generic sharing sends plain text through a system chooser, so the user picks
                    // the target app.
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.nhypocriDhammed));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, textToShareOtherApps);
                    shareIntent.setType("text/plain");
                    startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.isetaiXwztr)));
                    return true;

                case R.id.whats:
                    // The send intent is built only when the helper reports the app installed. A
                    // missing handler at start time is caught and ignored, and the item counts as
                    // handled either way.
                    if (appHelper.isWhatsAppInstalled(context)) {
                        try {
                            if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Whatsapp");
                            Intent waIntent = new Intent();
                            waIntent.setAction(Intent.ACTION_SEND);
                            waIntent.setPackage("com.whatsapp");
                            waIntent.putExtra(Intent.EXTRA_TEXT, textToShareWhatsApp);
                            waIntent.setType("text/plain");
                            startActivity(waIntent);
                        } catch (ActivityNotFoundException ex) {
                        }
                    }
                    return true;

                case R.id.face:
                    if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Facebook");
                    // The share dialog posts a link to this app's store page, built from the
                    // package name, with the verse text as its quote.
                    final ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setQuote(textToShareFacebook)
                            .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName())).build();
                    ShareDialog shareDialog = new ShareDialog(UgvkaDeguis.this);
                    shareDialog.show(linkContent);
                    return true;

                case R.id.note:
                    // Opens the note editor for the verse id. noteChanged stays true for the rest
                    // of the activity's life, so onDestroy syncs notes once.
                    NotesManager.instance.openNoteEditor(context, Integer.parseInt(id), 3);
                    noteChanged = true;
                    return true;

                case R.id.copy:
                    // Copies the same text used for generic sharing. If the clipboard service is
                    // unavailable, nothing is copied and no snackbar appears.
                    ClipboardManager cb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    if (cb != null) {
                        cb.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), textToShareOtherApps));
                        appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.rnuiraSemen)), "SHORT", 0);
                    }
                    return true;

                case R.id.share_as_img:
                    if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Share with img");
                    // The book number comes from the "libro" column of the cursor row chosen
                    // above, while the chapter number comes from the row's displayed text.
                    int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                    int chapterCount = dbHelper.getChapterCount(bookId);
                    appHelper.shareAsImage(context, "Verse", chapterCount, verseAsHtml, bookName, verseNr, Integer.parseInt(chapterNr), bookId, appHelper.getShareImageOptions(context));
                    return true;

                case R.id.copycom:
                    // Copies the references text only when the row shows some; an empty row still
                    // counts the item as handled but does nothing.
                    if (!referencesString.equals("")) {
                        ClipboardManager cb2 = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        if (cb2 != null) {
                            cb2.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), referencesString));
                            appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.rnuiraSemen)), "SHORT", 0);
                        }
                    }
                    return true;

                // Item id added at runtime by onCreateContextMenu when the row has note text;
                // choosing it copies that note text.
                case 7777:
                    ClipboardManager cb2 = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    if (cb2 != null) {
                        cb2.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), noteText));
                        appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.rnuiraSemen)), "SHORT", 0);
                    }
                    return true;

                case R.id.mark:
                    // Clears the verse's mark by setting it to 0, notifies observers of the
                    // highlights URI, then restarts the loader so the list is re-queried with the
                    // new mark.
                    dbHelper.toggleMark(id, 0);
                    appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.rkadesDegyp)), "SHORT", 0);
                    context.getContentResolver().notifyChange(contentUri, null);
                    LoaderManager.getInstance(activity).restartLoader(VERS_LOADER, null, this);
                    return true;
            }
        }
        // Items not matched above, and every item when the cursor has no rows, fall through to the
        // default handling.
        return super.onContextItemSelected(item);
    }






    /**
     * Sets up the screen in a fixed order: window style and custom action bar first, then the
     * shared font settings that getView reads, then the loader, loading overlay, list header,
     * adapter and listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.compr_xbzqk);

        activity = this;

        appHelper.setupWindow(context, getWindow());

        // SET ACTIONBAR
        // Set the custom action bar view for back navigation
        ActionBar actionBar = getSupportActionBar();
        // When an action bar exists, its title is replaced by a custom view whose TextView becomes
        // headerText.
        if (actionBar != null) {
            // Enabling Up / Back navigation
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            // We do not want to display the activity name - we want to use a custom view instead
            actionBar.setDisplayShowTitleEnabled(false);

            // Create a view with the custom actionbar layout and apply it to the action bar
            View actionBarView = LayoutInflater.from(this).inflate(R.layout.contin_verges, null);
            headerText = actionBarView.findViewById(R.id.unouveaZhxsb);
            actionBar.setCustomView(actionBarView);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        // Static fields on ListState are shared state: screenMode is reset here, and textKey
        // is read by getView through decode, so it is set before any row is drawn.
        ListState.screenMode = 0;
        if (analytics != null) analytics.logScreen(this, "Highlighted");
        headerText.setText(getResources().getString(R.string.ktaissonInscrit));

        // When the preference is absent, the default font size comes from a string resource parsed
        // as an int.
        fontSize =  prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.yvisiteFideli)));
        ListState.textKey =  prefs.getString("mdelisFerai", "DEFAULT");

        // Initialise the loader.
        LoaderManager.getInstance(this).initLoader(VERS_LOADER, null, this).forceLoad();

        // COLOR FOR MARKED VERSES
        highlightColor = getResources().getColor(R.color.zmatsoEscla);

        // The loading overlay and all snackbars are attached to the window's content view.
        rootView = findViewById(android.R.id.content);

        // Get intent
        Intent intent = getIntent();

        Bundle extras = intent.getExtras();
        if (extras != null) {
            selectedVerse = extras.getInt("Ver");
        }

        listView = findViewById(R.id.msetantVivras);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // ADD PROGRESSBAR
        loadingLayout = new RelativeLayout(this);
        // The overlay covers the content view with a solid background and a centred 100 by 100
        // spinner until onLoadFinished hides it.
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.zmatsoEscla));

        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);

        // The same progress bar also serves as the list's empty view.
        listView.setEmptyView(progressBar);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(progressBar, params);
        rootView.addView(loadingLayout);

        TextView header = new TextView(this);
        header.setText(getResources().getString(R.string.ktaissonInscrit));
        header.setTextSize(34);

        header.setTextColor(getResources().getColor(R.color.zvwzqjVisiter));
        header.setPadding(appHelper.dpToPx(context, 15), appHelper.dpToPx(context, 15), 0, appHelper.dpToPx(context, 15));
        header.setGravity(Gravity.START);

        // When the header has no layout params yet, new ones are created with match-parent width
        // and wrap-content height; otherwise the existing params get those values.
        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) header.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        header.setLayoutParams(layoutParams);


        // The header is not selectable and takes list position 0, which is why context menu
        // positions are shifted by one.
        listView.addHeaderView(header, null, false);
        // Create an empty adapter we will use to display the loaded data.
        adapter = new VerseAdapter(
                this,
                R.layout.pierre_maledic,
                null,
                fromColumns,
                toViews,
                CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER,
                1) {


            // Binds the row through the base adapter, then overrides its look. referencesText
            // receives the commentary and noteText the note, matching what onCreateContextMenu
            // reads back.
            @Override
            public View getView(int pos, View inView, ViewGroup parent) {

                View v = super.getView(pos, inView, parent);
                currentHolder = (VerseAdapter.ViewHolder) v.getTag();
                cursor = getCursor();
                TextView txtVerseText = currentHolder.verseText;
                TextView txtVerseNr = currentHolder.verseNumber;
                TextView txtChapNr = currentHolder.chapterNumber;
                TextView txtBookName = currentHolder.bookName;
                TextView txtReferences = currentHolder.referencesText;
                TextView txtNote = currentHolder.noteText;
                ImageView contextMenu = currentHolder.menuButton;
                ImageView facebook = currentHolder.shareButton;

                final String chapterNr = txtChapNr.getText().toString();
                final String verseNr = txtVerseNr.getText().toString();
                final String verseText = txtVerseText.getText().toString();

                // decode applies the shared text key before the text is rendered as HTML.
                final String decodedText = appHelper.decode(verseText, ListState.textKey);

                // These column reads rely on the cursor being on the row just bound by
                // super.getView.
                String markColor = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                String verseBis = cursor.getString(cursor.getColumnIndexOrThrow("bis"));

                // Parsing throws unless the chapter and verse views hold plain integers; they are
                // read before the colon is appended to the chapter text below.
                final int chapterNum = Integer.parseInt(chapterNr);
                final int verseNum = Integer.parseInt(verseNr);

                final int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                // The book id maps both to the book number used for reference and note lookups and
                // to a display name shown on the row.
                final int bookNumber = dbHelper.getBookNumber(bookId);
                final String bookName = dbHelper.getBookNameById(bookId);

                txtVerseText.setText(Html.fromHtml(decodedText));
                txtBookName.setText(bookName);

                txtChapNr.setText(String.format("%s:", chapterNr));

                // SET DIFFERENT MARK(FAVORITE) COLOR
                if (!markColor.equals("0")) {
                    // A non-zero mark is parsed to pick a colour resource for the row background;
                    // only in night mode ("modType" MODE_NIGHT_YES) are the icon and text colours
                    // changed as well.
                    int colorRes = appHelper.getMarkColorRes(Integer.parseInt(markColor));
                    v.setBackgroundColor(appHelper.getColorValue(context, colorRes));
                    if (prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO) == AppCompatDelegate.MODE_NIGHT_YES) {
                        facebook.setColorFilter(context.getResources().getColor(R.color.hvoulaLevetoi));
                        contextMenu.setColorFilter(context.getResources().getColor(R.color.bamalekBenis));
                        txtChapNr.setTextColor(context.getResources().getColor(R.color.bamalekBenis));
                        txtVerseNr.setTextColor(context.getResources().getColor(R.color.bamalekBenis));
                        txtBookName.setTextColor(context.getResources().getColor(R.color.bamalekBenis));

                    }
                } else {
                    // Unmarked rows take highlightColor, and onCreateContextMenu later uses that
                    // colour to tell them apart.
                    v.setBackgroundColor(highlightColor);
                    facebook.setColorFilter(context.getResources().getColor(R.color.bsemblManquen));
                    contextMenu.setColorFilter(context.getResources().getColor(R.color.zvwzqjVisiter));
                    txtChapNr.setTextColor(context.getResources().getColor(R.color.hvoulaLevetoi));
                    txtVerseNr.setTextColor(context.getResources().getColor(R.color.hvoulaLevetoi));
                    txtBookName.setTextColor(context.getResources().getColor(R.color.hvoulaLevetoi));
                }


                int textStyle = Typeface.NORMAL;
                // A "bis" value of "1" shows the verse text in italics; any other value resets it
                // to normal, which matters because row views are reused.
                if (verseBis.equals("1")) {
                    textStyle = Typeface.ITALIC;
                }
                txtVerseText.setTypeface(null, textStyle);


                // CHECK FOR REFERENCES AND SET UP
                if (getResources().getString(R.string.fenvoyesGloire).equals("1")) {

                    // References are looked up only when the fenvoyesGloire flag resource is "1".
                    // A null result or a disabled flag hides the view and clears its text, so
                    // onCreateContextMenu then reads an empty string.
                    String referencesString =  dbHelper.getCommentary(bookNumber, chapterNum, verseNum);
                    if (referencesString != null) {
                        txtReferences.setVisibility(View.VISIBLE);
                        txtReferences.setText(Html.fromHtml(referencesString));
                    }else {
                        txtReferences.setVisibility(View.GONE);
                        txtReferences.setText("");
                    }
                }else {
                    txtReferences.setVisibility(View.GONE);
                    txtReferences.setText("");
                }


                // CHECK FOR COMMENTS AND SET UP
                if (getResources().getString(R.string.wlargeurBasmat).equals("1")) {

                    // Only the part before the first "|" is shown; for example "text|extra"
                    // displays "text". A null result hides the view.
                    String noteString =  dbHelper.getNote(bookNumber, chapterNum, verseNum);
                    if (noteString != null) {
                        String cleanCommentString = noteString.split("\\|")[0];
                        txtNote.setVisibility(View.VISIBLE);
                        txtNote.setText(cleanCommentString);
                    }else {
                        txtNote.setVisibility(View.GONE);
                        txtNote.setText("");
                    }
                }else {
                    txtNote.setVisibility(View.GONE);
                }

                // Tapping a row opens the chapter for that book and verse through appHelper,
                // tagged with "Mark".
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        appHelper.openChapter(context, bookName, chapterNum, bookId, verseNum, dbHelper.getChapterCount(bookId), 0, "Mark");
                    }
                });


                // The row's menu button opens the same context menu as a long press.
                contextMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openContextMenu(v);
                    }
                });


                // Builds the share text from the values captured for this row when it was bound,
                // then opens the same store-link share dialog used by the context menu.
                facebook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String textToShareFacebook = appHelper.getShareText(UgvkaDeguis.this.context, "FB", bookName, chapterNr, verseNr, decodedText);
                        if (analytics != null) analytics.logEvent(context, "Verse", "Menu", "Facebook");

                        final ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                .setQuote(textToShareFacebook)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="+ UgvkaDeguis.this.getPackageName() +"&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"+ UgvkaDeguis.this.getPackageName())).build();

                        ShareDialog shareDialog = new ShareDialog(UgvkaDeguis.this);
                        shareDialog.show(linkContent);

                    }
                });
                return v;
            }
        };

        listView.setAdapter(adapter);

        // Register context menus
        registerForContextMenu(listView);

        // VIEW OPEN LISTENER FOR EACH VERSE IN THE LIST
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                view.setSelected(true);
                // Restart loader to re-query for all verses on click
                LoaderManager.getInstance(activity).restartLoader(VERS_LOADER, null, UgvkaDeguis.this);
            }
        });

        // Go to verse of the list, based on tapping on a verse in the other adapter
        if (selectedVerse != 0) {
            // Posted so the scroll runs after the list has been laid out. The position counts the
            // header, so 1 is the first verse.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(selectedVerse);
                }
            });
        }
    }



    /**
     * Builds the long-press menu for one row from the texts already shown in it. Items are hidden
     * when their feature flag resource is "0", when the row has no text for them, or when that
     * text equals a given string resource. The listen item is always hidden.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.pourquo_demand, menu);

        // Retrieve the menu items
        MenuItem fav = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem whats = menu.findItem(R.id.whats);
        MenuItem note = menu.findItem(R.id.note);
        MenuItem copycom = menu.findItem(R.id.copycom);
        MenuItem listen = menu.findItem(R.id.listen);

        // Retrieve the item that was clicked on
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout linear = (LinearLayout) info.targetView;

        VerseAdapter.ViewHolder item_row = (VerseAdapter.ViewHolder) linear.getTag();
        TextView txtReferences = item_row.referencesText;
        TextView txtNote = item_row.noteText;

        String id = String.valueOf(info.id);
        String referencesString = String.valueOf(txtReferences.getText());
        String noteText = String.valueOf(txtNote.getText());

        listen.setVisible(false);

        // IF REFERENCES ARE DISABLED - HIDE THE ITEM
        if (getResources().getString(R.string.fenvoyesGloire).equals("0")) {
            copycom.setVisible(false);
        }

        if (referencesString.equals("") || (referencesString.contentEquals(context.getResources().getText(R.string.rnuiraSemen)))) {
            copycom.setVisible(false);
        }

        // IF NOTES(COMMENTS) ARE DISABLED - HIDE THE ITEM
        if (getResources().getString(R.string.wlargeurBasmat).equals("0")) {
            note.setVisible(false);
        } else {

            // When notes are enabled and the row has note text, the note item is retitled
            // and an extra item with id 7777 and order 9 is added for copying that text.
            if (!noteText.equals("") && !noteText.contentEquals(context.getResources().getText(R.string.obatirasChemi)))  {
                note.setTitle(getResources().getText(R.string.xlongueRequet));
                menu.add(Menu.NONE, 7777, 9, context.getResources().getText(R.string.hbalayeLaiss));
            }

        }


        // The WhatsApp item appears only when the helper reports the app installed, matching the
        // check repeated when the item is chosen.
        whats.setVisible(appHelper.isWhatsAppInstalled(context));

        // An already-favourite verse gets the alternate title for the favourite item.
        if (dbHelper.isBis(id)) fav.setTitle(getResources().getText(R.string.dmanieAmenere));

        // getView always sets the row background through setBackgroundColor, which yields a
        // ColorDrawable. A colour equal to highlightColor means the row is unmarked, and this
        // picks one of the two titles for the mark item.
        ColorDrawable viewColor = (ColorDrawable) linear.getBackground();
        int color = viewColor.getColor();

        if (color == highlightColor) {
            mark.setTitle(getResources().getText(R.string.haudesDouvrag));
        } else {
            mark.setTitle(getResources().getText(R.string.qabimelPoussen));
        }
    }




    /**
     * Inflates the options menu with group dividers. The store and video items show only when
     * their links are enabled, and menu_high is always hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.lieuc_perisse, menu);

        MenuItem high = menu.findItem(R.id.menu_high);
        MenuItem store = menu.findItem(R.id.menu_store);
        MenuItem video = menu.findItem(R.id.menu_video);

        if (!appHelper.isFeatureEnabled(context, "str")) store.setVisible(false);
        if (!appHelper.isFeatureEnabled(context, "vid")) video.setVisible(false);


        high.setVisible(false);

        return true;
    }



    /**
     * Detaches the cursor from the adapter before closing the cursor field, then drops the list
     * adapter and the holder. If a note editor was opened at any point, notes are synced once
     * here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        //remove adapters
        if (adapter != null) {
            adapter.swapCursor(null);
        }

        // MEMORY LEAK
        if (cursor!=null) {
            cursor.close();
        }

        if (listView != null) {
            listView.setAdapter(null);
        }

        if (currentHolder != null) {
            currentHolder = null;
        }

        if (noteChanged) {
            NotesManager.instance.syncNotes();
        }
    }



    /**
     * Starts the activity chosen by the selected item. Every case that breaks sets intent; the
     * link, home, skipped-ads and default cases return early, so the final startActivity never
     * receives the initial null.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent intent = null;

        switch (item.getItemId()) {

            case R.id.menu_fav:
                if (analytics != null) analytics.logEvent(context, "High menu", "Click", "Favorites");
                intent = new Intent(this, NaquireLimpie.class);
                break;

            case R.id.menu_notes:
                if (analytics != null) analytics.logEvent(context, "High menu", "Click", "Notes");
                intent = new Intent(this, SalomonPortiqu.class);
                break;


            case R.id.menu_feedback:
                if (analytics != null) analytics.logEvent(context, "High menu", "Click", "Feedback");

                // The feedback mail goes through a chooser, addressed to a string resource, with
                // the package name in the subject.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.kdeployMagnif)});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.zenseigGuedal) + ": " + getPackageName());
                emailIntent.setType("message/rfc822");
                intent = Intent.createChooser(emailIntent, getResources().getString(R.string.xtabandoAmener));
                break;


            case R.id.menu_settings:
                if (analytics != null) analytics.logEvent(context, "High menu", "Click", "Settings");
                intent = new Intent(this, EnversCommen.class);
                break;

            case R.id.menu_store:
                if (analytics != null) analytics.logEvent(context, "High menu", "Click", "Store");
                appHelper.openFeature(context, "str");
                return true;

            case android.R.id.home:
                onBackPressed();
                return super.onOptionsItemSelected(item);

            case R.id.menu_video:
                if (analytics != null) analytics.logEvent(context, "High menu", "Click", "Video");
                appHelper.openFeature(context, "vid");
                return true;

            case R.id.menu_ads:
                if (analytics != null) analytics.logEvent(context, "High menu", "Click", "Remove ads");
                // When either of these two string resources is empty, the item counts as handled
                // without opening anything.
                if (context.getResources().getString(R.string.gyfuwhEvhgt).equals("") ||
                        context.getResources().getString(R.string.ajoabJehoiak).equals(""))    {
                    return true;
                }
                intent = new Intent(this, NeuviemCorrupt.class);
                break;

            case R.id.menu_home:
                if (analytics != null) analytics.logEvent(context, "High menu", "Click", "Home");
                intent = new Intent(this, HomeActivity.class);
                break;

            default:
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
     * Builds the font scale by string concatenation: fontSize 3 gives "1.3f", parsed as 1.3, while
     * 12 gives "1.12f", parsed as 1.12. The "ExtraData" preference is also reset to an empty
     * string each time the screen resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        String fontScale = "1."+ fontSize +"f";
        appHelper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontScale));
        prefs.edit().putString("ExtraData", "").apply();
    }



    @Override
    public void onStop() {
        super.onStop();

    }


    // Called when the Loader is being reset.
    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

        // The cursor swapped out here is closed at once, so the adapter never keeps a cursor that
        // the loader is discarding.
        if (adapter != null) {
            Cursor oldCursor = adapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }
}
