package com.brivolia.netquiz;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivolia.netquiz.app.App;
import com.brivolia.netquiz.data.DatabaseHelper;
import com.brivolia.netquiz.data.SharedPreferencesHelper;
import com.brivolia.netquiz.model.QuestionSet;
import com.brivolia.netquiz.service.MusicService;
import com.brivolia.netquiz.ui.activity.MainActivity;
import com.brivolia.netquiz.ui.activity.QuizActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import quizserver.QuizServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: state that outlives a test in Robolectric's sandbox is reset, and quiz
 * data is served by the quiz server stand-in and synced through App, as the app gets it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Fixtures {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    protected final ArrayList<ActivityController<? extends Activity>> mActivities = new ArrayList<>();
    protected App mApp;
    protected MusicService mMusicService;
    protected File mDataFile;
    protected HttpServer mServer;

    @Before
    public void resetState() throws Exception {
        mApp = (App) RuntimeEnvironment.getApplication();
        // The stores keep the first context they get: this test's, before the timers of earlier
        // tests' activities tick.
        for (Class<?> store : SharedPreferencesHelper.class.getDeclaredClasses()) {
            Field field = store.getDeclaredField("sSharedPreferences");
            field.setAccessible(true);
            field.set(null, store == SharedPreferencesHelper.Settings.class
                    ? PreferenceManager.getDefaultSharedPreferences(mApp)
                    : mApp.getSharedPreferences(store.getSimpleName().toLowerCase(), Context.MODE_PRIVATE));
        }
        GoogleApiClient.sSignedIn = false;
        Games.sUnlockedAchievements.clear();
        Games.sBestScores.clear();
        GcmNetworkManager.getScheduledTasks().clear();
        MainActivity.GetQuizDataTask.sInProgress = false;
        // The host's part: it knows how long the music is, and binding creates the music service
        // and hands its binder on.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        mMusicService = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName(mApp, MusicService.class),
                mMusicService.onBind(new Intent()));
        mDataFile = mFolder.newFile("quiz-data.json");
        Files.copy(new File("stubs/quizserver/photo.png").toPath(), new File(mFolder.getRoot(), "photo.png").toPath());
        serve();
        mServer = QuizServer.start(mDataFile, 0);
        System.setProperty("netquiz.server", "http://127.0.0.1:" + mServer.getAddress().getPort() + "/");
    }

    /**
     * Starts the activity as Android would; it is paused after the test, so that its timer stops.
     */
    protected <T extends Activity> ActivityController<T> launch(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        mActivities.add(controller);
        return controller;
    }

    /**
     * Opens the first set of category 1 in the mode, as its card's button does.
     */
    protected QuizActivity openSet(int mode) {
        QuestionSet set = DatabaseHelper.getQuestionSets(1).get(0);
        set.mode = mode;
        return launch(QuizActivity.class, new Intent().putExtra("question_set", set)).get();
    }

    @After
    public void stopActivitiesAndServer() {
        for (ActivityController<? extends Activity> controller : mActivities) {
            if (((AppCompatActivity) controller.get()).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                controller.pause();
            }
        }
        mServer.stop(0);
        System.clearProperty("netquiz.server");
    }

    /**
     * Serves categories 1 and 2 and a set per argument, ended that many weeks before this week:
     * set i (from 1) in category 2 - i % 2, with 4 questions of 4 answers, the first one correct.
     * Ids: question i * 10 + q, answer its id * 10 + a.
     */
    protected void serve(int... weeksAgo) throws Exception {
        JSONArray categories = new JSONArray(), sets = new JSONArray(), questions = new JSONArray(), answers = new JSONArray();
        categories.put(new JSONObject().put("id", 1).put("name", "Science").put("ordinal", 1));
        categories.put(new JSONObject().put("id", 2).put("name", "History").put("ordinal", 2));
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
        for (int i = 1; i <= weeksAgo.length; i++) {
            LocalDate from = monday.minusWeeks(weeksAgo[i - 1]);
            sets.put(new JSONObject().put("id", i).put("name", "Set " + i).put("description", "About " + i)
                    .put("date_from", from.toString()).put("date_to", from.plusDays(6).toString())
                    .put("photo_id", "set_" + i).put("has_large_photo", 0).put("show_date", 1)
                    .put("category_id", 2 - i % 2));
            for (int q = 1; q <= 4; q++) {
                long questionId = i * 10 + q;
                questions.put(new JSONObject().put("id", questionId).put("content", "Question " + questionId)
                        .put("photo_id", "question_" + questionId).put("question_set_id", i));
                for (int a = 1; a <= 4; a++) {
                    answers.put(new JSONObject().put("id", questionId * 10 + a).put("content", "Answer " + (questionId * 10 + a))
                            .put("correct", a == 1 ? 1 : 0).put("question_id", questionId));
                }
            }
        }
        JSONObject data = new JSONObject().put("categories", categories).put("question_sets", sets)
                .put("questions", questions).put("answers", answers)
                .put("random_quiz_photo_ids", new JSONObject().put("05", "random_05").put("10", "random_10").put("20", "random_20"));
        Files.write(mDataFile.toPath(), data.toString().getBytes("UTF-8"));
        mDataFile.setLastModified(System.currentTimeMillis() + 1000);
    }

    /**
     * Serves the sets and syncs them, as the app's first sync does.
     */
    protected void sync(int... weeksAgo) throws Exception {
        serve(weeksAgo);
        assertTrue(App.getAndSaveQuizData(mApp));
    }

    /**
     * Runs the main looper, with time for background threads, until the condition holds.
     */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    protected void setOnline(boolean online) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivityManager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Whether a shown TextView under the view has the text.
     */
    protected static boolean showsText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Taps the drawer's item and waits for the drawer to close and the item's job to start.
     */
    protected static void clickDrawerItem(MainActivity activity, int id) {
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }
}
