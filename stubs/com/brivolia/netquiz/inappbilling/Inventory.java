// Stand-in for the in-app billing helper's Inventory: product details and never a purchase.
package com.brivolia.netquiz.inappbilling;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    protected Map<String, SkuDetails> mSkuDetails = new HashMap<>();

    /** The stand-in's inventory holds no purchase: the user has paid for nothing. */
    public Purchase getPurchase(String sku) {
        return null;
    }

    public SkuDetails getSkuDetails(String sku) {
        return mSkuDetails.get(sku);
    }
}
