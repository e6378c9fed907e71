/*
 * Shared base for the app's activities that ties background work to the resumed state. While
 * resumed it keeps a Play Games client connected, counts time spent in the app with a one-second
 * timer that also posts achievement checks to the main thread, listens for local refresh_ui
 * broadcasts, and stays attached to the App object; onPause undoes each of these. Subclasses
 * override onRefreshUi to redraw and may override onTimerTick.
 */
package com.brivolia.netquiz.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.brivolia.netquiz.app.App;
import com.brivolia.netquiz.data.SharedPreferencesHelper;
import com.brivolia.netquiz.games.Achievements;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    protected GoogleApiClient mGoogleApiClient;

    protected Timer mTimer;
    protected Handler mHandler;

    /**
     * Registered only between onResume and onPause, so refresh_ui broadcasts sent while paused are
     * not delivered.
     */
    protected BroadcastReceiver mReceiverRefreshUi = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onRefreshUi();
        }
    };

    /**
     * Tracks registration so onPause unregisters only a receiver that onResume registered.
     */
    protected boolean mReceiverRefreshUiRegistered = false;

    protected void onRefreshUi() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                .build();

        // A handler on the main looper lets timer ticks, which run on the Timer thread, hand work
        // back to the UI thread.
        mHandler = new Handler(getMainLooper());
    }

    @Override
    public void onResume() {
        super.onResume();

        mGoogleApiClient.connect();

        // A new Timer is made on each resume, since onPause cancels the old one and a cancelled
        // Timer takes no more tasks. The daemon flag keeps it from holding the process alive; the
        // first tick comes after one second and then one every second.
        mTimer = new Timer(true);
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                onTimerTick(getApplicationContext());
            }
        }, 1000, 1000);

        IntentFilter intentFilterRefreshUi = new IntentFilter();
        intentFilterRefreshUi.addAction("refresh_ui");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiverRefreshUi, intentFilterRefreshUi);

        mReceiverRefreshUiRegistered = true;

        ((App)getApplication()).attach(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Removing all callbacks drops achievement checks that earlier ticks posted but that have
        // not run yet.
        mTimer.cancel();
        mHandler.removeCallbacksAndMessages(null);

        if (mReceiverRefreshUiRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiverRefreshUi);
            mReceiverRefreshUiRegistered = false;
        }

        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }

        ((App)getApplication()).detach(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case android.R.id.home: {
                // The action bar's up button closes this activity instead of navigating to a
                // parent.
                finish();
                handled = true;
                break;
            }

            default: {
                handled = super.onOptionsItemSelected(item);
            }
        }

        return handled;
    }

    protected void onTimerTick(Context context) {
        // Adds one per tick, so with one-second ticks the stored value counts seconds spent
        // resumed; this read-then-write runs on the timer thread.
        SharedPreferencesHelper.Statistics.setTimeSpentInApp(context,
                SharedPreferencesHelper.Statistics.getTimeSpentInApp(context) + 1);

        if (mGoogleApiClient != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Achievements.checkAndUnlockTimeAchievements(BaseActivity.this, mGoogleApiClient);
                }
            });
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {}

    @Override
    public void onConnectionSuspended(int i) {
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {}
}
