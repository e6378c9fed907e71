/*
 * Opens the shared database through DatabaseManager and sets the image loader's caching defaults
 * when the process starts. It also keeps the list of running AppAsyncTasks, so that a task can
 * outlive the activity instance that started it: tasks add themselves to mTasks, and attach and
 * detach rebind them to whichever activity of their class is in front. Its static helpers carry
 * the weekly cycle. getAndSaveQuizData pulls changes from the server and stores them.
 * scheduleNewQuestionSetNotificationIfNeeded sets an alarm that broadcasts to
 * NewQuestionSetNotificationReceiver. showNewQuestionSetNotificationIfNeeded posts the notice and
 * marks the set. Both the sync and the notice end with a local "refresh_ui" broadcast.
 */
package com.brivolia.netquiz.app;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.Task;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.brivolia.netquiz.BuildConfig;
import com.brivolia.netquiz.Defaults;
import com.brivolia.netquiz.R;
import com.brivolia.netquiz.data.DatabaseHelper;
import com.brivolia.netquiz.data.DatabaseManager;
import com.brivolia.netquiz.data.SharedPreferencesHelper;
import com.brivolia.netquiz.helper.TimeHelper;
import com.brivolia.netquiz.inappbilling.Purchase;
import com.brivolia.netquiz.model.Answer;
import com.brivolia.netquiz.model.Category;
import com.brivolia.netquiz.model.Question;
import com.brivolia.netquiz.model.QuestionSet;
import com.brivolia.netquiz.receiver.NewQuestionSetNotificationReceiver;
import com.brivolia.netquiz.service.TaskService;
import com.brivolia.netquiz.ui.activity.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Scanner;

/**
 * Sets up the database and the image loader, hands the running AppAsyncTasks to the activity in
 * front, and holds the app-wide jobs: the sync with the quiz server, the new question set
 * notification, the background tasks, purchases, sharing and ads.
 */
public class App extends Application {
    /**
     * Set in onCreate to the application context, so getAppContext returns null until the
     * Application has been created.
     */
    protected static Context sContext;

    /**
     * Tasks add themselves in the AppAsyncTask constructor and remove themselves in onPostExecute,
     * so this holds the tasks that have not yet finished; attach and detach walk it.
     */
    protected final ArrayList<AppAsyncTask> mTasks = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();

