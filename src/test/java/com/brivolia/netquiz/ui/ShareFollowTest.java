/*
 * Clicks drawer items in MainActivity and checks the intents they start and the flags they store.
 * GoogleApiClient.sSignedIn and Games.sUnlockedAchievements are static fields that this class
 * writes to sign in and reads to see which achievements were unlocked.
 */
package com.brivolia.netquiz.ui;

import android.content.Intent;

import com.brivolia.netquiz.Fixtures;
import com.brivolia.netquiz.R;
import com.brivolia.netquiz.data.SharedPreferencesHelper;
import com.brivolia.netquiz.ui.activity.MainActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareFollowTest extends Fixtures {

    @Test
    public void sharingTheAppMarksItSharedAndUnlocksTheSharer() throws Exception {
        // Signing in first lets the share unlock the sharer achievement.
        GoogleApiClient.sSignedIn = true;
        MainActivity activity = launch(MainActivity.class, null).get();

        clickDrawerItem(activity, R.id.menu_share);

        assertTrue(SharedPreferencesHelper.Data.getAppShared(mApp));
        assertTrue(Games.sUnlockedAchievements.contains(activity.getString(R.string.achievement_sharer)));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with the app's package name as the id parameter.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.brivolia.netquiz"));
    }

    @Test
    public void followOpensThePageOrToastsWhenNothingCanOpenIt() throws Exception {
        MainActivity activity = launch(MainActivity.class, null).get();

        clickDrawerItem(activity, R.id.menu_follow_us_instagram);
        assertEquals("https://www.instagram.com/examplequizmakers", shadowOf(activity).getNextStartedActivity().getDataString());

        // With checkActivities(true), Robolectric throws ActivityNotFoundException for an intent
        // that no registered activity resolves, and the Twitter click is expected to end in the
        // error toast.
        shadowOf(mApp).checkActivities(true);
        clickDrawerItem(activity, R.id.menu_follow_us_twitter);
        assertEquals(activity.getString(R.string.error_occurred), ShadowToast.getTextOfLatestToast());
    }
}
