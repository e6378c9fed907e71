// Stand-in for GCM Network Manager: keeps the scheduled tasks by tag and runs none by itself.
package com.google.android.gms.gcm;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GcmNetworkManager {
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_RESCHEDULE = 1;

    private static final GcmNetworkManager sInstance = new GcmNetworkManager();
    protected static final Map<String, Task> sScheduledTasks = new HashMap<>();

    public static GcmNetworkManager getInstance(Context context) {
        return sInstance;
    }

    /** Tasks scheduled so far by tag; tests read or clear it. */
    public static Map<String, Task> getScheduledTasks() {
        return sScheduledTasks;
    }

    /** A task with a tag already scheduled replaces it only when it was built with updateCurrent. */
    public void schedule(Task task) {
        if (task.mUpdateCurrent || !sScheduledTasks.containsKey(task.getTag())) {
            sScheduledTasks.put(task.getTag(), task);
        }
    }
}
