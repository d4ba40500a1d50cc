/*
 * Reads the Google Play subscription purchase history and hands it to a completion callback as a
 * JSON string. start builds a billing client that reports back to this object,
 * onBillingSetupFinished queries subscription history once the connection is up, and
 * onPurchaseHistoryResponse turns each record into a JSON object. The billing client field is
 * shared across these callbacks and is only set in start, so start must run first. Every failure
 * path completes with null; only a successful history read completes with text.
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
import com.allalin.articlelibrary.kits.TWXDateKit
import com.allalin.articlelibrary.kits.core.TWXLogger

import org.json.JSONArray
import org.json.JSONObject

internal class TWXGetSubscriptionsInfo(private val callback: TWXCallbackCompletion, private val context: Context) : PurchasesUpdatedListener, BillingClientStateListener, PurchaseHistoryResponseListener {

    private var mBillingClient: BillingClient? = null

    fun start() {
        TWXLogger.info("Start restoring purchases")

        try {
            // The client is wired to this instance both as the purchases listener and, through
            // startConnection, as the state listener, so results arrive in the overrides below.
            mBillingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(this).build()
            mBillingClient!!.startConnection(this)

        } catch (e: Exception) {
            TWXLogger.error(e)
            // A failure while building or connecting reports null, like every other failure path
            // in this class.
            callback.complete(null)
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        TWXLogger.info("PURCHASES UPDATED")
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            TWXLogger.info("Google In-app Billing is set up OK")
            // Only subscription purchases are queried; the answer arrives in
            // onPurchaseHistoryResponse on this same object.
            mBillingClient!!.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, this)

        } else {
            TWXLogger.paywallLog("Google In-app Billing setup failed (restore)", billingResult.responseCode)
            callback.complete(null)
            if (mBillingClient != null) {
                mBillingClient!!.endConnection()
            }
        }
    }

    override fun onBillingServiceDisconnected() {
        callback.complete(null)
    }

    override fun onPurchaseHistoryResponse(billingResult: BillingResult, purchasesList: List<PurchaseHistoryRecord>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchasesList != null) {
            TWXLogger.info("Received subscriptions history from Google Play")

            try {
                val array = JSONArray()
                for (purchase in purchasesList) {
                    val sku = purchase.sku
                    TWXLogger.info("Register Purchase: $sku")
                    // A non-positive purchase time is replaced with TWXDateKit.unixTimestamp, so
                    // purchased_on is always filled.
                    val purchasedOn = if (purchase.purchaseTime > 0) purchase.purchaseTime
                        else TWXDateKit.unixTimestamp
                    val json = JSONObject()
                    json.put("product_identifier", sku)
                    json.put("purchased_on", purchasedOn)
                    // The receipt is the record's originalJson, stored as a string inside the
                    // outer object.
                    json.put("receipt", purchase.originalJson)
                    array.put(json)
                }
                // Serialized with an indent of four spaces; an empty history still completes with
                // the text of an empty array, not null.
                callback.complete(array.toString(4))
            } catch (e: Exception) {
                // Any JSON error discards the partial array and reports null.
                callback.complete(null)
            }
        } else {

            TWXLogger.info("Failed to receive the in-app purchase history from Google Play, error ${billingResult.responseCode}")
            if (mBillingClient != null) {
                mBillingClient!!.endConnection()
            }
            callback.complete(null)
        }
    }

}
