// Stand-in for the Play Games samples' BaseGameUtils: starts a sign-in resolution or shows an error.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.IntentSender;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class BaseGameUtils {
    /** Returns true when a resolution was started; its result comes back with requestCode. */
    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client,
            ConnectionResult result, int requestCode, String fallbackErrorMessage) {
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(activity, requestCode);
                return true;
            } catch (IntentSender.SendIntentException e) {
                client.connect();
                return false;
            }
        }
        Toast.makeText(activity, fallbackErrorMessage, Toast.LENGTH_LONG).show();
        return false;
    }

    public static void showActivityResultError(Activity activity, int requestCode, int actResp, int errorDescription) {
        Toast.makeText(activity, errorDescription, Toast.LENGTH_LONG).show();
    }
}
