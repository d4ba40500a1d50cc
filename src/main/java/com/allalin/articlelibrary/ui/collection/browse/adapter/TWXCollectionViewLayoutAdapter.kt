/*
 * Loads a collection's content items from the database and shows them in a recycler laid out by a
 * free-flow layout manager. updateCollectionAndStyle stores the collection, style and token, then
 * schedules this adapter as a database task. execute reads fonts and the collection's items and
 * passes them to processContentItems. The prepared list arrives in preparingContentItemsAreDone,
 * which configures the calculator, publishes the items and reports the count. updateContentItem
 * re-queries in the background and marks the edited row, plus rows sharing its target collection,
 * as changed.
 */
package com.allalin.articlelibrary.ui.collection.browse.adapter

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.RoomExecutor
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.interfaces.TWXIStyle
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation
import com.allalin.articlelibrary.kits.TWXPixelKit
import com.allalin.articlelibrary.ui.collection.base.adapter.TWXBaseCollectionAdapter
import com.allalin.articlelibrary.ui.collection.browse.calculator.TWXNewBrowseCalculator
import com.allalin.pageslibrary.layoutManager.TWXFreeFlowLayoutManager

class TWXCollectionViewLayoutAdapter(tag: String, project: TWXProject, context: Context, listener: TWXBaseCollectionAdapter.CollectionAdapterListener) : TWXBaseCollectionAdapter(tag, project, context, listener), RoomExecutor {

    /**
     * Only set together with collection; preparingContentItemsAreDone dereferences it with !!, so
     * a load must not start while it is null.
     */
    private var style = null as TWXCollectionStyle?
    private var calculator = null as TWXNewBrowseCalculator?

    override fun getStyle(relation: TWXContentItemWithRelation): TWXIStyle? {
        // The first entry of itemStyle wins; a null or empty list yields null.
        if (relation.itemStyle?.isNotEmpty() == true) {
            return relation.itemStyle?.get(0)
        }

        return null
    }

    fun updateCollectionAndStyle(collection: TWXCollection?, style: TWXCollectionStyle?, entitlementToken: String?) {
        this.collection = collection
        this.style = style
        // A null token is stored as an empty string.
        this.project.entitlementToken = entitlementToken ?: ""

        // A load starts only when both are present. Passing a null for either clears the field but
        // leaves the shown items as they were.
        if (collection != null && style != null) {
            TWXDatabaseHelper.executeTask(context, this)
        }
    }

    fun updateContentItem(item: TWXContentItem) {
        // Does nothing until a collection has been set.
        if (collection != null) {
            updateCurrentItem(item)
            updateItemsWithSameTargetCollectionId(item)
        }
    }

    private fun updateCurrentItem(item: TWXContentItem) {
        var contentItems = null as List<TWXContentItemWithRelation>?
        var contentItem = null as TWXContentItemWithRelation?
        var position = 0

        // position is written on the database side and read in onResult; when no id matches,
        // result is null and no row is notified.
        TWXDatabaseHelper.executeTask(context, object : RoomCallback<TWXContentItemWithRelation> {
            override fun executeQuery(db: TWXDatabase): TWXContentItemWithRelation? {
                val dao = db.browseDao()
                contentItems = dao.getItemss(collection!!.id)

                for (i in contentItems!!.indices) {
                    val listItem = contentItems!![i].item!!
                    // Ids are compared ignoring case, so "ab" matches "AB".
                    if (listItem.id.equals(item.id, true)) {
                        contentItem = contentItems!![i]
                        position = i
                        break
                    }
                }

                return contentItem
            }

            override fun onResult(result: Any?) {
                if (result != null) {
                    notifyItemChanged(position)
                }
            }
        })
    }

    // Refreshes the rows of this collection that share the item's target collection.
    private fun updateItemsWithSameTargetCollectionId(item: TWXContentItem) {
        var contentItemsWithRelation = null as List<TWXContentItemWithRelation>?

        TWXDatabaseHelper.executeTask(context, object : RoomCallback<List<TWXContentItem>> {
            // Returns the other items that share the target collection, excluding the edited item
            // itself, whose row updateCurrentItem already refreshes.
            override fun executeQuery(db: TWXDatabase): MutableList<TWXContentItem> {
                val dao = db.itemDao()
                val contentItems = dao.getByTargetCollectionId(project.id, item.targetCollectionId).toMutableList()

                for (i in contentItems.indices) {
                    val contentItem = contentItems[i]
                    if (contentItem.id.equals(item.id, true)) {
                        // Only the first matching id is removed; breaking also avoids iterating a
                        // list that has just shrunk.
                        contentItems.removeAt(i)
                        break
                    }
                }

                val browseDao = db.browseDao()
                // Captured for onResult so rows can be mapped to adapter positions.
                contentItemsWithRelation = browseDao.getItemss(collection!!.id)

                return contentItems
            }

            override fun onResult(result: Any?) {
                val contentItems = result as MutableList<TWXContentItem>?

                if (contentItemsWithRelation != null && contentItems != null && contentItems.isNotEmpty()) {
                    // Each row index i is checked against every sibling. For example, rows [A, B,
                    // C] with siblings [C] notify only position 2. The stream is parallel, so the
                    // notification is posted to the main looper.
                    for (i in contentItemsWithRelation!!.indices) {
                        contentItems.stream().parallel().forEach { contentItem: TWXContentItem ->
                            val contentRelation = contentItemsWithRelation!![i]
                            val itemRelation = contentRelation.item!!

                            if (itemRelation.id.equals(contentItem.id, true)) {
                                Handler(Looper.getMainLooper()).post {
                                    notifyItemChanged(i)
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    override fun preparingContentItemsAreDone(result: List<TWXContentItemWithRelation>) {
        if (calculator == null) {
            calculator = TWXNewBrowseCalculator(context)
        }

        if (result.isNotEmpty()) {
            calculator?.numberOfColumns = style!!.numberOfColumns
            // Vertical spacing from the style is scaled to pixels before it reaches the
            // calculator.
            calculator?.spacing = TWXPixelKit.scaledPixel(style!!.spacingVertical.toFloat(), context)
            // Requires recyclerView to be attached to this adapter.
            calculator?.manager = recyclerView!!.layoutManager as TWXFreeFlowLayoutManager?
            calculator?.items = result
            calculator?.start(result.size)

            setItems(result)

            listener.onNewSize(result.size, true, tag)
        } else {
            // An empty result reports zero and leaves the calculator and current items untouched.
            listener.onNewSize(0, true, tag)
        }
    }

    /**
     * Runs as the database task scheduled by updateCollectionAndStyle. Fonts are loaded before the
     * items are processed.
     */
    override fun execute(db: TWXDatabase) {
        val dao = db.fontsDao()
        fonts = dao.all

        val browseDao = db.browseDao()
        val contentItems = browseDao.getItemss(collection!!.id)
        processContentItems(contentItems)
    }

    override fun allowWebContent(): Boolean {
        return true
    }

}
