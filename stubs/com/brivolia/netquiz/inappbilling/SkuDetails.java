// Stand-in for the in-app billing helper's SkuDetails: a product's price text.
package com.brivolia.netquiz.inappbilling;

public class SkuDetails {
    protected String mPrice;

    public SkuDetails(String price) {
        mPrice = price;
    }

    public String getPrice() {
        return mPrice;
    }
}
