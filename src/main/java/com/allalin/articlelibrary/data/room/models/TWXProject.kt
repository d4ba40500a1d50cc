/*
 * Stores one project's settings as a row in the Room "projects" table and lets the same object
 * travel between Android components as a Parcelable. The parcel code writes every constructor
 * property in a fixed order, and createFromParcel must read them back in exactly that order,
 * because a Parcel carries no field names. The entitlement token is stored as a nullable backing
 * field but exposed through a property that is never null. An advanced filter log is kept only in
 * memory and can be saved to a file in the app's caches directory.
 */
package com.allalin.articlelibrary.data.room.models

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.Ignore
import com.google.gson.annotations.SerializedName
import com.allalin.articlelibrary.kits.TWXFileKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import java.util.Date

@Entity(tableName = "projects", primaryKeys = ["id"])
data class TWXProject(
    var id: String,
    var titleFontId: String?,
    var isFavourite: Boolean,
    var lastVisit: Date? = null,
    var lastRecievedUri: String?,
    var name: String?,
    var mode: String?,
    var jsonEtag: String?,
    var resourceEtag: String?,
    var title: String?,
    var subscriptionType: String?,
    var summary: String?,
    var logoUrl: String?,
    var navBarForegroundColor: String?,
    var navBarBackgroundColor: String?,
    var navBarTintColor: String?,
    var appTintColor: String?,
    var supportEmail: String?,
    var promptForAppStoreRating: Boolean,
    var allowSocialSharing: Boolean,
    var googleAnalyticsKey: String?,
    var nextFullReload: Date?,
    var supportedOrientations: String?,
    var entitlementsUrl: String?,
    var entitlementsUrlStyle: String?,
    var entitlementsAutoLogout: Boolean,
    var entitlementsLoginTitle: String?,
    var entitlementsLogoutTitle: String?,
    @SerializedName("entitlementToken") private var storedEntitlementToken: String?,
    var titleFontSize: Float,
    var offlineMode: Boolean,
    var privacyPolicyButtonTitle: String?,
    var privacyPolicyUrl: String?,
    var keepAllDataOffline: Boolean,
    var entitlementsLoginDescription: String?,
    var entitlementsLogoutDescription: String?,
    var searchCellStyleId: String?,
    var searchCollectionStyleId: String?,
    var downloadsCellStyleId: String?,
    var downloadsCollectionStyleId: String?,
    var useHamburgerMenu: Boolean = false,
    var hamburgerMenuWidth: Float,
    var hamburgerMenuHeight: Float,
    var owner: String?,
    @Ignore var showUnpublished: Boolean
): Parcelable {

    // Held only in memory. saveAdvancedFilterLog writes it out, and a null or empty value leaves
    // no file on disk.
    @Ignore private var advancedFilterLog: String? = null

    // Builds a project from its id alone: every nullable field is null, every Boolean is false,
    // and every Float is 0.0f. The argument order must track the primary constructor position by
    // position. It is marked @Ignore so Room does not choose it as the constructor.
    @Ignore
    constructor(id: String): this(id, null, false, null, null, null, null,
            null, null, null, null, null, null, null,
            null, null, null, null, false, false, null,
            null, null, null, null, false, null, null, null,
            0.0f, false, null, null, false, null,
            null, null, null, null, null, false, 0.0f, 0.0f, null, false)

    // This is an overload, not an override of equals(Any?). It is picked only when the argument's
    // static type is TWXProject, and it compares just id, isFavourite and title. The data-class
    // equals still compares every primary-constructor property.
    fun equals(project: TWXProject): Boolean {
        return id == project.id && isFavourite == project.isFavourite && title == project.title
    }

    // The file name does not include the project id, so for a given context every project resolves
    // to the same path. A null context throws NullPointerException here.
    fun getAdvancedFilterLogPath(context: Context?): String {
        return TWXFileKit.cachesPath("advanced_filter_log.html", context!!)
    }

    fun hasAdvancedFilterLog(context: Context?): Boolean {
        return TWXFileKit.fileExists(getAdvancedFilterLogPath(context))
    }

    fun saveAdvancedFilterLog(context: Context?) {
        val advancedFilterLogPath = getAdvancedFilterLogPath(context)
        // Deleting first means an empty or null log removes any stale file instead of leaving the
        // previous contents behind.
        TWXFileKit.deleteItem(advancedFilterLogPath)
        if (!advancedFilterLog.isNullOrEmpty()) {
            try {
                // Kotlin's toByteArray encodes as UTF-8. A write failure is logged and swallowed,
                // so the caller cannot tell whether the file exists afterwards;
                // hasAdvancedFilterLog is the way to check.
                advancedFilterLog?.toByteArray()?.let { TWXFileKit.writeBytesToFile(advancedFilterLogPath, it) }
            } catch (e: Exception) {
                TWXLogger.error(e)
            }
        }
    }

    // ENTITLEMENTS

    // Never null: a missing token reads as an empty string.
    var entitlementToken: String
        get() = storedEntitlementToken ?: ""
        set(value) {
            // Assigning "" stores an empty string, which hasEntitlementToken still reports as no
            // token.
            storedEntitlementToken = value
        }

    fun supportsEntitlements(): Boolean {
        // Entitlements count as supported only when the URL is both non-null and non-empty.
        return !entitlementsUrl.isNullOrEmpty()
    }

    fun hasEntitlementToken(): Boolean {
        // Checks the backing field, so null and "" both mean there is no token.
        return !storedEntitlementToken.isNullOrEmpty()
    }

    // Android && Parcelable

    override fun describeContents(): Int {
        // 0 because the parcel holds no file descriptors.
        return 0
    }

    // Booleans are written as ints 1/0 and Dates via writeSerializable, which accepts null. Adding
    // a field means adding it here and in createFromParcel at the same position.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(titleFontId)
        parcel.writeInt(if (isFavourite) 1 else 0)
        parcel.writeSerializable(lastVisit)
        parcel.writeString(lastRecievedUri)
        parcel.writeString(name)
        parcel.writeString(mode)
        parcel.writeString(jsonEtag)
        parcel.writeString(resourceEtag)
        parcel.writeString(title)
        parcel.writeString(subscriptionType)
        parcel.writeString(summary)
        parcel.writeString(logoUrl)
        parcel.writeString(navBarForegroundColor)
        parcel.writeString(navBarBackgroundColor)
        parcel.writeString(navBarTintColor)
        parcel.writeString(appTintColor)
        parcel.writeString(supportEmail)
        parcel.writeInt(if (promptForAppStoreRating) 1 else 0)
        parcel.writeInt(if (allowSocialSharing) 1 else 0)
        parcel.writeString(googleAnalyticsKey)
        parcel.writeSerializable(nextFullReload)
        parcel.writeString(supportedOrientations)
        parcel.writeString(entitlementsUrl)
        parcel.writeString(entitlementsUrlStyle)
        parcel.writeInt(if (entitlementsAutoLogout) 1 else 0)
        parcel.writeString(entitlementsLoginTitle)
        parcel.writeString(entitlementsLogoutTitle)
        // Writes the backing field rather than entitlementToken, so a null token stays null after
        // the round trip instead of turning into "".
        parcel.writeString(storedEntitlementToken)
        parcel.writeFloat(titleFontSize)
        parcel.writeInt(if (offlineMode) 1 else 0)
        parcel.writeString(privacyPolicyButtonTitle)
        parcel.writeString(privacyPolicyUrl)
        parcel.writeInt(if (keepAllDataOffline) 1 else 0)
        parcel.writeString(entitlementsLoginDescription)
        parcel.writeString(entitlementsLogoutDescription)
        parcel.writeString(searchCellStyleId)
        parcel.writeString(searchCollectionStyleId)
        parcel.writeString(downloadsCellStyleId)
        parcel.writeString(downloadsCollectionStyleId)
        parcel.writeInt(if (useHamburgerMenu) 1 else 0)
        parcel.writeFloat(hamburgerMenuWidth)
        parcel.writeFloat(hamburgerMenuHeight)
        parcel.writeString(owner)
        // Last value written and last read, even though Room never stores this field.
        parcel.writeInt(if (showUnpublished) 1 else 0)
    }

    // Naming the companion CREATOR gives the class the static CREATOR field that the Parcelable
    // machinery looks up when it rebuilds objects.
    companion object CREATOR : Parcelable.Creator<TWXProject> {
        override fun createFromParcel(parcel: Parcel): TWXProject {
            // Reads run in the same order as writeToParcel. A nonzero int maps back to true. The
            // !! on id throws if the parcel held a null string in that slot.
            return TWXProject(parcel.readString()!!, // id
                    parcel.readString(), // titleFontId
                    parcel.readInt() != 0, // isFavourite
                    parcel.readSerializable() as Date?, // lastVisit
                    parcel.readString(), // lastRecievedUri
                    parcel.readString(), // name
                    parcel.readString(), // mode
                    parcel.readString(), // jsonEtag
                    parcel.readString(), // resourceEtag
                    parcel.readString(), // title
                    parcel.readString(), // subscriptionType
                    parcel.readString(), // summary
                    parcel.readString(), // logoUrl
                    parcel.readString(), // navBarForegroundColor
                    parcel.readString(), // navBarBackgroundColor
                    parcel.readString(), // navBarTintColor
                    parcel.readString(), // appTintColor
                    parcel.readString(), // supportEmail
                    parcel.readInt() != 0, // promptForAppStoreRating
                    parcel.readInt() != 0, // allowSocialSharing
                    parcel.readString(), // googleAnalyticsKey
                    parcel.readSerializable() as Date?, // nextFullReload
                    parcel.readString(), // supportedOrientations
                    parcel.readString(), // entitlementsUrl
                    parcel.readString(), // entitlementsUrlStyle
                    parcel.readInt() != 0, // entitlementsAutoLogout
                    parcel.readString(), // entitlementsLoginTitle
                    parcel.readString(), // entitlementsLogoutTitle
                    parcel.readString(), // entitlementToken
                    parcel.readFloat(), // titleFontSize
                    parcel.readInt() != 0, // offlineMode
                    parcel.readString(), // privacyPolicyButtonTitle
                    parcel.readString(), // privacyPolicyUrl
                    parcel.readInt() != 0, // keepAllDataOffline
                    parcel.readString(), // entitlementsLoginDescription
                    parcel.readString(), // entitlementsLogoutDescription
                    parcel.readString(), // searchCellStyleId
                    parcel.readString(), // searchCollectionStyleId
                    parcel.readString(), // downloadsCellStyleId
                    parcel.readString(), // downloadsCollectionStyleId
                    parcel.readInt() != 0, // useHamburgerMenu
                    parcel.readFloat(), // hamburgerMenuWidth
                    parcel.readFloat(), // hamburgerMenuHeight
                    parcel.readString(), // owner
                    parcel.readInt() != 0) // showUnpublished
        }

        /**
         * Returns an array of nulls for the framework to fill in when it unparcels arrays of
         * projects.
         */
        override fun newArray(size: Int): Array<TWXProject?> {
            return arrayOfNulls(size)
        }
    }
}
