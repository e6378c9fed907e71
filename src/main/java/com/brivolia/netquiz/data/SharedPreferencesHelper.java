/*
 * Wraps three Android SharedPreferences stores behind static getters and setters. Settings reads
 * the app's default preference file, with keys and defaults taken from string and bool resources.
 * Statistics keeps counters and time totals in a file named "statistics", and Data keeps sync
 * timestamps, scheduling state, photo ids and one-time flags in a file named "data". Each nested
 * class opens its store lazily and caches it in its own static field, so every later accessor of
 * that class reuses the same SharedPreferences object. Every setter writes one key through edit()
 * and commit(); commit() writes synchronously and returns whether the write reached storage.
 */
package com.brivolia.netquiz.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brivolia.netquiz.R;

/**
 * Serves only as a namespace. All access goes through the static nested classes, and each of them
 * uses a separate store.
 */
public class SharedPreferencesHelper {

    /**
     * Keys and defaults here are resource values, so renaming a key resource changes which stored
     * entry is read and leaves the old one behind.
     */
    public static class Settings {

        /**
         * Stays null until the first getInstance call, and is then shared by every Settings
         * accessor.
         */
        private static SharedPreferences sSharedPreferences = null;

        /**
         * Only the context passed on the first call opens the store; later calls return the cached
         * object, whatever context they pass.
         */
        protected static SharedPreferences getInstance(Context context) {
            if (sSharedPreferences == null) {
                sSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            }
            return sSharedPreferences;
        }

        /**
         * Returns the stored string, or the resource default when nothing is stored under the key.
         * The format of the value is not checked here.
         */
        public static String getNotificationTime(Context context) {
            return getInstance(context).getString(context.getString(R.string.notification_time_key),
                    context.getString(R.string.notification_time_default_value));
        }

        /**
         * Returns the result of commit(): true when the value was persisted, false when the write
         * failed.
         */
        public static boolean setNotificationTime(Context context, String notificationTime) {
            return getInstance(context).edit()
                    .putString(context.getString(R.string.notification_time_key),
                            notificationTime)
                    .commit();
        }

        /**
         * An unset key returns the bool resource default rather than false. No method in this
         * class writes the background music or dark theme keys, so their values change only when
         * other code writes the same default preference file.
         */
        public static boolean getBackgroundMusicEnabled(Context context) {
            return getInstance(context).getBoolean(context.getString(R.string.background_music_key),
                    context.getResources().getBoolean(R.bool.background_music_default_value));
        }

        /**
         * Uses the same read-only pattern as the background music flag, with its own key and bool
         * resource default.
         */
        public static boolean getDarkThemeEnabled(Context context) {
            return getInstance(context).getBoolean(context.getString(R.string.dark_theme_key),
                    context.getResources().getBoolean(R.bool.dark_theme_default_value));
        }

    }

    /**
     * Getters return 0 or false for any key never written, so a fresh install starts every counter
     * and total from zero.
     */
    public static class Statistics {

        /**
         * Kept apart from the Settings and Data caches, because this class opens its own file.
         */
        private static SharedPreferences sSharedPreferences = null;

        /**
         * MODE_PRIVATE limits the file to this app. The name "statistics" must stay fixed, or
         * earlier values are no longer read.
         */
        protected static SharedPreferences getInstance(Context context) {
            if (sSharedPreferences == null) {
                sSharedPreferences = context.getSharedPreferences("statistics", Context.MODE_PRIVATE);
            }
            return sSharedPreferences;
        }

        /**
         * Defaults to false before any answer has been recorded.
         */
        public static boolean getLastQuestionAnsweredCorrectly(Context context) {
            return getInstance(context).getBoolean("last_question_answered_correctly", false);
        }

        public static boolean setLastQuestionAnsweredCorrectly(Context context, boolean answeredCorrectly) {
            return getInstance(context).edit()
                    .putBoolean("last_question_answered_correctly", answeredCorrectly).commit();
        }

        /**
         * The keys with and without the _temp suffix are stored independently. This class never
         * copies one into the other, so any link between them is kept by the callers.
         */
        public static int getMostUniquelyCorrectAnswersInRow(Context context) {
            return getInstance(context).getInt("most_uniquely_correct_answers_in_a_row", 0);
        }

        /**
         * Overwrites the stored value without comparing it with the current one. A caller that
         * wants to keep a maximum must read, compare and then write.
         */
        public static boolean setMostUniquelyCorrectAnswersInRow(Context context, int number) {
            return getInstance(context).edit()
                    .putInt("most_uniquely_correct_answers_in_a_row", number).commit();
        }

