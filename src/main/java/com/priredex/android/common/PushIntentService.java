/*
 * Builds and posts the notification for a forwarded push on the IntentService worker thread. It
 * parses the "data" extra as JSON into a PendingNotification, picks the screen to open from its
 * notificationType, copies the ids into the tap intent and downloads the author's avatar as the
 * large icon. Title and body come from the "title" and "body" extras.
 */
package com.priredex.android.common;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.priredex.android.R;
import com.priredex.android.domain.PendingNotification;
import com.priredex.android.pages.MainActivity;
import com.priredex.android.pages.SolutionChatActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PushIntentService extends IntentService implements DbStructure {

    private static final String TAG = "PushIntentService";

    public PushIntentService() {
        // The name labels the worker thread that runs onHandleIntent, one queued intent at a time.
        super("PushIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Bundle bundle = intent.getExtras();

        handleNotification(bundle);
    }

    private void handleNotification(Bundle bundle) {

        Log.d(TAG, "Building Notification");

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(this.NOTIFICATION_SERVICE);
        PendingNotification pendingNotification = new Gson().fromJson(bundle.getString("data"), PendingNotification.class);
        // The author name is taken from the push title, replacing any value parsed from the data
        // JSON.
        pendingNotification.setAuthorName(bundle.getString("title"));

        Intent notificationIntent;

        Log.d(TAG, "Building notification intent");

        // A payload without notificationType opens the main screen.
        if (DB_PENDING_NOTIF_TYPE_USER_2_USER.equals(pendingNotification.getNotificationType()) || DB_PENDING_NOTIF_TYPE_NEW_MESSAGE_PROVIDER.equals(pendingNotification.getNotificationType())) {
            // Person-to-person messages and provider messages open the chat screen.
            notificationIntent = new Intent(getBaseContext(), SolutionChatActivity.class);
        } else {
            notificationIntent = new Intent(getBaseContext(), MainActivity.class);
        }

        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // this is if you don't want to launch one activity already launch.
        notificationIntent.putExtra("notificationType", pendingNotification.getNotificationType());
        notificationIntent.putExtra("discussionUid", pendingNotification.getDiscussionUid());
        notificationIntent.putExtra("authorUid", pendingNotification.getAuthorUid());
        notificationIntent.putExtra("commentUid", pendingNotification.getCommentUid());
        // Request code 0 with FLAG_UPDATE_CURRENT means the newest push overwrites these extras in
        // the shared PendingIntent. FLAG_ONE_SHOT lets a tap use it once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        // A null or unreachable avatar link gives a null bitmap, and the notification is built
        // without a large icon.
        Bitmap largeIcon = getBitmapfromUrl(pendingNotification.getAuthorAvatarLink());


        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this).setSmallIcon(getNotificationIcon()).setLargeIcon(largeIcon).setContentTitle(bundle.getString("title")).setContentText(bundle.getString("body")).setAutoCancel(true).setContentIntent(pendingIntent);

        try {
            int sdkVersion = android.os.Build.VERSION.SDK_INT;
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }

        // Notification tag
        String notificationTag = "default-push";

        // The tag together with id 1 identifies the notification, so each new push replaces the
        // last one shown by this service.
        notificationManager.notify(notificationTag, 1, notificationBuilder.build());

        Log.d(TAG, "Notification showing");
    }

    /**
     * Blocking download that returns null on any error and logs the URL with the failure.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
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
            Log.e(TAG, "Error on getting large icon bitmap! URL: " + imageUrl + " Message: " + ex.getMessage(), ex);
        }

        return null;
    }

    /**
     * Same icon choice as in MyFirebaseMessagingService.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_stat_i_logo_landing : R.mipmap.ic_launcher;
    }

}
