// Stand-in for the in-app billing helper's Purchase: the stand-in answers unpaid and makes none.
package com.brivolia.netquiz.inappbilling;

public class Purchase {
    protected String mDeveloperPayload;

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }
}
