/*
 * Turns the data payload of incoming push messages into a notification, and separately fetches the
 * messaging token and registers it with the app's server. registerToken runs asynchronously: once
 * the token task completes, it stores the token and app version in preferences, then hands the
 * token to RegistrationClient and logs the outcome through Analytics either way. Both registration
 * callbacks end by cancelling RegistrationClient's queue.
 */
package bible.darby.francais.tserudesau;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Objects;

import ads.AdManager;
import scripture.db.AppHelper;
import scripture.db.Analytics;

public class PushMessagingService extends FirebaseMessagingService {

    private static PushMessagingService instance;

    private final AppHelper appHelper = AppHelper.INSTANCE;
    private final Analytics analytics = Analytics.INSTANCE;

    /**
     * Creates the instance lazily on the first call and returns that same one on later calls.
     */
    public static PushMessagingService getInstance() {
        if (instance == null) {
            instance = new PushMessagingService();
        }
        return instance;
    }

    @Override public void onMessageReceived(RemoteMessage remoteMessage) {
        // Each field defaults to an empty string, so showNotification receives an empty string
        // instead of null when a key is absent from the payload.
        String adTitle = "";
        String adDescription = "";
        String adLink = "";
        String adFastAccess = "";
        String adBigPic = "";
        // Validate
        if (remoteMessage.getData().get("Title") != null) adTitle = remoteMessage.getData().get("Title");
        if (remoteMessage.getData().get("Description") != null) adDescription = remoteMessage.getData().get("Description");
        if (remoteMessage.getData().get("Link") != null) adLink = remoteMessage.getData().get("Link");
        if (remoteMessage.getData().get("Extra") != null) adFastAccess = remoteMessage.getData().get("Extra");
        if (remoteMessage.getData().get("BigImg") != null) adBigPic = remoteMessage.getData().get("BigImg");
        AdManager.INSTANCE.showNotification(this, adTitle, adDescription, adLink, adFastAccess, adBigPic);
    }

    @Override public void onNewToken(String regId) {
        super.onNewToken(regId);
    }

    public void registerToken(final Context appContext) {
        // Read once here and captured by the listener, which runs later when the token task
        // completes.
        final SharedPreferences prefs = appHelper.getPreferences(appContext);
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    // On failure the exception text is logged and nothing is stored or sent;
                    // requireNonNull throws if the failed task carries no exception.
                    analytics.logEvent(appContext, "Register FCM", "Fail", Objects.requireNonNull(task.getException()).toString());
                    return;
                }
                // Registration token
                String regId = task.getResult();
                int appVersion = appHelper.getAppVersion(appContext);
                // Save registration id to Shared Preferences
                SharedPreferences.Editor editor = prefs.edit();
                // Saved before the server call, so the token and the app version it was obtained
                // under are kept even if registration fails.
                editor.putString("registration_id", regId);
                editor.putInt("appVersion", appVersion);
                editor.apply();
                // Send registration id to our Server
                RegistrationClient.INSTANCE.register(regId, new RegistrationCallback() {
                    @Override public void onSuccess(String message) {
                        analytics.logEvent(appContext, "Register FCM", "Ok", "Fine");
                        // Stops the queue after either outcome, since each registration builds its
                        // own queue.
                        RegistrationClient.INSTANCE.cancelAll();
                    }
                    @Override public void onFailure(String message) {
                        analytics.logEvent(appContext, "Register FCM", "Fail", message);
                        RegistrationClient.INSTANCE.cancelAll();
                    }
                });
            }
        });
    }
}
