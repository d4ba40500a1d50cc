// Stand-in for Google Play Billing Library 3.x (com.android.billingclient.api.BillingResult): the members this project calls.
package com.android.billingclient.api;

public final class BillingResult {

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
