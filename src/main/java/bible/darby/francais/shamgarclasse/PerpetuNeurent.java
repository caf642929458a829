/*
 * Loads a chapter's verses from BibleDatabaseHelper into a list whose rows are drawn by bindView.
 * showChapter moves between chapters, scrolls to a verse and saves the place under rememberVerse.
 * Tapping a row stores that verse's id, number and plain text and shows a bottom sheet.
 * lrpecvLerreu handles a click from the sheet and acts on the stored verse: favourite, note, copy,
 * share as text or image, or a mark colour. The book, chapter count and start place come from the
 * intent extras; the font size is read once in onCreate and applied on each resume.
 */
package bible.darby.francais.shamgarclasse;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.Arrays;

import bible.darby.francais.BaseActivity;
import bible.darby.francais.R;
import notes.NotesManager;
import scripture.db.SwipeListener;

/**
 * The reader: one chapter's verses with their subheadings. A swipe moves to the previous or next
 * chapter, the search item keeps the verses holding a word, and a tapped verse opens the colour
 * sheet.
 */
public class PerpetuNeurent extends BaseActivity {
    /** The colour sheet's buttons, in the order of the mark colours (mark = index + 1). */
    private static final int[] COLOR_BUTTONS = {R.id.gray, R.id.blue, R.id.pink, R.id.skyblue,
            R.id.marineblue, R.id.yellow, R.id.orange, R.id.violet, R.id.green, R.id.brown};