        /**
         * Reads the _temp key, which starts at 0 and is separate from the value read by
         * getMostUniquelyCorrectAnswersInRow.
         */
        public static int getMostUniquelyCorrectAnswersInRowTemp(Context context) {
            return getInstance(context).getInt("most_uniquely_correct_answers_in_a_row_temp", 0);
        }

        public static boolean setMostUniquelyCorrectAnswersInRowTemp(Context context, int number) {
            return getInstance(context).edit()
                    .putInt("most_uniquely_correct_answers_in_a_row_temp", number).commit();
        }

        /**
         * The incorrect-answer counters mirror the correct ones: two separate keys, each starting
         * at 0.
         */
        public static int getMostUniquelyIncorrectAnswersInRow(Context context) {
            return getInstance(context).getInt("most_uniquely_incorrect_answers_in_a_row", 0);
        }

        public static boolean setMostUniquelyIncorrectAnswersInRow(Context context, int number) {
            return getInstance(context).edit()
                    .putInt("most_uniquely_incorrect_answers_in_a_row", number).commit();
        }

        public static int getMostUniquelyIncorrectAnswersInRowTemp(Context context) {
            return getInstance(context).getInt("most_uniquely_incorrect_answers_in_a_row_temp", 0);
        }

        public static boolean setMostUniquelyIncorrectAnswersInRowTemp(Context context, int number) {
            return getInstance(context).edit()
                    .putInt("most_uniquely_incorrect_answers_in_a_row_temp", number).commit();
        }

        /**
         * Holds a running total as a long. This method only reads it; the unit is whatever callers
         * add.
         */
        public static long getTimeSpentInApp(Context context) {
            return getInstance(context).getLong("time_spent", 0);
        }

        /**
         * Replaces the total rather than adding to it. To accumulate, read with getTimeSpentInApp,
         * add the elapsed amount and write back: a stored 1200 plus 300 elapsed means passing
         * 1500.
         */
        public static boolean setTimeSpentInApp(Context context, long timeSpent) {
            return getInstance(context).edit()
                    .putLong("time_spent", timeSpent).commit();
        }

        /**
         * Kept separate from the in-app total, so neither value is derived from the other here.
         */
        public static long getTimeSpentAnsweringQuestions(Context context) {
            return getInstance(context).getLong("time_spent_answering_questions", 0);
        }

        public static boolean setTimeSpentAnsweringQuestions(Context context, long timeSpentAnsweringQuestions) {
            return getInstance(context).edit()
                    .putLong("time_spent_answering_questions", timeSpentAnsweringQuestions).commit();
        }

        /**
         * Keys spell the quiz size with a leading zero (05, 10, 20), which keeps the three
         * counters distinct. Changing a key string makes the existing count unreadable.
         */
        public static int getNumberOfRandomQuizesOf05QuestionsFinished(Context context) {
            return getInstance(context).getInt("number_of_random_quizes_of_05_questions_finished", 0);
        }

        /**
         * Stores an absolute count; incrementing is the caller's job. The Achievements checks read
         * these counters against tiers of 5, 10 and 20.
         */
        public static boolean setNumberOfRandomQuizesOf05QuestionsFinished(Context context, int number) {
            return getInstance(context).edit()
                    .putInt("number_of_random_quizes_of_05_questions_finished", number).commit();
        }

        public static int getNumberOfRandomQuizesOf10QuestionsFinished(Context context) {
            return getInstance(context).getInt("number_of_random_quizes_of_10_questions_finished", 0);
        }

        public static boolean setNumberOfRandomQuizesOf10QuestionsFinished(Context context, int number) {
            return getInstance(context).edit()
                    .putInt("number_of_random_quizes_of_10_questions_finished", number).commit();
        }

        public static int getNumberOfRandomQuizesOf20QuestionsFinished(Context context) {
            return getInstance(context).getInt("number_of_random_quizes_of_20_questions_finished", 0);
        }

        public static boolean setNumberOfRandomQuizesOf20QuestionsFinished(Context context, int number) {
            return getInstance(context).edit()
                    .putInt("number_of_random_quizes_of_20_questions_finished", number).commit();
        }

    }

    /**
     * Its store is a private file named "data", opened and cached in the same way as the other two
     * groups.
     */
    public static class Data {

        private static SharedPreferences sSharedPreferences = null;

        protected static SharedPreferences getInstance(Context context) {
            if (sSharedPreferences == null) {
                sSharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
            }
            return sSharedPreferences;
        }

        /**
         * 0 means no sync timestamp has been recorded yet.
         */
        public static long getLastSyncTimestamp(Context context) {
            return getInstance(context).getLong("last_sync_timestamp", 0);
        }

