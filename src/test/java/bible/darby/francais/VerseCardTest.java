/*
 * Drives the ChairEnseign card screen through Robolectric. A start marked "Random" must save its
 * verse under "dailyVerse"; Home's daily menu item must then show that same verse again, and
 * tapping its text must open PerpetuNeurent at that verse. A verse picked in PerpetuNeurent must
 * show on the card, and the share button must send it as a PNG through a content URI. shown()
 * joins the reference and text views into one string, so whole cards can be compared.
 */
package bible.darby.francais;

import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import bible.darby.francais.shamgarclasse.ChairEnseign;
import bible.darby.francais.shamgarclasse.PerpetuNeurent;
import scripture.db.AppHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The verse card of the random, daily and share-as-image verses. */
@RunWith(RobolectricTestRunner.class)
public class VerseCardTest {

    @Before
    public void setUp() throws Exception {
        AppSteps.installed();
    }

    /**
     * Reference and text joined by one space; every card comparison in these tests uses this exact
     * form.
     */
    private static String shown(ChairEnseign card) {
        return ((TextView) card.findViewById(R.id.card_reference)).getText() + " "
                + ((TextView) card.findViewById(R.id.card_text)).getText();
    }

    @Test
    public void randomVerseBecomesTheDailyVerseThatHomeShowsAgain() {
        Intent random = new Intent(RuntimeEnvironment.getApplication(), ChairEnseign.class).putExtra("jaucuneOgbyq", "Random");
        String first = shown(AppSteps.start(ChairEnseign.class, random));
        // The expected card text is rebuilt from the saved list's slots 3, 5, 4 and 1 in that
        // order; slot 4 must be the verse number, since the reader's "Ver" extra is checked
        // against it below.
        ArrayList<String> daily = AppHelper.INSTANCE.getSavedList(RuntimeEnvironment.getApplication(), "dailyVerse");
        assertEquals(daily.get(3) + " " + daily.get(5) + ":" + daily.get(4) + " " + daily.get(1), first);
        assertEquals("3", daily.get(0));

        HomeActivity home = AppSteps.start(HomeActivity.class);
        // The PopupMenu only supplies an empty Menu for Home's own onCreateOptionsMenu to fill; it
        // is never shown.
        Menu menu = new PopupMenu(home, home.findViewById(R.id.rdemeuraDemonte)).getMenu();
        home.onCreateOptionsMenu(menu);
        home.onOptionsItemSelected(menu.findItem(R.id.menu_daily));
        Intent again = AppSteps.nextStarted();
        // Starts without a component are skipped until one aimed at an activity arrives. If the
        // queue runs empty, nextStarted gives null and this line throws.
        while (again.getComponent() == null) {
            again = AppSteps.nextStarted();
        }
        ChairEnseign card = AppSteps.start(ChairEnseign.class, again);
        assertEquals(first, shown(card));

        // Tapping the text, not the reference, is what opens the reader.
        card.findViewById(R.id.card_text).performClick();
        Intent reader = AppSteps.nextStarted();
        assertEquals(PerpetuNeurent.class.getName(), reader.getComponent().getClassName());
        assertEquals(Integer.parseInt(daily.get(4)), reader.getIntExtra("Ver", 0));
    }

    @Test
    public void shareButtonSharesTheCardAsAPngImage() throws Exception {
        PerpetuNeurent reader = AppSteps.start(PerpetuNeurent.class, new Intent(RuntimeEnvironment.getApplication(), PerpetuNeurent.class)
                .putExtra("Book", 1).putExtra("Chap", 1).putExtra("BookName", "Genèse"));
        ListView verses = reader.findViewById(R.id.reader_verses);
        // Clicks the row at position 1 with id 2; the card below shows Genèse 1:2, so this picks
        // the second verse. The click opens a dialog.
        verses.performItemClick(verses.getChildAt(1), 1, 2);
        // The nbelieVenait button of that dialog starts the card screen with "Verse" under
        // jaucuneOgbyq.
        ShadowDialog.getLatestDialog().findViewById(R.id.nbelieVenait).performClick();
        Intent opened = AppSteps.nextStarted();
        assertEquals("Verse", opened.getStringExtra("jaucuneOgbyq"));
        ChairEnseign card = AppSteps.start(ChairEnseign.class, opened);
        // The verse text itself begins with its reference, so "Genèse 1:2" appears twice.
        assertEquals("Genèse 1:2 Genèse 1:2, texte d'exemple : lumière", shown(card));
        card.findViewById(R.id.card_share).performClick();
        Intent chooser = AppSteps.nextStarted();
        // The share button starts a chooser, and the share intent itself is wrapped inside it as
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI uses the app's fileprovider authority with the cards/ path, which maps to the
        // cache file opened next.
        assertEquals("content://bible.darby.francais.fileprovider/cards/verse.png", image.toString());
        try (InputStream png = new FileInputStream(new File(card.getCacheDir(), "cards/verse.png"))) {
            // A PNG begins with byte 0x89 followed by ASCII "PNG", so only bytes 1 to 3 are
            // compared. The first read must fill all 4 bytes.
            byte[] signature = new byte[4];
            assertEquals(4, png.read(signature));
            assertTrue(new String(signature, 1, 3, "US-ASCII").equals("PNG"));
        }
    }
}
