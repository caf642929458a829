/*
 * Tests the remove-ads screen: opening it from Home's menu, enabling its Buy button from the
 * canbuy and isPurchased preferences, and handling billing answers. A private BillingProcessor
 * subclass is put into the screen's billingProcessor field by reflection. Its purchase() calls the
 * screen's onProductPurchased at once with a fixed purchase, and the processor's own validity
 * check applies unless a subclass overrides isValidPurchase. Each test checks the result through
 * the shared preferences, toasts and dialogs.
 */
package bible.darby.francais;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;

import com.anjlab.android.iab.v3.PurchaseInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import bible.darby.francais.shamgarclasse.NeuviemCorrupt;
import billing.BillingProcessor;
import scripture.db.AppHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The remove-ads screen, its Buy button, the billing answers and the subscription link. */
@RunWith(RobolectricTestRunner.class)
public class RemoveAdsTest {
    private static final String SKU = "remove_ads_subscription";
    private SharedPreferences prefs;

    /** A store that hands over a purchase; the stand-in's own validity check still applies. */
    private static class Store extends BillingProcessor {
        private final BillingHandler screen;

        Store(NeuviemCorrupt screen) {
            // The screen serves as both context and billing handler, so the fixed purchase goes
            // straight back to it.
            super(screen, "", "", screen);
            this.screen = screen;
        }

        @Override
        public boolean purchase(Activity activity, String productId) {
            // The purchase JSON fixes order id GPA.1, token tok and purchase time 1700000000000,
            // all of which reappear in the stored purchaseInfo along with the signature sig.
            screen.onProductPurchased(productId, new PurchaseInfo("{\"orderId\":\"GPA.1\",\"productId\":\"" + productId
                    + "\",\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"tok\",\"autoRenewing\":true}", "sig"));
            return true;
        }
    }

    @Before
    public void setUp() throws Exception {
        AppSteps.installed();
        prefs = AppHelper.INSTANCE.getPreferences(RuntimeEnvironment.getApplication());
    }

    private static NeuviemCorrupt open() {
        return AppSteps.start(NeuviemCorrupt.class);
    }

    @Test
    public void removeAdsOpensFromHomeWithBuyDisabledAndItsLinkOpensTheStoresSubscriptions() {
        // SettingsTest.menu returns the intent started by the ads item of Home's menu.
        Intent intent = SettingsTest.menu(AppSteps.start(HomeActivity.class), R.id.menu_ads);
        NeuviemCorrupt screen = AppSteps.start(NeuviemCorrupt.class, intent);
        // canbuy is not set after install, so Buy starts disabled.
        assertFalse(screen.findViewById(R.id.buy).isEnabled());
        screen.findViewById(R.id.oletrangJoueron).performClick();
        Intent store = AppSteps.nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The link carries the subscription SKU and the app package as query parameters.
        assertEquals("https://play.google.com/store/account/subscriptions?sku=" + SKU + "&package=bible.darby.francais",
                store.getDataString());
    }

    @Test
    public void buyIsEnabledOnlyWhileTheUserMayBuyAndHasNotAndTheStandInAnswersUnpaid() {
        prefs.edit().putInt("canbuy", 1).apply();
        Button buy = open().findViewById(R.id.buy);
        assertTrue(buy.isEnabled());
        // With the screen's own processor, a click ends in the mmarquPecher toast and nothing is
        // marked purchased.
        buy.performClick();
        AppSteps.settle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.mmarquPecher), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("isPurchased", false));
        prefs.edit().putBoolean("isPurchased", true).apply();
        // Once isPurchased is true, a newly opened screen disables Buy even though canbuy is 1.
        assertFalse(open().findViewById(R.id.buy).isEnabled());
    }

    @Test
    public void onlyAValidPurchaseIsStoredAndAsksForARestart() {
        prefs.edit().putInt("canbuy", 1).apply();
        NeuviemCorrupt screen = open();
        // This first Store keeps the processor's own isValidPurchase, which rejects the fixed
        // purchase, so the same toast shows and no purchaseInfo is written.
        ReflectionHelpers.setField(screen, "billingProcessor", new Store(screen));
        screen.findViewById(R.id.buy).performClick();
        AppSteps.settle();
        assertEquals(screen.getString(R.string.mmarquPecher), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("purchaseInfo"));

        // Overriding the check to accept makes the screen store the purchase.
        ReflectionHelpers.setField(screen, "billingProcessor", new Store(screen) {
            @Override
            public boolean isValidPurchase(PurchaseInfo purchase) {
                return true;
            }
        });
        screen.findViewById(R.id.buy).performClick();
        AppSteps.settle();
        // purchaseInfo joins with '|' the userId preference, the SKU, order id, token, purchase
        // time and signature, the SKU again, a status word and 1.
        assertEquals(prefs.getString("userId", null) + "|" + SKU + "|GPA.1|tok|1700000000000|sig|" + SKU
                + "|PurchasedSuccessfully|1", prefs.getString("purchaseInfo", null));
        assertTrue(prefs.getBoolean("isPurchased", false));
        assertEquals(1, prefs.getInt("removeAds", 0));
        // A successful purchase must leave a dialog showing that contains the restart text.
        Dialog restart = ShadowDialog.getLatestDialog();
        assertTrue(restart.isShowing());
        assertTrue(AppSteps.texts(restart.getWindow().getDecorView()).contains(screen.getString(R.string.restart)));
    }
}
