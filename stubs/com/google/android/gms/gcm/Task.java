// Stand-in for GCM Network Manager's Task: what GcmNetworkManager.schedule keeps.
package com.google.android.gms.gcm;

public abstract class Task {
    public static final int NETWORK_STATE_CONNECTED = 0;

    protected String mTag;
    protected String mServiceName;
    protected boolean mUpdateCurrent;

    public String getTag() {
        return mTag;
    }

    public String getServiceName() {
        return mServiceName;
    }
}
