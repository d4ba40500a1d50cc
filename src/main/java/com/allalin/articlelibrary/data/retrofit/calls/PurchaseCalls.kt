/*
 * Reports billing purchases for a project to the distribution API. Both methods turn each purchase
 * into a JSON object with its product identifier, purchase time and original receipt JSON, and
 * register the product locally in TWXPreferences. They then send the indented array asynchronously
 * through TWXCallback. purchaseHistory handles history records, while purchase handles current
 * purchases and also sends their auto-renewal flag. Errors while building the request go to
 * onFailure on the calling thread.
 */
package com.allalin.articlelibrary.data.retrofit.calls

import android.content.Context
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.kits.TWXDateKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import org.json.JSONArray
import org.json.JSONObject

object PurchaseCalls : TWXRetrofitBase() {

    @JvmStatic
    fun purchaseHistory(
        context: Context?,
        project: TWXProject,
        purchases: List<PurchaseHistoryRecord>,
        callback: TWXRetroCallback<in Void>
    ) {
        try {
            val data = JSONArray()
            for (purchase in purchases) {
                val productIdentifier = purchase.sku
                TWXLogger.info("Register Purchase: $productIdentifier")
                // A purchaseTime of zero or less is replaced by TWXDateKit.unixTimestamp, so every
                // item carries a date.
                val purchaseDate =
                    if (purchase.purchaseTime > 0) purchase.purchaseTime else TWXDateKit.unixTimestamp
                // The local registration happens before the request is sent, so it stays in place
                // even if the upload later fails.
                TWXPreferences.registerPurchase(productIdentifier, context!!)
                val jsonArrayItem = JSONObject()
                jsonArrayItem.put("product_identifier", productIdentifier)
                jsonArrayItem.put("purchased_on", purchaseDate)
                jsonArrayItem.put("receipt", purchase.originalJson)
                data.put(jsonArrayItem)
            }

            // The project id fills both of the last two arguments. An empty purchases list still
            // sends an empty array.
            val call = getDistributionApi(context, project.id, true)!!
                .purchase(
                    getBaseValues(context),
                    data.toString(4),
                    project.id,
                    project.id
                )
            // enqueue returns at once, and the server result arrives later through TWXCallback.
            call?.enqueue(TWXCallback(callback))
        } catch (exception: Exception) {
            callback.onFailure(exception)
        }
    }

    @JvmStatic
    fun purchase(
        context: Context?,
        project: TWXProject,
        purchases: List<Purchase>,
        callback: TWXRetroCallback<in Void>
    ) {
        try {
            val data = JSONArray()
            for (purchase in purchases) {
                val productIdentifier = purchase.sku
                TWXLogger.info("Register Purchase: $productIdentifier")
                val purchaseDate =
                    if (purchase.purchaseTime > 0) purchase.purchaseTime else TWXDateKit.unixTimestamp
                TWXPreferences.registerPurchase(productIdentifier, context!!)
                val jsonArrayItem = JSONObject()
                jsonArrayItem.put("product_identifier", productIdentifier)
                jsonArrayItem.put("purchased_on", purchaseDate)
                jsonArrayItem.put("receipt", purchase.originalJson)
                // Only this method sends auto_renewal. History records carry no such field here.
                jsonArrayItem.put("auto_renewal", purchase.isAutoRenewing)
                data.put(jsonArrayItem)
            }

            val call = getDistributionApi(context, project.id, true)!!
                .purchase(
                    getBaseValues(context),
                    data.toString(4),
                    project.id,
                    project.id
                )
            call?.enqueue(TWXCallback(callback))
        } catch (exception: Exception) {
            callback.onFailure(exception)
        }
    }
}
