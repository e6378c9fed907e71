/*
 * Refreshes quiz data when the network comes back, started by ConnectivityChangeReceiver under its
 * wake lock. If the stored last question set already passes isForLastWeek, nothing is fetched;
 * otherwise the data is downloaded and saved, and on success the new-question-set notification is
 * scheduled. Wi-Fi and wake locks are held for the whole job and released, together with the
 * receiver's lock, in the finally block.
 */
package com.brivolia.netquiz.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.brivolia.netquiz.app.App;
import com.brivolia.netquiz.data.DatabaseHelper;
import com.brivolia.netquiz.model.QuestionSet;

public class ConnectivityChangeService extends IntentService {
    public ConnectivityChangeService() {
        super(ConnectivityChangeService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiManager.WifiLock wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL,
                ConnectivityChangeService.class.getSimpleName());

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                ConnectivityChangeService.class.getSimpleName());

        wifiLock.acquire();
        wakeLock.acquire();

        try {
            QuestionSet lastQuestionSet = DatabaseHelper.getLastQuestionSet();
            // A null set means nothing is stored yet, so it falls through to a fetch. The early
            // return still runs the finally block.
            if (lastQuestionSet != null && lastQuestionSet.isForLastWeek()) {
                return;
            }

            boolean success = App.getAndSaveQuizData(this);

            // Scheduling waits for a successful save; a failed fetch leaves it for the next
            // connectivity change.
            if (success) {
                App.scheduleNewQuestionSetNotificationIfNeeded(this);
            }
        } catch (Exception e) {
            // Failures are only logged; the finally block still releases the locks.
            e.printStackTrace();
        } finally {
            wifiLock.release();
            wakeLock.release();
            // Releases the wake lock that the receiver's startWakefulService took.
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
    }
}
