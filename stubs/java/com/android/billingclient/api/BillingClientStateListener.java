// Stand-in for Google Play Billing Library 3.x (BillingClientStateListener).
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
