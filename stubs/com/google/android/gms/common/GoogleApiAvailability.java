// Stand-in for Play services' GoogleApiAvailability: Play services always count as available.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Context;

/**
 * In this stub, no error is user-resolvable and no error dialog ever appears, unlike the real
 * class.
 */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability sInstance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return sInstance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    public void showErrorDialogFragment(Activity activity, int errorCode, int requestCode) {}
}
