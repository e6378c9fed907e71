/*
 * Periodic background work run through GcmNetworkManager: onRunTask downloads and saves quiz data
 * when connected, and schedules the new-question-set notification after a successful save.
 * onInitializeTasks re-creates the schedule through App when Play services are available, and
 * otherwise records in preferences that no tasks are scheduled.
 */
package com.brivolia.netquiz.service;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.brivolia.netquiz.app.App;
import com.brivolia.netquiz.data.SharedPreferencesHelper;

public class TaskService extends GcmTaskService {
    @Override
    public void onInitializeTasks() {
        // GcmTaskService calls this when its scheduled tasks need to be set up again, such as
        // after the app is updated.
        super.onInitializeTasks();

        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if (status == ConnectionResult.SUCCESS) {
            App.scheduleTasks(this);
        } else {
            SharedPreferencesHelper.Data.setTasksScheduled(this, false);
        }
    }

    @Override
    public int onRunTask(TaskParams taskParams) {
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiManager.WifiLock wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL,
                TaskService.class.getSimpleName());

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                TaskService.class.getSimpleName());

        wifiLock.acquire();
        wakeLock.acquire();

        try {
            System.out.println("task started");

            if (App.isConnectedToNetwork(this)) {
                boolean success = App.getAndSaveQuizData(this);

                if (success) {
                    App.scheduleNewQuestionSetNotificationIfNeeded(this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Only a thrown exception asks for a retry; the finally block still releases both
            // locks before this value is returned.
            return GcmNetworkManager.RESULT_RESCHEDULE;
        } finally {
            wifiLock.release();
            wakeLock.release();
        }

        // Success is also returned when offline or when the fetch reports failure, so those runs
        // are not retried.
        return GcmNetworkManager.RESULT_SUCCESS;
    }
}
