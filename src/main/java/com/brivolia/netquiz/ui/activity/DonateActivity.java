/*
 * Lets the user donate through Google Play in-app billing and shows the localized price of each
 * donation tier. onCreate binds the eight price views and starts the billing helper; once setup
 * succeeds, it asks for details of eight donation SKUs, and the inventory listener fills in their
 * prices and sets mGotInventory. onDonateClick maps the tapped card to a SKU and launches the
 * purchase flow, but only after the inventory has arrived. The purchase result comes back through
 * onActivityResult to the helper and then to the purchase listener, which records the donation,
 * checks achievements and consumes the purchase. onDestroy disposes the helper and nulls it, and
 * the callbacks test for null so that work arriving after disposal is dropped.
 */
package com.brivolia.netquiz.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivolia.netquiz.R;
import com.brivolia.netquiz.app.App;
import com.brivolia.netquiz.data.SharedPreferencesHelper;
import com.brivolia.netquiz.games.Achievements;
import com.brivolia.netquiz.inappbilling.IabHelper;
import com.brivolia.netquiz.inappbilling.IabResult;
import com.brivolia.netquiz.inappbilling.Inventory;
import com.brivolia.netquiz.inappbilling.Purchase;
import com.brivolia.netquiz.inappbilling.SkuDetails;

import java.util.ArrayList;

public class DonateActivity extends BaseActivity {
    protected ScrollView mScrollView;
    /**
     * Each of the eight price views pairs with the SKU of the same suffix, so
     * mTextViewDonate050Price shows the price of donate_050.
     */
    protected TextView mTextViewDonate001Price;
    protected TextView mTextViewDonate002Price;
    protected TextView mTextViewDonate005Price;
    protected TextView mTextViewDonate010Price;
    protected TextView mTextViewDonate020Price;
    protected TextView mTextViewDonate050Price;
    protected TextView mTextViewDonate100Price;
    protected TextView mTextViewDonate200Price;

