package com.brivolia.netquiz.app;

import android.app.Activity;
import android.os.AsyncTask;

/**
 * An AsyncTask that App hands to the activity in front: mActivity is the running activity of the
 * kind that started the task, or null while none is resumed.
 */
public abstract class AppAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    protected Activity mActivity;
    protected final Class<? extends Activity> mActivityClass;
    protected final App mApp;

    public AppAsyncTask(Activity activity) {
        mActivity = activity;
        mActivityClass = activity.getClass();
        mApp = (App) activity.getApplication();
        mApp.mTasks.add(this);
    }

    protected void onActivityAttached() {}

    protected void onActivityDetached() {}

    @Override
    protected void onPostExecute(Result result) {
        mApp.mTasks.remove(this);
    }
}
