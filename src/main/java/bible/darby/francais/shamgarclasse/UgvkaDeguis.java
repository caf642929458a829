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
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import adapters.VerseAdapter;
import bible.darby.francais.BaseActivity;
import bible.darby.francais.LequeRecouvr;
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

        AdapterView.AdapterContextMenuInfo info2 = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position=info2.position;
        cursor= adapter.getCursor();
        // The list has a header view at position 0, so list positions are one ahead of cursor
        // rows: a long press on the first verse gives position 1 and moves the cursor to row 0.
        // The share-as-image case reads its book number from this cursor row.
        cursor.moveToPosition(position-1);

        if ((cursor.getCount() != 0) && (cursor != null)) {

            // Retrieve the item that was clicked on
            LinearLayout linear= (LinearLayout)info2.targetView;
            VerseAdapter.ViewHolder item_row = (VerseAdapter.ViewHolder) linear.getTag();

            TextView txtTheme = item_row.verseNumber;
            TextView txtVerseText = item_row.verseText;
            TextView txtNote = item_row.referencesText;
            TextView txtTitle = item_row.commentText;
            TextView txtVerseNr = item_row.chapterNumber;
            TextView txtChapNr = item_row.bookName;

            String id = String.valueOf(info2.id);
            String themeText = String.valueOf(txtTheme.getText());
            // After getView the chapter view shows text such as "12:", so the colon is stripped
            // before the value is passed on and, for image sharing, parsed as an int.
            String chapterNr = String.valueOf(txtVerseNr.getText()).replace(":", "");
            String verseAsHtml = String.valueOf(txtVerseText.getText());
            String passapge = String.valueOf(txtChapNr.getText());
            String noteText = String.valueOf(txtNote.getText());
            String titleText = String.valueOf(txtTitle.getText());

            // Three share strings are built up front, one for each target, although each case uses
            // at most one of them.
            String textToShareFacebook = appHelper.getShareText(context, "FB", passapge, chapterNr, themeText, verseAsHtml);
            String textToShareOtherApps = appHelper.getShareText(context, "Other", passapge, chapterNr, themeText, verseAsHtml);
            String textToShareWhatsApp = appHelper.getShareText(context, "WA", passapge, chapterNr, themeText, verseAsHtml);

            switch (item.getItemId()) {

                case R.id.fav:

                    // The boolean from toggleFavorite picks which of two snackbar messages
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
                    Intent i2 = new Intent();
                    i2.setAction(Intent.ACTION_SEND);
                    i2.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.nhypocriDhammed));
                    i2.putExtra(Intent.EXTRA_TEXT, textToShareOtherApps);
                    i2.setType("text/plain");
                    startActivity(Intent.createChooser(i2, getResources().getString(R.string.isetaiXwztr)));
                    return true;

                case R.id.whats:
                    // The send intent is built only when the helper reports the app installed. A
                    // missing handler at start time is caught and ignored, and the item counts as
                    // handled either way.
                    if (appHelper.isWhatsAppInstalled(context)) {
                        try {
                            if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Whatsapp");
                            Intent i = new Intent();
                            i.setAction(Intent.ACTION_SEND);
                            i.setPackage("com.whatsapp");
                            i.putExtra(Intent.EXTRA_TEXT, textToShareWhatsApp);
                            i.setType("text/plain");
                            startActivity(i);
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
                    int bookNumberNr = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                    int bookName = dbHelper.getChapterCount(bookNumberNr);
                    appHelper.shareAsImage(context, "Verse", bookName, verseAsHtml, passapge, themeText, Integer.parseInt(chapterNr), bookNumberNr, appHelper.getShareImageOptions(context));
                    return true;

                case R.id.copycom:
                    // Copies the references text only when the row shows some; an empty row still
                    // counts the item as handled but does nothing.
                    if (!noteText.equals("")) {
                        ClipboardManager cb2 = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        if (cb2 != null) {
                            cb2.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), noteText));
                            appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.rnuiraSemen)), "SHORT", 0);
                        }
                    }
                    return true;

                // Item id added at runtime by onCreateContextMenu when the row has comment text;
                // choosing it copies that comment text.
                case 7777:
                    ClipboardManager cb2 = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    if (cb2 != null) {
                        cb2.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), titleText));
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
            headerText = (TextView) actionBarView.findViewById(R.id.unouveaZhxsb);
            actionBar.setCustomView(actionBarView);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        // Static fields on LequeRecouvr are shared state: screenMode is reset here, and fontStyle
        // is read by getView through formatVerseText, so it is set before any row is drawn.
        LequeRecouvr.screenMode = 0;
        if (analytics != null) analytics.logScreen(this, "Highlighted");
        headerText.setText(getResources().getString(R.string.ktaissonInscrit));

        // When the preference is absent, the default font size comes from a string resource parsed
        // as an int.
        fontSize =  prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.yvisiteFideli)));
        LequeRecouvr.fontStyle =  prefs.getString("mdelisFerai", "DEFAULT");

        // Initialise the loader.
        LoaderManager.getInstance(this).initLoader(VERS_LOADER, null, this).forceLoad();

        // COLOR FOR MARKED VERSES
        highlightColor = getResources().getColor(R.color.zmatsoEscla);

        // The loading overlay and all snackbars are attached to the window's content view.
        rootView = (ViewGroup) findViewById(android.R.id.content);

        // Get intent
        Intent intent = getIntent();

        Bundle extras = intent.getExtras();
        if (extras != null) {
            selectedVerse = extras.getInt("Ver");
        }

        listView = (ListView) findViewById(R.id.msetantVivras);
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

        // When the header has no layout params yet, new ones are created with width -1 (match
        // parent) and height -2 (wrap content); otherwise the existing params get those values.
        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) header.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = -1;
            layoutParams.height = -2;
        } else {
            layoutParams = new AbsListView.LayoutParams(-1, -2);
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


            // Binds the row through the base adapter, then overrides its look. The holder's fields
            // are used crosswise here: the verseNumber view's text is parsed into _id,
            // referencesText receives references and commentText receives comments, matching what
            // onCreateContextMenu reads back.
            @Override
            public View getView(int pos, View inView, ViewGroup parent) {

                View v = super.getView(pos, inView, parent);
                currentHolder = (VerseAdapter.ViewHolder) v.getTag();
                cursor = getCursor();
                TextView txtTitle = currentHolder.verseText;
                TextView txtNote = currentHolder.verseNumber;
                TextView txtVerseNr = currentHolder.chapterNumber;
                TextView txtChapNr = currentHolder.bookName;
                TextView txtVerseText = currentHolder.referencesText;
                TextView txtTheme = currentHolder.commentText;
                ImageView contextMenu = currentHolder.menuButton;
                ImageView facebook = currentHolder.shareButton;

                final String verseNr = txtVerseNr.getText().toString();
                final String themeText = txtNote.getText().toString();
                final String titleText = txtTitle.getText().toString();

                // formatVerseText applies the shared fontStyle before the text is rendered as
                // HTML.
                final String titleTextFixed = appHelper.decode(titleText, LequeRecouvr.fontStyle);

                // These column reads rely on the cursor being on the row just bound by
                // super.getView.
                String markColor = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                String verseBis = cursor.getString(cursor.getColumnIndexOrThrow("bis"));

                // Parsing throws unless the chapter and id views hold plain integers; they are
                // read before the colon is appended to the chapter text below.
                final int verseNrTxt = Integer.parseInt(verseNr);
                final int _id = Integer.parseInt(themeText);

                final int bookNumberNr = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                // The book number maps both to an index used for reference and comment lookups and
                // to a display name shown on the row.
                final int chapNr = dbHelper.getBookNumber(bookNumberNr);
                final String bookNumberTxt = dbHelper.getBookNameById(bookNumberNr);

                txtTitle.setText(Html.fromHtml(titleTextFixed));
                txtChapNr.setText(bookNumberTxt);

                txtVerseNr.setText(String.format("%s:", verseNr));

                // SET DIFFERENT MARK(FAVORITE) COLOR
                if (!markColor.equals("0")) {
                    // A non-zero mark is parsed to pick a colour resource for the row background;
                    // only when the "modType" preference is 2 are the icon and text colours
                    // changed as well.
                    int cl = appHelper.getMarkColorRes(Integer.parseInt(markColor));
                    v.setBackgroundColor(appHelper.getColorValue(context, cl));
                    if (prefs.getInt("modType", 1) == 2) {
                        facebook.setColorFilter(context.getResources().getColor(R.color.hvoulaLevetoi));
                        contextMenu.setColorFilter(context.getResources().getColor(R.color.bamalekBenis));
                        txtVerseNr.setTextColor(context.getResources().getColor(R.color.bamalekBenis));
                        txtNote.setTextColor(context.getResources().getColor(R.color.bamalekBenis));
                        txtChapNr.setTextColor(context.getResources().getColor(R.color.bamalekBenis));

                    }
                } else {
                    // Unmarked rows take highlightColor, and onCreateContextMenu later uses that
                    // colour to tell them apart.
                    v.setBackgroundColor(highlightColor);
                    facebook.setColorFilter(context.getResources().getColor(R.color.bsemblManquen));
                    contextMenu.setColorFilter(context.getResources().getColor(R.color.zvwzqjVisiter));
                    txtVerseNr.setTextColor(context.getResources().getColor(R.color.hvoulaLevetoi));
                    txtNote.setTextColor(context.getResources().getColor(R.color.hvoulaLevetoi));
                    txtChapNr.setTextColor(context.getResources().getColor(R.color.hvoulaLevetoi));
                }


                int tf = Typeface.NORMAL;
                // A "bis" value of "1" shows the verse text in italics; any other value resets it
                // to normal, which matters because row views are reused.
                if (verseBis.equals("1")) {
                    tf = Typeface.ITALIC;
                }
                txtTitle.setTypeface(null, tf);


                // CHECK FOR REFERENCES AND SET UP
                if (getResources().getString(R.string.fenvoyesGloire).equals("1")) {

                    // References are looked up only when the fenvoyesGloire flag resource is "1".
                    // A null result or a disabled flag hides the view and clears its text, so
                    // onCreateContextMenu then reads an empty string.
                    String referencesString =  dbHelper.getCommentary(chapNr, verseNrTxt, _id);
                    if (referencesString != null) {
                        txtVerseText.setVisibility(View.VISIBLE);
                        txtVerseText.setText(Html.fromHtml(referencesString));
                    }else {
                        txtVerseText.setVisibility(View.GONE);
                        txtVerseText.setText("");
                    }
                }else {
                    txtVerseText.setVisibility(View.GONE);
                    txtVerseText.setText("");
                }


                // CHECK FOR COMMENTS AND SET UP
                if (getResources().getString(R.string.wlargeurBasmat).equals("1")) {

                    // Only the part before the first "|" is shown; for example "text|extra"
                    // displays "text". A null result hides the view.
                    String referencesString =  dbHelper.getNote(chapNr, verseNrTxt, _id);
                    if (referencesString != null) {
                        String cleanCommentString = referencesString.split("\\|")[0];
                        txtTheme.setVisibility(View.VISIBLE);
                        txtTheme.setText(cleanCommentString);
                    }else {
                        txtTheme.setVisibility(View.GONE);
                        txtTheme.setText("");
                    }
                }else {
                    txtTheme.setVisibility(View.GONE);
                }

                // Tapping a row opens the chapter for that book and verse through appHelper,
                // tagged with "Mark".
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        appHelper.openChapter(context, bookNumberTxt, verseNrTxt, bookNumberNr, _id, dbHelper.getChapterCount(bookNumberNr), 0, "Mark");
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

                        String textToShareFacebook = appHelper.getShareText(UgvkaDeguis.this.context, "FB", bookNumberTxt, verseNr, themeText, titleTextFixed);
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
            public void onItemClick(AdapterView AdapterView, View view, int i, long l) {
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
        MenuItem mi1 = menu.findItem(R.id.fav);
        MenuItem mi2 = menu.findItem(R.id.mark);
        MenuItem mi3 = menu.findItem(R.id.whats);
        MenuItem mi4 = menu.findItem(R.id.note);
        MenuItem mi5 = menu.findItem(R.id.copycom);
        MenuItem mi6 = menu.findItem(R.id.listen);

        // Retrieve the item that was clicked on
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout linear = (LinearLayout) info.targetView;

        VerseAdapter.ViewHolder item_row = (VerseAdapter.ViewHolder) linear.getTag();
        TextView txtNote = item_row.referencesText;
        TextView txtTitle = item_row.commentText;

        String id = String.valueOf(info.id);
        String noteText = String.valueOf(txtNote.getText());
        String titleText = String.valueOf(txtTitle.getText());

        mi6.setVisible(false);

        // IF REFERENCES ARE DISABLED - HIDE THE ITEM
        if (getResources().getString(R.string.fenvoyesGloire).equals("0")) {
            mi5.setVisible(false);
        }

        if (noteText.equals("") || (noteText.contentEquals(context.getResources().getText(R.string.rnuiraSemen)))) {
            mi5.setVisible(false);
        }

        // IF NOTES(COMMENTS) ARE DISABLED - HIDE THE ITEM
        if (getResources().getString(R.string.wlargeurBasmat).equals("0")) {
            mi4.setVisible(false);
        } else {

            // When comments are enabled and the row has comment text, the note item is retitled
            // and an extra item with id 7777 and order 9 is added for copying that text.
            if (!titleText.equals("") && !titleText.contentEquals(context.getResources().getText(R.string.obatirasChemi)))  {
                mi4.setTitle(getResources().getText(R.string.xlongueRequet));
                menu.add(0, 7777, 9, context.getResources().getText(R.string.hbalayeLaiss));
            }

        }


        // The WhatsApp item appears only when the helper reports the app installed, matching the
        // check repeated when the item is chosen.
        mi3.setVisible(appHelper.isWhatsAppInstalled(context));

        // An already-favourite verse gets the alternate title for the favourite item.
        if (dbHelper.isBis(id)) mi1.setTitle(getResources().getText(R.string.dmanieAmenere));

        // getView always sets the row background through setBackgroundColor, which yields a
        // ColorDrawable. A colour equal to highlightColor means the row is unmarked, and this
        // picks one of the two titles for the mark item.
        ColorDrawable viewColor = (ColorDrawable) linear.getBackground();
        int colorId = viewColor.getColor();

        if (colorId == highlightColor) {
            mi2.setTitle(getResources().getText(R.string.haudesDouvrag));
        } else {
            mi2.setTitle(getResources().getText(R.string.qabimelPoussen));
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

        MenuItem m1 = menu.findItem(R.id.menu_high);
        MenuItem m2 = menu.findItem(R.id.menu_store);
        MenuItem m3 = menu.findItem(R.id.menu_video);

        if (!appHelper.isFeatureEnabled(context, "str")) m2.setVisible(false);
        if (!appHelper.isFeatureEnabled(context, "vid")) m3.setVisible(false);


        m1.setVisible(false);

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
     * Starts the activity chosen by the selected item. Every case that breaks sets intentnew; the
     * link, home, skipped-ads and default cases return early, so the final startActivity never
     * receives the initial null.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent intentnew = null;

        switch (item.getItemId()) {

            case R.id.menu_fav:
                if (analytics != null) analytics.logEvent(context, "High menu", "Click", "Favorites");
                intentnew = new Intent(this, NaquireLimpie.class);
                break;

            case R.id.menu_notes:
                if (analytics != null) analytics.logEvent(context, "High menu", "Click", "Notes");
                intentnew = new Intent(this, SalomonPortiqu.class);
                break;


            case R.id.menu_feedback:
                if (analytics != null) analytics.logEvent(context, "High menu", "Click", "Feedback");

                // The feedback mail goes through a chooser, addressed to a string resource, with
                // the package name in the subject.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.kdeployMagnif)});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.zenseigGuedal) + ": " + getPackageName());
                emailIntent.setType("message/rfc822");
                intentnew = Intent.createChooser(emailIntent, getResources().getString(R.string.xtabandoAmener));
                break;


            case R.id.menu_settings:
                if (analytics != null) analytics.logEvent(context, "High menu", "Click", "Settings");
                intentnew = new Intent(this, EnversCommen.class);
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
                intentnew = new Intent(this, NeuviemCorrupt.class);
                break;

            case R.id.menu_home:
                if (analytics != null) analytics.logEvent(context, "High menu", "Click", "Home");
                intentnew = new Intent(this, HomeActivity.class);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        startActivity(intentnew);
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
        String fs = "1."+ fontSize +"f";
        appHelper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fs));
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
