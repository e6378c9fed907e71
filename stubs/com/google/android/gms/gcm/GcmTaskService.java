// Stand-in for GCM Network Manager's GcmTaskService: runs a task or the init hook when started with its action.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class GcmTaskService extends Service {
    public void onInitializeTasks() {}

    public abstract int onRunTask(TaskParams taskParams);

    /** Works on a background thread, then stops this start; the "tag" extra names the task. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Thread(() -> {
            String action = intent.getAction();
            if ("com.google.android.gms.gcm.ACTION_TASK_READY".equals(action)) {
                onRunTask(new TaskParams(intent.getStringExtra("tag")));
            } else if ("com.google.android.gms.gcm.SERVICE_ACTION_INITIALIZE".equals(action)) {
                onInitializeTasks();
            }
            stopSelf(startId);
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
