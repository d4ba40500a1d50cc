// Stand-in for Google Play Billing Library 3.x (BillingClient): a store that answers unpaid.
// Connection succeeds; no SKU details, no purchase history; a purchase flow ends as USER_CANCELED.
// Only a test's own call to the *ForTests methods gives it products or purchases (nothing in the
// app calls them). Answers reach the listeners on the main looper, as the store service's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    // What tests gave the store: {skuType, SkuDetails} and {skuType, Purchase} pairs.
    private static final List<Object[]> givenSkuDetails = new ArrayList<>();
    private static final List<Object[]> givenPurchases = new ArrayList<>();
    private static final List<String> acknowledgedTokens = new ArrayList<>();

    /** Test-facing: the store knows this product (for its SkuDetails type). */
    public static synchronized void giveSkuDetailsForTests(SkuDetails details) {
        givenSkuDetails.add(new Object[]{details.getType(), details});
    }

    /** Test-facing: the account owns this purchase; a purchase flow for its SKU completes with it. */
    public static synchronized void givePurchaseForTests(String skuType, Purchase purchase) {
        givenPurchases.add(new Object[]{skuType, purchase});
    }

    /** Test-facing: the purchase tokens acknowledged through any client. */
    public static synchronized List<String> acknowledgedTokensForTests() {
        return new ArrayList<>(acknowledgedTokens);
    }

    /** Test-facing: forget all that tests gave the store. */
    public static synchronized void resetForTests() {
        givenSkuDetails.clear();
        givenPurchases.clear();
        acknowledgedTokens.clear();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    /**
     * The context is dropped here; the library's builder keeps it, and its build throws
     * IllegalArgumentException when no context was given.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * The library binds to the Play Store service and calls onBillingServiceDisconnected if that
     * link drops; this stub never makes that call.
     */
    public void startConnection(final BillingClientStateListener listener) {
        connected = true;
        handler.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void endConnection() {
        connected = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final int code = connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
        final List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Object[] given : givenSkuDetails) {
                SkuDetails details = (SkuDetails) given[1];
                if (given[0].equals(params.type) && params.skus.contains(details.getSku())) {
                    found.add(details);
                }
            }
        }
        handler.post(() -> listener.onSkuDetailsResponse(new BillingResult(code),
                code == BillingResponseCode.OK ? found : null));
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        final int code = connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
        final List<PurchaseHistoryRecord> records = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Object[] given : givenPurchases) {
                Purchase purchase = (Purchase) given[1];
                if (given[0].equals(skuType)) {
                    try {
                        records.add(new PurchaseHistoryRecord(purchase.getOriginalJson(), purchase.getSignature()));
                    } catch (org.json.JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        handler.post(() -> listener.onPurchaseHistoryResponse(new BillingResult(code),
                code == BillingResponseCode.OK ? records : null));
    }

    /**
     * The activity is ignored and no purchase screen appears, whereas the library opens the Play
     * Store purchase UI over it.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        Purchase owned = null;
        synchronized (BillingClient.class) {
            for (Object[] given : givenPurchases) {
                Purchase purchase = (Purchase) given[1];
                if (params.skuDetails != null && purchase.getSku().equals(params.skuDetails.getSku())) {
                    owned = purchase;
                }
            }
        }
        final List<Purchase> purchases = owned == null ? null : Collections.singletonList(owned);
        final int code = owned == null ? BillingResponseCode.USER_CANCELED : BillingResponseCode.OK;
        handler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(code), purchases));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final int code = connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
        if (code == BillingResponseCode.OK) {
            synchronized (BillingClient.class) {
                acknowledgedTokens.add(params.purchaseToken);
            }
        }
        handler.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(code)));
    }

    public static final class Builder {

        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This is a no-op, and build never checks for it; the library's build throws
         * IllegalArgumentException unless pending purchases were enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }
}
