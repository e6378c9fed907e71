// Stand-in for the in-app billing helper's IabResult: a response code, 0 for success.
package com.brivolia.netquiz.inappbilling;

public class IabResult {
    protected int mResponse;

    public IabResult(int response) {
        mResponse = response;
    }

    public boolean isSuccess() {
        return mResponse == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
