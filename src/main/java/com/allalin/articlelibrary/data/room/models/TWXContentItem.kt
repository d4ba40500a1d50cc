/*
 * Represents one stored content item as a Room row, and also lets it be passed between Android
 * components as a Parcelable or written with Java serialization. The path methods map an item to
 * files under TWXFileKit.localPath as "<dataPath>/<targetId>/v<version>", where an item with a
 * non-empty targetContentItemId borrows that target's id and version, looked up through the item
 * DAO. Every path method ends up in localFolder or localURL, and both throw on the main thread, so
 * callers must run them on a background thread. Purchase state comes from the isFree flag, then
 * TWXInAppPurchasesKit, then TWXPreferences.
 */
package com.allalin.articlelibrary.data.room.models

import android.content.Context
import android.net.Uri
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.kits.TWXFileKit
import com.allalin.articlelibrary.kits.TWXInAppPurchasesKit
import java.io.File
import java.io.Serializable
import java.util.Date
import java.util.LinkedHashMap
import java.util.UUID

@Entity(tableName = TWXDatabase.TABLE_PREFIX + "contentitems")
data class TWXContentItem (
    @PrimaryKey
    @ColumnInfo(name = "id")
    var id: String,

    @ColumnInfo(name = "project_id", index = true)
    var projectId: String?,

    @ColumnInfo(name = "collection_id", index = true)
    var collectionId: String?,

    @ColumnInfo(name = "style_id", index = true)
    var cellStyleId: String?,

    @ColumnInfo(name = "target_id", index = true)
    var targetContentItemId: String?,

    @ColumnInfo(name = "target_collection_id", index = true)
    var targetCollectionId: String?,

    @ColumnInfo(name = "name", index = true)
    var name: String?,

    @ColumnInfo(name = "title", index = true)
    var title: String?,

    @ColumnInfo(name = "article_url")
    var articleUrl: String?,

    @ColumnInfo(name = "sharing_text")
    var sharingText: String?,

    @ColumnInfo(name = "is_free", index = true)
    var isFree: Boolean,

    @ColumnInfo(name = "is_most_recent", index = true)
    var isMostRecent: Boolean,

    @ColumnInfo(name = "product_id", index = true)
    var productIdentifier: String?,

    @ColumnInfo(name = "content_size")
    var contentSize: Long,

    @ColumnInfo(name = "content_version")
    var contentVersion: Long,

    @ColumnInfo(name = "last_visit")
    var lastVisit: Date?,

    @ColumnInfo(name = "show_in_toc", index = true)
    var showInToc: Boolean,

    @ColumnInfo(name = "show_in_browse", index = true)
    var showInBrowse: Boolean,

    @ColumnInfo(name = "show_in_detail", index = true)
    var showInDetail: Boolean,

    @ColumnInfo(name = "has_content", index = true)
    var hasContent: Boolean,

    @ColumnInfo(name ="content_data")
    var contentData: String?,

    @ColumnInfo(name = "content_url")
    var contentUrlString: String?,

    @ColumnInfo(name = "type")
    var contentType: String?,

    @ColumnInfo(name = "template")
    var contentTemplate: String?,

    @ColumnInfo(name = "texts")
    @SerializedName("text")
    var textLibrary: Map<String, String>?,

    @ColumnInfo(name = "images")
    @SerializedName("image")
    var imageLibrary: Map<String, String>?,

    @ColumnInfo(name = "disk_usage")
    var diskUsage: Long,

    @ColumnInfo(name = "sort_order")
    var sortOrder: Long,

    @ColumnInfo(name = "purchase_title")
    var purchaseTitle: String?,

    @ColumnInfo(name = "purchase_info")
    var purchaseInfo: String?,

    @ColumnInfo(name = "published_on")
    var publishedOn: Int?

): Parcelable, Serializable {

    // Builds a bare item with only an id: isFree, showInToc, showInBrowse and hasContent are true,
    // isMostRecent and showInDetail are false, numbers are 0 and everything else is null.
    @Ignore
    constructor(id: String): this(
        id, null, null, null, null,
        null, null, null, null, null,
        true, false, null, 0, 0,
        null, true, true, false, true,
        null, null, null, null, null,
        null, 0, 0, null, null, null)

    // Cached result of localFolder; @Ignore keeps it out of Room, and since it is declared in the
    // body it is also left out of the parcel and of equals.
    @Ignore
    private var localFolder: String? = null
    // Cached result of localTempPath, kept only for the life of this instance.
    @Ignore
    private var localTempPath: String? = null

    // Resolves and caches the item's version folder; once set, the cached path is returned even if
    // contentVersion or targetContentItemId change afterwards on this instance.
    fun localFolder(context: Context?): String {
        // SHOULD NOT BE LOADED FROM UI THREAD
        if (Looper.getMainLooper() == Looper.myLooper()) {
            // The target lookup below queries the database, which is why the main thread is
            // refused.
            throw RuntimeException ("THIS CAN NOT BE CALLED FROM THE MAIN THREAD!!!");
        }

        if (this.localFolder == null) {
            // context is required here despite the nullable parameter; null throws at this point.
            val dataPath = TWXFileKit.localPath(context!!)
            // Starts from this item's own values, which stand unless a target row is found.
            var targetId = this.getTargetId()
            var version = this.contentVersion

            // Our target id and version are not set
            // Find them on the target if we have one
            if (this.targetContentItemId != null && this.targetContentItemId?.isNotEmpty()!!) {
                // Only items pointing at another item hit the database.
                val db = TWXDatabaseHelper.getDatabase(context)!!
                val itemDao = db.itemDao()!!
                val item = itemDao.getById(this.targetContentItemId)

                // If the target row is missing, targetId stays the target id from getTargetId and
                // the version stays this item's own.
                if (item != null) {
                    targetId = item.id
                    version = item.contentVersion
                }
            }

            // Example: id "a" targets "b" and row "b" has contentVersion 4, giving
            // "<dataPath>/b/v4"; with no target, id "a" at version 2 gives "<dataPath>/a/v2".
            this.localFolder = dataPath + "/" + targetId + "/v" + version
        }

        return this.localFolder!!
    }

    // Joins a relative file name onto the version folder, so it carries the same main-thread
    // restriction.
    fun localFolderPath(path: String, context: Context?): String {
        return  this.localFolder(context) + "/" + path
    }

    // Gives the main content file for pdf, image and movie items; any other type returns the bare
    // version folder.
    fun localPath(context: Context?): String {
        val type: String? = this.contentType
        var path = this.localFolder(context)

        if (type == "pdf") {
            path += "/content.pdf"
        } else if (type == "image") {
            path += "/content.jpg"
        }  else if (type == "movie") {
            path += "/movie.mp4"
        }

        return path
    }

    // Builds a per-instance scratch path "<dataPath>/<targetId>/<random UUID>" beside the version
    // folders, using getTargetId only, without the database lookup or the main-thread check.
    fun localTempPath(context: Context?): String {
        if (this.localTempPath == null) {
            // The UUID is drawn once and then cached, so repeated calls on the same instance
            // return the same temp path.
            this.localTempPath = TWXFileKit.localPath(context!!) + "/" + this.getTargetId() + "/" + UUID.randomUUID().toString()
        }
        return this.localTempPath!!
    }

    // For types stored as a single file the zip path equals localPath; any other type gets ".zip"
    // appended to the folder, for example "<dataPath>/a/v2.zip".
    fun zipPath(context: Context?): String {
        val type: String? = this.contentType
        var path = this.localPath(context)

        if (!(type == "pdf" || type == "image" || type == "movie")) {
            path += ".zip"
        }

        return path
    }

    // Returns what a viewer should load: a local index.html, the local media file, or the raw
    // contentData for web types.
    fun localURL(context: Context?): String? {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw RuntimeException ("THIS CAN NOT BE CALLED FROM THE MAIN THREAD!!!");
        }

        // The target resolution below repeats localFolder's logic without using or filling its
        // cache.
        val type: String? = this.contentType
        var targetId = this.getTargetId()
        var version = this.contentVersion
        var url: String? = null

        // Our target id and version are not set
        // Find them on the target if we have one
        if (this.targetContentItemId != null && !this.targetContentItemId?.isEmpty()!!) {
            if (this.targetContentItemId != null && this.targetContentItemId?.isNotEmpty()!!) {
                val db = TWXDatabaseHelper.getDatabase(context)!!
                val itemDao = db.itemDao()!!
                val item = itemDao.getById(this.targetContentItemId)

                if (item != null) {
                    targetId = item.id
                    version = item.contentVersion
                }
            }
        }

        // Default for article-like types, including "image", is the index.html inside the version
        // folder.
        val dataPath = TWXFileKit.localPath(context!!)
        url = dataPath + "/" + targetId + "/v" + version + "/index.html"

        // pdf and movie point at their single local file rather than an index page.
        if (type == "pdf" || type == "movie") {
            url = this.localPath(context)
        }

        // For webviewer and online-article, contentData is returned as is, so the result may be
        // null.
        if (type == "webviewer") {
           url = this.contentData
        }

        if (type == "online-article") {
            url = this.contentData
        }

        return url
    }

    // Lists the types whose content is delivered as a package; "movie" is not in this list even
    // though it has a local file.
    fun isPackaged(): Boolean {
        val type: String? = this.contentType

        return (
                type == "pdf" ||
                type == "article" ||
                type == "indesign-article" ||
                type == "image" ||
                type == "embedded-webviewer"
        )
    }

    // Reports whether the content exists on disk, judged only by the local file system.
    fun isDownloaded(context: Context?): Boolean {
        val contentPath = this.localPath(context)
        val type: String? = this.contentType

        // A missing path means not downloaded for every type.
        if (!TWXFileKit.fileExists(contentPath)) {
            return false
        }

        // These types also need TWXFileKit.hasFiles to report true for the path; any other
        // existing path counts as downloaded.
        if (type == "article" ||
                type == "indesign-article" ||
                type == "pdf" ||
                type == "image" ||
                type == "embedded-webviewer" ||
                type == "movie") {
            return TWXFileKit.hasFiles(contentPath)
        }

        return true
    }

    // Decides whether this item's files can be removed without affecting other rows that share the
    // same target folder.
    fun mayBeDeleted(database: TWXDatabase): Boolean {
        // only true if this is the only record that points to target
        if (this.getTargetId() != this.id) {
            // An item that is its own target never queries the database and is always deletable.
            val dao = database.itemDao()!!

            // If more than one row uses this target id, another item still needs the files, so
            // deletion is refused; a null count throws here.
            if (dao.getByCountOfTarget(this.getTargetId())!! > 1) {
                return false
            }
        }

        return true
    }

    // Checks are ordered cheapest first and stop at the first that grants access.
    fun isPurchased(context: Context?): Boolean {
        if (this.isFree) {
            return true
        }

        // productIdentifier must be non-null when the item is not free.
        if (TWXInAppPurchasesKit.productIdentiferIsPurchased(this.productIdentifier!!)) {
            return true
        }

        // Falls back to a purchase recorded in the preferences on this device.
        if (TWXPreferences.isRegisteredAsPurchase(this.productIdentifier, context!!)) {
            return true
        }

        return false
    }

    // Deletes the whole target folder, all versions included, then recreates an empty
    // current-version folder.
    fun clearDiskCache(context: Context?) {
        // Example: for "<dataPath>/b/v4" the deleted folder is "<dataPath>/b".
        val folder = File(this.localFolder(context)).parent
        TWXFileKit.deleteItem(folder)
        // localFolder returns the cached path here, so the recreated folder is the same one whose
        // parent was just deleted.
        TWXFileKit.createDirectory(this.localFolder(context))
    }

    // Stores the measured size of the version folder in diskUsage; the row is not saved here.
    fun updateDiskUsage(context: Context?) {
        this.diskUsage = TWXFileKit.fileSize(this.localFolder(context))
    }

    // Returns a message describing a broken package, or null when no problem is detected.
    fun validationErrors(context: Context?): String? {
        val jsonPath = this.localFolderPath("index.json", context)
        val indexPath = this.localFolderPath("index.html", context)

        // No json file
        if (!TWXFileKit.fileExists(jsonPath)) {
            // Without index.json there is nothing to check, so null is returned and no error is
            // reported.
            return null
        }

        // Don't have template name, so no template at all
        if (TextUtils.isEmpty(this.contentTemplate)) {
            // A JSON file with no template name cannot have been rendered.
            return "Failed to determine template"
        }

        // No html file
        if (!TWXFileKit.fileExists(indexPath)) {
            // The template is named but its output page is absent.
            return "Failed to render template"
        }

        return null
    }

    // An empty targetContentItemId is treated like null, so the item falls back to its own id.
    fun getTargetId(): String {
        if (this.targetContentItemId != null && this.targetContentItemId?.isNotEmpty()!!) {
            return this.targetContentItemId!!
        }

        return this.id
    }

    // Items with no type count as highlightable; only the three listed types are excluded.
    fun isHighlightable(): Boolean {
        val noHighlightList: List<String?> = arrayListOf("placeholder", "webviewer", "embedded-webviewer")
        return this.contentType == null || !noHighlightList.contains(this.contentType)
    }

    // Requires imageLibrary to be non-null; a null library throws.
    fun hasImage(placeholder: String?): Boolean {
        return this.imageLibrary!!.containsKey(placeholder)
    }

    // Looks up the image URL for a placeholder key and optionally appends a "size" query
    // parameter.
    fun getImage(placeholder: String?, include: Boolean, width: Int, height: Int) : String? {
        var url: String? = null
        if (this.imageLibrary != null) {
            url = this.imageLibrary?.get(placeholder)
        }

        if (url != null) {
            val uriBuilder = Uri.parse(url)?.buildUpon()

            if (include) {
                // size is the larger dimension: width 300 and height 200 give size=300, and equal
                // sides give height, which is the same number.
                uriBuilder?.appendQueryParameter("size", if (width > height) width.toString() else height.toString())
            }

            // Without include the URL is rebuilt unchanged except for Uri normalisation.
            val uri = uriBuilder!!.build()
            return uri.toString()
        }

        return null
    }

    // Returns null when imageLibrary is null or has no "toc" entry.
    fun getTocImageUrl(include: Boolean, width: Int, height: Int) : String? {
        var url: String? = null
        if (this.imageLibrary != null) {
            url = this.getImage("toc", include, width, height)
        }
        return url
    }

    // Returns null when imageLibrary is null or has no "cover" entry.
    fun getCoverImageUrl(include: Boolean, width: Int, height: Int) : String? {
        var url: String? = null
        if (this.imageLibrary != null) {
            url = this.getImage("cover", include, width, height)
        }
        return url
    }

    // Replaces the data-class equality with a comparison of the listed fields only.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is TWXContentItem) return false
        val item = other as TWXContentItem

        // The booleans, contentSize, contentVersion, contentData, diskUsage and publishedOn are
        // not compared, so items differing only there are equal.
        return !(
                (this.sortOrder != item.sortOrder) ||
                (this.id != item.id) ||
                (this.projectId != item.projectId) ||
                (this.collectionId != item.collectionId) ||
                (this.cellStyleId != item.cellStyleId) ||
                (this.targetContentItemId != item.targetContentItemId) ||
                (this.targetCollectionId != item.targetCollectionId) ||
                (this.name != item.name) ||
                (this.title != item.title) ||
                (this.articleUrl != item.articleUrl) ||
                (this.sharingText != item.sharingText) ||
                (this.productIdentifier != item.productIdentifier) ||
                (this.lastVisit != item.lastVisit) ||
                (this.contentUrlString != item.contentUrlString) ||
                (this.contentType != item.contentType) ||
                (this.contentTemplate != item.contentTemplate) ||
                (this.purchaseTitle != item.purchaseTitle) ||
                (this.purchaseInfo != item.purchaseInfo) ||
                (this.textLibrary != item.textLibrary) ||
                (this.imageLibrary != item.imageLibrary)
                )
    }

    // 0 means the parcel carries no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // The write order here is the exact read order in Creator.createFromParcel; adding or moving a
    // field requires changing both.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.id)
        dest.writeString(this.projectId)
        dest.writeString(this.collectionId)
        dest.writeString(this.cellStyleId)
        dest.writeString(this.targetContentItemId)
        dest.writeString(this.targetCollectionId)
        dest.writeString(this.name)
        dest.writeString(this.title)
        dest.writeString(this.articleUrl)
        dest.writeString(this.sharingText)

        // Booleans travel as ints, 1 for true and 0 for false, and are read back as "not 0".
        dest.writeInt(if (this.isFree) 1 else 0)
        dest.writeInt(if (this.isMostRecent) 1 else 0)
        dest.writeString(this.productIdentifier)
        dest.writeLong(this.contentSize)
        dest.writeLong(this.contentVersion)
        // The Date is written as a Serializable so that null survives the round trip.
        dest.writeSerializable(this.lastVisit)

        dest.writeInt(if (this.showInToc) 1 else 0)
        dest.writeInt(if (this.showInBrowse) 1 else 0)
        dest.writeInt(if (this.showInDetail) 1 else 0)
        dest.writeInt(if (this.hasContent) 1 else 0)
        dest.writeString(this.contentData)
        dest.writeString(this.contentUrlString)
        dest.writeString(this.contentType)
        dest.writeString(this.contentTemplate)


        // Each nullable map is written as a presence flag, then its size, then alternating key and
        // value strings.
        if (textLibrary != null) {
            dest.writeInt(1)
            dest.writeInt(textLibrary?.size!!)
            for ((key, value) in textLibrary!!) {
                dest.writeString(key)
                dest.writeString(value)
            }
        } else {
            dest.writeInt(0)
        }

        // Same scheme as textLibrary, written in a fixed order after it.
        if (imageLibrary != null) {
            dest.writeInt(1)
            dest.writeInt(imageLibrary?.size!!)
            for ((key, value) in imageLibrary!!) {
                dest.writeString(key)
                dest.writeString(value)
            }
        } else {
            dest.writeInt(0)
        }

        dest.writeLong(this.diskUsage)
        dest.writeLong(this.sortOrder)
        dest.writeString(this.purchaseTitle)
        dest.writeString(this.purchaseInfo)

        // The nullable Int uses a 1 or 0 presence flag because writeInt cannot carry null.
        if (publishedOn != null) {
            dest.writeInt(1)
            dest.writeInt(publishedOn!!)
        } else {
            dest.writeInt(0)
        }
    }

    // Rebuilds an item by reading fields in the same order writeToParcel wrote them.
    class Creator : Parcelable.Creator<TWXContentItem> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(source: Parcel): TWXContentItem {
            // Declared without a value and assigned on each branch below.
            val textLibrary: Map<String, String>?
            val imageLibrary: Map<String, String>?

            val id = source.readString()!!
            // The id is forced non-null, since it is the primary key.
            val projectId = source.readString()
            val collectionId = source.readString()
            val cellStyleId = source.readString()
            val targetContentItemId = source.readString()
            val targetCollectionId = source.readString()
            val name = source.readString()
            val title = source.readString()
            val articleUrl = source.readString()
            val sharingText = source.readString()

            // Any non-zero int reads as true, matching the 1 or 0 written.
            val isFree = source.readInt() != 0
            val isMostRecent = source.readInt() != 0
            val productIdentifier = source.readString()
            val contentSize = source.readLong()
            val contentVersion = source.readLong()
            // The cast restores the Date written by writeSerializable, null included.
            val lastVisit = source.readSerializable() as Date?

            val showInToc = source.readInt() != 0
            val showInBrowse = source.readInt() != 0
            val showInDetail = source.readInt() != 0
            val hasContent = source.readInt() != 0
            val contentData = source.readString()
            val contentUrlString = source.readString()
            val contentType = source.readString()
            val contentTemplate = source.readString()


            // A 0 flag means the map was null, so no size or entries follow.
            if (source.readInt() != 0) {
                val size = source.readInt()
                // LinkedHashMap keeps the entries in their written order.
                val map = LinkedHashMap<String?, String?>(size)
                repeat(size) {
                    map[source.readString()] = source.readString()
                }
                // The map is built with nullable types because readString may return null, then
                // cast unchecked, which the suppression above covers.
                textLibrary = map as Map<String, String>
            } else textLibrary = null

            // Same flag, size and pairs layout as textLibrary.
            if (source.readInt() != 0) {
                val size = source.readInt()
                val map = LinkedHashMap<String?, String?>(size)
                repeat(size) {
                    map[source.readString()] = source.readString()
                }
                imageLibrary = map as Map<String, String>
            } else imageLibrary = null

            val diskUsage = source.readLong()
            val sortOrder = source.readLong()
            val purchaseTitle = source.readString()
            val purchaseInfo = source.readString()

            var publishedOn: Int? = null
            // The value int is read only when its flag is set, mirroring the write side.
            if (source.readInt() != 0) publishedOn = source.readInt()

            // Arguments go in the primary constructor's order, not in parcel order.
            return TWXContentItem(id, projectId, collectionId, cellStyleId,
            targetContentItemId, targetCollectionId, name, title,
            articleUrl, sharingText, isFree, isMostRecent,
            productIdentifier, contentSize, contentVersion,
            lastVisit, showInToc, showInBrowse, showInDetail,
            hasContent, contentData, contentUrlString,
            contentType, contentTemplate, textLibrary, imageLibrary,
            diskUsage, sortOrder, purchaseTitle, purchaseInfo, publishedOn)
        }

        /**
         * Returns an array of nulls for the framework to fill.
         */
        override fun newArray(size: Int): Array<TWXContentItem?> {
            return arrayOfNulls(size)
        }
    }

    // Holds the static CREATOR field that Android's Parcelable mechanism looks up by name.
    companion object {

        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<TWXContentItem> = Creator()
    }
}
