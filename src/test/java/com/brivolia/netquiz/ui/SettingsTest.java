/*
 * Opens SettingsActivity and calls the preferences' change listeners directly, as an edit by the
 * user would. It then checks what each setting stores and what it starts. preference looks up a
 * Preference by its key string in the fragment held in content_frame. change returns the
 * listener's verdict, and false means the value is refused. The notification test works out the
 * expected alarm from the current clock, so its check follows the real week.
 */
package com.brivolia.netquiz.ui;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatDelegate;

import com.brivolia.netquiz.Fixtures;
import com.brivolia.netquiz.R;
import com.brivolia.netquiz.data.SharedPreferencesHelper;
import com.brivolia.netquiz.ui.activity.MainActivity;
import com.brivolia.netquiz.ui.activity.SettingsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends Fixtures {

    protected static Preference preference(SettingsActivity activity, int keyId) {
        // The fragment in content_frame must be a framework PreferenceFragment for this cast to
        // work.
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame);
        return fragment.findPreference(activity.getString(keyId));
    }

    protected static boolean change(Preference preference, Object newValue) {
        // Calling the listener directly skips the preference's own persisting, so anything stored
        // afterwards was written by the listener.
        return preference.getOnPreferenceChangeListener().onPreferenceChange(preference, newValue);
    }

    @Test
    public void notificationTimeBeforeOnePmIsRefusedAndALaterOneIsStoredAndScheduled() {
        SettingsActivity activity = launch(SettingsActivity.class, null).get();
        Preference notificationTime = preference(activity, R.string.notification_time_key);
        AlarmManager alarmManager = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);

        // 12:59 is before one pm, so the value is refused with a toast, 18:00 stays stored, and no
        // alarm is scheduled.
        assertFalse(change(notificationTime, "12:59"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.notification_time_min_value_message)));
        assertEquals("18:00", SharedPreferencesHelper.Settings.getNotificationTime(mApp));
        assertNull(shadowOf(alarmManager).getNextScheduledAlarm());

        assertTrue(change(notificationTime, "14:15"));
        assertEquals("14:15", SharedPreferencesHelper.Settings.getNotificationTime(mApp));
        // No set is stored, so the alarm is this Monday's, or next Monday's once it has passed.
        ZonedDateTime monday = ZonedDateTime.of(LocalDate.now().with(DayOfWeek.MONDAY), LocalTime.of(14, 15), ZoneId.systemDefault());
        if (monday.isBefore(ZonedDateTime.now())) {
            monday = monday.plusWeeks(1);
        }
        // triggerAtTime is in epoch milliseconds, which is why toEpochMilli is used.
        assertEquals(monday.toInstant().toEpochMilli(), shadowOf(alarmManager).getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void darkThemeSetsNightModeAndRelaunchesTheApp() {
        SettingsActivity activity = launch(SettingsActivity.class, null).get();

        // Turning the dark theme on sets the default night mode and starts MainActivity with
        // FLAG_ACTIVITY_CLEAR_TOP, which clears the activities above it on the back stack.
        assertTrue(change(preference(activity, R.string.dark_theme_key), true));

        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        Intent relaunch = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
