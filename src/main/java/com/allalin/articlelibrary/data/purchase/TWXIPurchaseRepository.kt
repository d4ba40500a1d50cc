package com.allalin.articlelibrary.data.purchase

import android.app.Activity
import android.content.Context

import com.android.billingclient.api.Purchase
import com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXDuration
import com.allalin.articlelibrary.data.room.models.TWXProject

/**
 * Purchase options are passed as ArrayList so results from the store can be returned to callbacks
 * in the same form.
 */
interface TWXIPurchaseRepository {

    /**
     * Check stored purchase options on the Google Play Billing API
     * Options not found in the store can be deleted (deleteWhenNotFound)
     */
    fun checkItemsInStore(context: Context, billingCallback: PurchaseCallback, options: ArrayList<TWXNewPurchaseOption>, deleteWhenNotFound: Boolean, displayRestoreButton: Boolean)


    /**
     * Get a shopping cart of the projects purchase options
     */
    fun getPurchaseOptionsForProject(collection: TWXCollection?, durations: List<TWXDuration>): ArrayList<TWXNewPurchaseOption>

    /**
     * Get a shopping cart of a collection purchase options
     */
    fun getPurchaseOptionsForCollection(collection: TWXCollection, durations: List<TWXDuration>): ArrayList<TWXNewPurchaseOption>

    /**
     * Get a shopping cart of the content items purchase options
     */
    fun getPurchaseOptionsForContentItem(collection: TWXCollection, item: TWXContentItem, durations: List<TWXDuration>): ArrayList<TWXNewPurchaseOption>

    /**
     * Start buying the given purchase option
     */
    fun buyItem(activity: Activity, callback: PurchaseCallback, option: TWXNewPurchaseOption)

    /**
     * Called with the purchases the store reported together with the options they were bought
     * from, for the given project.
     */
    fun itemWasBought(activity: Activity, purchases: List<Purchase>, options: List<TWXNewPurchaseOption>, project: TWXProject)



    /**
     * Receives the outcome of store lookups and purchase flows; responseCode values are billing
     * response codes.
     */
    interface PurchaseCallback {

        /**
         * A list of 'bought' items.
         */
        fun onBillingSucces(options: ArrayList<TWXNewPurchaseOption>, displayRestoreButton: Boolean)

        // purchases may be null when the store returns no purchase list with the update.
        fun onPurchasesUpdated(responseCode: Int, purchases: List<Purchase>?)

        fun onBillingError(responseCode: Int)

    }

}
