/*
 * Stand-in for the store's billing service, which cannot be had here. It answers unpaid: a
 * purchase ends in a billing error and no purchase is taken as valid.
 */
package billing;

import android.app.Activity;
import android.content.Context;

import com.anjlab.android.iab.v3.PurchaseInfo;

public class BillingProcessor {
    /** The billing service's "billing unavailable" answer. */
    public static final int BILLING_UNAVAILABLE = 3;

    public interface BillingHandler {
        void onBillingInitialized();

        void onPurchaseHistoryRestored();

        void onProductPurchased(String productId, PurchaseInfo details);

        void onBillingError(int errorCode, Throwable error);
    }

    private final BillingHandler handler;

    public BillingProcessor(Context context, String licenseKey, String merchantId, BillingHandler handler) {
        this.handler = handler;
    }

    public void initialize() {
        handler.onBillingInitialized();
    }

    public static boolean isIabServiceAvailable(Context context) {
        return true;
    }

    public boolean isOneTimeProductSupported() {
        return true;
    }

    public boolean isSubscriptionSupported() {
        return true;
    }

    public boolean purchase(Activity activity, String productId) {
        handler.onBillingError(BILLING_UNAVAILABLE, new IllegalStateException("No purchase can be made: billing is not available"));
        return false;
    }

    public void release() {
    }

    public boolean isValidPurchase(PurchaseInfo purchase) {
        return false;
    }
}
