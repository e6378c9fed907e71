package com.brivolia.netquiz.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.brivolia.netquiz.Fixtures;
import com.brivolia.netquiz.R;
import com.brivolia.netquiz.data.SharedPreferencesHelper;
import com.brivolia.netquiz.ui.activity.DonateActivity;
import com.brivolia.netquiz.ui.activity.MainActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DonateShareFollowTest extends Fixtures {

    /**
     * Taps the 5 donation once the inventory is in, and answers the purchase flow: test code alone
     * makes it paid, with the payload given.
     */
    protected DonateActivity donate(boolean paid, String payload) throws Exception {
        DonateActivity activity = launch(DonateActivity.class, null).get();
        activity.findViewById(R.id.cardview_donate_005).performClick();
        assertEquals(activity.getString(R.string.still_checking_your_purchases), ShadowToast.getTextOfLatestToast());

        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("$5.00", ((TextView) activity.findViewById(R.id.textview_donate_005_price)).getText().toString());
        activity.findViewById(R.id.cardview_donate_005).performClick();

        ShadowActivity.IntentForResult purchase = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("donate_005", purchase.intent.getStringExtra("sku"));
        Intent data = new Intent().putExtra("INAPP_PURCHASE_DATA", new JSONObject()
                .put("productId", "donate_005").put("developerPayload", payload).toString());
        shadowOf(activity).receiveResult(purchase.intent, paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        return activity;
    }

    @Test
    public void verifiedPurchaseIsThankedStoredAndUnlocksTheDonator() throws Exception {
        GoogleApiClient.sSignedIn = true;
        DonateActivity activity = donate(true, "com.brivolia.netquiz");

        assertEquals(activity.getString(R.string.purchase_thank_you_message), ShadowToast.getTextOfLatestToast());
        assertTrue(SharedPreferencesHelper.Data.getDonated(mApp));
        assertTrue(Games.sUnlockedAchievements.contains(activity.getString(R.string.achievement_donator)));
    }

    @Test
    public void purchaseWithAnotherPayloadOrUnpaidIsNotStored() throws Exception {
        donate(true, "someone else's");
        assertFalse(SharedPreferencesHelper.Data.getDonated(mApp));

        donate(false, "com.brivolia.netquiz");
        assertFalse(SharedPreferencesHelper.Data.getDonated(mApp));
    }

    @Test
    public void sharingTheAppMarksItSharedAndUnlocksTheSharer() throws Exception {
        GoogleApiClient.sSignedIn = true;
        MainActivity activity = launch(MainActivity.class, null).get();

        clickDrawerItem(activity, R.id.menu_share);

        assertTrue(SharedPreferencesHelper.Data.getAppShared(mApp));
        assertTrue(Games.sUnlockedAchievements.contains(activity.getString(R.string.achievement_sharer)));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.brivolia.netquiz"));
    }

    @Test
    public void followOpensThePageOrToastsWhenNothingCanOpenIt() throws Exception {
        MainActivity activity = launch(MainActivity.class, null).get();

        clickDrawerItem(activity, R.id.menu_follow_us_instagram);
        assertEquals("https://www.instagram.com/examplequizmakers", shadowOf(activity).getNextStartedActivity().getDataString());

        shadowOf(mApp).checkActivities(true);
        clickDrawerItem(activity, R.id.menu_follow_us_twitter);
        assertEquals(activity.getString(R.string.error_occurred), ShadowToast.getTextOfLatestToast());
    }
}