    /**
     * bookId selects verses and chapter counts, while bookNumber, derived from it, is what
     * subheadings are looked up by.
     */
    private int bookId, bookNumber, chapter, chapterCount, fontSize;
    private String bookName;
    private ListView verseList;
    private SimpleCursorAdapter verseAdapter;
    private TextView titleView;
    private View contentView;
    private BottomSheetDialog bottomSheet;
    /**
     * The verse the sheet acts on, kept so lrpecvLerreu can still use it after the sheet closes.
     */
    private int sheetVerseId, sheetVerseNumber;
    private String sheetText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reader);
        appHelper.setupWindow(context, getWindow());
        analytics.logScreen(this, "Reader");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            View customView = LayoutInflater.from(this).inflate(R.layout.contin_verges, null);
            titleView = customView.findViewById(R.id.unouveaZhxsb);
            actionBar.setCustomView(customView);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        contentView = findViewById(android.R.id.content);
        verseList = findViewById(R.id.reader_verses);
        // Each row: the verse's subheading, if any, above its number and text in its mark colour.
        verseAdapter = new SimpleCursorAdapter(this, R.layout.reader_verse, null, new String[0], new int[0], 0) {
            @Override
            public void bindView(View row, Context rowContext, Cursor verses) {
                // With empty from and to arrays nothing is bound automatically, so this method
                // draws every row.
                int number = verses.getInt(verses.getColumnIndexOrThrow("numero"));
                int mark = verses.getInt(verses.getColumnIndexOrThrow("mark"));
                // Looked up on every bind for the chapter currently shown; null hides the heading.
                String subheading = dbHelper.getSubheading(bookNumber, chapter, number);
                TextView heading = row.findViewById(R.id.reader_heading);
                heading.setVisibility(subheading == null ? View.GONE : View.VISIBLE);
                heading.setText(subheading);
                TextView verse = row.findViewById(R.id.reader_text);
                verse.setText(Html.fromHtml("<b>" + number + "</b> " + verses.getString(verses.getColumnIndexOrThrow("texto"))));
                // Mark 0 means unmarked. Any other mark goes from index to colour name to colour
                // through AppHelper, for example mark 2 from the blue button.
                verse.setBackgroundColor(mark == 0 ? Color.TRANSPARENT : appHelper.getColorByName(context, appHelper.getColorNameByIndex(mark)));
            }
        };
        // The adapter starts with no cursor; showChapter supplies one.
        verseList.setAdapter(verseAdapter);
        verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor verses = verseAdapter.getCursor();
                // The row id, taken as the verse id, and the row's cursor give the sheet its data;
                // the text is stripped of markup for copying and sharing.
                verses.moveToPosition(position);
                showSheet((int) id, verses.getInt(verses.getColumnIndexOrThrow("numero")),
                        Html.fromHtml(verses.getString(verses.getColumnIndexOrThrow("texto"))).toString());
            }
        });
        // The default comes from a string resource that must parse as an integer.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.yvisiteFideli)));

        Bundle extras = getIntent().getExtras();
        bookId = extras.getInt("Book");
        bookName = extras.getString("BookName");
        chapterCount = extras.getInt("ChapQuant");
        // An extra of 0, or a missing one, means the count is read from the database.
        if (chapterCount == 0) {
            chapterCount = dbHelper.getChapterCount(bookId);
        }
        bookNumber = dbHelper.getBookNumber(bookId);
        // A chapter of 0 or a missing one opens chapter 1; a missing Ver means verse 0, the top.
        showChapter(Math.max(1, extras.getInt("Chap")), extras.getInt("Ver"));

        verseList.setOnTouchListener(new SwipeListener(this) {
            @Override
            public void onSwipeNext() {
                // Swipes stop at the first and last chapter instead of wrapping.
                if (chapter < chapterCount) {
                    showChapter(chapter + 1, 0);
                }
            }

            @Override
            public void onSwipePrevious() {
                if (chapter > 1) {
                    showChapter(chapter - 1, 0);
                }
            }
        });
    }

    /** Shows a chapter, scrolled to a verse (0 for the top), and keeps it as the one to come back to. */
    private void showChapter(int newChapter, int verse) {
        // The field is set first because bindView and the swipe bounds read it.
        chapter = newChapter;
        if (titleView != null) {
            titleView.setText(bookName + " " + chapter);
        }
        Cursor verses = dbHelper.getVerses(bookId, chapter);
        String text = "";
        // Scans the whole cursor for the verse to remember. Verse 0 stores the text of verse 1,
        // and a number not in the chapter stores an empty text.
        for (verses.moveToFirst(); !verses.isAfterLast(); verses.moveToNext()) {
            if (verses.getInt(verses.getColumnIndexOrThrow("numero")) == Math.max(1, verse)) {
                text = verses.getString(verses.getColumnIndexOrThrow("texto"));
            }
        }
        // changeCursor closes the previous cursor, so only this one stays open.
        verseAdapter.changeCursor(verses);
        // Rows start at 0 and verses at 1, so verse 5 selects row 4 and verse 0 selects row 0.
        final int position = Math.max(0, verse - 1);
        // Posted so the selection is made once the list has been laid out.
        verseList.post(new Runnable() {
            @Override
            public void run() {
                verseList.setSelection(position);
            }
        });
        // Same eight-entry order as the daily verse in ChairEnseign: chapter count, text, book id,
        // book name, verse, chapter, empty slot, image.
        appHelper.saveList(context, "rememberVerse", Arrays.asList(String.valueOf(chapterCount), text,
                String.valueOf(bookId), bookName, String.valueOf(Math.max(1, verse)), String.valueOf(chapter), "",
                String.valueOf(appHelper.getShareImageOptions(context))));
    }

    private void showSheet(int verseId, int verseNumber, String text) {
        sheetVerseId = verseId;
        sheetVerseNumber = verseNumber;
        sheetText = text;
        bottomSheet = new BottomSheetDialog(this);
        bottomSheet.setContentView(getLayoutInflater().inflate(R.layout.reserv_betail, null));
        bottomSheet.show();
    }

    /** Click handler of the colour sheet's buttons. */
    public void lrpecvLerreu(View v) {
        // The sheet closes first, whichever button was pressed.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet = null;
        }
        String id = String.valueOf(sheetVerseId);
        int viewId = v.getId();
        if (viewId == R.id.qpreteMourr) {
            // toggleBis tells whether the verse was added, which picks the added or the removed
            // message.
            boolean added = dbHelper.toggleBis(id);
            appHelper.showMessage(context, contentView, getString(added ? R.string.zgardonSommets : R.string.xustensiBerekia), "SHORT", 1);
        } else if (viewId == R.id.jzctkpLamert) {
            NotesManager.instance.openNoteEditor(context, sheetVerseId, 0);
        } else if (viewId == R.id.tdelleTombera) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.app_name), sheetText));
            appHelper.showMessage(context, contentView, getString(R.string.rnuiraSemen), "SHORT", 0);
        } else if (viewId == R.id.tdeauPilier) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT, appHelper.getShareText(context, "Other", bookName, String.valueOf(chapter), String.valueOf(sheetVerseNumber), sheetText));
            share.setType("text/plain");
            startActivity(Intent.createChooser(share, getString(R.string.isetaiXwztr)));
        } else if (viewId == R.id.nbelieVenait) {
            appHelper.shareAsImage(context, "Verse", chapterCount, sheetText, bookName, String.valueOf(sheetVerseNumber), chapter, bookId, appHelper.getShareImageOptions(context));
        } else {
            // Any other id is matched against COLOR_BUTTONS. Button i sets mark i + 1, so gray
            // gives 1 and brown gives 10. The message shows only when toggleMark returns true. The
            // chapter is reloaded at the verse either way, so the new colour appears.
            for (int i = 0; i < COLOR_BUTTONS.length; i++) {
                if (COLOR_BUTTONS[i] == viewId && dbHelper.toggleMark(id, i + 1)) {
                    appHelper.showMessage(context, contentView, getString(R.string.kryoqjBgqnx), "SHORT", 3);
                }
            }
            showChapter(chapter, sheetVerseNumber);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_search) {
            final EditText input = new EditText(this);
            // The search runs only on the positive button; the negative one just closes the
            // dialog.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.menu_search)
                    .setView(input)
                    .setPositiveButton(R.string.menu_search, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            search(input.getText().toString());
                        }
                    })
                    .setNegativeButton(R.string.wtremblShicro, null)
                    .show();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Keeps the chapter's verses that hold the text, highlighted; none gives a message. */
    private void search(String text) {
        // A closed cursor from searchVerses is treated as no match, and the shown verses stay.
        // Otherwise the found rows replace them until the next showChapter.
        Cursor found = dbHelper.searchVerses(bookId, chapter, text);
        if (found.isClosed()) {
            appHelper.showMessage(context, contentView, getString(R.string.no_match), "SHORT", 0);
        } else {
            verseAdapter.changeCursor(found);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stored size becomes the fractional part of the scale: 2 gives "1.2f", which parses
        // to 1.2.
        appHelper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat("1." + fontSize + "f"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // The sheet is closed on pause, and the stored verse fields keep their values.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet = null;
        }
    }
}
