/*
 * Shows the saved notes as a list. A CursorLoader with id 112 queries the notes URI, and
 * onLoadFinished swaps the result into a NoteCursorAdapter whose getView override fills each row
 * with decoded verse text, book name, mark colour, italic style for the bis flag, and optional
 * note and commentary. A row's menu button or a long press opens a context menu; its handler reads
 * the chosen row from the adapter cursor one row before the list position, because of the header
 * view. Marking an unmarked row writes the row's data to preferences in saveVerseAndShowSheet, and
 * lrpecvLerreu reads it back when a sheet button is pressed. Most database changes are followed by
 * restartLoader(112) so the list queries again, and opening the note editor sets a flag that makes
 * onDestroy sync notes.
 */
package bible.darby.francais.shamgarclasse;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import bible.darby.francais.BaseActivity;
import bible.darby.francais.ListState;
import bible.darby.francais.HomeActivity;
import bible.darby.francais.R;
import bible.darby.francais.devorenbouqu.EnversCommen;
import bible.darby.francais.core.BooksContract;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.lang.ref.WeakReference;

import notes.NotesManager;
import adapters.NoteCursorAdapter;

/**
 * The LoaderCallbacks methods serve the single loader id 112. onCreate starts that loader, many
 * actions restart it, and its results reach the adapter only through onLoadFinished.
 */
