/*
 * Holds one collection record's fields and passes them through Android Parcels, with writeToParcel
 * and createFromParcel using one fixed field order. The nullable Boolean and Int fields are
 * written as a presence flag followed by the value. isPurchased decides whether the user may open
 * the collection by checking the free flag first, then the in-app purchases kit, then the purchase
 * saved in preferences.
 */
package com.allalin.articlelibrary.data.room.models

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.kits.TWXInAppPurchasesKit

data class TWXCollection(
    var id: String,
    var collectionStyleId: String?,
    var projectId: String?,
    var name: String?,
    var title: String?,
    var isFree: Boolean?,
    var isMostRecent: Boolean,
    var isRoot: Boolean,
    var requiresEntitlements: Boolean,
    var productIdentifier: String?,
    var sortMode: String?,
    var openCollectionAs: String?,
    var previousOpenCollectionAs: String?,
    var sortOrder: Long,
    var purchaseTitle: String?,
    var purchaseInfo: String?,
    var isOffline: Boolean,
    var isAtomic: Boolean,
    var publishedOn: Int?,
    var createdOn: Int?,
    var isHamburgerMenu: Boolean
) : Parcelable {

    /**
     * Builds a collection from its id alone: every nullable field is null, every Boolean is false
     * and sortOrder is 0.
     */
    constructor(id: String) : this(
        id, null, null, null, null, null,
        false, false, false,
        null, null, null, null,
        0, null, null, false,
        false, null, null, false
    )

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match createFromParcel field for field, because the parcel holds no
     * names and a shifted field corrupts every later read. Booleans are written as 1 or 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(collectionStyleId)
        parcel.writeString(projectId)
        parcel.writeString(name)
        parcel.writeString(title)
        // isFree is written as a flag and then its value. For example, false writes 1 then 0,
        // while null writes only 0, so the reader takes the second int only when the flag is
        // non-zero.
        if (isFree != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (isFree!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(if (isMostRecent) 1 else 0)
        parcel.writeInt(if (isRoot) 1 else 0)
        parcel.writeInt(if (requiresEntitlements) 1 else 0)
        parcel.writeString(productIdentifier)
        parcel.writeString(sortMode)
        parcel.writeString(openCollectionAs)
        parcel.writeString(previousOpenCollectionAs)
        parcel.writeLong(sortOrder)
        parcel.writeString(purchaseTitle)
        parcel.writeString(purchaseInfo)
        parcel.writeInt(if (isOffline) 1 else 0)
        parcel.writeInt(if (isAtomic) 1 else 0)
        // publishedOn and createdOn follow the same rule: a value of 5 writes 1 then 5, and null
        // writes a single 0.
        if (publishedOn != null) {
            parcel.writeInt(1)
            parcel.writeInt(publishedOn!!)
        } else {
            parcel.writeInt(0)
        }
        if (createdOn != null) {
            parcel.writeInt(1)
            parcel.writeInt(createdOn!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(if (isHamburgerMenu) 1 else 0)
    }

    /**
     * Unless isFree is true, productIdentifier must be non-null. If the kit does not report the
     * product as purchased, context must also be non-null, or the !! operator throws a
     * NullPointerException.
     */
    fun isPurchased(context: Context?): Boolean {
        //collection is free, always true
        if (isFree == true) return true

        //first check if inAppPurchaseKit knows that this product is bought
        if (TWXInAppPurchasesKit.productIdentiferIsPurchased(productIdentifier!!)) {
            return true
        } else {
            //if not, check if the user has previously saved the purchase in preferences
            return TWXPreferences.isRegisteredAsPurchase(productIdentifier, context!!)
        }
    }

    /**
     * Naming the companion CREATOR makes it the static Parcelable.Creator field that Android looks
     * up when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<TWXCollection> {
        override fun createFromParcel(parcel: Parcel): TWXCollection {
            // The id is read with !!, so a parcel carrying a null id throws instead of producing a
            // collection.
            return TWXCollection(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readInt() != 0
            )
        }

        /**
         * Returns an array of nulls of the requested size for the platform to fill when
         * unparcelling arrays.
         */
        override fun newArray(size: Int): Array<TWXCollection?> {
            return arrayOfNulls(size)
        }
    }
}
