/*
 * Presents article pages in a pager that scrolls vertically by default, and implements
 * IPageViewHolder mostly by forwarding calls to the adapter when it is a
 * TWXArticleViewPagerAdapter or an IPageViewAdapter. It tracks the page it was last told to show
 * in myPage. When the base pager reports a settled page through onNewPage, it resumes that page's
 * collection view and resets the others. Touches first go through a gesture detector, where a
 * single tap calls the stored click listener. On release, a vertical drag longer than a twelfth of
 * the height turns the page, and ViewPager's own fling handling is cancelled.
 */
package com.allalin.pageslibrary.views.viewpager

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter
import com.allalin.pageslibrary.adapter.TWXArticleViewPagerAdapter
import com.allalin.pageslibrary.models.TWXPage
import com.allalin.pageslibrary.models.interfaces.IPageViewAdapter
import com.allalin.pageslibrary.models.interfaces.IPageViewHolder
import com.allalin.pageslibrary.viewholders.base.TWXBaseViewHolder
import com.allalin.pageslibrary.views.recyclerview.TWXPageCollectionView

/**
 * ViewPager of article pages, backed by a TWXArticleViewPagerAdapter.
 */
class TWXArticlePageViewPager @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, orientation: Int = ORIENTATION_VERTICAL) : TWXViewPager(context, attrs, orientation), IPageViewHolder {

    // Used only to spot single taps, which call the listener kept in onClickListener.
    private val gestureDetector = GestureDetector(context, GestureDetectorListener())
    // Page index last requested or settled on; isPageVisible compares against this rather than
    // currentItem, so it can differ while a page change is still animating.
    private var myPage = 0

    private var onClickListener: OnClickListener? =  null

    fun getOnClickListener(): OnClickListener? {
        return onClickListener
    }


    // The listener is kept here and never handed to View, so clicks arrive only through
    // onSingleTapUp in GestureDetectorListener.
    override fun setOnClickListener(onClickListener: OnClickListener?) {
        this.onClickListener = onClickListener
    }

    override fun setScale(scale: Double) {
        (adapter as? TWXArticleViewPagerAdapter)?.setScale(scale)
    }

    override fun setLayoutParams(params: RelativeLayout.LayoutParams?) {
        super.setLayoutParams(params)
    }

    // Looks the item up on the page currently shown, not on myPage.
    override fun getItemViewHolder(itemAlias: String?): TWXBaseViewHolder<*>? {
        return (adapter as? TWXArticleViewPagerAdapter)?.getItemViewHolder(itemAlias, currentPage)
    }

    // Shows the current item again first, so myPage is re-synced before the adapter resets with
    // this pager as sender.
    override fun onReset(animated: Boolean, sender: Any?) {
        showPage(currentItem, animated)
        (adapter as? IPageViewAdapter)?.onReset(animated, this@TWXArticlePageViewPager)
    }

    override fun areTheSamePages(pages: List<TWXPage>?): Boolean {
        return (adapter as? IPageViewAdapter)?.areTheSamePages(pages) ?: false
    }

    override fun setRecycledViewPool(recycledViewPool: RecyclerView.RecycledViewPool?) {
        (adapter as? TWXArticleViewPagerAdapter)?.setRecyclePool(recycledViewPool)
    }

    override fun refreshPages(pages: List<TWXPage>?) {
        (adapter as? TWXArticleViewPagerAdapter)?.refreshPages(pages)
    }

    override fun showNextPage(animate: Boolean) {
        myPage++
        setCurrentItem(currentItem + 1, animate)
    }

    override fun showPreviousPage(animate: Boolean) {
        myPage--
        setCurrentItem(currentItem - 1, animate)
    }

    override fun showPage(index: Int, animate: Boolean) {
        myPage = index
        setCurrentItem(index, animate)
    }

    // Reports 0 for a missing adapter or any adapter other than TWXArticleViewPagerAdapter.
    override val pagesCount: Int
        get() = if (adapter is TWXArticleViewPagerAdapter) adapter!!.count else 0

    override fun goToTopOfPage(animated: Boolean) {
        val view: TWXPageCollectionView? = (adapter as? TWXArticleViewPagerAdapter)?.getView(currentItem)
        view?.goToTopOfPage(animated)
    }

    override fun goToBottomOfPage(animated: Boolean) {
        val view: TWXPageCollectionView? = (adapter as? TWXArticleViewPagerAdapter)?.getView(currentItem)
        view?.goToBottomOfPage(animated)
    }

    override fun isPageVisible(currentPage: Int): Boolean {
        return myPage == currentPage
    }

    override val currentPage: Int
        get() = currentItem

    override fun onResume() {
        (adapter as? IPageViewAdapter)?.onResume()
    }

    override fun onPause() {
        (adapter as? IPageViewAdapter)?.onPause()
    }

    // Called by TWXViewPager.onPageScrolled once a new position has settled; myPage is updated
    // even when there is no adapter.
    override fun onNewPage(newPage: Int) {
        myPage = newPage
        if (adapter == null) {
            return
        }
        val pagerAdapter = adapter as TWXArticleViewPagerAdapter
        // pagesViews holds the page views keyed by page index, so only pages the adapter still has
        // are visited; views without an adapter are skipped.
        for (i in 0 until pagerAdapter.pagesViews.size()) {
            val view = pagerAdapter.pagesViews.valueAt(i) as TWXPageCollectionView?
            val index = pagerAdapter.pagesViews.keyAt(i)

            if (view != null && view.adapter != null) {
                if (index == newPage) {
                    (view.adapter as TWXArticleRecyclerPageAdapter).onResume()
                } else {
                    (view.adapter as TWXArticleRecyclerPageAdapter).onReset(false, this)
                }
            }
        }
    }

    private var prevScrollY = 0f

    // Records the down position here as well, because onTouchEvent may only start receiving the
    // gesture after this pager intercepts it.
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                prevScrollY = ev.y
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        gestureDetector.onTouchEvent(ev)
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                prevScrollY = ev.y
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // a vertical drag of more than 1/12 of the height moves to the next or previous page
                val scrollY = prevScrollY - ev.y
                // For example, with a height of 1200 the threshold is 100 px; going down at y=800
                // and up at y=650 gives 150, so the pager moves to the next page, while up at
                // y=750 gives 50 and the page snaps back to currentItem.
                if (scrollY > 0 && Math.abs(scrollY) > (height / 12)) {
                    setCurrentItem(currentItem + 1, true)
                } else if (scrollY < 0 && Math.abs(scrollY) > (height / 12)) {
                    setCurrentItem(currentItem - 1, true)
                } else {
                    setCurrentItem(currentItem, true)
                }
                // Passing the release to ViewPager as a cancel stops it from choosing a page from
                // its own fling velocity, so only the choice above takes effect.
                ev.action = MotionEvent.ACTION_CANCEL
                super.onTouchEvent(ev)
                return true
            }
        }
        return super.onTouchEvent(ev)
    }

    private inner class GestureDetectorListener: GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            if (onClickListener != null) {
                onClickListener!!.onClick(this@TWXArticlePageViewPager)
            }
            return super.onSingleTapUp(e)
        }
    }
}
