// Stand-in for Play services' GoogleApiClient: connects only while the shared sign-in state is on.
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

/**
 * The builder in this stub keeps only the two listeners and ignores the context, APIs and scopes
 * it is given, which the real builder uses to set up the connection.
 */
public class GoogleApiClient {
    /** Shared by all clients: set once a sign-in resolution starts, cleared by Games.signOut. */
    public static boolean sSignedIn = false;

    protected ConnectionCallbacks mConnectionCallbacks;
    protected OnConnectionFailedListener mOnConnectionFailedListener;
    protected boolean mConnected = false;

    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        protected GoogleApiClient mClient = new GoogleApiClient();

        public Builder(Context context) {}

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mClient.mConnectionCallbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mClient.mOnConnectionFailedListener = listener;
            return this;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return mClient;
        }
    }

    /** Answers on the main thread: connected when signed in, otherwise a resolvable failure. */
    public void connect() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (sSignedIn) {
                mConnected = true;
                mConnectionCallbacks.onConnected(null);
            } else {
                mOnConnectionFailedListener.onConnectionFailed(new ConnectionResult(
                        ConnectionResult.SIGN_IN_REQUIRED, new Intent("com.google.android.gms.SIGN_IN")));
            }
        });
    }

    public void disconnect() {
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }
}
