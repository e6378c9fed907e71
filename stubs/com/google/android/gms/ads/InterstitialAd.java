// Stand-in for Mobile Ads' InterstitialAd: loads at once and shows as a started activity intent.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    protected Context mContext;
    protected AdListener mAdListener;

    public InterstitialAd(Context context) {
        mContext = context;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /** The stand-in has the ad at once and reports it on the main thread. */
    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mAdListener != null) mAdListener.onAdLoaded();
        });
    }

    public void show() {
        Intent intent = new Intent("com.google.android.gms.ads.SHOW_INTERSTITIAL");
        if (!(mContext instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
