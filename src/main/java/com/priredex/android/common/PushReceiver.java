/*
 * Relays an ordered broadcast to PushIntentService, copying the broadcast's result extras into the
 * service intent and reporting RESULT_OK.
 */
package com.priredex.android.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PushReceiver extends BroadcastReceiver {

    private static final String TAG = "BroadcastPushRec";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(TAG, "onRecieve");
        Intent pushIntentService = new Intent(context, PushIntentService.class);
        // For an ordered broadcast the result extras start as the sender's initial extras. Passing
        // true creates an empty bundle when there are none.
        pushIntentService.putExtras(getResultExtras(true));
        context.startService(pushIntentService);
        setResultCode(Activity.RESULT_OK);
    }
}
