/*
 * Shows a collection's content items as swipeable detail pages, one page per item map, through an
 * adapter that is built lazily. The first reloadData call creates the adapter, and later calls
 * only swap its item list. goToItem and onNewPage dereference the adapter without a null check, so
 * reloadData must have run first. Navigation finds an item's position by its "id" key, moves the
 * pager there and, for article pages, scrolls to a page inside the article. On each page change,
 * onNewPage loads the cached fragment at the new position and unloads every other cached fragment.
 */
package com.allalin.articlelibrary.ui.detail

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPage
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPageArticle
import com.allalin.pageslibrary.views.viewpager.TWXViewPager

/**
 * The nullable context is asserted non-null before it reaches the base class, so constructing with
 * null throws.
 */
class TWXDetailViewPager(context: Context?) : TWXViewPager(context!!, 0) {

    private var adapter: TWXDetailViewPagerAdapter? = null
    private var defaultPagingEnabled: Boolean = true

    override fun getAdapter(): TWXDetailViewPagerAdapter? {
        return adapter
    }

    /**
     * Scans the adapter's item maps in order, comparing each "id" entry, and returns the first
     * match or -1. For example, ids [a, b, c] and "c" give 2.
     */
    private fun getItemIndex(contentItemId: String): Int {
        for (i in 0 until adapter!!.getItems()!!.size) {
            val item: Map<String, String?> = adapter!!.getItems()!!
                .get(i) as Map<String, String?>
            if (contentItemId == item["id"]) {
                return i
            }
        }
        return -1
    }

    /**
     * Go to a different item in the list
     *
     * @param contentItemId
     * The contentItemId to go to
     * @param pageNumber
     * The pageNumber (of the contentitem) to go to
     * @param animated
     * Animate the transition
     *
     * @return Boolean if successful
     * true: succeeded
     * false: failed
     */
    fun goToItem(contentItemId: String, pageNumber: Int, animated: Boolean): Boolean {
        val pos: Int = getItemIndex(contentItemId)
        // The index is checked against getCount, so an unknown id (-1) or a stale index returns
        // false and leaves the pager where it is.
        if (pos >= 0 && getAdapter() != null && pos < getAdapter()!!.getCount()) {
            this.setCurrentItem(pos, animated)
            // The fragment is read after the move. If the adapter has no cached fragment at that
            // position, no in-article scroll happens, yet the method still returns true.
            val fragment: TWXDetailPage? = getDetailPage(pos)
            if (fragment is TWXDetailPageArticle) {
                fragment.scrollToPage(pageNumber)
            }
            return true
        }
        return false
    }

    fun reloadData(
        fm: FragmentManager?,
        project: TWXProject?,
        collection: TWXCollection?,
        style: TWXCollectionStyle?,
        items: List<Map<String, String?>>?,
        startItemId: String?,
        startNumber: Int,
    ) {
        // project, collection and style must be non-null only on the first call, when the adapter
        // is built. A null there throws, and the catch logs it, leaving the pager without an
        // adapter. Later calls ignore every argument except items.
        try {
            if (adapter == null) {
                adapter = TWXDetailViewPagerAdapter(
                    fm,
                    project!!,
                    collection!!,
                    style!!,
                    items,
                    startItemId,
                    startNumber,
                )
                setAdapter(adapter)
            }

            // Load data into adapter
            adapter!!.setItems(items)
        } catch (e: Exception) {
            TWXLogger.error(e)
        }
    }

    fun setDefaultPagingEnabled(enabled: Boolean) {
        defaultPagingEnabled = enabled
    }

    fun getCurrentDetailPage(): TWXDetailPage? {
        // Returns null before the first reloadData, and also when the current position has no
        // cached detail page.
        return if (getAdapter() != null) {
            getAdapter()!!.getFragmentByPosition(getCurrentItem())
        } else {
            null
        }
    }

    private fun getDetailPage(pos: Int): TWXDetailPage? {
        return adapter?.getFragmentByPosition(pos)
    }

    /**
     * The item comes from the cached fragment at the current position, not from the item maps, so
     * it is null while that fragment is not cached.
     */
    val currentContentItem: TWXContentItem?
        get() = getContentItem(getCurrentItem())

    fun getContentItem(pos: Int): TWXContentItem? {
        if (adapter == null) return null
        val fragment: TWXDetailPage? = getDetailPage(pos)
        return fragment?.contentItem
    }

    fun getItems(): List<Map<String, String?>>? {
        return if (adapter != null) {
            adapter!!.getItems()
        } else {
            null
        }
    }

    override fun enable() {
        isPagingEnabled = true
    }

    override fun disable() {
        isPagingEnabled = false
    }

    // Manage loading/unloading of pages
    override fun onNewPage(newPage: Int) {
        // Only fragments the adapter currently caches are visited, because destroyItem removes
        // entries. Pages the pager has already destroyed receive neither call.
        for (i in 0 until adapter!!.getFragments().size()) {
            val fragment: Fragment? = adapter!!.getFragments().valueAt(i)
            if (fragment is TWXDetailPage) {
                val pageFragment: TWXDetailPage = fragment
                // With cached positions 2, 3 and 4 and newPage 3, page 3 loads and pages 2 and 4
                // unload.
                if (pageFragment.position == newPage) {
                    pageFragment.onLoad()
                } else {
                    pageFragment.onUnload()
                }
            }
        }
    }

    fun isFragmentVisible(fragment: TWXDetailPage): Boolean {
        // A page counts as visible when its stored position equals the pager's current item.
        // Attachment state is not checked.
        return fragment.position == getCurrentItem()
    }
}
