/*
 * Runs DonateActivity against the IabHelper in this build, which answers queries with prices and
 * no purchase and ends every purchase flow as cancelled. The first test walks the normal flow: a
 * tap before the inventory answers only shows a toast. After the looper runs, the price shows and
 * a tap starts the purchase intent, whose result leaves nothing donated. The second test replaces
 * mIabHelper and calls mPurchaseFinishedListener directly, so a Purchase built by the test is the
 * only one ever paid. It checks that the developer payload decides whether a purchase is accepted
 * and consumed.
 */
package com.brivolia.netquiz.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.brivolia.netquiz.Fixtures;
import com.brivolia.netquiz.R;
import com.brivolia.netquiz.data.SharedPreferencesHelper;
import com.brivolia.netquiz.inappbilling.IabHelper;
import com.brivolia.netquiz.inappbilling.IabResult;
import com.brivolia.netquiz.inappbilling.Purchase;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DonateActivityTest extends Fixtures {

    @Test
    public void purchaseFlowAnsweredPaidStaysUnpaid() throws Exception {
        DonateActivity activity = launch(DonateActivity.class, null).get();
        activity.findViewById(R.id.cardview_donate_005).performClick();
        assertEquals(activity.getString(R.string.still_checking_your_purchases), ShadowToast.getTextOfLatestToast());

        // 200 ms passes the inventory query's 100 ms delay; "$5.00" is built from the 005 that
        // ends the product id.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("$5.00", ((TextView) activity.findViewById(R.id.textview_donate_005_price)).getText().toString());
        activity.findViewById(R.id.cardview_donate_005).performClick();

        ShadowActivity.IntentForResult purchase = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("donate_005", purchase.intent.getStringExtra("sku"));
        // Even a result naming the right product and payload is answered by handleActivityResult
        // as cancelled (-1005), so no donation is stored.
        Intent data = new Intent().putExtra("INAPP_PURCHASE_DATA", new JSONObject()
                .put("productId", "donate_005").put("developerPayload", "com.brivolia.netquiz").toString());
        shadowOf(activity).receiveResult(purchase.intent, Activity.RESULT_OK, data);

        assertFalse(SharedPreferencesHelper.Data.getDonated(mApp));
        assertNotEquals(activity.getString(R.string.purchase_thank_you_message), ShadowToast.getTextOfLatestToast());
    }

    /** Test code alone makes a purchase paid: it hands the activity's listener a Purchase of its own. */
    @Test
    public void verifiedPurchaseIsThankedStoredUnlocksTheDonatorAndIsConsumed() throws Exception {
        GoogleApiClient.sSignedIn = true;
        DonateActivity activity = launch(DonateActivity.class, null).get();
        ArrayList<Purchase> consumed = new ArrayList<>();
        // consumeAsync is overridden to record each purchase instead of answering the listener, so
        // the test sees what the activity consumes.
        activity.mIabHelper = new IabHelper(activity, "") {
            @Override
            public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
                consumed.add(purchase);
            }
        };

        // A successful result carrying a different developer payload is rejected: nothing is
        // stored and nothing is consumed.
        activity.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0), new Purchase() {{
            mDeveloperPayload = "someone else's";
        }});
        assertFalse(SharedPreferencesHelper.Data.getDonated(mApp));
        assertTrue(consumed.isEmpty());

        // Double-brace initialisation: an anonymous subclass sets the protected payload field.
        Purchase purchase = new Purchase() {{
            mDeveloperPayload = "com.brivolia.netquiz";
        }};
        activity.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0), purchase);
        assertEquals(activity.getString(R.string.purchase_thank_you_message), ShadowToast.getTextOfLatestToast());
        assertTrue(SharedPreferencesHelper.Data.getDonated(mApp));
        assertTrue(Games.sUnlockedAchievements.contains(activity.getString(R.string.achievement_donator)));
        // The accepted Purchase object itself is the one passed to consumeAsync.
        assertEquals(purchase, consumed.get(0));
    }
}
