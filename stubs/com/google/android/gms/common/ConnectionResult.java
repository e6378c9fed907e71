// Stand-in for Play services' ConnectionResult: starting its resolution signs the user in.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.common.api.GoogleApiClient;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;

    protected int mErrorCode;
    protected Intent mResolution;

    public ConnectionResult(int errorCode, Intent resolution) {
        mErrorCode = errorCode;
        mResolution = resolution;
    }

    public boolean hasResolution() {
        return mResolution != null;
    }

    /** The stand-in's sign-in succeeds as soon as it starts; the activity gets its result later. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        GoogleApiClient.sSignedIn = true;
        activity.startActivityForResult(mResolution, requestCode);
    }
}
