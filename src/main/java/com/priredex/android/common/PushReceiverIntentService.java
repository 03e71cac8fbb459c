/*
 * Turns the extras from FcmBroadcastReceiver into an ordered broadcast. onHandleIntent reads
 * title, body and data, and sendNotification repackages them into a broadcast limited to this
 * app's package, carrying the same bundle as initial result extras.
 */
package com.priredex.android.common;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class PushReceiverIntentService extends IntentService {

    private static final String TAG = "PushReceiverIntService";

    public PushReceiverIntentService() {
        super("PushReceiverIntentService");
    }

    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            throw new IllegalArgumentException("PushReceiverIntServiceCallback Exception");
        }
    };

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.v(TAG, "onHandleIntent");
        Bundle bundle = intent.getExtras();

        sendNotification(bundle.getString("title"), bundle.getString("body"), bundle.getString("data"), new Bundle());
    }

    private void sendNotification(String title, String message, String data, Bundle newExtras) {
        Log.v(TAG, "sendNotification; title = " + title + "; Data = " + data);
        Intent orderedIntent = new Intent();

        newExtras.putString("title", title);
        newExtras.putString("body", message);
        newExtras.putString("data", data);
        orderedIntent.putExtras(newExtras);
        orderedIntent.setAction("com.priredex.android.common.BROADCAST_NOTIFICATION");
        orderedIntent.setPackage(getPackageName());
        // The bundle goes both as intent extras and as initial result extras, so a receiver
        // reading getResultExtras sees title, body and data. RESULT_OK is the starting result
        // code.
        sendOrderedBroadcast(orderedIntent, null, null, new Handler(callback),
                Activity.RESULT_OK, null, newExtras);
    }

}
