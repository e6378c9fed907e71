/*
 * Handles the broadcast forwarded by NewQuestionSetNotificationReceiver: it first tries to show
 * the new-question-set notification from stored data, and only if none was shown and a network is
 * up does it fetch and save quiz data and try once more. Both locks and the receiver's wake lock
 * are released in the finally block on every path.
 */
package com.brivolia.netquiz.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.brivolia.netquiz.app.App;

public class NewQuestionSetNotificationService extends IntentService {
    public NewQuestionSetNotificationService() {
        super(NewQuestionSetNotificationService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiManager.WifiLock wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL,
                NewQuestionSetNotificationService.class.getSimpleName());

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                NewQuestionSetNotificationService.class.getSimpleName());

        wifiLock.acquire();
        wakeLock.acquire();

        try {
            boolean notificationShown = App.showNewQuestionSetNotificationIfNeeded(this);

            // A shown notification ends the job without a download; when offline and nothing was
            // shown, the job ends with no retry.
            if (notificationShown) {
                return;
            } else if (App.isConnectedToNetwork(this)) {
                boolean success = App.getAndSaveQuizData(this);

                if (success) {
                    // This second attempt uses the freshly saved data; its result is not checked.
                    App.showNewQuestionSetNotificationIfNeeded(this);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            wifiLock.release();
            wakeLock.release();
            // Releases the wake lock that the receiver's startWakefulService took.
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
    }
}
