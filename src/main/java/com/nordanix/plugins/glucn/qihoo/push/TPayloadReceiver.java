/*
 * Handles an incoming broadcast: logs its action and its "payload" string extra under the
 * ANotificationManager tag, then shows the payload as a long toast.
 */
package com.nordanix.plugins.glucn.qihoo.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

public class TPayloadReceiver extends BroadcastReceiver
{

    private static final String TAG = "ANotificationManager";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        Bundle extras = intent.getExtras();

        // Reads the payload from the intent's extras bundle; Bundle.getString returns null when
        // the key is absent.
        String payload =  extras.getString("payload");

        Log.d(TAG, "action: " + action);
        Log.d(TAG, "payload: " + payload);

        // The toast uses the context passed to this receiver.
        Toast.makeText(context,payload, Toast.LENGTH_LONG).show();
    }
}
