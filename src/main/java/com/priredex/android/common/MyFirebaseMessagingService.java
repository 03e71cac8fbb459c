/*
 * Shows a system notification for each incoming cloud message. It sets the launcher badge,
 * downloads a large icon from the data payload's imageUrl when given, and builds a notification
 * that opens MainActivity with the title, body and message id as extras. getBitmapfromUrl and
 * getNotificationIcon feed the builder. Both notify calls here use id 0, so each new notification
 * replaces the previous one, including those from sendNotification, a separate and simpler
 * builder.
 */
package com.priredex.android.common;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.priredex.android.R;
import com.priredex.android.pages.MainActivity;
import com.priredex.android.util.AnalyticsHub;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.apache.commons.lang3.StringUtils;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            // Sets the badge to 1 rather than a running count. It has its own try so that a
            // failure here does not stop the notification below.
            ShortcutBadger.applyCount(getApplicationContext(), 1);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }

        try {
            Log.d(TAG, "NOTIFICATION: From: " + remoteMessage.getFrom());

            if (remoteMessage.getData().size() > 0) {
                Log.d(TAG, "NOTIFICATION: Message data payload: " + remoteMessage.getData());
            }

            if (remoteMessage.getNotification() != null) {
                Log.d(TAG, "NOTIFICATION: Message Notification Body: " + remoteMessage.getNotification().getBody());
            }

            // Check if message contains a data payload.
            Bitmap largeIconBitmap = null;
            if (remoteMessage.getData().size() > 0) {
                Log.d(TAG, "Message data payload: " + remoteMessage.getData());

                Map<String, String> params = remoteMessage.getData();

                // Only a non-null imageUrl triggers the download, which blocks until the image
                // arrives or fails. A failed download leaves largeIconBitmap null, and the
                // notification goes out without a large icon.
                if(params.get("imageUrl") != null) {
                    largeIconBitmap = getBitmapfromUrl(params.get("imageUrl"));
                }
            }

            // A message without a notification part throws here, and the outer catch logs it, so
            // data-only messages show nothing.
            String notificationTitle = remoteMessage.getNotification().getTitle();
            String notificationMessage = remoteMessage.getNotification().getBody();
            String notifID = remoteMessage.getMessageId();

            Intent intent = new Intent(getBaseContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // this is if you don't want to launch one activity already launch.

            intent.putExtra("notif", "new_message");
            intent.putExtra("notif_title", notificationTitle);
            intent.putExtra("notif_message", notificationMessage);
            intent.putExtra("notif_id", notifID);

            // Request code 0 plus FLAG_ONE_SHOT: each new notification reuses the same slot with its
            // own extras, and its tap works once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);

            // A null or empty title falls back to the pending-notifications string, so the
            // notification always has a title. The body is set as given, even if null.
            if (!StringUtils.isEmpty(notificationTitle)) {
                notificationBuilder.setContentTitle(notificationTitle);
            } else {
                notificationBuilder.setContentTitle(getString(R.string.notif_pending_notifications_title));
            }
            notificationBuilder.setContentText(notificationMessage);
            notificationBuilder.setSmallIcon(getNotificationIcon());
            notificationBuilder.setAutoCancel(true);

            if(largeIconBitmap != null) {
                notificationBuilder.setLargeIcon(largeIconBitmap);
            }

            // The accent colour is set only below Lollipop, where getNotificationIcon returns the
            // launcher icon.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                notificationBuilder.setColor(ContextCompat.getColor(getBaseContext(), R.color.white));
            }

            notificationBuilder.setContentIntent(pendingIntent);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Fixed id 0 with no tag: a newer message replaces the one still shown, while
            // PushIntentService's notifications, tagged with id 1, stay separate.
            notificationManager.notify(0, notificationBuilder.build());

            // The array alternates names and values: title, then the title text; message, then the
            // body text.
            AnalyticsHub.getInstance().logEvent("NotificationNew", new String[]{"title", notificationTitle, "message", notificationMessage});
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    public void sendNotification(String messageBody) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        // Uses the alarm tone, not the notification tone, as the sound.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setContentTitle("FCM Message")
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Same id 0 as onMessageReceived, so each replaces the other's notification.
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Lollipop and later get the status-bar drawable; older releases use the launcher mipmap.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_stat_i_logo_landing : R.mipmap.ic_launcher;
    }

    /**
     * Blocking download; returns null on any error.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        // A null or malformed URL or a connection error ends in the catch, and undecodable data
        // makes decodeStream return null, so callers must accept null.
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;

        } catch (Exception ex) {
            Log.e(TAG, "Error on getting large icon bitmap! Message: " + ex.getMessage(), ex);
        }

        return null;
    }
}
