/*
 * On each connectivity broadcast, starts ConnectivityChangeService only while App reports a
 * network connection; when offline the broadcast is ignored.
 */
package com.brivolia.netquiz.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.brivolia.netquiz.app.App;
import com.brivolia.netquiz.service.ConnectivityChangeService;

public class ConnectivityChangeReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (App.isConnectedToNetwork(context)) {
            Intent serviceIntent = new Intent(context, ConnectivityChangeService.class);
            // startWakefulService keeps the device awake until the service calls
            // completeWakefulIntent with this intent.
            startWakefulService(context, serviceIntent);
        }
    }
}
