/*
 * After the device boots, asks App to schedule the new-question-set notification if it is needed;
 * nothing else is done with the intent.
 */
package com.brivolia.netquiz.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.brivolia.netquiz.app.App;

public class BootCompletedReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        App.scheduleNewQuestionSetNotificationIfNeeded(context);
    }
}
