// Stand-in for GCM Network Manager's TaskParams: the tag of the task being run.
package com.google.android.gms.gcm;

public class TaskParams {
    protected String mTag;

    public TaskParams(String tag) {
        mTag = tag;
    }

    public String getTag() {
        return mTag;
    }
}
