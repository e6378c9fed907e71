// Stand-in for the in-app billing helper's Purchase: read from the purchase data JSON.
package com.brivolia.netquiz.inappbilling;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    protected String mDeveloperPayload;

    public Purchase(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        mDeveloperPayload = object.optString("developerPayload");
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }
}
