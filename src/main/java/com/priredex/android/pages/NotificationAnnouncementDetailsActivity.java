/*
 * Shows one announcement notification. onCreate binds the two text views, turns the JSON extra
 * back into a Notification with Gson, and fills the title and the HTML-formatted message. Every
 * step after the views are bound runs in one try block.
 */
package com.priredex.android.pages;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.google.gson.Gson;
import com.priredex.android.R;
import com.priredex.android.domain.Notification;
import com.priredex.android.util.PriredexUtils;

/**
 * Shows an announcement notification, passed by NotificationsFragment as JSON in the
 * "NotificationObj" extra: its title and message.
 */
public class NotificationAnnouncementDetailsActivity extends AbstractPriredexLoadingActivity {

    private static final String TAG = "NotifAnnouncementAct";

    protected TextView titleTxt;

    protected TextView messageTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification_announcement_details);

        titleTxt = (TextView) findViewById(R.id.announcement_details_title);
        messageTxt = (TextView) findViewById(R.id.announcement_details_message);

        // Any failure here is only logged, such as absent extras or JSON that does not parse into
        // a Notification. The screen then stays open with its text views unfilled.
        try {
            Notification notification = new Gson().fromJson(getIntent().getExtras().getString("NotificationObj"), Notification.class);
            Log.v(TAG, "Announcement UID = " + notification.getUid());

            titleTxt.setText(notification.getAnnouncementTitle());
            // The details are passed through formatMessageHtml rather than set as plain text, so
            // HTML markup in them shows as formatting.
            messageTxt.setText(PriredexUtils.formatMessageHtml(notification.getNotificationDetails()));
        } catch (Exception e) {
            Log.e(TAG, "Error while loading announcement! Message: " + e.getMessage(), e);
        }
    }
}
