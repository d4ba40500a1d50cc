/*
 * Builds purchase options for collections, content items and subscription durations, prices them
 * through Google Play Billing, starts purchases and records completed ones. The getPurchaseOptions
 * methods produce TWXNewPurchaseOption lists in which type 0 marks a subscription and type 1 a
 * one-time collection or item product. checkItemsInStore queries the store for those identifiers
 * and hands the results to checkItemsinStore, which fills in prices and prunes or re-types options
 * the store did not return. buyItem launches the billing flow for one option, while itemWasBought
 * acknowledges purchases, unlocks the matching Room rows and reports each purchase to the backend.
 * Every operation builds its own BillingClient and ends it itself; the only shared state is
 * isDebug.
 */
package com.allalin.articlelibrary.data.purchase

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.calls.PurchaseCalls
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.dao.TWXCollectionsDao
import com.allalin.articlelibrary.data.room.dao.TWXContentItemDao
import com.allalin.articlelibrary.data.room.dao.TWXDurationDao
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXDuration
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.core.TWXLogger

/**
 * Keeps no billing connection between calls: each billing method creates, connects and later ends
 * a fresh BillingClient, so calls do not depend on one another's order.
 */
class TWXPurchaseRepository : TWXIPurchaseRepository {

    /**
     * When true, every option built by the getPurchaseOptions methods carries
     * TEST_IDENTIFIER_FOR_PURCHASED instead of its real product identifier, so store lookups and
     * purchases use that identifier.
     */
    private var isDebug: Boolean = false

    /**
     * Subscription options come first from getPurchaseOptionsForProject, then a paid collection's
     * own option is inserted at index 0 so it leads the list. For example, two durations and a
     * paid collection give [collection, duration1, duration2], and a free collection gives just
     * the two durations. collection.isFree must be non-null or the !! throws.
     */
    override fun getPurchaseOptionsForCollection(
        collection: TWXCollection,
        durations: List<TWXDuration>
    ): ArrayList<TWXNewPurchaseOption> {
        val options = arrayListOf<TWXNewPurchaseOption>()
        options.addAll(getPurchaseOptionsForProject(collection, durations))
        if (!collection.isFree!!) {
            val option = TWXNewPurchaseOption.optionWithCollection(
                collection.title,
                collection.productIdentifier,
                collection.id,
                collection.purchaseTitle,
                collection.purchaseInfo
            )
            // 1 = collection or content item purchase
            option.type = 1
            if (isDebug) {
                option.productIdentifier = TEST_IDENTIFIER_FOR_PURCHASED
            }
            // itemWasBought later looks up collectionOrContentItemID in the collections and items
            // tables to unlock the purchase, so it must hold the collection's id here.
            option.collectionOrContentItemID = collection.id
            options.add(0,option)
        }
        return options
    }

    /**
     * At most one type 1 option is prepended before the durations: a paid item is offered by
     * itself, and the collection is offered only when the item is free but its collection is paid.
     * When both are free, only the duration options are returned. collection.isFree is
     * dereferenced with !! only on that second path.
     */
    override fun getPurchaseOptionsForContentItem(
        collection: TWXCollection,
        item: TWXContentItem,
        durations: List<TWXDuration>
    ): ArrayList<TWXNewPurchaseOption> {
        val options = arrayListOf<TWXNewPurchaseOption>()
        options.addAll(getPurchaseOptionsForProject(collection, durations))
        if (!item.isFree) {
            // The factory receives the parent collection id, while collectionOrContentItemID below
            // gets the item's own id, which is the value itemWasBought uses to find the row to
            // unlock.
            val option = TWXNewPurchaseOption.optionWithContentItem(
                item.title,
                item.productIdentifier,
                item.collectionId,
                item.purchaseTitle,
                item.purchaseInfo
            )
            option.type = 1
            option.collectionOrContentItemID = item.id
            if (isDebug) {
                option.productIdentifier = TEST_IDENTIFIER_FOR_PURCHASED
            }
            options.add(0,option)
        } else if (!collection.isFree!!) {
            val option = TWXNewPurchaseOption.optionWithCollection(
                collection.title,
                collection.productIdentifier,
                collection.id,
                collection.purchaseTitle,
                collection.purchaseInfo
            )
            option.type = 1
            if (isDebug) {
                option.productIdentifier = TEST_IDENTIFIER_FOR_PURCHASED
            }
            option.collectionOrContentItemID = collection.id
            options.add(0,option)
        }
        return options
    }

