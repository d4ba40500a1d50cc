/*
 * Holds one purchasable product for the paywall. It is built through the companion factories,
 * which set the type code. price stays null until the caller sets it.
 */
package com.allalin.articlelibrary.data.purchase.models

/**
 * One entry of a paywall shopping cart. type: 0 = duration (subscription), 1 = collection or
 * content item, 3 / 4 = item / duration not found in the store. price is filled in from the store.
 */
class TWXNewPurchaseOption(
    var title: String?,
    var productIdentifier: String,
    var collectionOrContentItemID: String,
    var purchaseTitle: String?,
    var purchaseInfo: String?,
) {

    /**
     * Defaults to 0, the duration code, which is why optionWithDuration never sets it.
     */
    var type: Int = 0
    var price: String? = null

    companion object {

        @JvmStatic
        fun optionWithCollection(title: String?, productIdentifier: String?, collectionId: String, purchaseTitle: String?, purchaseInfo: String?): TWXNewPurchaseOption {
            // A null product identifier becomes the empty string, because the constructor requires
            // a non-null one.
            return TWXNewPurchaseOption(title, productIdentifier ?: "", collectionId, purchaseTitle, purchaseInfo).also { it.type = 1 }
        }

        @JvmStatic
        fun optionWithContentItem(title: String?, productIdentifier: String?, collectionId: String?, purchaseTitle: String?, purchaseInfo: String?): TWXNewPurchaseOption {
            // Content items use type 1, the same as collections, and a null collection id is also
            // stored as empty.
            return TWXNewPurchaseOption(title, productIdentifier ?: "", collectionId ?: "", purchaseTitle, purchaseInfo).also { it.type = 1 }
        }

        // A duration unlocks the collection it is offered for; its title doubles as purchase title.
        @JvmStatic
        fun optionWithDuration(title: String?, productIdentifier: String?, collectionId: String, summary: String?): TWXNewPurchaseOption {
            return TWXNewPurchaseOption(title, productIdentifier ?: "", collectionId, title, summary)
        }
    }
}
