// Stand-in for the in-app billing helper: answers unpaid; every purchase flow ends with no purchase.
package com.brivolia.netquiz.inappbilling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class IabHelper {
    protected int mPurchaseRequestCode;
    protected OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {}

    public IabHelper(Context context, String base64PublicKey) {}

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(0));
    }

    /**
     * Answers on the main thread a tenth of a second later, as the store would after a while, with
     * no purchase. Prices are the stand-in's own, from the number
     * ending each product id, e.g. "donate_005" costs "$5.00".
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
            QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        Inventory inventory = new Inventory();
        if (querySkuDetails && moreSkus != null) {
            for (String sku : moreSkus) {
                inventory.mSkuDetails.put(sku, new SkuDetails("$" + Integer.parseInt(sku.replaceAll("\\D", "")) + ".00"));
            }
        }
        new Handler(Looper.getMainLooper()).postDelayed(
                () -> listener.onQueryInventoryFinished(new IabResult(0), inventory), 100);
    }

    /** The started intent carries "sku" and "developerPayload" extras; its result goes to handleActivityResult. */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String developerPayload) throws IabAsyncInProgressException {
        mPurchaseRequestCode = requestCode;
        mPurchaseListener = listener;
        activity.startActivityForResult(new Intent("com.android.vending.billing.PURCHASE")
                .putExtra("sku", sku).putExtra("developerPayload", developerPayload), requestCode);
    }

    /**
     * Every purchase flow ends unpaid, as cancelled (-1005), whatever comes back. Returns false for
     * a result that is not the purchase's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPurchaseListener == null || requestCode != mPurchaseRequestCode) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        listener.onIabPurchaseFinished(new IabResult(-1005), null);
        return true;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        listener.onConsumeFinished(purchase, new IabResult(0));
    }

    public void dispose() throws IabAsyncInProgressException {}
}
