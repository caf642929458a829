/*
 * Runs a purchase screen that sells one product through a BillingProcessor. The processor is
 * created and initialized in onCreate, and onBillingInitialized sets the flag the buy button
 * checks. The processor is released in onPause and onDestroy. A valid purchase is saved to
 * preferences as an encoded, pipe-joined record with flags, the push token is registered, and a
 * non-cancelable dialog then schedules a relaunch by alarm and ends the process.
 */
package bible.darby.francais.shamgarclasse;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import bible.darby.francais.BaseActivity;
import bible.darby.francais.ListState;
import bible.darby.francais.R;
import bible.darby.francais.tserudesau.PushMessagingService;

import com.anjlab.android.iab.v3.PurchaseInfo;

import billing.BillingProcessor;

public class NeuviemCorrupt extends BaseActivity implements BillingProcessor.BillingHandler {

    /**
     * Static, so it is shared by every instance; it is set in onCreate and read by both click
     * handlers.
     */
    private static String productSku;
    private BillingProcessor billingProcessor;
    /**
     * Stays false until the processor reports initialization, and the buy click does nothing until
     * then.
     */
    private boolean billingReady;
    private AppCompatActivity activity;
    private String userId;
    /**
     * Read from preferences in onCreate and turned into a font scale in onResume.
     */
    private int fontSize;

    @Override
    public void onBillingInitialized() {
        billingReady = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seraien_cavale);
        ListState.counter = 0;
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity = this;
        helper.setupWindow(context, getWindow());
        if (analytics != null) analytics.logScreen(this, "Subscription");
        productSku = context.getResources().getString(R.string.gyfuwhEvhgt);
        String licenseKey = context.getResources().getString(R.string.ajoabJehoiak);
        // A missing "canbuy" key defaults to 0, so the buy button starts disabled unless some
        // other code has stored a nonzero value.
        boolean isProductPurchased = prefs.getBoolean("isPurchased", false);
        boolean canUserPurchase = prefs.getInt("canbuy", 0) != 0;
        userId = helper.getUserId(context);
        // The fallback is a string resource parsed as an int, so a non-numeric resource throws
        // NumberFormatException here.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.yvisiteFideli)));
        // The processor is created on every onCreate and initialized at once; completion arrives
        // later through onBillingInitialized.
        billingProcessor = new BillingProcessor(context.getApplicationContext(), "YOUR_LICENSE_KEY",
                licenseKey, this);
        billingProcessor.initialize();
        Button buy = findViewById(R.id.buy);
        if (isProductPurchased || !canUserPurchase) buy.setEnabled(false);
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every condition must hold or the click silently does nothing: the processor
                // exists, the network is up, initialization has finished, the billing service is
                // available, and both one-time products and subscriptions are supported.
                if (billingProcessor != null && helper.isNetworkAvailable(context) && billingReady && BillingProcessor.isIabServiceAvailable(context.getApplicationContext())
                        && billingProcessor.isOneTimeProductSupported() && billingProcessor.isSubscriptionSupported())
                    billingProcessor.purchase(activity, productSku);
            }
        });
        TextView updatePayment = findViewById(R.id.oletrangJoueron);
        updatePayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (helper.isNetworkAvailable(context)) {
                    // Opens the Play Store subscription page filtered by this product and package;
                    // nothing happens when offline.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?sku=" + productSku + "&package=" + context.getPackageName()));
                    startActivity(i);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        if (billingProcessor != null) {
            // Setting the field to null after release makes the null checks in the click handler
            // and in onPause skip the released instance.
            billingProcessor.release();
            billingProcessor = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem i) {
        if (i.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(i);
    }

    @Override
    public void onPause() {
        // Same release-and-null sequence as onDestroy, so whichever of the two runs second finds
        // null and skips it.
        if (billingProcessor != null) {
            billingProcessor.release();
            billingProcessor = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Builds the scale by string concatenation: a fontSize of 5 gives "1.5f", parsed as 1.5,
        // and 15 gives "1.15f", parsed as 1.15; the trailing f is accepted by Float.parseFloat.
        float fontScale = Float.parseFloat("1." + fontSize + "f");
        helper.applyFontScale(this, getResources().getConfiguration(), fontScale);
        // Clears the stored "ExtraData" string every time the screen returns to the foreground.
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onProductPurchased(String productId, PurchaseInfo details) {
        // A null or invalid purchase logs an error, shows the failure toast and returns before any
        // preference is written.
        if (details == null || !billingProcessor.isValidPurchase(details)) {
            if (analytics != null) analytics.logEvent(context, "Subscription", "Result", "Error: Invalid market");
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.mmarquPecher), Toast.LENGTH_LONG).show();
            return;
        }
        long time = details.purchaseData.purchaseTime.getTime();
        String orderID = details.purchaseData.orderId;
        String purchaseToken = details.purchaseData.purchaseToken;
        String itemType = details.signature;
        String purchaseTime = String.valueOf(time);
        String productSKU = details.purchaseData.productId;
        String countryCode = String.valueOf(details.purchaseData.purchaseState);
        int isAutoRenewing = details.purchaseData.autoRenewing ? 1 : 0;
        // Nine fields joined by "|" in a fixed order starting with the user id, for example
        // "u1|sku|order|token|1700000000000|sig|sku|0|1"; readers of this record depend on that
        // order.
        String data = userId + "|" + productId + "|" + orderID + "|" + purchaseToken + "|" + purchaseTime + "|" + itemType + "|" + productSKU + "|" + countryCode + "|" + isAutoRenewing;
        SharedPreferences.Editor editor = prefs.edit();
        // Saving isPurchased as true makes onCreate disable the buy button on later visits.
        editor.putString("purchaseInfo", helper.encode(data));
        editor.putBoolean("isPurchased", true);
        editor.putInt("removeAds", 1);
        editor.apply();
        PushMessagingService.getInstance().registerToken(context);
        if (analytics != null) analytics.logEvent(context, "Subscription", "Result", "Success");
        // Runs only after the preferences and the token registration, so the relaunched process
        // sees the saved purchase.
        showRestartDialog();
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // The Throwable is joined into the message by string concatenation, so a null error is
        // logged as "Error: null".
        if (analytics != null) analytics.logEvent(context, "Subscription", "Result", "Error: " + error);
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.mmarquPecher), Toast.LENGTH_LONG).show();
    }

    private void showRestartDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout dialogView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.etaient_clair, null);
        Button restartBtn = dialogView.findViewById(R.id.lcrucifBaisa);
        restartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Relaunch the app shortly after exiting the process
                Intent intent = new Intent(NeuviemCorrupt.this, SalutProchai.class);
                // From API 31 Android requires each PendingIntent to declare mutability, so
                // FLAG_IMMUTABLE is added there; FLAG_CANCEL_CURRENT replaces any earlier pending
                // intent with this request code.
                int FLAG = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_CANCEL_CURRENT;
                PendingIntent pendingIntent = PendingIntent.getActivity(NeuviemCorrupt.this, 3432456, intent, FLAG);
                AlarmManager mgr = (AlarmManager) getSystemService(ALARM_SERVICE);
                // The alarm fires 100 ms after now, after System.exit has ended this process; if
                // the AlarmManager is null, the app still exits but is not relaunched.
                if (mgr != null) mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
                System.exit(0);
            }
        });
        dialog.setContentView(dialogView);
        dialog.setCancelable(false);
        // A dialog shown for a finishing activity can throw a window token error, so it is shown
        // only while the activity is alive.
        if (activity != null && !activity.isFinishing()) dialog.show();
    }
}