    /**
     * Builds one type 0 option per duration, in input order, each tied to the collection's id, or
     * to an empty identifier when collection is null. An empty durations list yields an empty
     * result.
     */
    override fun getPurchaseOptionsForProject(
        collection: TWXCollection?,
        durations: List<TWXDuration>
    ): ArrayList<TWXNewPurchaseOption> {
        val options = ArrayList<TWXNewPurchaseOption>()
        if (durations.isNotEmpty()) {
            for (duration in durations) {
                val option = TWXNewPurchaseOption.optionWithDuration(
                    duration.title,
                    duration.productIdentifier,
                    collection?.id ?: "",
                    duration.summary
                )
                // 0 = duration (subscription) purchase
                option.type = 0
                options.add(option)
                // The identifier is swapped after the option is added, but the list holds the same
                // object, so the change still appears in the returned list.
                if (isDebug) {
                    option.productIdentifier = TEST_IDENTIFIER_FOR_PURCHASED
                }
            }
        }
        return options
    }

    /**
     * Runs after the SKU queries have answered and edits options in place, then passes that same
     * list to the callback. Type 0 options are matched only against the subscription details and
     * type 1 options only against the in-app details, so options already re-typed to 3 or 4 never
     * match. Those are removed when deleteWhenNotFound is set and otherwise left unchanged.
     */
    internal fun checkItemsinStore(
        client: BillingClient,
        billingCallback: TWXIPurchaseRepository.PurchaseCallback,
        options: ArrayList<TWXNewPurchaseOption>,
        skuDetailsSubs: List<SkuDetails>?,
        skuDetailsInApp: List<SkuDetails>?,
        deleteWhenNotFound: Boolean,
        displayRestoreButton: Boolean
    ) {
        if (options.size > 0) {
            // Walking from the end means removeAt(i) only shifts entries already visited. For
            // example, with three options, removing index 2 leaves indexes 1 and 0 pointing at the
            // same options.
            for (i in options.size - 1 downTo 0) {
                val option = options[i]
                val productIdentifier = option.productIdentifier
                var didFindDetailsForOption = false
                if (skuDetailsSubs != null && option.type == 0) {
                    for (details in skuDetailsSubs) {
                        if (productIdentifier == details.sku) {
                            TWXLogger.info("Found details for: %s", productIdentifier)
                            // details.price is the store's display price string, and it overwrites
                            // whatever price the option held before.
                            option.price = details.price
                            didFindDetailsForOption = true
                        }
                    }
                }
                if (skuDetailsInApp != null && option.type == 1) {
                    for (details in skuDetailsInApp) {
                        if (productIdentifier == details.sku) {
                            TWXLogger.info("Found details for: %s", productIdentifier)
                            option.price = details.price
                            didFindDetailsForOption = true
                        }
                    }
                }
                if (!didFindDetailsForOption) {
                    if (deleteWhenNotFound) {
                        options.removeAt(i)
                    } else {
                        // Not found in the store: mark as display-only (3 = item, 4 = duration)
                        if (option.type == 1) {
                            option.type = 3
                        } else if (option.type == 0) {
                            option.type = 4
                        }
                    }
                }
            }
        }

        // The client is released before the callback runs, so the callback receives the final list
        // after billing work for this check is over.
        client.endConnection()
        billingCallback.onBillingSucces(options, displayRestoreButton)
    }

