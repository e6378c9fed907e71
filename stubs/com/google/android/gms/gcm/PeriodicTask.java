// Stand-in for GCM Network Manager's PeriodicTask: a task repeated every period seconds.
package com.google.android.gms.gcm;

public class PeriodicTask extends Task {
    protected long mPeriod;

    public long getPeriod() {
        return mPeriod;
    }

    /** The network and persistence settings are accepted and not kept by the stand-in. */
    public static class Builder {
        protected PeriodicTask mTask = new PeriodicTask();

        public Builder setService(Class<? extends GcmTaskService> service) {
            mTask.mServiceName = service.getName();
            return this;
        }

        public Builder setTag(String tag) {
            mTask.mTag = tag;
            return this;
        }

        public Builder setPeriod(long seconds) {
            mTask.mPeriod = seconds;
            return this;
        }

        public Builder setRequiredNetwork(int requiredNetworkState) {
            return this;
        }

        public Builder setPersisted(boolean persisted) {
            return this;
        }

        public Builder setUpdateCurrent(boolean updateCurrent) {
            mTask.mUpdateCurrent = updateCurrent;
            return this;
        }

        public PeriodicTask build() {
            return mTask;
        }
    }
}
