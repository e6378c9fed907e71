/*
 * Covers the sign-in flow in the navigation drawer and what becomes available once signed in: the
 * player header, sign-out, achievement checks, leaderboard scores and achievements unlocked by
 * answering. completeSignIn plays the user's side of the sign-in activity. The tests then read the
 * sign-in state, unlocked achievements and best scores from static fields of the games classes.
 */
package com.brivolia.netquiz.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import com.brivolia.netquiz.Fixtures;
import com.brivolia.netquiz.R;
import com.brivolia.netquiz.data.DatabaseHelper;
import com.brivolia.netquiz.data.SharedPreferencesHelper;
import com.brivolia.netquiz.service.AchievementsService;
import com.brivolia.netquiz.ui.activity.MainActivity;
import com.brivolia.netquiz.ui.activity.QuizActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GamesTest extends Fixtures {

    /**
     * The user goes through the sign-in that the activity started, and comes back signed in.
     */
    protected static void completeSignIn(Activity activity) {
        // The first idle runs pending main-thread work so the sign-in activity is started. The
        // second idle runs the handling of the returned result.
        shadowOf(activity.getMainLooper()).idle();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.SIGN_IN", signIn.intent.getAction());
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        shadowOf(activity.getMainLooper()).idle();
    }

    @Test
    public void signInFromTheDrawerShowsThePlayerAndSignOutShowsTheButtonAgain() throws Exception {
        // Marking the app as shared is what later lets the check-all run unlock the sharer
        // achievement.
        SharedPreferencesHelper.Data.setAppShared(mApp, true);
        MainActivity activity = launch(MainActivity.class, null).get();
        View header = ((NavigationView) activity.findViewById(R.id.navigation_view)).getHeaderView(0);
        View signInButton = header.findViewById(R.id.button_sign_in);
        assertEquals(View.VISIBLE, signInButton.getVisibility());

        signInButton.performClick();
        completeSignIn(activity);

        assertEquals(View.GONE, signInButton.getVisibility());
        // After sign-in, the header shows the player's name in place of the button.
        assertEquals("Player", ((TextView) header.findViewById(R.id.textview_name)).getText().toString());
        assertTrue(((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.menu_sign_out).isVisible());
        // The achievements service checks every achievement.
        Intent checkAll = shadowOf(mApp).getNextStartedService();
        assertEquals(AchievementsService.class.getName(), checkAll.getComponent().getClassName());
        Robolectric.buildService(AchievementsService.class, checkAll).create().startCommand(0, 1);
        idleUntil(() -> Games.sUnlockedAchievements.contains(activity.getString(R.string.achievement_sharer)));

        clickDrawerItem(activity, R.id.menu_sign_out);
        assertEquals(View.VISIBLE, signInButton.getVisibility());
        assertFalse(GoogleApiClient.sSignedIn);
    }

    @Test
    public void leaderboardsOpenOnceSignedInAndTheScoresAreSubmitted() throws Exception {
        sync(2);
        DatabaseHelper.updateQuestion(11, 1, 0, 1, 1, 0, 1, 1, 0);
        MainActivity activity = launch(MainActivity.class, null).get();

        // Opening leaderboards while signed out asks for sign-in first; the leaderboards screen is
        // started only after sign-in completes.
        clickDrawerItem(activity, R.id.menu_leaderboard);
        completeSignIn(activity);

        Intent leaderboards = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", leaderboards.getAction());
        // Question 11, marked correct before launch, makes the unique-correct best score 1.
        assertEquals(Long.valueOf(1), Games.sBestScores.get(activity.getString(R.string.leaderboard_unique_correct)));
    }

    @Test
    public void firstAnsweredQuestionUnlocksTheIceBreaker() throws Exception {
        sync(2);
        // Setting the flag directly skips the sign-in flow for this test.
        GoogleApiClient.sSignedIn = true;
        QuizActivity activity = openSet(1);
        String iceBreaker = activity.getString(R.string.achievement_ice_breaker);
        assertFalse(Games.sUnlockedAchievements.contains(iceBreaker));

        QuizActivityTest.answer(activity, false);

        // One answer is enough for both achievements.
        assertTrue(Games.sUnlockedAchievements.contains(iceBreaker));
        assertTrue(Games.sUnlockedAchievements.contains(activity.getString(R.string.achievement_quiz_opener)));
    }
}
