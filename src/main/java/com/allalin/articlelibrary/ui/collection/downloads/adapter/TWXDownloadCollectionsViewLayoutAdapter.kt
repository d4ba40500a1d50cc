/*
 * Builds the downloads collection: it gathers browse items whose target collections are atomic,
 * offline and have stored items, and lays them out in a grid. updateCollectionAndStyle stores the
 * styles, the entitlement token and a callback, then queues execute on the database executor when
 * a collection style is present. execute loads fonts, filters the items, sorts them newest first
 * and passes them to processContentItems. preparingContentItemsAreDone configures the calculator,
 * sets the items and reports the count to the listener. The callback receives one of the two
 * companion status strings.
 */
package com.allalin.articlelibrary.ui.collection.downloads.adapter

import android.content.Context

import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion
import com.allalin.articlelibrary.data.room.RoomExecutor
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.interfaces.TWXIStyle
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXItemStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation
import com.allalin.articlelibrary.kits.TWXPixelKit
import com.allalin.articlelibrary.ui.collection.base.adapter.TWXBaseCollectionAdapter
import com.allalin.articlelibrary.ui.collection.downloads.calculator.TWXDownloadBrowseCalculator
import com.allalin.pageslibrary.layoutManager.TWXFreeFlowLayoutManager

class TWXDownloadCollectionsViewLayoutAdapter(
    tag: String,
    project: TWXProject,
    context: Context,
    listener: TWXBaseCollectionAdapter.CollectionAdapterListener
) : TWXBaseCollectionAdapter(tag, project, context, listener), RoomExecutor {

    /**
     * As in the browse calculator, only the first style in the list is used, and a null or empty
     * list gives null.
     */
    override fun getStyle(relation: TWXContentItemWithRelation): TWXIStyle? = when {
        relation.itemStyle != null && relation.itemStyle!!.isNotEmpty() -> relation.itemStyle!![0]
        else -> null
    }

    /**
     * These fields are set by updateCollectionAndStyle and read with !! in execute and
     * preparingContentItemsAreDone, so that call has to come first.
     */
    private var style: TWXCollectionStyle? = null
    private var cellStyle: TWXIStyle? = null
    private var callback: TWXCallbackCompletion? = null
    private var calculator: TWXDownloadBrowseCalculator? = null

    companion object {
        const val downloaded: String = "DOWNLOADED"
        const val nothingDownloaded: String = "NOTHING DOWNLOADED"
    }

    fun updateCollectionAndStyle(
        style: TWXCollectionStyle?,
        cellStyle: TWXIStyle?,
        entitlementToken: String?,
        callback: TWXCallbackCompletion?
    ) {
        this.style = style
        this.cellStyle = cellStyle
        // A null token is stored as an empty string on the shared project.
        project.entitlementToken = entitlementToken ?: ""
        this.callback = callback
        // Without a collection style this call runs no query and does not complete the callback.
        if (style != null) {
            TWXDatabaseHelper.executeTask(context, this)
        }
    }

    override fun preparingContentItemsAreDone(contentItems: List<TWXContentItemWithRelation>) {
        // The calculator is built once from the first cellStyle and then reused, so a later
        // cellStyle never reaches it.
        if (calculator == null) {
            calculator = TWXDownloadBrowseCalculator(context, cellStyle!!)
        }
        // An empty list skips layout but still reports a size of 0 to the listener.
        if (contentItems.isNotEmpty()) {
            calculator!!.manager = (recyclerView!!.layoutManager as TWXFreeFlowLayoutManager?)
            calculator!!.numberOfColumns = style!!.numberOfColumns
            calculator!!.spacing = TWXPixelKit.scaledPixel(style!!.spacingVertical.toFloat(), context)
            calculator!!.items = contentItems
            calculator!!.start(contentItems.size)
            setItems(contentItems)
            listener.onNewSize(contentItems.size, true, tag)
        } else {
            listener.onNewSize(0, true, tag)
        }
        // DOWNLOADED is sent for empty input too.
        callback!!.complete(downloaded)
    }

    override fun allowWebContent() = true

    override fun execute(database: TWXDatabase) {
        fonts = database.fontsDao().getAll()
        val contentItems = mutableListOf<TWXContentItemWithRelation>()
        // Every kept item shares this one-element list, so getStyle returns cellStyle for each of
        // them; the cast throws if cellStyle is null or not a TWXItemStyle.
        val styles = mutableListOf(cellStyle as TWXItemStyle)
        val collects = database.collectionsDao().getAll()
        // Keep only items whose target collection is atomic, offline and has downloaded content
        for (i in collects.indices) {
            // Items are read collection by collection, so before sorting they follow collection
            // order.
            val items = database.browseDao().getItemss(collects[i].id)
            for (j in items.indices) {
                val targetId = items[j].item!!.targetCollectionId
                // Items that link to no collection have no target and are skipped.
                val target = targetId?.let { database.collectionsDao().getById(it) }
                if (target != null) {
                    // A target must be both atomic and offline and also hold at least one item for
                    // this project before its browse item is kept.
                    if (target.isAtomic && target.isOffline) {
                        val contentItemsForDownload = database.itemDao().getAllFromCollectionId(project.id, target.id)
                        if (contentItemsForDownload.isNotEmpty()) {
                            items[j].itemStyle = styles
                            contentItems.add(items[j])
                        }
                    }
                }
            }
        }
        // With no matches only NOTHING DOWNLOADED is reported and processContentItems is skipped.
        if (contentItems.size <= 0) {
            callback!!.complete(nothingDownloaded)
        } else {
            processContentItems(sortContentItemWithRelationsByOnPublishedDesc(contentItems)!!)
        }
    }

    // Newest first; falls back to the creation date when either side has a publish date of 0
    private fun sortContentItemWithRelationsByOnPublishedDesc(contentItemWithRelations: MutableList<TWXContentItemWithRelation>?): MutableList<TWXContentItemWithRelation>? {
        // Comparing c2 with c1 reverses the order: publish dates 200 and 100 put the 200 item
        // first. Only each relation's first collection is compared, and a null date there throws.
        contentItemWithRelations?.sortWith { c1, c2 ->
            when {
                c1.collections!![0].publishedOn == 0 ->
                    c2.collections!![0].createdOn!!.compareTo(c1.collections!![0].createdOn!!)
                c2.collections!![0].publishedOn == 0 ->
                    c2.collections!![0].createdOn!!.compareTo(c1.collections!![0].createdOn!!)
                else -> c2.collections!![0].publishedOn!!.compareTo(c1.collections!![0].publishedOn!!)
            }
        }
        return contentItemWithRelations
    }
}
