/*
 * Lets callers move through an article's pages, find holders by media id, refresh pages, and pass
 * lifecycle, scale and layout to whichever page view is in use, without knowing which one it is.
 */
package com.allalin.pageslibrary.models.interfaces

import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.allalin.pageslibrary.models.TWXPage
import com.allalin.pageslibrary.viewholders.base.TWXBaseViewHolder

/**
 * The view that shows an article's pages: one page (TWXPageCollectionView) or several
 * (TWXArticlePageViewPager).
 */
interface IPageViewHolder {
    val currentPage: Int
    val pagesCount: Int
    fun showPage(position: Int, animate: Boolean)
    fun showNextPage(animate: Boolean)
    fun showPreviousPage(animate: Boolean)
    fun isPageVisible(position: Int): Boolean
    fun getItemViewHolder(mediaId: String?): TWXBaseViewHolder<*>?
    fun onReset(animate: Boolean, origin: Any?)
    fun areTheSamePages(pages: List<TWXPage>?): Boolean
    fun refreshPages(pages: List<TWXPage>?)
    fun goToTopOfPage(animate: Boolean)
    fun goToBottomOfPage(animate: Boolean)
    fun onResume()
    fun onPause()
    fun setScale(scale: Double)
    fun setLayoutParams(params: RelativeLayout.LayoutParams?)
    /**
     * Lets page views share recycled holders, as TWXScrollableHolder does for its nested view.
     */
    fun setRecycledViewPool(pool: RecyclerView.RecycledViewPool?)
}