    /**
     * Connects, sorts identifiers by type, queries subscriptions and then in-app products, and
     * finally calls checkItemsinStore with whatever details were gathered. The two queries are
     * chained so both result lists exist before pricing. Any query with a failing response code
     * reports that code through onBillingError, ends the connection and skips pricing. When
     * neither type 0 nor type 1 options exist, the result is ITEM_UNAVAILABLE.
     */
    override fun checkItemsInStore(
        context: Context,
        billingCallback: TWXIPurchaseRepository.PurchaseCallback,
        options: ArrayList<TWXNewPurchaseOption>,
        deleteWhenNotFound: Boolean,
        displayRestoreButton: Boolean
    ) {
        val billingClient =
            BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(object : PurchasesUpdatedListener {
                    override fun onPurchasesUpdated(
                        billingResult: BillingResult,
                        list: MutableList<Purchase>?
                    ) {

                    }
                })
                .build()

        // These are captured by the nested query callbacks and filled in as each query answers; a
        // kind that is never queried stays null and checkItemsinStore skips it.
        var skuDetailsSubs: List<SkuDetails>? = null
        var skuDetailsInApp: List<SkuDetails>? = null

        billingClient.startConnection(object : BillingClientStateListener {

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val skuListSubs = ArrayList<String>()
                val skuListInApp = ArrayList<String>()

                // Options of type 3 or 4 land in neither list, so they are never sent to the
                // store.
                for (option in options) {
                    if (option.type == 0) {
                        skuListSubs.add(option.productIdentifier)
                    } else if (option.type == 1) {
                        skuListInApp.add(option.productIdentifier)
                    }
                }

                // With both kinds present, the in-app query starts only inside the subscription
                // query's success branch, so skuDetailsSubs is already set when pricing runs.
                if (skuListSubs.size > 0 && skuListInApp.size > 0) {
                    val iParams =
                        SkuDetailsParams.newBuilder().setSkusList(skuListSubs).setType(BillingClient.SkuType.SUBS)
                    billingClient.querySkuDetailsAsync(iParams.build(), object : SkuDetailsResponseListener {
                        override fun onSkuDetailsResponse(
                            billingResult: BillingResult,
                            skuDetailsList: List<SkuDetails>?
                        ) {
                            // ITEM_ALREADY_OWNED is accepted as a success alongside OK; any other
                            // code stops the check.
                            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK && billingResult.responseCode != BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                                billingCallback.onBillingError(billingResult.responseCode)
                                billingClient.endConnection()
                            } else {

                                skuDetailsSubs = skuDetailsList

                                val iParams = SkuDetailsParams.newBuilder()
                                    .setSkusList(skuListInApp)
                                    .setType(BillingClient.SkuType.INAPP)
                                billingClient.querySkuDetailsAsync(
                                    iParams.build(),
                                    object : SkuDetailsResponseListener {
                                        override fun onSkuDetailsResponse(
                                            billingResult: BillingResult,
                                            skuDetailsList: List<SkuDetails>?
                                        ) {
                                            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK && billingResult.responseCode != BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                                                billingCallback.onBillingError(billingResult.responseCode)
                                                billingClient.endConnection()
                                            } else {
                                                skuDetailsInApp = skuDetailsList
                                                // Both detail lists are set at this point; either
                                                // may still be null if the store returned no list.
                                                checkItemsinStore(billingClient, billingCallback, options, skuDetailsSubs, skuDetailsInApp, deleteWhenNotFound, displayRestoreButton)
                                            }
                                        }
                                    })
                            }
                        }
                    })
                } else if (skuListSubs.size > 0) {
                    val iParams =
                        SkuDetailsParams.newBuilder().setSkusList(skuListSubs).setType(BillingClient.SkuType.SUBS)
                    billingClient.querySkuDetailsAsync(iParams.build(), object : SkuDetailsResponseListener {
                        override fun onSkuDetailsResponse(
                            billingResult: BillingResult,
                            skuDetailsList: List<SkuDetails>?
                        ) {
                            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK && billingResult.responseCode != BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                                billingCallback.onBillingError(billingResult.responseCode)
                                billingClient.endConnection()
                            } else {
                                skuDetailsSubs = skuDetailsList
                                checkItemsinStore(billingClient, billingCallback, options, skuDetailsSubs, skuDetailsInApp, deleteWhenNotFound, displayRestoreButton)
                            }
                        }
                    })
                } else if (skuListInApp.size > 0) {
                    val iParams =
                        SkuDetailsParams.newBuilder().setSkusList(skuListInApp).setType(BillingClient.SkuType.INAPP)
                    billingClient.querySkuDetailsAsync(iParams.build(), object : SkuDetailsResponseListener {
                        override fun onSkuDetailsResponse(
                            billingResult: BillingResult,
                            skuDetailsList: List<SkuDetails>?
                        ) {
                            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK && billingResult.responseCode != BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                                billingCallback.onBillingError(billingResult.responseCode)
                                billingClient.endConnection()
                            } else {
                                skuDetailsInApp = skuDetailsList
                                checkItemsinStore(billingClient, billingCallback, options, skuDetailsSubs, skuDetailsInApp, deleteWhenNotFound, displayRestoreButton)
                            }
                        }
                    })
                } else {
                    // No option had type 0 or 1, so there is nothing to query.
                    billingCallback.onBillingError(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE)
                    billingClient.endConnection()
                }
            }

            // A lost connection is reported as a generic ERROR code.
            override fun onBillingServiceDisconnected() {
                billingCallback.onBillingError(BillingClient.BillingResponseCode.ERROR)

                billingClient.endConnection()
            }
        })
    }

    /**
     * Does two things independently. It acknowledges purchased, unacknowledged purchases over a
     * new billing connection, and for every purchase in the PURCHASED state it unlocks matching
     * Room rows and then reports that purchase to the backend. Pending or other states are skipped
     * by both.
     */
    override fun itemWasBought(activity: Activity, purchases: List<Purchase>, options: List<TWXNewPurchaseOption>, project: TWXProject) {
        val billingClient = BillingClient.newBuilder(activity)
            .enablePendingPurchases()
            .setListener(object : PurchasesUpdatedListener {
                override fun onPurchasesUpdated(
                    billingResult: BillingResult,
                    list: List<Purchase>?
                ) {
                }
            })
            .build()

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {

                billingClient.endConnection()
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                for (purchase in purchases!!) {
                    // Purchases already acknowledged, or not yet in the PURCHASED state, are left
                    // alone.
                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged) {
                        val acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.purchaseToken)
                                .build()

                        // The acknowledgement listener only logs, so its result has no effect on
                        // the unlocking and backend calls below.
                        val listener = object : AcknowledgePurchaseResponseListener {
                            override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
                                TWXLogger.info("Purchase acknowledged")
                            }
                        }
                        billingClient.acknowledgePurchase(
                            acknowledgePurchaseParams,
                            listener
                        )
                    }
                }
                // endConnection runs once every acknowledgement request in the loop has been
                // issued.
                billingClient.endConnection()
            }
        })

        // This loop runs right after startConnection is requested and does not wait for the
        // acknowledgements above.
        for (purchase in purchases!!) {
            if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                continue
            }
            // The purchase's product identifier is matched both against TWXDuration rows and
            // against each option's productIdentifier.
            val sku = purchase.sku
            // Check purchases on Database
            TWXDatabaseHelper.executeTask(activity, object : RoomCallback<TWXDuration> {
                override fun executeQuery(database: TWXDatabase): TWXDuration? {
                    val durationDao: TWXDurationDao = database.durationDao()!!
                    // Rows are unlocked only when the purchased identifier belongs to a
                    // TWXDuration. Then every option with that identifier has its
                    // collectionOrContentItemID looked up in both tables, and whichever row exists
                    // is marked free and written back with insert. A one-time product that has no
                    // duration row changes nothing in the database.
                    val duration: TWXDuration? = durationDao.getByProductIdentifier(sku)

                    // The transaction makes the collection and item writes for this purchase
                    // commit together.
                    database.runInTransaction {
                        if (duration != null) {
                            for (option in options) {
                                if (option.productIdentifier == sku) {
                                    val collectionsDao: TWXCollectionsDao? = database.collectionsDao()
                                    val collection: TWXCollection? = collectionsDao!!.getById(option.collectionOrContentItemID)
                                    if (collection != null) {
                                        collection.isFree = true
                                        database.collectionsDao()!!.insert(collection)
                                    }
                                    val itemDao: TWXContentItemDao? = database.itemDao()
                                    val item: TWXContentItem? = itemDao!!.getById(option.collectionOrContentItemID)
                                    if (item != null) {
                                        item.isFree = true
                                        database.itemDao()!!.insert(item)
                                    }
                                }
                            }
                        }
                    }
                    // executeQuery returns null on every path, and onResult does not read its
                    // result.
                    return null
                }

                // Each purchase is sent to the backend on its own as a one-element list, so
                // several purchases mean several requests.
                override fun onResult(result: Any?) {
                    // Add purchase to Backend
                    val purchaseList = ArrayList<Purchase>()
                    purchaseList.add(purchase)
                    PurchaseCalls.purchase(activity, project, purchaseList, object : TWXRetroCallback<Void?>() {
                        override fun onResponse(code: Int, objectT: Void?) {
                            // Calls TWXActivityKit.finishWithMessage with 1 and the activity after
                            // each backend response, whatever the code, before passing the
                            // response to the base callback; with several purchases this happens
                            // once per purchase.
                            TWXActivityKit.finishWithMessage(
                                1,
                                activity,
                                null,
                                null
                            )
                            super.onResponse(code, objectT)
                        }
                    })
                }
            })
        }
    }

    /**
     * Connects, queries details for the option's single identifier under the SKU type matching its
     * type, and launches the billing flow. The purchase outcome arrives through the
     * updated-purchases listener, which forwards the response code and purchase list to
     * callback.onPurchasesUpdated.
     */
    override fun buyItem(
        activity: Activity,
        callback: TWXIPurchaseRepository.PurchaseCallback,
        option: TWXNewPurchaseOption
    ) {
        val builder =
            getBillingClient(activity, object : PurchasesUpdatedListener {
                override fun onPurchasesUpdated(
                    billingResult: BillingResult,
                    list: MutableList<Purchase>?
                ) {
                    callback.onPurchasesUpdated(
                        billingResult.responseCode,
                        list
                    )
                }
            })

        val client = builder
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK && billingResult.responseCode != BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    callback.onBillingError(billingResult.responseCode)
                    client.endConnection()
                } else {
                    // Only types 1 and 0 map to a store type; for types 3 or 4 the return exits
                    // onBillingSetupFinished without any query or callback.
                    val skuType: String =
                        if (option.type == 1) {
                            BillingClient.SkuType.INAPP
                        } else if (option.type == 0) {
                            BillingClient.SkuType.SUBS
                        } else {
                            return
                        }

                    val iParams = SkuDetailsParams.newBuilder()
                    val skuList = ArrayList<String>()
                    skuList.add(option.productIdentifier)
                    iParams.setSkusList(skuList).setType(skuType)
                    client.querySkuDetailsAsync(
                        iParams.build()
                    ) { billingResult2, skuDetailsList ->
                        if (billingResult2.responseCode == BillingClient.BillingResponseCode.OK) {
                            // The billing flow launches only when the query answers OK with at
                            // least one detail; the first detail is used, since exactly one
                            // identifier was requested.
                            if (skuDetailsList!!.isNotEmpty()) {
                                val purchaseParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetailsList[0]!!)
                                    .build()
                                client.launchBillingFlow(activity, purchaseParams)
                            }
                        }
                    }
                }
            }

            // The disconnect is reported to the caller as a generic ERROR code.
            override fun onBillingServiceDisconnected() {
                TWXLogger.info("Google In-app Billing is disconnected")
                callback.onBillingError(BillingClient.BillingResponseCode.ERROR)
            }
        })

    }

    /**
     * Queries only in-app products for the given identifiers and passes the returned detail list
     * to the callback, ignoring the response code. productIdentifiers must be non-null or the !!
     * in the setup callback throws. A lost connection delivers null to the callback.
     */
    fun getPrices(
        activity: Activity,
        productIdentifiers: List<String>?,
        callback: TWXCallbackWithResult<List<SkuDetails>>
    ) {
        val client = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(object : PurchasesUpdatedListener {
            override fun onPurchasesUpdated(
                billingResult: BillingResult,
                list: MutableList<Purchase>?
            ) {
            }
        }).build()
        client.startConnection(
            object : BillingClientStateListener {
                override fun onBillingServiceDisconnected() {
                    TWXLogger.info("Google In-app Billing is disconnected")
                    callback.callback(null)
                    client.endConnection()
                }

                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    val iaParams: SkuDetailsParams.Builder =
                        SkuDetailsParams.newBuilder().setSkusList(productIdentifiers!!).setType(BillingClient.SkuType.INAPP)

                    client.querySkuDetailsAsync(
                        iaParams.build()
                    ) { _, skuDetailsList ->
                        callback.callback(skuDetailsList)
                        // The connection is ended only after the callback has received the
                        // details.
                        client.endConnection()
                    }
                }
            })
    }

    /**
     * Used by buyItem so that purchase results from the billing flow reach the caller's listener.
     */
    private fun getBillingClient(context: Context, updatedListener: PurchasesUpdatedListener): BillingClient {
        return BillingClient
            .newBuilder(context)
            .enablePendingPurchases()
            .setListener(updatedListener)
            .build()
    }

    companion object {

        /**
         * The fixed product identifier that replaces the real one on every option while isDebug is
         * true.
         */
        private const val TEST_IDENTIFIER_FOR_PURCHASED = "android.test.purchased"
    }
}
