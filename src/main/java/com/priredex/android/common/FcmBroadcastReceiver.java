/*
 * Receives cloud messages and hands them to PushReceiverIntentService as extras: the data map as a
 * JSON string under "data", plus the title and body when a notification part is present.
 */
package com.priredex.android.common;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

public class FcmBroadcastReceiver extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Intent intent = new Intent(this, PushReceiverIntentService.class);

        // Each data key and its string value become one member of this JSON object.
        JSONObject data = new JSONObject(remoteMessage.getData());

        intent.putExtra("data", data.toString());
        // getNotification() is null for data-only messages, which are forwarded without body and
        // title.
        if (remoteMessage.getNotification() != null) {
            intent.putExtra("body", remoteMessage.getNotification().getBody());
            intent.putExtra("title", remoteMessage.getNotification().getTitle());
        }

        this.startService(intent);
    }
}
