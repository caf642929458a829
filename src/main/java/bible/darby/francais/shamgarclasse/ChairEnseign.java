/*
 * Fills a card from one of two sources: a random blessing from the database, which is also saved
 * under dailyVerse, or the verse passed in the extras. The card shows the text as HTML with a
 * reference line. Tapping the text opens the chapter at that verse. The share button draws the
 * laid-out card into a PNG in the cache and offers it through a FileProvider Uri.
 */
package bible.darby.francais.shamgarclasse;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import bible.darby.francais.BaseActivity;
import bible.darby.francais.R;

/**
 * The verse card: a verse over a background image, shared as a picture. "Random" (or no verse
 * given) draws a verse from the blessings and keeps it as the daily verse.
 */
public class ChairEnseign extends BaseActivity {
    /**
     * The card view whose drawing becomes the shared picture.
     */
    private View card;
    private int chapQuant, chapter, bookId, image;
    private String text, bookName, verseNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verse_card);
        appHelper.setupWindow(context, getWindow());
        analytics.logScreen(this, "Verse");
        Bundle extras = getIntent().getExtras();
        String source = extras == null ? null : extras.getString("jaucuneOgbyq");
        if ("Random".equals(source) || extras == null || extras.getString("v_text") == null) {
            ArrayList<String> blessing = dbHelper.getRandomBlessing();
            // With no blessing there is nothing to show; the return keeps the rest of onCreate
            // from running with null fields.
            if (blessing.isEmpty()) {
                finish();
                return;
            }
            // getRandomBlessing gives verse, book id, chapter, book name, text.
            verseNo = blessing.get(0);
            bookId = Integer.parseInt(blessing.get(1));
            chapter = Integer.parseInt(blessing.get(2));
            bookName = blessing.get(3);
            text = blessing.get(4);
            chapQuant = dbHelper.getChapterCount(bookId);
            image = appHelper.getShareImageOptions(context);
            // Eight entries in a fixed order: chapter count, text, book id, book name, verse,
            // chapter, an empty slot and the image resource.
            appHelper.saveList(context, "dailyVerse", Arrays.asList(String.valueOf(chapQuant), text,
                    String.valueOf(bookId), bookName, verseNo, String.valueOf(chapter), "", String.valueOf(image)));
        } else {
            chapQuant = extras.getInt("ChapQuant");
            text = extras.getString("v_text");
            bookName = extras.getString("b_name");
            // A number from Home's pending daily verse, a text from the other callers.
            verseNo = String.valueOf(extras.get("v_number"));
            chapter = extras.getInt("c_number");
            bookId = extras.getInt("b_id");
            // A missing imgBg falls back to the image from getShareImageOptions.
            image = extras.getInt("imgBg", appHelper.getShareImageOptions(context));
        }
        card = findViewById(R.id.card);
        card.setBackgroundResource(image);
        TextView textView = findViewById(R.id.card_text);
        textView.setText(Html.fromHtml(text));
        ((TextView) findViewById(R.id.card_reference)).setText(bookName + " " + chapter + ":" + verseNo);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // verseNo must parse as an integer here.
                appHelper.openChapter(context, bookName, chapter, bookId, Integer.parseInt(verseNo), chapQuant, 0, "Daily");
            }
        });
        findViewById(R.id.card_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareCard();
            }
        });
    }

    /** Draws the card into a PNG file and hands it to the share chooser. */
    private void shareCard() {
        // A card not yet laid out has size 0, and createBitmap rejects a 0 width or height, so
        // each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, card.getWidth()), Math.max(1, card.getHeight()), Bitmap.Config.ARGB_8888);
        card.draw(new Canvas(bitmap));
        // The same file is overwritten on every share, and mkdirs creates the cards folder the
        // first time.
        File file = new File(getCacheDir(), "cards/verse.png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            analytics.logEvent(context, "Verse", "Share image", "Error: " + e);
            return;
        }
        // The authority must match the FileProvider declared for this package; the read grant lets
        // the chosen app open the Uri.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/png");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, getString(R.string.isetaiXwztr)));
    }
}
