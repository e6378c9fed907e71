// Stand-in for the in-app billing helper's Purchase: read from the purchase data JSON.
package com.brivolia.netquiz.inappbilling;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    protected String mSku;
    protected String mDeveloperPayload;

    public Purchase(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        mSku = object.getString("productId");
        mDeveloperPayload = object.optString("developerPayload");
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }
}
