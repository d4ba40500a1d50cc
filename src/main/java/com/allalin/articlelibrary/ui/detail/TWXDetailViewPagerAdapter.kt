/*
 * Turns a list of item maps into detail-page fragments, picking the fragment type from each map's
 * "contentType" and passing its "id", the project, the collection and the style. Each created
 * detail page is cached in a SparseArray by position so the pager can fetch it later, and the
 * entry is dropped when the pager destroys that position. The start page number goes to the first
 * page created for the start item id, and only articles use it. Failures while creating or
 * instantiating a page are logged and replaced by a blank Fragment.
 */
package com.allalin.articlelibrary.ui.detail

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPage
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPageArticle
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPageImage
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPageMovie
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPageWebviewer

/**
 * fm must be non-null. The resume-only-current behaviour means only the page being shown reaches
 * the resumed lifecycle state.
 */
class TWXDetailViewPagerAdapter(
    fm: FragmentManager?,
    private val project: TWXProject,
    private val collection: TWXCollection,
    private val style: TWXCollectionStyle,
    private var items: List<Map<String, String?>>?,
    private var startItemId: String?,
    private val startNumber: Int,
) : FragmentStatePagerAdapter(fm!!, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    fun getFragments(): SparseArray<Fragment> {
        return fragments
    }

    fun getViews(): ArrayList<TWXDetailPage>? {
        return views
    }

    fun setViews(views: ArrayList<TWXDetailPage>?) {
        this.views = views
    }

    private var views: ArrayList<TWXDetailPage>? = null
    private val fragments = android.util.SparseArray<Fragment>()
    override fun getCount(): Int {
        // A null item list makes this throw instead of reporting zero pages, so items must be set
        // before the pager asks for the count.
        return items?.size!!
    }

    override fun getItemPosition(obj: Any): Int {
        // Returning POSITION_NONE for every object makes notifyDataSetChanged destroy and recreate
        // all pages, so new item lists always show fresh fragments.
        return PagerAdapter.POSITION_NONE
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // If the base class fails to create or restore the fragment, the error is logged and an
        // empty Fragment stands in as the page object.
        return try {
            super.instantiateItem(container, position)
        } catch (e: Exception) {
            TWXLogger.error(e)
            Fragment()
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // The cache entry is removed before calling super. It stays in sync even when super throws
        // a ClassCastException, which is then silently ignored.
        fragments.remove(position)
        try {
            super.destroyItem(container, position, obj)
        } catch (e: ClassCastException) {
        }
    }

    /**
     * Returns the first index whose "id" entry equals itemId, or -1 when there is none.
     */
    private fun getPositionForItem(itemId: String): Int {
        for (i in 0 until getItems()!!.size) {
            if (getItems()!![i]["id"] == itemId) {
                return i
            }
        }
        return -1
    }

    fun getFragmentByItemId(contentItemId: String): TWXDetailPage? {
        val pos: Int = getPositionForItem(contentItemId)
        // A position that is not cached reads as null from the SparseArray and fails the type
        // check, so the result is null.
        return if (pos >= 0 && pos < getItems()?.size!! && fragments[pos] is TWXDetailPage) {
            fragments[pos] as TWXDetailPage
        } else {
            null
        }
    }

    fun getFragmentByPosition(pos: Int): TWXDetailPage? {
        return if (pos >= 0 && pos < getItems()?.size!!) {
            if (fragments[pos] is TWXDetailPage) {
                fragments[pos] as TWXDetailPage
            } else {
                null
            }
        } else {
            null
        }
    }

    override fun getItem(position: Int): Fragment {
        try {
            val contentId: String? = getItems()!![position]["id"]
            val contentType: String? = getItems()!![position]["contentType"]
            // A map without "contentType" yields a blank Fragment, which is not cached.
            if (contentType == null) {
                return Fragment()
            }
            var storedNumber = 0
            // With startItemId "x" and startNumber 5, the first page created for "x" gets 5.
            // startItemId is then cleared, so recreating that page later starts at 0. The id is
            // cleared for any content type.
            if (contentId != null && contentId == startItemId) {
                storedNumber = startNumber
                startItemId = null
            }
            var fragment: TWXDetailPage? = null

            try {
                // Type matching ignores case, so "Image" and "IMAGE" both select the image page.
                if (contentType.equals("indesign-article", ignoreCase = true)) {
                    fragment = TWXDetailPageArticle.newInstance(
                        position,
                        project,
                        collection,
                        style,
                        contentId,
                        storedNumber,
                    )
                } else if (contentType.equals("image", ignoreCase = true)) {
                    fragment = TWXDetailPageImage.newInstance(
                        position,
                        project,
                        collection,
                        style,
                        contentId,
                    )
                } else if (contentType.equals("movie", ignoreCase = true)) {
                    fragment = TWXDetailPageMovie.newInstance(
                        position,
                        project,
                        collection,
                        style,
                        contentId,
                    )
                } else {
                    // Every other content type, including unknown ones, becomes a web viewer. A
                    // missing id throws here, the inner catch logs it, and a blank Fragment is
                    // returned.
                    fragment = TWXDetailPageWebviewer.newInstance(
                        position,
                        project,
                        collection,
                        style,
                        contentId!!,
                    )
                }
            } catch (e: Exception) {
                TWXLogger.error(e)
            }
            if (fragment != null) {
                // Only successfully created detail pages enter the cache that
                // getFragmentByPosition and onNewPage read.
                fragments.put(position, fragment)
                return fragment
            }
        } catch (e: Exception) {
            TWXLogger.error(e)
        }

        // Reached for an out-of-range position, a null item list or a failed creation.
        return Fragment()
    }

    fun getItems(): List<Map<String, String?>>? {
        return items
    }

    fun setItems(items: List<Map<String, String?>>?) {
        this.items = items
        // Because getItemPosition returns POSITION_NONE, this rebuilds every page. destroyItem
        // then clears the old cache entries.
        notifyDataSetChanged()
    }
}