        // DatabaseManager must be initialized before any DatabaseHelper call opens the database;
        // initializeInstance replaces any earlier instance.
        DatabaseManager.initializeInstance(new DatabaseHelper(this));
        // ImageLoader display calls that pass no options of their own use these defaults, which
        // cache each image in memory and on disk.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(Defaults.getDefaultDisplayImageOptionsBuilder().build())
                .build());
    }

    public static Context getAppContext() {
        return sContext;
    }

    /**
     * Hands the running tasks started by this kind of activity to it.
     */
    public void attach(Activity activity) {
        // Matches by exact class, not by instance: an activity recreated after a configuration
        // change has the same class as the one that started the task, so the task is handed the
        // new instance.
        for (AppAsyncTask task : mTasks) {
            if (task.mActivityClass == activity.getClass()) {
                task.mActivity = activity;
                task.onActivityAttached();
            }
        }
    }

    public void detach(Activity activity) {
        for (AppAsyncTask task : mTasks) {
            // Matches by instance, so a task bound to another activity keeps its reference.
            // Clearing mActivity lets task code that checks it for null skip the UI while no
            // activity is in front.
            if (task.mActivity == activity) {
                task.mActivity = null;
                task.onActivityDetached();
            }
        }
    }

    public static boolean isConnectedToNetwork(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, and that counts as
        // offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The quiz server's url from BuildConfig; the system property "netquiz.server" (for example
     * http://127.0.0.1:8080/) points it at a server on this machine.
     */
    public static String getServerUrl(String url) {
        String server = System.getProperty("netquiz.server");
        return server == null ? url : url.replaceFirst("^\\w+://[^/]+/", server);
    }

    /**
     * Downloads what changed on the quiz server since the last sync and saves it. On the first
     * sync every set is marked shown and visible; later, sets that ended before last week become
     * visible, and last week's set waits for its notification. Returns false, keeping what was
     * stored, when the download or its reading fails.
     */
    public static boolean getAndSaveQuizData(Context context) {
        // This is 0 until the first successful sync. It is sent to the server so the reply holds
        // only what changed after it, and further down it chooses which visibility rule applies.
        long lastSyncTimestamp = SharedPreferencesHelper.Data.getLastSyncTimestamp(context);
        try {
            JSONObject data;
            // try-with-resources closes the stream even when reading fails. The \A delimiter makes
            // next() return the whole body as one token; an empty body makes next() throw, and the
            // catch below turns that into false.
            try (InputStream is = new URL(getServerUrl(BuildConfig.API_URL)
                    + "quiz_data?last_sync_timestamp=" + lastSyncTimestamp).openStream()) {
                data = new JSONObject(new Scanner(is, "UTF-8").useDelimiter("\\A").next());
            }

            ArrayList<Category> categories = new ArrayList<>();
            // Each of the four arrays is required, because getJSONArray throws for a missing key.
            // Only description is optional, and optString leaves it null when it is absent.
            JSONArray items = data.getJSONArray("categories");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                Category category = new Category();
                category.id = item.getLong("id");
                category.name = item.getString("name");
                category.ordinal = item.getInt("ordinal");
                categories.add(category);
            }

            // Both dates must be yyyy-MM-dd. Any other form makes parse throw, which fails the
            // whole sync before anything is saved.
            SimpleDateFormat dateFormat = Defaults.getDefaultDateFormat();
            ArrayList<QuestionSet> questionSets = new ArrayList<>();
            items = data.getJSONArray("question_sets");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                QuestionSet questionSet = new QuestionSet();
                questionSet.id = item.getLong("id");
                questionSet.name = item.getString("name");
                questionSet.description = item.optString("description", null);
                questionSet.dateFrom = dateFormat.parse(item.getString("date_from"));
                questionSet.dateTo = dateFormat.parse(item.getString("date_to"));
                questionSet.photoId = item.getString("photo_id");
                questionSet.hasLargePhoto = item.getInt("has_large_photo");
                questionSet.showDate = item.getInt("show_date");
                questionSet.categoryId = item.getLong("category_id");
                questionSets.add(questionSet);
            }

            ArrayList<Question> questions = new ArrayList<>();
            items = data.getJSONArray("questions");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                Question question = new Question();
                question.id = item.getLong("id");
                question.content = item.getString("content");
                question.photoId = item.getString("photo_id");
                question.questionSetId = item.getLong("question_set_id");
                questions.add(question);
            }

            ArrayList<Answer> answers = new ArrayList<>();
            items = data.getJSONArray("answers");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                Answer answer = new Answer();
                answer.id = item.getLong("id");
                answer.content = item.getString("content");
                answer.correct = item.getInt("correct");
                answer.questionId = item.getLong("question_id");
                answers.add(answer);
            }

            // All parsing comes before this single save, so a reply that cannot be read leaves the
            // stored sets as they were.
            DatabaseHelper.saveData(categories, questionSets, questions, answers);

            // These are the photo ids for the random quizzes of 5, 10 and 20 questions. They are
            // read after the save, so if a key is missing the method returns false with the data
            // already saved but the timestamp not advanced, and the next sync asks again from the
            // old timestamp.
            JSONObject randomQuizPhotoIds = data.getJSONObject("random_quiz_photo_ids");
            SharedPreferencesHelper.Data.setRandomQuizOf05QuestionsPhotoId(context, randomQuizPhotoIds.getString("05"));
            SharedPreferencesHelper.Data.setRandomQuizOf10QuestionsPhotoId(context, randomQuizPhotoIds.getString("10"));
            SharedPreferencesHelper.Data.setRandomQuizOf20QuestionsPhotoId(context, randomQuizPhotoIds.getString("20"));

            // On a first sync every downloaded set is marked as notified, so
            // showNewQuestionSetNotificationIfNeeded returns false for each of them.
            if (lastSyncTimestamp == 0) {
                DatabaseHelper.updateQuestionSetsNotificationShownAndVisible(1, 1);
            } else {
                // The cutoff is last week's Monday at 00:00, in milliseconds.
                DatabaseHelper.updateQuestionSetsVisible(TimeHelper.getWeekStart(-1).getTimeInMillis(), 1);
            }

            // The server's timestamp is what the next request sends. The device clock is stored
            // separately, as the local time of this sync.
            SharedPreferencesHelper.Data.setLastSyncTimestamp(context, data.getLong("timestamp"));
            SharedPreferencesHelper.Data.setLocalLastSyncTimestamp(context, System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // Sent only on success, for any listener registered for "refresh_ui".
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("refresh_ui"));
        return true;
    }

    /**
     * Sets the alarm for this Monday's notification time, or next Monday's once this one has
     * passed; at once when it has passed and last week's stored set has not been shown yet.
     */
    public static void scheduleNewQuestionSetNotificationIfNeeded(Context context) {
        // The time must be "HH:mm", because getHour and getMinute split it on the colon.
        String notificationTime = SharedPreferencesHelper.Settings.getNotificationTime(context);
        Calendar calendar = TimeHelper.getWeekStart(0);
        calendar.set(Calendar.HOUR_OF_DAY, TimeHelper.getHour(notificationTime));
        calendar.set(Calendar.MINUTE, TimeHelper.getMinute(notificationTime));

        long time = calendar.getTimeInMillis();
        // Example: on a Wednesday with 09:30 set, this Monday at 09:30 has passed. If last week's
        // set is stored and not yet shown, the alarm fires now; otherwise it fires next Monday at
        // 09:30.
        if (time < System.currentTimeMillis()) {
            QuestionSet lastQuestionSet = DatabaseHelper.getLastQuestionSet();
            if (lastQuestionSet != null && lastQuestionSet.isForLastWeek()
                    && lastQuestionSet.notificationShown == 0) {
                time = System.currentTimeMillis();
            } else {
                calendar.add(Calendar.WEEK_OF_YEAR, 1);
                time = calendar.getTimeInMillis();
            }
        }

        // Request code 0 and the same Intent yield the same PendingIntent on every call, so
        // AlarmManager.set replaces the earlier alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, NewQuestionSetNotificationReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device at that wall-clock time; on newer Android versions set may
        // deliver the alarm later than asked.
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
    }

    /**
     * Notifies of the newest stored set when it is last week's and not shown yet, then marks it
     * shown and visible.
     */
    public static boolean showNewQuestionSetNotificationIfNeeded(Context context) {
        QuestionSet lastQuestionSet = DatabaseHelper.getLastQuestionSet();
        // These are the same three checks the scheduler makes, so an alarm that fires after the
        // set was already shown does nothing.
        if (lastQuestionSet == null || !lastQuestionSet.isForLastWeek()
                || lastQuestionSet.notificationShown != 0) {
            return false;
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Tapping the notice opens MainActivity, and setAutoCancel removes the notice on that tap.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The set's id, cast to int, is the notification id, so notifying again for the same set
        // replaces its notice instead of adding one.
        notificationManager.notify((int) lastQuestionSet.id, new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.new_question_set_notification_title))
                .setContentText(context.getString(R.string.new_question_set_notification_text, lastQuestionSet.name))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build());

        // Marking the set shown after notify makes a later alarm or call return false instead of
        // notifying twice.
        DatabaseHelper.updateQuestionSetNotificationShownAndVisible(lastQuestionSet.id, 1, 1);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("refresh_ui"));
        return true;
    }

    /**
     * Schedules the periodic sync run by TaskService every 6 hours while online.
     */
    public static void scheduleTasks(Context context) {
        // 21600 seconds is 6 hours. Together with the fixed tag, setUpdateCurrent makes a repeated
        // call replace the scheduled task instead of adding another; setPersisted keeps it across
        // reboots.
        PeriodicTask task = new PeriodicTask.Builder()
                .setService(TaskService.class)
                .setTag(TaskService.class.getSimpleName())
                .setPeriod(21600L)
                .setRequiredNetwork(Task.NETWORK_STATE_CONNECTED)
                .setPersisted(true)
                .setUpdateCurrent(true)
                .build();
        GcmNetworkManager.getInstance(context).schedule(task);
        SharedPreferencesHelper.Data.setTasksScheduled(context, true);
    }

    /**
     * A purchase counts only when it carries the payload that this app gave it.
     */
    public static boolean verifyPurchase(Purchase purchase) {
        // equals is called on the expected payload, so a purchase whose payload is null gives
        // false instead of throwing.
        return purchase != null && generateDeveloperPayload().equals(purchase.getDeveloperPayload());
    }

    public static String generateDeveloperPayload() {
        // The application id is the payload, so it is the same for every purchase and every
        // install.
        return BuildConfig.APPLICATION_ID;
    }

    /**
     * The store's public key for checking purchase signatures: none is held here.
     */
    public static String getInAppBase64EncodedPublicKey() {
        return "";
    }

    public static void shareApp(Activity activity) {
        // ACTION_SEND with text/plain lets the user pick any app that shares text. The text is the
        // app's store page, built from the application id.
        Intent intentShare = new Intent(Intent.ACTION_SEND);
        intentShare.setType("text/plain");
        intentShare.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intentShare.putExtra(Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID);
        activity.startActivity(intentShare);
    }

    /**
     * Loads an interstitial ad and shows it once it is loaded.
     */
    public static void loadAd(Activity activity) {
        final InterstitialAd interstitialAd = new InterstitialAd(activity);
        // Only onAdLoaded is overridden: the ad shows as soon as loading finishes, and a failed
        // load shows nothing.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
