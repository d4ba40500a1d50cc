/*
 * Shows a list of TWXPage objects in a ViewPager, one TWXPageCollectionView per page, each driven
 * by its own TWXArticleRecyclerPageAdapter. Views built in instantiateItem are kept in pagesViews,
 * keyed by pager position, and destroyItem removes them again. Scale changes, page refreshes and
 * the resume, pause and reset calls all walk that map. The three lifecycle calls reach only the
 * view at pager.currentItem. The recycled view pool is read only when a view is created, so set it
 * before the pager starts instantiating pages.
 */
package com.allalin.pageslibrary.adapter

import android.content.Context
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter

import com.allalin.pageslibrary.models.TWXMediaHolder
import com.allalin.pageslibrary.models.TWXPage
import com.allalin.pageslibrary.models.interfaces.IPageViewAdapter
import com.allalin.pageslibrary.viewholders.base.TWXBaseViewHolder
import com.allalin.pageslibrary.views.recyclerview.TWXPageCollectionView
import com.allalin.pageslibrary.views.viewpager.TWXArticlePageViewPager

/***
 * Page collection representation in ViewPager
 *
 */

class TWXArticleViewPagerAdapter(private val context: Context, pages: List<TWXPage>?, private val pager: TWXArticlePageViewPager, private val listener: TWXArticleRecyclerPageAdapter.AdapterListener) : PagerAdapter(), IPageViewAdapter {

    /**
     * Shared pool given to each page view at creation; views that already exist keep the pool they
     * were given.
     */
    private var pool: RecyclerView.RecycledViewPool? = null
    private var pages: List<TWXPage?>?
    val pagesViews: SparseArray<TWXPageCollectionView> = SparseArray()
    /**
     * Last scale requested; setScale pushes it to live views, and instantiateItem applies it to
     * views created later.
     */
    private var scale = 1.0
    fun setScale(scale: Double) {
        this.scale = scale
        val size = pagesViews.size()
        for (i in 0 until size) {
            pagesViews.valueAt(i).setScale(scale)
        }
    }

    /**
     * The returned view is itself the pager's key object, which matches the identity check in
     * isViewFromObject. The page must be non-null and a TWXMediaHolder, or the cast throws.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = pages!![position]
        val view = TWXPageCollectionView(context)
        view.setOnClickListener(pager.getOnClickListener()) // forward onClickListener from pager
        view.setAdapter(TWXArticleRecyclerPageAdapter(context, page!! as TWXMediaHolder, listener, position))
        view.setRecycledViewPool(pool)
        // The scroll direction depends only on isLongPage.
        if (page.isLongPage)
            view.setScrollDirection(0)
        else
            view.setScrollDirection(3)
        container.addView(view)
        // Scale is applied after the view is attached to the container.
        view.setScale(scale)
        pagesViews.put(position, view)
        return view
    }

    override fun getCount(): Int {
        return pages!!.size
    }

    override fun isViewFromObject(view: View, obj: Any)
            :Boolean
    {
        return view === obj
    }

    /**
     * Clearing the adapter and deleting the map entry keeps later scale, refresh and lifecycle
     * loops from touching a detached view.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        val view = obj as TWXPageCollectionView
        view.clearAdapter()
        container.removeView(view)
        pagesViews.delete(position)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return pages!![position]!!.title
    }

    /**
     * Set the pool which manages reusing RecyclerListViews
     * @param recyclerViewPool
     */
    fun setRecyclePool(recyclerViewPool: RecyclerView.RecycledViewPool?) {
        this.pool = recyclerViewPool
    }

    /**
     * Passing the same list instance returns early without notifying. Otherwise each live view
     * whose key still fits the new list is refreshed in place. For example, live views at 0..4
     * with a new list of 3 pages refresh only 0, 1 and 2; the others are left as they are here.
     */
    override fun refreshPages(pages: List<TWXPage>?) {
        if (pages === this.pages)
            return

        this.pages = pages
        //check if this views can support this page change
        val viewsSize = pagesViews.size()
        for (i in 0 until viewsSize) {
            val view = pagesViews.valueAt(i)
            val position = pagesViews.keyAt(i)
            if (position >= 0 && position < pages!!.size) {
                view.refreshPage(pages[position]!!)
            }
        }

        notifyDataSetChanged()
    }

    override fun getItemViewHolder(item: String?): TWXBaseViewHolder<*>? {
        return getItemViewHolder(item, pager.currentItem)
    }

    /**
     * Returns null when no live view exists at currentPosition or its adapter is of another type.
     */
    fun getItemViewHolder(item: String?, currentPosition: Int): TWXBaseViewHolder<*>? {
        val view = pagesViews.get(currentPosition)
        return if (view != null && view.adapter is TWXArticleRecyclerPageAdapter) {
            (view.adapter as TWXArticleRecyclerPageAdapter).getItemViewHolder(item)
        } else {
            null
        }
    }

    /**
     * The view at position must already be instantiated.
     */
    fun getView(position: Int): TWXPageCollectionView {
        return pagesViews.get(position)
    }

    /**
     * Offscreen neighbours kept in pagesViews are skipped; only the current item's page adapter is
     * resumed.
     */
    override fun onResume() {
        var v: TWXPageCollectionView
        for (i in 0 until pagesViews.size()) {
            v = pagesViews.valueAt(i)
            val position = pagesViews.keyAt(i)
            if (v.adapter is TWXArticleRecyclerPageAdapter && position == pager.currentItem) {
                (v.adapter as TWXArticleRecyclerPageAdapter).onResume()
            }
        }
    }

    override fun onPause() {
        var v: TWXPageCollectionView
        for (i in 0 until pagesViews.size()) {
            v = pagesViews.valueAt(i)
            val position = pagesViews.keyAt(i)
            if (v.adapter is TWXArticleRecyclerPageAdapter && position == pager.currentItem) {
                (v.adapter as TWXArticleRecyclerPageAdapter).onPause()
            }
        }
    }

    /**
     * The page adapter receives this adapter as sender, not the sender passed in.
     */
    override fun onReset(animated: Boolean, sender: Any?) {
        var v: TWXPageCollectionView
        for (i in 0 until pagesViews.size()) {
            v = pagesViews.valueAt(i)
            val position = pagesViews.keyAt(i)
            if (v.adapter is TWXArticleRecyclerPageAdapter && position == pager.currentItem) {
                (v.adapter as TWXArticleRecyclerPageAdapter).onReset(animated, this)
            }
        }
    }

    /**
     * Assigns the constructor's list to the property declared without an initializer.
     */
    init {
        this.pages = pages
    }

    /**
     * Compares sizes first, then elements pairwise in order with equals. Two empty lists count as
     * the same.
     */
    override fun areTheSamePages(pages: List<TWXPage>?): Boolean {
        if (pages!!.size != this.pages!!.size)
            return false

        for (i in pages.indices)
            if (!this.pages!![i]!!.equals(pages[i]))
                return false

        return true
    }
}
