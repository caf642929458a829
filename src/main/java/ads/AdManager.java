/*
 * Turns one incoming message into a notification. It makes sure the channel exists, builds the tap
 * target and posts the text notification at once; when an image address is given, it downloads the
 * picture and posts the same notification again with it. A tap follows the link when there is one;
 * otherwise any extra is stored in preferences and SalutProchai is started.
 */
package ads;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

import bible.darby.francais.R;
import bible.darby.francais.shamgarclasse.SalutProchai;
import scripture.db.AppHelper;

/**
 * Shows push messages as notifications. A tap opens the message's link; without one it opens the
 * app, whose Home screen then opens the screen named by the message's extra ("ExtraData").
 */
public enum AdManager {
    INSTANCE;

    private static final String CHANNEL = "messages";
    /**
     * Counter for notification ids and PendingIntent request codes, starting at 1 in each process;
     * separate ids keep one message from replacing another.
     */
    private int nextId = 1;

    public void showNotification(final Context context, String title, String description, String link, String extra, String bigImageUrl) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            // Android 8 and later drop notifications whose channel does not exist, and creating an
            // existing channel again changes nothing.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent tap;
        if (!link.isEmpty()) {
            tap = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        } else {
            if (!extra.isEmpty()) {
                // An empty extra leaves any earlier ExtraData in place.
                AppHelper.INSTANCE.getPreferences(context).edit().putString("ExtraData", extra).apply();
            }
            tap = new Intent(context, SalutProchai.class);
        }
        tap.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final int id = nextId++;
        PendingIntent pending = PendingIntent.getActivity(context, id, tap, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(description)
                .setContentIntent(pending)
                .setAutoCancel(true);
        final NotificationManagerCompat notifications = NotificationManagerCompat.from(context);
        notifications.notify(id, builder.build());
        if (!bigImageUrl.isEmpty()) {
            // Posting again under the same id replaces the shown notification in place. Max sizes
            // of 0 keep the picture's own size, and with no error listener a failed download
            // leaves the text-only notification.
            Volley.newRequestQueue(context).add(new ImageRequest(bigImageUrl, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap picture) {
                    builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture));
                    notifications.notify(id, builder.build());
                }
            }, 0, 0, null, Bitmap.Config.RGB_565, null));
        }
    }
}