public class SalomonPortiqu extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    private ListView listView;
    private NoteCursorAdapter noteAdapter;
    /**
     * Background for rows with mark "0". It is also the default prior colour in lrpecvLerreu and
     * the value onCreateContextMenu compares a row's background against to choose the mark item's
     * title.
     */
    private int highlightColor;
    private TextView txtHeader;
    /**
     * List position taken from the "Ver" extra. It counts the header view as position 0, and the
     * value 0 means no scroll is done.
     */
    private int targetVerse;
    private RelativeLayout loadingLayout;
    private ViewGroup rootView;
    /**
     * Created while the activity is constructed, so it posts to the thread that builds the
     * activity. It carries only pendingRunnable, which onPause and onDestroy remove.
     */
    private final ActivityHandler handler = new ActivityHandler(this);
    /**
     * The delayed message posted by onNewIntent. It is kept so it can be removed before it runs.
     */
    private Runnable pendingRunnable;

    /**
     * Read from preferences in onCreate and turned into a font scale in onResume.
     */
    private int fontSize;
    /**
     * Holds the adapter's cursor. getView and onContextItemSelected reassign it, and onDestroy
     * closes it after the adapter has let go of it.
     */
    private Cursor cursor;

    /**
     * Paired with viewIds by index: "texto" fills the first id, "numero" the second, and so on.
     * The two arrays must keep the same length and order.
     */
    String[] columnNames = new String[]{"texto", "numero", "capitulo", "notas", "date"};
    int[] viewIds = new int[]{R.id.klappelaDaucune, R.id.nquelquuCgqtr, R.id.gportaiNombr, R.id.treputesOeuvres, R.id.hdevasNavonsn};

    /**
     * Ignores id and args. It passes no projection, selection or sort order, so every column the
     * provider returns is loaded in the provider's own order, including "mark", "bis" and "libro",
     * which getView reads by name.
     */
    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        Uri uri = BooksContract.getInstance().notesUri;
        return new CursorLoader(context, uri, null, null, null, null);
    }

    /**
     * Set to this in onCreate. It is used for LoaderManager.getInstance calls and for the
     * isFinishing check before the bottom sheet is shown.
     */
    private AppCompatActivity activity;

    /**
     * Builds the screen in this order: action bar header, preference-driven text settings, loader
     * start, loading overlay, list header, then the adapter. The header must be added before
     * setAdapter, and ListState.textKey must be set before any row is drawn, because getView uses
     * it to decode verse text.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repon_etablit);

        activity = this;
        appHelper.setupWindow(context, getWindow());

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            LayoutInflater inflater = LayoutInflater.from(this);
            // The header is inflated with no parent because the action bar attaches it as its
            // custom view. Layout params from the XML root are therefore not applied.
            @SuppressLint("InflateParams") View headerView = inflater.inflate(R.layout.contin_verges, null);
            txtHeader = headerView.findViewById(R.id.unouveaZhxsb);
            actionBar.setCustomView(headerView);

            actionBar.setDisplayShowCustomEnabled(true);
        }
        ListState.selectedIndex = 0;

        if (analytics != null)
            analytics.logScreen(this, "Notes");

        txtHeader.setText(getResources().getString(R.string.ieffetSeulem));

        // The default comes from a string resource parsed as an int. If that resource is not a
        // plain integer, parseInt throws and onCreate fails.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.yvisiteFideli)));
        // This key is passed to appHelper.decode for every row in getView. If no value is stored,
        // the literal "DEFAULT" is used.
        ListState.textKey = prefs.getString("mdelisFerai", "DEFAULT");

        // initLoader registers this activity as the callbacks for id 112. forceLoad starts the
        // query right away instead of waiting for the loader's own start, and the result arrives
        // in onLoadFinished.
        LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();

        highlightColor = getResources().getColor(R.color.zmatsoEscla);

        // The window's content frame. The loading overlay is stacked on it, and every showMessage
        // call uses it as the anchor.
        rootView = findViewById(android.R.id.content);
        final Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            targetVerse = bundle.getInt("Ver");
        }
        listView = findViewById(R.id.msetantVivras);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // A full-screen overlay with a centred spinner that covers the list until onLoadFinished
        // hides it. It uses the same colour as unmarked rows.
        loadingLayout = new RelativeLayout(this);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.zmatsoEscla));
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        // The same spinner is also the list's empty view.
        listView.setEmptyView(progressBar);
        // A fixed 100 by 100 size centred in the overlay. Passing these params to addView replaces
        // the MATCH_PARENT params set on the spinner above.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(100, 100);
        p.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(progressBar, p);
        rootView.addView(loadingLayout);

        // A large non-selectable title row placed above the notes. Because of it, list position 1
        // holds cursor row 0, which is why onContextItemSelected moves the cursor to pos - 1.
        TextView textView = new TextView(this);

        textView.setText(getResources().getString(R.string.ieffetSeulem));
        textView.setTextSize(34);
        textView.setTextColor(getResources().getColor(R.color.zvwzqjVisiter));
        textView.setPadding(appHelper.dpToPx(context, 15f), appHelper.dpToPx(context, 15f), 0, appHelper.dpToPx(context, 15f));
        textView.setGravity(Gravity.START);
        // A newly created TextView usually has no layout params yet, so the else branch normally
        // builds them. The if branch only adjusts params that already exist.
        ListView.LayoutParams params = (ListView.LayoutParams) textView
                .getLayoutParams();
        if (params != null) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            params = new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        textView.setLayoutParams(params);
        // The false flag makes the header unselectable and not clickable as an item.
        listView.addHeaderView(textView, null, false);


        // Starts with a null cursor; the rows appear when onLoadFinished swaps one in. getView is
        // overridden to add the values the column mapping cannot bind: book name, mark colours,
        // style, note, commentary and click handlers.
        noteAdapter = new NoteCursorAdapter(this, R.layout.jusqu_jusques, null, columnNames, viewIds, 2, 2) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The reads of "mark", "bis" and "libro" below rely on super.getView leaving this
                // cursor on the row being drawn.
                SalomonPortiqu.this.cursor = getCursor();

                final View row = super.getView(position, convertView, parent);
                // The row's tag holds its view holder. The last one is kept in a field that
                // onDestroy clears.
                lastViewHolder = (NoteCursorAdapter.NoteViewHolder) row.getTag();
                final TextView verseText = lastViewHolder.verseText;
                final TextView verseNum = lastViewHolder.verseNumber;
                final TextView chapterText = lastViewHolder.chapterNumber;
                final TextView verseBook = lastViewHolder.bookName;
                final TextView note = lastViewHolder.note;
                final TextView comment = lastViewHolder.comment;
                final ImageView menu = lastViewHolder.menuButton;
                final ImageView share = lastViewHolder.shareButton;

                // The chapter number is read and parsed before the ":" suffix is added below.
                // Reversing that order would make Integer.parseInt throw.
                final String strChapNum = chapterText.getText().toString();

                String strVerseNum = verseNum.getText().toString();

                // The bound verse text is stored encoded and is decoded with the preference key
                // read in onCreate. The same decoded string is later shown as HTML and passed to
                // the share text.
                String strVerseText = appHelper.decode(verseText.getText().toString(), ListState.textKey);

                // getColumnIndexOrThrow throws IllegalArgumentException if the loaded cursor lacks
                // the column. These columns are not in columnNames, so they come only from the
                // full projection of onCreateLoader.
                String mark = SalomonPortiqu.this.cursor.getString(SalomonPortiqu.this.cursor.getColumnIndexOrThrow("mark"));
                String bis = SalomonPortiqu.this.cursor.getString(SalomonPortiqu.this.cursor.getColumnIndexOrThrow("bis"));

                // Both numbers are parsed from the bound text, so a non-numeric value in
                // "capitulo" or "numero" throws NumberFormatException here.
                final int chapter = Integer.parseInt(strChapNum);
                int verse = Integer.parseInt(strVerseNum);
                String strBookId = SalomonPortiqu.this.cursor.getString(SalomonPortiqu.this.cursor.getColumnIndexOrThrow("libro"));

                final int bookId, bookNumber;

                bookId = Integer.parseInt(strBookId);
                // Notes and commentary are looked up by book number, not by the "libro" id. The
                // arguments go in the order (book number, chapter, verse).
                bookNumber = dbHelper.getBookNumber(bookId);
                // Looked up from the raw "libro" id, like getChapterCount in the click handler.
                final String bookName = dbHelper.getBookNameById(bookId);

                // The decoded text may hold HTML markup, which is rendered instead of shown
                // literally.
                verseText.setText(Html.fromHtml(strVerseText));
                verseBook.setText(bookName);
                // The suffix turns, for example, "3" into "3:". onContextItemSelected strips the
                // ":" again before parsing the chapter.
                chapterText.setText(String.format("%s:", strChapNum));


                // A mark of "0" means the row is unmarked. Any other value is an index parsed to
                // an int and mapped to a colour name and then to a colour; for example "2" gives
                // getColorNameByIndex(2), then that name's colour.
                if (!mark.equals("0")) {
                    int color = appHelper.getColorByName(context, appHelper.getColorNameByIndex(Integer.parseInt(mark)));
                    row.setBackgroundColor(color);

                    // Only in night mode does a marked row also get fixed colors on its icons and
                    // labels.
                    if (prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO) == AppCompatDelegate.MODE_NIGHT_YES) {
                        share.setColorFilter(context.getResources().getColor(R.color.hvoulaLevetoi));
                        menu.setColorFilter(context.getResources().getColor(R.color.bamalekBenis));
                        chapterText.setTextColor(context.getResources().getColor(R.color.bamalekBenis));
                        verseNum.setTextColor(context.getResources().getColor(R.color.bamalekBenis));
                        verseBook.setTextColor(context.getResources().getColor(R.color.bamalekBenis));
                    }
                } else {
                    // Rows are recycled, so the unmarked branch sets every colour explicitly.
                    // Otherwise a view reused from a marked row would keep that row's background
                    // and icon tints. This background is what onCreateContextMenu compares
                    // against.
                    row.setBackgroundColor(highlightColor);
                    share.setColorFilter(context.getResources().getColor(R.color.bsemblManquen));
                    menu.setColorFilter(context.getResources().getColor(R.color.zvwzqjVisiter));
                    chapterText.setTextColor(context.getResources().getColor(R.color.hvoulaLevetoi));
                    verseNum.setTextColor(context.getResources().getColor(R.color.hvoulaLevetoi));
                    verseBook.setTextColor(context.getResources().getColor(R.color.hvoulaLevetoi));
                }

                // Any "bis" value other than "1" gives the normal style.
                int textStyle = Typeface.NORMAL;
                if (bis.equals("1"))
                    textStyle = Typeface.ITALIC;

                // A null family keeps the default font and only the style changes.
                verseText.setTypeface(null, textStyle);

                // A string resource of "1" turns note lookup on. Any other value hides the note
                // field.
                if (getResources().getString(R.string.fenvoyesGloire).equals("1")) {

                    String strNote = dbHelper.getNote(bookNumber, chapter, verse);

                    if (strNote != null) {
                        note.setVisibility(View.VISIBLE);
                        // split takes a regex, so the pipe is escaped to split on the literal
                        // character. Only the first field is shown: "a|b" shows "a".
                        note.setText(Html.fromHtml(strNote.split("\\|")[0]));
                    } else {
                        note.setVisibility(View.GONE);
                        // The text is cleared as well as hidden, because the context menu reads
                        // this field and treats empty text as having no note to copy.
                        note.setText("");
                    }
                } else {
                    note.setVisibility(View.GONE);
                    note.setText("");
                }

                // A second string resource switches commentary on when it equals "1".
                if (getResources().getString(R.string.wlargeurBasmat).equals("1")) {

                    String strComment = dbHelper.getCommentary(bookNumber, chapter, verse);

                    if (strComment != null) {
                        comment.setVisibility(View.VISIBLE);
                        // Only the part before the first pipe is shown, wrapped in double quotes:
                        // "abc|def" becomes "abc" in quotes.
                        comment.setText(String.format("\"%s\"", strComment.split("\\|")[0]));
                    } else {
                        comment.setVisibility(View.GONE);
                        comment.setText("");
                    }
                } else {
                    comment.setVisibility(View.GONE);
                }

                // Listeners are set again on every getView call, so a recycled row always captures
                // the current row's book, chapter and verse.
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the chapter at this verse. It passes the book's chapter count from
                        // the raw book id and the source label "Note".
                        appHelper.openChapter(context, bookName, chapter, bookId, verse, dbHelper.getChapterCount(bookId), 0, "Note");
                    }
                });

                // Showing the context menu from the button lets the enclosing ListView, registered
                // below, supply the row's AdapterContextMenuInfo. That sends the button through
                // the same onCreateContextMenu and onContextItemSelected path as a long press.
                menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openContextMenu(v);
                    }
                });

                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Uses the unparsed chapter and verse strings and the decoded text with
                        // the "FB" format. The context menu's Facebook item builds the same text
                        // from the row's views instead.
                        String verseToShareFacebook = appHelper.getShareText(context, "FB", bookName, strChapNum, strVerseNum, strVerseText);

                        if (analytics != null)
                            analytics.logEvent(context, "Verse", "Menu", "Facebook");

                        // The quote carries the verse text. The content URL is a store page built
                        // from this app's package name, with the package name repeated as a
                        // referrer term.
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(verseToShareFacebook)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();

                        ShareDialog shareDialog = new ShareDialog(SalomonPortiqu.this);
                        shareDialog.show(content);

                    }
                });

                return row;
            }
        };

        // Set after addHeaderView, as older list implementations require headers to be added
        // before the adapter.
        listView.setAdapter(noteAdapter);

        // Long-pressing a row, or the row's menu button, now leads to onCreateContextMenu.
        registerForContextMenu(listView);

        // ITEM CLICK
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {


                view.setSelected(true);
            }
        });

        // Posted so the selection is applied after the list has been laid out and given its data.
        if (targetVerse != 0) {
            listView.post(new Runnable() {
                public void run() {
                    listView.setSelection(targetVerse);
                }
            });
        }
    }

    /**
     * Only delegates to the default back behaviour, which the Up button below also reaches.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Branches that assign intent fall through to startActivity at the end. Branches that do
     * their own work return early.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        Intent intent;
        int id = item.getItemId();
        if (id == R.id.menu_home) {
            if (analytics != null)
                analytics.logEvent(context, "Note menu", "Click", "Home");
            intent = new Intent(this, HomeActivity.class);
        } else if (id == R.id.menu_fav) {
            if (analytics != null)
                analytics.logEvent(context, "Note menu", "Click", "Favorites");
            intent = new Intent(this, NaquireLimpie.class);
        } else if (id == R.id.menu_high) {
            if (analytics != null)
                analytics.logEvent(context, "Note menu", "Click", "Marked");
            intent = new Intent(this, UgvkaDeguis.class);
        } else if (id == R.id.menu_ads) {
            if (analytics != null)
                analytics.logEvent(context, "Note menu", "Click", "Remove ads");
            // If either string resource is empty, the item is reported as handled but nothing
            // opens.
            if (context.getResources().getString(R.string.gyfuwhEvhgt).equals("") || context.getResources().getString(R.string.ajoabJehoiak).equals(""))
                return true;
            intent = new Intent(this, NeuviemCorrupt.class);
        } else if (id == R.id.menu_store) {
            if (analytics != null)
                analytics.logEvent(context, "Note menu", "Click", "Store");
            // Store and video open through appHelper with a short feature code instead of an
            // intent, so they return before the shared startActivity.
            appHelper.openFeature(context, "str");
            return true;
        } else if (id == R.id.menu_video) {
            if (analytics != null)
                analytics.logEvent(context, "Note menu", "Click", "Video");
            appHelper.openFeature(context, "vid");
            return true;
        } else if (id == R.id.menu_feedback) {
            if (analytics != null)
                analytics.logEvent(context, "Note menu", "Click", "Feedback");
            // The message/rfc822 type limits the chooser to apps that handle mail. The recipient
            // and subject prefix come from string resources, and the subject ends with the package
            // name.
            Intent email = new Intent(Intent.ACTION_SEND);
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.kdeployMagnif)});
            email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.zenseigGuedal) + ": " + getPackageName());
            email.setType("message/rfc822");
            startActivity(Intent.createChooser(email, getResources().getString(R.string.xtabandoAmener)));
            return true;
        }  else if (id == R.id.menu_settings) {
            if (analytics != null)
                analytics.logEvent(context, "Note menu", "Click", "Settings");
            intent = new Intent(this, EnversCommen.class);
        } else if (id == android.R.id.home) {
            onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        return true;
    }

    /**
     * Saves the chosen row in preferences so lrpecvLerreu can read it back when a sheet button is
     * pressed, and the key names must match the ones read there.
     */
    public void saveVerseAndShowSheet(final String verseId, final int position, final int priorColor,
                                      final String verseNumber, final String vText, final String vBookName, final int chapter, final int bookId) {

        // runOnUiThread runs the block at once when already on the main thread and posts it
        // otherwise, so the dialog is always built on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The keys written here are the ones lrpecvLerreu reads back, with its own
                // defaults when one is missing. apply writes to disk in the background, but the
                // values are visible to readers at once.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("ver_id_color", verseId);
                editor.putInt("ver_position_color", position);
                editor.putInt("ver_prior_color", priorColor);
                editor.putInt("ver_capitulo", chapter);
                editor.putInt("ver_id_libro", bookId);
                editor.putString("nquelquuCgqtrber", verseNumber);
                editor.putString("ver_text", vText);
                editor.putString("ver_nombre_libro", vBookName);

                editor.apply();

                View bottomSheetView;
                // Devices at API 21 or newer get one sheet layout and older ones another. Both
                // must hold buttons whose ids lrpecvLerreu handles.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    bottomSheetView = getLayoutInflater().inflate(R.layout.reserv_betail, null);
                } else {
                    bottomSheetView = getLayoutInflater().inflate(R.layout.herite_estce, null);
                }

                // Stored in a field so the sheet button handler, onPause and onDestroy can dismiss
                // it.
                bottomSheet = new BottomSheetDialog(SalomonPortiqu.this);
                bottomSheet.setContentView(bottomSheetView);
                // The dialog is built first, but it is only shown while the activity is not
                // finishing, since showing a dialog for a finishing activity can fail.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                bottomSheet.show();
            }
        });
    }

    /**
     * Non-null only while a sheet is open; every path that dismisses the sheet sets it back to
     * null.
     */
    private BottomSheetDialog bottomSheet;

    /**
     * Handles the bottom sheet's buttons. It closes the sheet, reads back the row saved by
     * saveVerseAndShowSheet and branches on the clicked view's id. The colour ids toggle that
     * colour's mark on the saved row id and animate the row; the others toggle the bis flag, open
     * the note editor, copy, share, or share as an image. Every path ends by restarting loader
     * 112, so rows are redrawn from the database.
     */
    public void lrpecvLerreu(View view) {
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        // The defaults apply only if the keys were never written, for example "1" as the row id.
        String verseId = prefs.getString("ver_id_color", "1");
        String verseNumber = prefs.getString("nquelquuCgqtrber", "1");
        String vText = prefs.getString("ver_text", "");
        String vBookName = prefs.getString("ver_nombre_libro", "");

        final int position = prefs.getInt("ver_position_color", 0);
        // If no prior colour was saved, the unmarked row colour is used as the starting colour of
        // the animation.
        int priorColor = prefs.getInt("ver_prior_color", highlightColor);
        final int chapter = prefs.getInt("ver_capitulo", 0);
        int bookId = prefs.getInt("ver_id_libro", 0);

        // The saved position is a list position that counts the header, as onContextItemSelected
        // passes menuInfo.position.
        View rowView = appHelper.getViewByPosition(position, listView);

        // The arguments go as book, chapter, verse and text.
        String verseToShareOther = appHelper.getShareText(context, "Other", vBookName, String.valueOf(chapter), verseNumber, vText);

        if (view.getId() == R.id.gray) {
            // Each colour branch passes the same colour name to getColorId and getColorByName, so
            // the stored mark and the animated colour agree. When toggleMark returns true, the row
            // animates from its prior colour to the new one and a message shows; when it returns
            // false, the row animates back to the prior colour with no message.
            if (dbHelper.toggleMark(verseId, appHelper.getColorId("vavonsNehemi"))) {
                appHelper.animateBackground(context, rowView, priorColor, appHelper.getColorByName(context, "vavonsNehemi"), 300, 0);
                appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.kryoqjBgqnx)), "SHORT", 3);
            } else
                appHelper.animateBackground(context, rowView, appHelper.getColorByName(context, "vavonsNehemi"), priorColor, 300, 0);
        } else if (view.getId() == R.id.blue) {
            if (dbHelper.toggleMark(verseId, appHelper.getColorId("ugardesProche"))) {
                appHelper.animateBackground(context, rowView, priorColor, appHelper.getColorByName(context, "ugardesProche"), 300, 0);
                appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.kryoqjBgqnx)), "SHORT", 3);
            } else
                appHelper.animateBackground(context, rowView, appHelper.getColorByName(context, "ugardesProche"), priorColor, 300, 0);
        } else if (view.getId() == R.id.pink) {
            if (dbHelper.toggleMark(verseId, appHelper.getColorId("ssoientBethani"))) {
                appHelper.animateBackground(context, rowView, priorColor, appHelper.getColorByName(context, "ssoientBethani"), 300, 0);
                appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.kryoqjBgqnx)), "SHORT", 3);
            } else
                appHelper.animateBackground(context, rowView, appHelper.getColorByName(context, "ssoientBethani"), priorColor, 300, 0);
        } else if (view.getId() == R.id.skyblue) {
            if (dbHelper.toggleMark(verseId, appHelper.getColorId("erecevoZobxs"))) {
                appHelper.animateBackground(context, rowView, priorColor, appHelper.getColorByName(context, "erecevoZobxs"), 300, 0);
                appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.kryoqjBgqnx)), "SHORT", 3);
            } else
                appHelper.animateBackground(context, rowView, appHelper.getColorByName(context, "erecevoZobxs"), priorColor, 300, 0);
        } else if (view.getId() == R.id.marineblue) {
            if (dbHelper.toggleMark(verseId, appHelper.getColorId("omoquaiBatta"))) {
                appHelper.animateBackground(context, rowView, priorColor, appHelper.getColorByName(context, "omoquaiBatta"), 300, 0);
                appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.kryoqjBgqnx)), "SHORT", 3);
            } else
                appHelper.animateBackground(context, rowView, appHelper.getColorByName(context, "omoquaiBatta"), priorColor, 300, 0);
        } else if (view.getId() == R.id.yellow) {
            if (dbHelper.toggleMark(verseId, appHelper.getColorId("iabrahPropre"))) {
                appHelper.animateBackground(context, rowView, priorColor, appHelper.getColorByName(context, "iabrahPropre"), 300, 0);
                appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.kryoqjBgqnx)), "SHORT", 3);
            } else
                appHelper.animateBackground(context, rowView, appHelper.getColorByName(context, "iabrahPropre"), priorColor, 300, 0);
        } else if (view.getId() == R.id.orange) {
            if (dbHelper.toggleMark(verseId, appHelper.getColorId("zotyirAuron"))) {
                appHelper.animateBackground(context, rowView, priorColor, appHelper.getColorByName(context, "zotyirAuron"), 300, 0);
                appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.kryoqjBgqnx)), "SHORT", 3);
            } else
                appHelper.animateBackground(context, rowView, appHelper.getColorByName(context, "zotyirAuron"), priorColor, 300, 0);
        } else if (view.getId() == R.id.violet) {
            if (dbHelper.toggleMark(verseId, appHelper.getColorId("uquausParaly"))) {
                appHelper.animateBackground(context, rowView, priorColor, appHelper.getColorByName(context, "uquausParaly"), 300, 0);
                appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.kryoqjBgqnx)), "SHORT", 3);
            } else
                appHelper.animateBackground(context, rowView, appHelper.getColorByName(context, "uquausParaly"), priorColor, 300, 0);
        } else if (view.getId() == R.id.green) {
            if (dbHelper.toggleMark(verseId, appHelper.getColorId("ypartisCampagn"))) {
                appHelper.animateBackground(context, rowView, priorColor, appHelper.getColorByName(context, "ypartisCampagn"), 300, 0);
                appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.kryoqjBgqnx)), "SHORT", 3);
            } else
                appHelper.animateBackground(context, rowView, appHelper.getColorByName(context, "ypartisCampagn"), priorColor, 300, 0);
        } else if (view.getId() == R.id.brown) {
            if (dbHelper.toggleMark(verseId, appHelper.getColorId("dbarbaHeureux"))) {
                appHelper.animateBackground(context, rowView, priorColor, appHelper.getColorByName(context, "dbarbaHeureux"), 300, 0);
                appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.kryoqjBgqnx)), "SHORT", 3);
            } else
                appHelper.animateBackground(context, rowView, appHelper.getColorByName(context, "dbarbaHeureux"), priorColor, 300, 0);
        } else if (view.getId() == R.id.qpreteMourr) {

            if (analytics != null)
                analytics.logEvent(context, "Chapter", "Bottom menu", "Favorites");

            // toggleBis reports the new state: true shows one confirmation, false the other.
            if (dbHelper.toggleBis(verseId))
                appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.zgardonSommets)), "SHORT", 1);
            else
                appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.xustensiBerekia)), "SHORT", 1);

        } else if (view.getId() == R.id.jzctkpLamert) {

            if (analytics != null)
                analytics.logEvent(context, "Chapter", "Bottom menu", "Notes");

            // The row id, as a string, is parsed back to an int for the editor. Setting
            // notesChanged makes onDestroy call syncNotes.
            NotesManager.instance.openNoteEditor(context, Integer.parseInt(verseId), 2);
            // Setting notesChanged makes onDestroy call syncNotes once, however many times the
            // editor was opened.
            notesChanged = true;

        } else if (view.getId() == R.id.tdelleTombera) {

            if (analytics != null)
                analytics.logEvent(context, "Chapter", "Menu", "Copy");

            final android.content.ClipboardManager clipboard = (android.content.ClipboardManager) this.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                // Copies only the verse text. The context menu's copy item copies the full share
                // text with the reference.
                clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), vText));
                appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.rnuiraSemen)), "SHORT", 0);
            }
        } else if (view.getId() == R.id.tdeauPilier) {

            if (analytics != null)
                analytics.logEvent(context, "Chapter", "Menu", "Share");

            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.nhypocriDhammed));
            share.putExtra(Intent.EXTRA_TEXT, verseToShareOther);
            share.setType("text/plain");
            startActivity(Intent.createChooser(share,
                    getResources().getString(R.string.isetaiXwztr)));

        } else if (view.getId() == R.id.nbelieVenait) {

            if (analytics != null)
                analytics.logEvent(context, "Chapter", "Menu", "Share as img");

            // The chapter count is looked up from the saved book id, and the image options come
            // from appHelper.
            appHelper.shareAsImage(context, "Verse", dbHelper.getChapterCount(bookId), vText, vBookName, verseNumber, chapter, bookId, appHelper.getShareImageOptions(context));
        }
        // The reload runs whichever button was pressed, so a new mark, bis flag or note shows in
        // the list.
        view.setSelected(true);
        LoaderManager.getInstance(activity).restartLoader(112, null, this);
    }

    /**
     * Builds the menu for one row and adjusts it from that row's current views. It hides the
     * listen item, may hide the note-copy and note items by resource flags and field text, adds a
     * commentary-copy item, shows the chat-app item only when that app is installed, and retitles
     * the favourite and mark items from the row's state.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.pourquo_demand, menu);

        final MenuItem itemFav = menu.findItem(R.id.fav);
        final MenuItem itemMark = menu.findItem(R.id.mark);
        final MenuItem itemWhats = menu.findItem(R.id.whats);
        final MenuItem itemNote = menu.findItem(R.id.note);
        final MenuItem itemCopyCom = menu.findItem(R.id.copycom);
        final MenuItem itemListen = menu.findItem(R.id.listen);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The row root must be a LinearLayout whose tag is the adapter's view holder, or these
        // casts throw.
        LinearLayout targetView = (LinearLayout) info.targetView;
        NoteCursorAdapter.NoteViewHolder holder = (NoteCursorAdapter.NoteViewHolder) targetView.getTag();

        final TextView note = holder.note;
        final TextView comment = holder.comment;

        // The adapter's item id for the row, used as the row key in the database calls.
        String verseId = String.valueOf(info.id);
        String noteToCopy = String.valueOf(note.getText());
        String commentToCopy = String.valueOf(comment.getText());

        itemListen.setVisible(false);

        if (getResources().getString(R.string.fenvoyesGloire).equals("0"))
            itemCopyCom.setVisible(false);

        // The note-copy item is also hidden when the note field is empty or already reads the same
        // as the copy message string.
        if (noteToCopy.equals("") || noteToCopy.contentEquals(context.getResources().getText(R.string.rnuiraSemen)))
            itemCopyCom.setVisible(false);

        if (getResources().getString(R.string.wlargeurBasmat).equals("0"))
            itemNote.setVisible(false);
        else if (!commentToCopy.equals("")) {
            itemNote.setTitle(getResources().getText(R.string.xlongueRequet));
            menu.add(Menu.NONE, 7777, 9, context.getResources().getText(R.string.hbalayeLaiss));
        }


        itemWhats.setVisible(appHelper.isWhatsAppInstalled(context));

        // A row with the bis flag set gets a different title on the favourite item.
        if (dbHelper.isBis(verseId))
            itemFav.setTitle(getResources().getText(R.string.dmanieAmenere));

        // The background is read as a ColorDrawable, as set by setBackgroundColor in getView. A
        // row whose colour equals highlightColor is treated as unmarked and gets one title; any
        // other colour gets the other.
        int color = ((ColorDrawable) targetView.getBackground()).getColor();

        if (color == highlightColor)
            itemMark.setTitle(getResources().getText(R.string.haudesDouvrag));
        else
            itemMark.setTitle(getResources().getText(R.string.qabimelPoussen));
    }

    /**
     * The view holder of the last row drawn by getView, released in onDestroy.
     */
    NoteCursorAdapter.NoteViewHolder lastViewHolder;
    /**
     * Set when the note editor is opened from the sheet or the context menu. onDestroy then syncs
     * notes.
     */
    private boolean notesChanged;

    /**
     * Resolves the chosen row's data, partly from the cursor and partly from the row's views, then
     * runs the chosen action. The favourite and mark actions restart loader 112, the
     * share-as-image action falls through to the final return true, and unknown ids go to the
     * default handler.
     */
    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int id = item.getItemId();
        final int pos = menuInfo.position;

        cursor = noteAdapter.getCursor();
        // Verify that the verse exist for this choice
        cursor.moveToPosition(pos - 1);
        if (cursor.getCount() == 0 || cursor == null) {
            return super.onContextItemSelected(item);
        }

        LinearLayout targetView = (LinearLayout) menuInfo.targetView;

        NoteCursorAdapter.NoteViewHolder holder = (NoteCursorAdapter.NoteViewHolder) targetView.getTag();
        final TextView verseText = holder.verseText;
        final TextView verseNumber = holder.verseNumber;
        final TextView note = holder.note;
        final TextView comment = holder.comment;
        TextView chapterNumber = holder.chapterNumber;
        TextView verseBook = holder.bookName;

        String verseId = String.valueOf(menuInfo.id);
        String strVerseNum = String.valueOf(verseNumber.getText());
        // getView appended ":" to the chapter, so "3:" is turned back into "3" before it is parsed
        // or put into share text.
        String strChapNum = String.valueOf(chapterNumber.getText()).replace(":", "");
        String strVerseText = String.valueOf(verseText.getText());
        String strVerBookName = String.valueOf(verseBook.getText());
        String noteToCopy = String.valueOf(note.getText());
        String commentToCopy = String.valueOf(comment.getText());

        // The same row values are formatted three times with different channel codes, and each
        // share action picks its own.
        String verseToShareFacebook = appHelper.getShareText(context, "FB", strVerBookName, strChapNum, strVerseNum, strVerseText);
        String verseToShareOther = appHelper.getShareText(context, "Other", strVerBookName, strChapNum, strVerseNum, strVerseText);
        String verseToShareWhatsApp = appHelper.getShareText(context, "WA", strVerBookName, strChapNum, strVerseNum, strVerseText);

        if (id == R.id.fav) {
            //ADD or REMOVE FROM FAV
            if (dbHelper.toggleBis(verseId))
                appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.zgardonSommets)), "SHORT", 1);
            else
                appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.xustensiBerekia)), "SHORT", 1);
            // The reload redraws the row with the new favourite state.
            LoaderManager.getInstance(activity).restartLoader(112, null, this);
            return true;
        } else if (id == R.id.share) {


            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.nhypocriDhammed));
            share.putExtra(Intent.EXTRA_TEXT, verseToShareOther);
            share.setType("text/plain");
            startActivity(Intent.createChooser(share,
                    getResources().getString(R.string.isetaiXwztr)));
            return true;
        } else if (id == R.id.whats) {
            if (appHelper.isWhatsAppInstalled(context))
                try {

                    if (analytics != null)
                        analytics.logEvent(context, "Chapter", "Menu", "Whatsapp");

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    // setPackage limits the send intent to one app. If that app is missing, the
                    // ActivityNotFoundException is caught and the item still reports as handled.
                    intent.setPackage("com.whatsapp");
                    intent.putExtra(Intent.EXTRA_TEXT, verseToShareWhatsApp);
                    intent.setType("text/plain");
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException ex) {
                    // Whatsapp is not installed
                }
            return true;
        } else if (id == R.id.face) {

            if (analytics != null)
                analytics.logEvent(context, "Chapter", "Menu", "Facebook");

            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setQuote(verseToShareFacebook)
                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                    .build();

            // The dialog is tied to this activity, and the quote and store URL match the per-row
            // share button.
            ShareDialog shareDialog = new ShareDialog(this);
            shareDialog.show(content);
            return true;
        } else if (id == R.id.note) {
            // Row ids are strings here and are parsed back to int for the editor.
            NotesManager.instance.openNoteEditor(context, Integer.parseInt(verseId), 2);
            notesChanged = true;
            return true;
        } else if (id == R.id.copy) {

            final android.content.ClipboardManager clipboard = (android.content.ClipboardManager) this.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                // Unlike the sheet's copy button, this copies the formatted share text, reference
                // included.
                clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), verseToShareOther));
                appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.rnuiraSemen)), "SHORT", 0);
            }
            return true;
        } else if (id == R.id.copycom) {

            // Nothing is copied when the note field is empty, and the item still reports as
            // handled.
            if (!noteToCopy.equals("")) {
                final android.content.ClipboardManager clipboard = (android.content.ClipboardManager) this.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), noteToCopy));
                    appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.rnuiraSemen)), "SHORT", 0);
                }
            }
            return true;
        } else if (id == 7777) {

            final android.content.ClipboardManager clipboard = (android.content.ClipboardManager) this.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), commentToCopy));
                appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.rnuiraSemen)), "SHORT", 0);
            }
            return true;
        } else if (id == R.id.mark) {
            String strBookId;
            int bookId;

            // The row's current background becomes the starting colour for either the sheet flow
            // or the clearing animation.
            int color = ((ColorDrawable) targetView.getBackground()).getColor();

            // The cursor was moved to pos - 1 above, so "mark" and "libro" belong to the chosen
            // row.
            String mark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
            strBookId = cursor.getString(cursor.getColumnIndexOrThrow("libro"));

            bookId = Integer.parseInt(strBookId);

            // An unmarked row opens the colour sheet with its data saved to preferences. A marked
            // row is cleared with mark 0 and animated back to highlightColor.
            if (mark.equals("0"))
                saveVerseAndShowSheet(verseId, pos, color, strVerseNum, strVerseText, strVerBookName, Integer.parseInt(strChapNum), bookId);
            else {
                dbHelper.toggleMark(verseId, 0);
                appHelper.animateBackground(context, targetView, color, highlightColor, 300, 0);
                appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.rkadesDegyp)), "SHORT", 3);
            }

            // This reload also runs when the sheet has only just opened, before any colour is
            // chosen.
            LoaderManager.getInstance(activity).restartLoader(112, null, this);
            return true;
        } else if (id == R.id.share_as_img) {

            if (analytics != null)
                analytics.logEvent(context, "Chapter", "Menu", "Share with img");

            String strBookId = cursor.getString(cursor.getColumnIndexOrThrow("libro"));
            int bookId = Integer.parseInt(strBookId);
            // Uses the chapter parsed from the row's view text and the book id from the cursor.
            appHelper.shareAsImage(context, "Verse", dbHelper.getChapterCount(bookId), strVerseText, strVerBookName, strVerseNum, Integer.parseInt(strChapNum), bookId, appHelper.getShareImageOptions(context));
        } else {
            return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            final int from = extras.getInt("jaucuneOgbyq");
            if (from != 0) {
                final int messageRes;

                LoaderManager.getInstance(activity).restartLoader(112, null, this);

                if (from == 1)
                    messageRes = R.string.bmicheeAdminis;
                else
                    messageRes = R.string.qletonnDabram;

                pendingRunnable = new Runnable() {
                    public void run() {
                        appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(messageRes)), "LONG", 0);
                    }
                };
                // Posted with a delay through the handler, so onPause or onDestroy can remove it
                // before it runs.
                handler.postDelayed(pendingRunnable, 300L);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.lieuc_perisse, menu);

        MenuItem menu_notes = menu.findItem(R.id.menu_notes);
        MenuItem menu_store = menu.findItem(R.id.menu_store);
        MenuItem menu_video = menu.findItem(R.id.menu_video);

        if (!appHelper.isFeatureEnabled(context, "str")) {
            menu_store.setVisible(false);
        }

        if (!appHelper.isFeatureEnabled(context, "vid")) {
            menu_video.setVisible(false);
        }

        //HIDE NOTE MENU
        menu_notes.setVisible(false);

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (handler != null && pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }

        if (noteAdapter != null)
            noteAdapter.swapCursor(null);

        if (cursor != null)
            cursor.close();

        if (listView != null) {
            listView.setAdapter(null);
        }

        if (lastViewHolder != null) {
            lastViewHolder = null;
        }

        if (notesChanged)
            NotesManager.instance.syncNotes();

        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    /**
     * A static nested class, so it holds no implicit reference to the activity. It does not
     * override handleMessage and only runs the posted runnable.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<SalomonPortiqu> activityRef;

        public ActivityHandler(SalomonPortiqu activity) {
            activityRef = new WeakReference<SalomonPortiqu>(activity);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null && pendingRunnable != null)
            handler.removeCallbacks(pendingRunnable);

        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String fontScale = "1." + fontSize + "f";
        appHelper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontScale));

        // RESET EXTRA PREFS DATA
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor newCursor) {
        loadingLayout.setVisibility(View.INVISIBLE);

        if (newCursor != null && !newCursor.isClosed()) {
            noteAdapter.swapCursor(newCursor);
            // An empty result gives a long message on the root view, and the list shows only its
            // header.
            if (newCursor.getCount() == 0) {
                appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.cimpossOccupe)), "LONG", 0);
            }
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Remove the adapter's reference to the now invalid cursor and close it.
        if (noteAdapter != null) {
            // swapCursor returns the cursor the adapter held before, or null if it held none.
            final Cursor oldCursor = noteAdapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

}
