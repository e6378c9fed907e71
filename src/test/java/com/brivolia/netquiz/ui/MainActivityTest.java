/*
 * Exercises the main screen: the first download and its progress text, re-sync on resume, and the
 * offline first run. It also covers lists that refresh after a background sync or a new category,
 * the card buttons and the quiz modes they open, and the back-press rules. tabs and list read the
 * tab titles and a page's RecyclerView. Several tests replace the AsyncTask executor with a list,
 * so the test itself runs or just counts the queued background work.
 */
package com.brivolia.netquiz.ui;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brivolia.netquiz.Fixtures;
import com.brivolia.netquiz.R;
import com.brivolia.netquiz.app.App;
import com.brivolia.netquiz.data.DatabaseHelper;
import com.brivolia.netquiz.data.SharedPreferencesHelper;
import com.brivolia.netquiz.model.QuestionSet;
import com.brivolia.netquiz.ui.activity.MainActivity;
import com.brivolia.netquiz.ui.activity.QuizActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * RecyclerView only lays out the cards that fit on screen. A 2000dp tall screen lets child counts
 * and adapter positions reach every card checked here.
 */
@Config(qualifiers = "w360dp-h2000dp")
public class MainActivityTest extends Fixtures {

    /**
     * Tab titles joined by single spaces, such as "Science History Random"; an empty string when
     * there are no tabs.
     */
    protected static String tabs(MainActivity activity) {
        TabLayout tabLayout = activity.findViewById(R.id.tablayout_categories);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            titles.append(tabLayout.getTabAt(i).getText()).append(' ');
        }
        return titles.toString().trim();
    }

    @Test
    public void freshStartGetsTheDataAndShowsATabPerCategoryAndRandom() throws Exception {
        serve(1, 2);
        ArrayList<Runnable> backgroundWork = new ArrayList<>();
        // AsyncTask work is collected instead of run, so the getting-data text can be seen before
        // the download happens.
        ShadowPausedAsyncTask.overrideExecutor(backgroundWork::add);
        MainActivity activity = launch(MainActivity.class, null).get();
        View gettingData = activity.findViewById(R.id.textview_getting_data);
        assertEquals(View.VISIBLE, gettingData.getVisibility());

        // Runs the first queued task, which is the download started by the launch.
        backgroundWork.get(0).run();
        idleUntil(() -> tabs(activity).equals("Science History Random"));
        assertEquals(View.GONE, gettingData.getVisibility());
    }

    @Test
    public void resumeGetsTheDataAgainSixHoursAfterTheLastSync() throws Exception {
        serve(1);
        ArrayList<Runnable> backgroundWork = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(backgroundWork::add);
        ActivityController<MainActivity> controller = launch(MainActivity.class, null);
        backgroundWork.get(0).run();
        idleUntil(() -> tabs(controller.get()).equals("Science History Random"));

        controller.pause().resume();
        // A resume soon after a sync queues no new download.
        assertEquals(1, backgroundWork.size());

        // Backdating the local sync time by exactly 6 × 3600 × 1000 = 21,600,000 ms makes the next
        // resume queue a second download.
        SharedPreferencesHelper.Data.setLocalLastSyncTimestamp(mApp, System.currentTimeMillis() - 6 * 3600 * 1000L);
        controller.pause().resume();
        assertEquals(2, backgroundWork.size());
    }

    @Test
    public void offlineFirstRunFetchesWhenTheConnectionIsUp() throws Exception {
        serve(1, 2);
        setOnline(false);
        MainActivity activity = launch(MainActivity.class, null).get();
        idleUntil(() -> showsText(activity.getWindow().getDecorView(), activity.getString(R.string.no_internet_connection)));
        // With no data and no connection, the tab layout stays empty.
        assertEquals("", tabs(activity));

        setOnline(true);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleUntil(() -> tabs(activity).equals("Science History Random"));
    }

    protected static RecyclerView list(MainActivity activity, int tab) {
        // FragmentPagerAdapter tags each page fragment "android:switcher:" + pager id + ":" +
        // position, and the page's root view is the list itself.
        return (RecyclerView) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager_categories + ":" + tab).getView();
    }

    @Test
    public void backgroundSyncShowsTheNewSetOnTheOpenTab() throws Exception {
        sync(2);
        MainActivity activity = launch(MainActivity.class, null).get();
        // Before the background sync, the first tab lists one set.
        idleUntil(() -> list(activity, 0).getChildCount() == 1);

        serve(2, 3, 3);
        // The sync runs and finishes on another thread. The open tab must then grow from one card
        // to two without any user action.
        Thread sync = new Thread(() -> App.getAndSaveQuizData(mApp));
        sync.start();
        sync.join();
        idleUntil(() -> list(activity, 0).getChildCount() == 2);
    }

    @Test
    public void syncThatAddsACategoryGivesItATabBeforeRandom() throws Exception {
        sync(2, 3);
        MainActivity activity = launch(MainActivity.class, null).get();
        ViewPager pager = activity.findViewById(R.id.viewpager_categories);
        // Shows the Random page, at index 2, before the sync adds a tab.
        pager.setCurrentItem(2, false);
        idleUntil(() -> tabs(activity).equals("Science History Random"));

        serve(2, 3);
        JSONObject data = new JSONObject(new String(Files.readAllBytes(mDataFile.toPath()), "UTF-8"));
        // Adds category 3 and moves the first served set into it, so that category holds exactly
        // one set.
        data.getJSONArray("categories").put(new JSONObject().put("id", 3).put("name", "Art").put("ordinal", 3));
        data.getJSONArray("question_sets").getJSONObject(0).put("category_id", 3);
        Files.write(mDataFile.toPath(), data.toString().getBytes("UTF-8"));
        assertTrue(App.getAndSaveQuizData(mApp));
        idleUntil(() -> tabs(activity).equals("Science History Art Random"));
        // The pager stays on Random, whose index moves from 2 to 3 as Art is inserted before it.
        assertEquals(3, pager.getCurrentItem());
        pager.setCurrentItem(2, false);
        idleUntil(() -> list(activity, 2).getChildCount() == 1);
        assertTrue(showsText(list(activity, 2), "Set 1"));
    }

    @Test
    public void tapsOnACardWhileTheListRefreshesDoNothing() throws Exception {
        sync(2, 2);
        DatabaseHelper.updateQuestionSetModeAndNumberOfTakes(1, 0, 1, 0);
        MainActivity activity = launch(MainActivity.class, null).get();
        RecyclerView list = list(activity, 0);
        idleUntil(() -> list.getChildCount() == 1);
        View card = list.getChildAt(0);

        // Marks the adapter stale without laying out again, so the card and its buttons belong to
        // a refresh that is still pending.
        list.getAdapter().notifyDataSetChanged();
        card.performClick();
        card.findViewById(R.id.button_01).performClick();
        card.findViewById(R.id.button_02).performClick();
        // None of the three taps starts an activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void cardButtonsFollowTheSetAndOpenTheQuizInTheirMode() throws Exception {
        // Category 1: set 1 never taken, set 3 taken with one wrong answer, set 5 in progress.
        sync(1, 2, 3, 4, 5);
        DatabaseHelper.updateQuestionsAnsweredAndAnsweredCorrectlyLastTime(3, 1, 1);
        DatabaseHelper.updateQuestion(31, 1, 0, 1, 0, 0, 0, 0, 1);
        DatabaseHelper.updateQuestionSetModeAndNumberOfTakes(3, 0, 1, 0);
        DatabaseHelper.updateQuestionSetMode(5, 2);
        MainActivity activity = launch(MainActivity.class, null).get();
        RecyclerView list = list(activity, 0);
        idleUntil(() -> list.getChildCount() == 3);

        // A second label of 0 means the second button must be hidden.
        assertButtons(activity, list, 0, R.string.take_quiz, 0);
        assertButtons(activity, list, 1, R.string.retake_quiz, R.string.improve_score);
        assertButtons(activity, list, 2, R.string.continue_quiz, R.string.retake_quiz);
        // Set 3 has one of its four questions wrong: 3/4 = 75%.
        assertEquals("3/4 (75%)", ((android.widget.TextView) list.getChildAt(1).findViewById(R.id.textview_score)).getText());

        // Each tap sets its mode on the listed set, which is read again when the list resumes.
        assertOpensQuiz(activity, list, 0, R.id.button_01, 1);
        assertOpensQuiz(activity, list, 1, R.id.button_02, 3);
        assertOpensQuiz(activity, list, 2, R.id.button_01, 2);
    }

    protected void assertButtons(MainActivity activity, RecyclerView list, int position, int first, int second) {
        View card = list.findViewHolderForAdapterPosition(position).itemView;
        assertTrue(showsText(card.findViewById(R.id.button_01), activity.getString(first)));
        View button02 = card.findViewById(R.id.button_02);
        // When second is 0, the button only has to be not visible, so GONE and INVISIBLE both
        // pass.
        assertTrue(second == 0 ? button02.getVisibility() != View.VISIBLE : showsText(button02, activity.getString(second)));
    }

    protected void assertOpensQuiz(MainActivity activity, RecyclerView list, int position, int button, int mode) {
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuizActivity.class.getName(), intent.getComponent().getClassName());
        // The mode is read from the serialized QuestionSet in the intent's question_set extra. As
        // the calls above show, take opens mode 1, continue opens mode 2 and improve opens mode 3.
        assertEquals(mode, ((QuestionSet) intent.getSerializableExtra("question_set")).mode);
    }

    @Test
    public void backClosesTheDrawerElseTakesASecondPressWithinTwoSeconds() throws Exception {
        MainActivity activity = launch(MainActivity.class, null).get();
        DrawerLayout drawer = activity.findViewById(R.id.drawerlayout);
        drawer.openDrawer(GravityCompat.START, false);

        activity.onBackPressed();
        // No frames are drawn here: the drawer's slide is run as the frames would run it.
        for (int i = 0; i < 60; i++) {
            drawer.computeScroll();
            // 60 steps of 16 ms cover about one second of frames.
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        activity.onBackPressed();
        // Half a second lets the press-again message appear.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(showsText(activity.getWindow().getDecorView(), activity.getString(R.string.press_again_to_exit)));
        // Letting two seconds pass makes the next press count as a first press again.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // A second press within the window finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
