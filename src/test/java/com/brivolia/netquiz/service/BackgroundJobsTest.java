/*
 * Drives the app's background paths the way the system would: a fired alarm, a connectivity
 * broadcast, a periodic scheduler run and a boot broadcast. Each of these ends in a service whose
 * work the test then runs by hand. startedService bridges the two halves, because under
 * Robolectric a receiver's startService call is only recorded, so the test must build and run that
 * service itself.
 */
package com.brivolia.netquiz.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.brivolia.netquiz.Fixtures;
import com.brivolia.netquiz.app.App;
import com.brivolia.netquiz.data.DatabaseHelper;
import com.brivolia.netquiz.data.SharedPreferencesHelper;
import com.brivolia.netquiz.model.QuestionSet;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.Task;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BackgroundJobsTest extends Fixtures {

    /**
     * The service that the broadcast's receiver started.
     */
    protected Intent startedService() {
        // Idling the main looper lets the receiver's onReceive run before the started services are
        // read.
        shadowOf(mApp.getMainLooper()).idle();
        Intent intent = shadowOf(mApp).getNextStartedService();
        assertNotNull(intent);
        return intent;
    }

    @Test
    public void alarmFetchesLastWeeksSetAndNotifiesOfIt() throws Exception {
        sync(2);
        serve(2, 1);
        App.scheduleNewQuestionSetNotificationIfNeeded(mApp);
        AlarmManager alarmManager = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);

        // Firing the pending intent of the scheduled alarm delivers its broadcast as the alarm
        // would.
        shadowOf(alarmManager).getNextScheduledAlarm().operation.send();
        Intent intent = startedService();
        assertEquals(NewQuestionSetNotificationService.class.getName(), intent.getComponent().getClassName());
        // Calling onHandleIntent directly runs the service's work synchronously on the test
        // thread.
        Robolectric.buildService(NewQuestionSetNotificationService.class, intent).create().get().onHandleIntent(intent);

        List<Notification> notifications = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, notifications.size());
        assertTrue(shadowOf(notifications.get(0)).getContentText().toString().startsWith("Set 2"));
        QuestionSet set = DatabaseHelper.getQuestionSet(2);
        assertEquals(1, set.notificationShown);
        assertEquals(1, set.visible);

        // Shown once only.
        assertEquals(false, App.showNewQuestionSetNotificationIfNeeded(mApp));
    }

    @Test
    public void alarmIsAtOnceOnceThisMondaysTimeHasPassedAndLastWeeksSetIsNotShown() throws Exception {
        sync(2);
        sync(2, 1);
        long before = System.currentTimeMillis();

        App.scheduleNewQuestionSetNotificationIfNeeded(mApp);

        // Monday of the current week at 18:00 local time; on a Sunday this is six days back. On a
        // Wednesday that time has passed, so the alarm must be due between the start of the call
        // and now. On a Monday morning, the alarm must be set for that evening.
        long monday = ZonedDateTime.of(LocalDate.now().with(DayOfWeek.MONDAY), LocalTime.of(18, 0),
                ZoneId.systemDefault()).toInstant().toEpochMilli();
        long trigger = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().triggerAtTime;
        if (monday < before) {
            assertTrue(trigger >= before && trigger <= System.currentTimeMillis());
        } else {
            assertEquals(monday, trigger);
        }
    }

    @Test
    public void connectivityChangeFetchesUnlessLastWeeksSetIsStored() throws Exception {
        serve(2);
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Intent intent = startedService();
        Robolectric.buildService(ConnectivityChangeService.class, intent).create().get().onHandleIntent(intent);
        assertEquals(2, DatabaseHelper.getCategories().size());
        assertEquals(4, DatabaseHelper.getNumberOfAvailableQuestions());

        // With last week's set already stored, the next broadcast must not download, so set 2,
        // served here, stays absent.
        sync(1);
        serve(1, 2, 3);
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        intent = startedService();
        Robolectric.buildService(ConnectivityChangeService.class, intent).create().get().onHandleIntent(intent);
        assertNull(DatabaseHelper.getQuestionSet(2));
    }

    @Test
    public void scheduledTaskFetchesWhenTheSchedulerRunsIt() throws Exception {
        serve(2);
        App.scheduleTasks(mApp);
        assertTrue(SharedPreferencesHelper.Data.getTasksScheduled(mApp));
        Task task = GcmNetworkManager.getScheduledTasks().get(TaskService.class.getSimpleName());
        assertEquals(TaskService.class.getName(), task.getServiceName());
        // The period is in seconds: 6 × 3600 = 21600, which is six hours.
        assertEquals(6 * 3600, ((PeriodicTask) task).getPeriod());

        // Builds the intent the scheduler would deliver to run the task, keyed by the task's tag.
        Intent run = new Intent("com.google.android.gms.gcm.ACTION_TASK_READY").putExtra("tag", task.getTag());
        Robolectric.buildService(TaskService.class, run).create().startCommand(0, 1);

        idleUntil(() -> DatabaseHelper.getNumberOfAvailableQuestions() == 4);
    }

    @Test
    public void bootSetsTheNotificationAlarmAgain() {
        AlarmManager alarmManager = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
        // No alarm exists until the boot broadcast is handled.
        assertNull(shadowOf(alarmManager).getNextScheduledAlarm());

        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(mApp.getMainLooper()).idle();

        assertNotNull(shadowOf(alarmManager).getNextScheduledAlarm());
    }
}
