/*
 * Restores earlier Google Play purchases by reading the in-app history and then the subscription
 * history and uploading each to the server through PurchaseCalls.purchaseHistory. The steps are
 * chained: start connects, setup success queries in-app history, that upload's success queries
 * subscription history, and that result triggers the second upload. The billing client field is
 * shared by all these callbacks and is only set in start, so start must run first. The callback
 * gets null when the subscription upload succeeds, and a string otherwise: "6" for most failures,
 * the billing response code when setup fails, or NO_PURCHASES_RESTORED when both histories are
 * empty.
 */
package com.allalin.articlelibrary.data.purchase

import android.content.Context

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.calls.PurchaseCalls
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.core.TWXLogger

internal class TWXRestorePurchaseRepo(private val callback: TWXCallbackCompletion, private val project: TWXProject, private val context: Context) : PurchasesUpdatedListener, BillingClientStateListener, PurchaseHistoryResponseListener {

    private var mBillingClient: BillingClient? = null

    companion object {
        /**
         * Passed as the completion value when neither the in-app nor the subscription history
         * holds any record.
         */
        const val NO_PURCHASES_RESTORED = "No previous purchases were restored"
    }

    fun start() {
        TWXLogger.info("Start restoring purchases")
        try {
            // This instance is both the purchases listener and the connection listener, so setup
            // results reach onBillingSetupFinished.
            mBillingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(this).build()
            mBillingClient!!.startConnection(this)
        } catch (e: Exception) {
            TWXLogger.error(e)
            // A failure while building or connecting reports "6".
            callback.complete("6")
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        TWXLogger.info("PURCHASES UPDATED")
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            TWXLogger.info("Google In-app Billing is set up OK")
            // In-app history is read first; subscriptions are only queried after the server
            // accepts the in-app list.
            mBillingClient!!.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, this)

        } else {
            TWXLogger.paywallLog("Google In-app Billing setup failed (restore)", billingResult.responseCode)
            // The response code is passed as text, so a setup code of 3 completes with "3".
            callback.complete("${billingResult.responseCode}")
            if (mBillingClient != null) {
                mBillingClient!!.endConnection()
            }
        }
    }

    override fun onBillingServiceDisconnected() {
        callback.complete(null)
    }

    override fun onPurchaseHistoryResponse(billingResultPurchases: BillingResult, purchasesList: List<PurchaseHistoryRecord>?) {
        if (billingResultPurchases.responseCode == BillingClient.BillingResponseCode.OK && purchasesList != null) {
            TWXLogger.info("Received the in-app purchase history from Google Play")


            // The in-app records are uploaded even when the list is empty, so the empty-history
            // check can only happen after the subscription query.
            PurchaseCalls.purchaseHistory(context, project, purchasesList, object : TWXRetroCallback<Void>() {

                override fun onFailure(t: Throwable?) {
                    callback.complete("6")
                    TWXLogger.error(t!!.message)
                }

                override fun onResponse(code: Int, objectT: Void?) {

                    // This inner query reuses the still-open connection; it is ended only once
                    // this listener has run.
                    mBillingClient!!.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, object : PurchaseHistoryResponseListener {
                        override fun onPurchaseHistoryResponse(billingResultSubs: BillingResult, list: MutableList<PurchaseHistoryRecord>?) {
                            if (billingResultSubs.responseCode == BillingClient.BillingResponseCode.OK && list != null) {
                                TWXLogger.info("Received the purchase history from Google Play")

                                // Both lists are checked: no in-app records and no subscriptions
                                // completes with the message, ends the connection and returns,
                                // skipping the upload and the later endConnection.
                                if (purchasesList.isEmpty() && list.size == 0) {
                                    callback.complete(NO_PURCHASES_RESTORED)
                                    if (mBillingClient != null) {
                                        mBillingClient!!.endConnection()
                                    }
                                    return
                                }

                                // The subscription upload decides the final result: null on a
                                // server response, "6" on failure.
                                PurchaseCalls.purchaseHistory(context, project, list, object : TWXRetroCallback<Void>() {

                                    override fun onResponse(code: Int, objectT: Void?) {
                                        callback.complete(null)
                                        super.onResponse(code, objectT)
                                    }

                                    override fun onFailure(t: Throwable?) {
                                        callback.complete("6")
                                        super.onFailure(t)
                                    }
                                })

                            } else {

                                TWXLogger.paywallLog("Failed to receive the purchase history from Google Play", billingResultSubs.responseCode)
                                callback.complete("6")
                            }
                            // Runs right after the upload is started, without waiting for the
                            // server reply, and also after a failed subscription query.
                            if (mBillingClient != null) {
                                mBillingClient!!.endConnection()
                            }
                        }
                    })
                    super.onResponse(code, objectT)
                }
            })
        } else {

            TWXLogger.info("Failed to receive the in-app purchase history from Google Play, error ${billingResultPurchases.responseCode}")
            if (mBillingClient != null) {
                mBillingClient!!.endConnection()
            }
            // A failed or empty in-app history read ends the connection and reports "6" without
            // querying subscriptions.
            callback.complete("6")
        }
    }

}