    protected IabHelper mIabHelper;
    /**
     * Only a successful inventory query sets this to true, and onCreate resets it; until it is
     * true, onDonateClick shows a "still checking" toast instead of starting a purchase.
     */
    protected boolean mGotInventory = false;
    protected IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // onDestroy nulls mIabHelper, so a query that finishes after the activity is gone
            // changes no views.
            if (mIabHelper != null) {
                if (result.isFailure()) {
                    Toast.makeText(DonateActivity.this, R.string.error_failed_to_get_inventory, Toast.LENGTH_SHORT).show();
                } else {
                    mGotInventory = true;

                    SkuDetails skuDonate001 = inventory.getSkuDetails("donate_001");
                    SkuDetails skuDonate002 = inventory.getSkuDetails("donate_002");
                    SkuDetails skuDonate005 = inventory.getSkuDetails("donate_005");
                    SkuDetails skuDonate010 = inventory.getSkuDetails("donate_010");
                    SkuDetails skuDonate020 = inventory.getSkuDetails("donate_020");
                    SkuDetails skuDonate050 = inventory.getSkuDetails("donate_050");
                    SkuDetails skuDonate100 = inventory.getSkuDetails("donate_100");
                    SkuDetails skuDonate200 = inventory.getSkuDetails("donate_200");

                    // When a SKU is absent from the inventory, its view keeps the text from the
                    // layout rather than a price.
                    if (skuDonate001 != null)
                        mTextViewDonate001Price.setText(skuDonate001.getPrice());
                    if (skuDonate002 != null)
                        mTextViewDonate002Price.setText(skuDonate002.getPrice());
                    if (skuDonate005 != null)
                        mTextViewDonate005Price.setText(skuDonate005.getPrice());
                    if (skuDonate010 != null)
                        mTextViewDonate010Price.setText(skuDonate010.getPrice());
                    if (skuDonate020 != null)
                        mTextViewDonate020Price.setText(skuDonate020.getPrice());
                    if (skuDonate050 != null)
                        mTextViewDonate050Price.setText(skuDonate050.getPrice());
                    if (skuDonate100 != null)
                        mTextViewDonate100Price.setText(skuDonate100.getPrice());
                    if (skuDonate200 != null)
                        mTextViewDonate200Price.setText(skuDonate200.getPrice());
                }
            }
        }
    };

    // Callback for when a purchase is finished
    protected IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            // This is the same disposal guard as in the inventory listener.
            if (mIabHelper == null) return;

            // The donation counts only when billing reports success and App.verifyPurchase accepts
            // the purchase; on a failed or cancelled purchase, no message appears and nothing is
            // stored.
            if (!result.isFailure() && App.verifyPurchase(purchase)) {
                Toast.makeText(DonateActivity.this, R.string.purchase_thank_you_message, Toast.LENGTH_SHORT).show();
                // The donated flag is written to preferences before the general achievement check
                // runs.
                SharedPreferencesHelper.Data.setDonated(DonateActivity.this, true);
                Achievements.checkAndUnlockGeneralAchievements(DonateActivity.this, mGoogleApiClient);

                try {
                    // If another async operation is running, the exception is only logged and the
                    // purchase stays unconsumed, although the donation has already been recorded
                    // above.
                    mIabHelper.consumeAsync(purchase, mConsumeFinishedListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * The consume result is ignored, because all the bookkeeping for a donation happens in the
     * purchase listener.
     */
    protected IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donate);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mScrollView = (ScrollView) findViewById(R.id.scroll_view);
        // The over-scroll effect is turned off only on versions below Lollipop (API 21); newer
        // versions keep the default.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        mTextViewDonate001Price = (TextView) findViewById(R.id.textview_donate_001_price);
        mTextViewDonate002Price = (TextView) findViewById(R.id.textview_donate_002_price);
        mTextViewDonate005Price = (TextView) findViewById(R.id.textview_donate_005_price);
        mTextViewDonate010Price = (TextView) findViewById(R.id.textview_donate_010_price);
        mTextViewDonate020Price = (TextView) findViewById(R.id.textview_donate_020_price);
        mTextViewDonate050Price = (TextView) findViewById(R.id.textview_donate_050_price);
        mTextViewDonate100Price = (TextView) findViewById(R.id.textview_donate_100_price);
        mTextViewDonate200Price = (TextView) findViewById(R.id.textview_donate_200_price);

        // In-App Billing
        mGotInventory = false;
        // Each activity instance creates its own helper, and setup is asynchronous, so the price
        // views stay unfilled until the callback below has run.
        mIabHelper = new IabHelper(this, App.getInAppBase64EncodedPublicKey());
        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Toast.makeText(DonateActivity.this, R.string.error_setting_up_in_app_billing, Toast.LENGTH_SHORT).show();
                } else {
                    // Have we been disposed of in the meantime? If so, quit.
                    if (mIabHelper == null) return;

                    // Get in-app products details
                    ArrayList<String> moreItems = new ArrayList<String>();
                    // This list, the SKU lookups in mGotInventoryListener and the switch in
                    // onDonateClick all use the same eight SKUs, so any new tier has to be added
                    // in all three places.
                    moreItems.add("donate_001");
                    moreItems.add("donate_002");
                    moreItems.add("donate_005");
                    moreItems.add("donate_010");
                    moreItems.add("donate_020");
                    moreItems.add("donate_050");
                    moreItems.add("donate_100");
                    moreItems.add("donate_200");
                    try {
                        // Passing true asks for product details of moreItems, which is what
                        // supplies the prices, as well as the owned purchases.
                        mIabHelper.queryInventoryAsync(true, moreItems, mGotInventoryListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        // When the query cannot start, mGotInventory stays false, so donation taps
                        // keep showing the "still checking" toast.
                        mGotInventory = false;
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Pass on the activity result to the helper for handling
        if (mIabHelper != null && !mIabHelper.handleActivityResult(requestCode, resultCode, data)) {

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // In-App Billing
        if (mIabHelper != null) {
            try {
                // dispose can throw while an async operation is running; the field is nulled
                // either way, so that late callbacks return early.
                mIabHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
            mIabHelper = null;
        }
    }

    /**
     * The tapped view's id picks the SKU, and the purchase is launched through mIabHelper with a
     * fresh developer payload.
     */
    public void onDonateClick(View v) {
        if (!mGotInventory) {
            Toast.makeText(this, R.string.still_checking_your_purchases, Toast.LENGTH_SHORT).show();
        } else {
            String sku = null;
            switch (v.getId()) {
                // Each card id maps to the SKU with the same suffix, for example
                // cardview_donate_020 to donate_020.
                case R.id.cardview_donate_001:
                    sku = "donate_001";
                    break;
                case R.id.cardview_donate_002:
                    sku = "donate_002";
                    break;
                case R.id.cardview_donate_005:
                    sku = "donate_005";
                    break;
                case R.id.cardview_donate_010:
                    sku = "donate_010";
                    break;
                case R.id.cardview_donate_020:
                    sku = "donate_020";
                    break;
                case R.id.cardview_donate_050:
                    sku = "donate_050";
                    break;
                case R.id.cardview_donate_100:
                    sku = "donate_100";
                    break;
                case R.id.cardview_donate_200:
                    sku = "donate_200";
                    break;
            }

            // A new payload is generated for each purchase attempt and handed to the purchase flow
            // with the SKU.
            String payload = App.generateDeveloperPayload();

            try {
                // The request code 4001 is the one that handleActivityResult later matches in
                // onActivityResult to route the result to mPurchaseFinishedListener.
                mIabHelper.launchPurchaseFlow(this, sku, 4001, mPurchaseFinishedListener, payload);
            } catch (IabHelper.IabAsyncInProgressException e) {
                // A billing operation that is still running, such as an unfinished consume, blocks
                // the new purchase, and the user gets an error toast.
                Toast.makeText(this, R.string.error_purchasing, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        super.onConnected(bundle);
        // The general achievement check runs again each time the Google API client connects, in
        // addition to the check after a verified purchase.
        Achievements.checkAndUnlockGeneralAchievements(this, mGoogleApiClient);
    }
}
