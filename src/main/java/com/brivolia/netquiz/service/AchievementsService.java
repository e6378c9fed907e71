/*
 * Runs the full achievement check in the background: each intent builds a Play Games client and
 * connects it, and the connection callback unlocks whatever achievements apply. IntentService
 * queues intents and handles them one at a time on a worker thread. The client is kept in a field
 * because the callbacks, which run after connect returns, need it.
 */
package com.brivolia.netquiz.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.brivolia.netquiz.games.Achievements;

public class AchievementsService extends IntentService implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    protected GoogleApiClient mGoogleApiClient;

    public AchievementsService() {
        super(AchievementsService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiManager.WifiLock wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL,
                AchievementsService.class.getSimpleName());

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                AchievementsService.class.getSimpleName());

        // A Wi-Fi lock and a partial wake lock are held around building and connecting the client;
        // the finally block releases both even when the builder throws.
        wifiLock.acquire();
        wakeLock.acquire();

        try {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                    .build();

            mGoogleApiClient.connect();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            wifiLock.release();
            wakeLock.release();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Runs only once the client has connected, and passes that connected client so the unlocks
        // can reach the Games API.
        Achievements.checkAndUnlockAllAchievements(this, mGoogleApiClient);
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects the same client after a suspension, so onConnected runs again.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {}
}
