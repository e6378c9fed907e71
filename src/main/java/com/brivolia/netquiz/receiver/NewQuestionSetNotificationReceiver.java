/*
 * Hands each broadcast to NewQuestionSetNotificationService through startWakefulService, so a wake
 * lock is held until that service calls completeWakefulIntent.
 */
package com.brivolia.netquiz.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.brivolia.netquiz.service.NewQuestionSetNotificationService;

public class NewQuestionSetNotificationReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, NewQuestionSetNotificationService.class);
        startWakefulService(context, serviceIntent);
    }
}
