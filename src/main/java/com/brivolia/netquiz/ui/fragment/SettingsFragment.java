/*
 * Loads the settings screen from an XML resource and checks two preferences as they change. A new
 * notification time is accepted only if its hour is 13 or later; it is then saved through
 * SharedPreferencesHelper and the notification is rescheduled, while earlier times show a toast
 * and are refused. Toggling the dark theme switches the night mode and relaunches the app's launch
 * activity.
 */
package com.brivolia.netquiz.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatDelegate;
import android.widget.Toast;

import com.brivolia.netquiz.R;
import com.brivolia.netquiz.app.App;
import com.brivolia.netquiz.data.SharedPreferencesHelper;
import com.brivolia.netquiz.helper.TimeHelper;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

public class SettingsFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        findPreference(getString(R.string.notification_time_key))
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        boolean preferenceUpdated = false;
                        String time = (String) newValue;
                        int hour = TimeHelper.getHour(time);
                        TimeHelper.getMinute(time);
                        // For example, 21:30 gives hour 21 and is saved, while 09:00 gives 9 and
                        // is refused.
                        if (hour < 13) {
                            // getWeekdays is indexed by Calendar day constants, so Calendar.MONDAY
                            // picks the localized Monday name.
                            String[] weekdays = new DateFormatSymbols(Locale.getDefault()).getWeekdays();
                            String message = getString(R.string.notification_time_min_value_message) + " " + weekdays[Calendar.MONDAY] + " 13:00";
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        } else {
                            SharedPreferencesHelper.Settings.setNotificationTime(getActivity(), time);
                            App.scheduleNewQuestionSetNotificationIfNeeded(getActivity());
                            preferenceUpdated = true;
                        }
                        // Returning false tells the preference framework not to store the new
                        // value.
                        return preferenceUpdated;
                    }
                });
        findPreference(getString(R.string.dark_theme_key))
                .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        boolean darkThemeEnabled = (boolean) newValue;
                        // Night mode is set for the whole app before the launch activity is
                        // restarted below.
                        AppCompatDelegate.setDefaultNightMode(darkThemeEnabled ?
                                AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
                        Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(
                                getActivity().getPackageName());
                        // CLEAR_TOP finishes any activities above the launch activity if it is
                        // already in the task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        return true;
                    }
                });
    }
}