        public static boolean setLastSyncTimestamp(Context context, long lastSyncTimestamp) {
            return getInstance(context).edit()
                    .putLong("last_sync_timestamp", lastSyncTimestamp)
                    .commit();
        }

        /**
         * Stored under a separate key from last_sync_timestamp, so the two values can differ; this
         * class never derives one from the other.
         */
        public static long getLocalLastSyncTimestamp(Context context) {
            return getInstance(context).getLong("local_last_sync_timestamp", 0);
        }

        public static boolean setLocalLastSyncTimestamp(Context context, long localLastSyncTimestamp) {
            return getInstance(context).edit()
                    .putLong("local_last_sync_timestamp", localLastSyncTimestamp)
                    .commit();
        }

        /**
         * Defaults to false, so on a fresh install callers see the tasks as not yet scheduled.
         */
        public static boolean getTasksScheduled(Context context) {
            return getInstance(context).getBoolean("tasks_scheduled", false);
        }

        public static boolean setTasksScheduled(Context context, boolean tasksScheduled) {
            return getInstance(context).edit()
                    .putBoolean("tasks_scheduled", tasksScheduled)
                    .commit();
        }

        /**
         * Stays false until a caller sets it, and nothing in this class resets it.
         */
        public static boolean getNotificationTimeChangedToUtc(Context context) {
            return getInstance(context).getBoolean("notification_time_changed_to_utc", false);
        }

        public static boolean setNotificationTimeChangedToUtc(Context context, boolean notificationTimeChangedToUtc) {
            return getInstance(context).edit()
                    .putBoolean("notification_time_changed_to_utc", notificationTimeChangedToUtc)
                    .commit();
        }

        /**
         * Returns an empty string, not null, when no photo id has been stored for this quiz size.
         */
        public static String getRandomQuizOf05QuestionsPhotoId(Context context) {
            return getInstance(context).getString("random_quiz_of_05_questions_photo_id", "");
        }

        /**
         * Passing null makes the editor remove the key, after which the getter again returns the
         * empty default.
         */
        public static boolean setRandomQuizOf05QuestionsPhotoId(Context context, String photoId) {
            return getInstance(context).edit()
                    .putString("random_quiz_of_05_questions_photo_id", photoId)
                    .commit();
        }

        public static String getRandomQuizOf10QuestionsPhotoId(Context context) {
            return getInstance(context).getString("random_quiz_of_10_questions_photo_id", "");
        }

        public static boolean setRandomQuizOf10QuestionsPhotoId(Context context, String photoId) {
            return getInstance(context).edit()
                    .putString("random_quiz_of_10_questions_photo_id", photoId)
                    .commit();
        }

        public static String getRandomQuizOf20QuestionsPhotoId(Context context) {
            return getInstance(context).getString("random_quiz_of_20_questions_photo_id", "");
        }

        public static boolean setRandomQuizOf20QuestionsPhotoId(Context context, String photoId) {
            return getInstance(context).edit()
                    .putString("random_quiz_of_20_questions_photo_id", photoId)
                    .commit();
        }

        /**
         * Read by the quiz achievement check, which unlocks an achievement whenever this flag is
         * true.
         */
        public static boolean getOpenedFirstQuiz(Context context) {
            return getInstance(context).getBoolean("opened_first_quiz", false);
        }

        public static boolean setOpenedFirstQuiz(Context context, boolean openedFirstQuiz) {
            return getInstance(context).edit()
                    .putBoolean("opened_first_quiz", openedFirstQuiz)
                    .commit();
        }

        /**
         * Also read by the quiz achievement check; it defaults to false until set.
         */
        public static boolean getAnsweredFirstQuestion(Context context) {
            return getInstance(context).getBoolean("answered_first_question", false);
        }

        public static boolean setAnsweredFirstQuestion(Context context, boolean answeredFirstQuestion) {
            return getInstance(context).edit()
                    .putBoolean("answered_first_question", answeredFirstQuestion)
                    .commit();
        }

        /**
         * Read by the general achievement check together with the donated flag.
         */
        public static boolean getAppShared(Context context) {
            return getInstance(context).getBoolean("app_shared", false);
        }

        public static boolean setAppShared(Context context, boolean appSharedValue) {
            return getInstance(context).edit()
                    .putBoolean("app_shared", appSharedValue)
                    .commit();
        }

        /**
         * Defaults to false. The general achievement check unlocks its achievement only once this
         * reads true.
         */
        public static boolean getDonated(Context context) {
            return getInstance(context).getBoolean("donated", false);
        }

        public static boolean setDonated(Context context, boolean donated) {
            return getInstance(context).edit()
                    .putBoolean("donated", donated)
                    .commit();
        }

    }

}
