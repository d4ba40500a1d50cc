/*
 * Shows a scrollable element as a nested TWXPageCollectionView with its own
 * TWXArticleRecyclerPageAdapter built from the scrollable. onBind updates the elevation every
 * time, but rebuilds scrolling, zoom and the nested adapter only for a new element. Pause, resume
 * and rescale then go to that nested adapter.
 */
package com.allalin.pageslibrary.viewholders.scrollable

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter
import com.allalin.pageslibrary.layoutManager.TWXFreeFlowLayoutManager
import com.allalin.pageslibrary.models.TWXScrollable
import com.allalin.pageslibrary.models.interfaces.OnBackgroundedLoadedListener
import com.allalin.pageslibrary.viewholders.base.TWXBaseArticleViewHolder
import com.allalin.pageslibrary.views.recyclerview.TWXPageCollectionView

/**
 * A scrollable frame on a page: a nested page view that lays out the scrollable's own elements in
 * its content size, scrolling along the axes where the content is larger than the frame.
 */
class TWXScrollableHolder(context: Context, private val pool: RecyclerView.RecycledViewPool?) :
    TWXBaseArticleViewHolder<TWXPageCollectionView, TWXScrollable>(context, TWXPageCollectionView(context)) {

    /**
     * Null until the first onBind and again after onDestroy.
     */
    var adapter: TWXArticleRecyclerPageAdapter? = null
        private set
    private var scrollable: TWXScrollable? = null
    private var backgroundedLoadedListener: OnBackgroundedLoadedListener? = null

    init {
        // Bound to one scrollable, so its scroll position is not handed to another element.
        setIsRecyclable(false)
    }

    /**
     * Kept for adapters built later and also handed to the current one, so it works whether it is
     * called before or after onBind.
     */
    fun setBackgroundedLoadedListener(backgroundedLoadedListener: OnBackgroundedLoadedListener?) {
        this.backgroundedLoadedListener = backgroundedLoadedListener
        adapter?.setBackgroundedLoadedListener(backgroundedLoadedListener)
    }

    override fun getId(): String {
        // Valid only after onBind; before that, the unbound scrollable throws.
        return scrollable!!.id
    }

    override fun onBind(element: TWXScrollable?, adapter: TWXArticleRecyclerPageAdapter?, showDebugInfo: Boolean) {
        super.onBind(element, adapter, showDebugInfo)
        val view = baseView!!
        val scale = adapter!!.scale
        view.elevation = element!!.getElevation(adapter.mediaHolder!!).toFloat()
        // Binding the same scrollable again keeps its adapter and scroll position.
        if (scrollable === element) return
        scrollable = element

        // Example: content of 800x600 in a 400x600 frame is only wider, so it scrolls
        // horizontally; zooming forces free scrolling whatever the sizes.
        val wider = element.getContentW(scale) > element.getWidth(scale)
        val higher = element.getContentH(scale) > element.getHeight(scale)
        view.setScrollDirection(
            when {
                element.isEnableZooming || (wider && higher) -> TWXFreeFlowLayoutManager.SCROLL_FREE
                wider -> TWXFreeFlowLayoutManager.SCROLL_HORIZONTAL
                higher -> TWXFreeFlowLayoutManager.SCROLL_VERTICAL
                else -> TWXFreeFlowLayoutManager.SCROLL_NONE
            }
        )
        view.isPagingEnabled = element.isEnablePaging
        view.isVerticalScrollBarEnabled = element.isShowScrollbars
        view.isHorizontalScrollBarEnabled = element.isShowScrollbars
        // Zooming goes from the scale that shows the whole content up to twice the page scale.
        view.setScalable(element.isEnableZooming)
        // Example: a page scale of 1.5 with a full-visible scale of 0.5 allows zoom from 0.75 up
        // to 3.0.
        view.minScale = scale * element.getFullVisibleScale()
        view.maxScale = scale * 2
        view.setScale(scale)
        view.setRecycledViewPool(pool)
        // Taps on the scrollable go to the same click listener as the outer page's recycler view.
        view.setOnClickListener(adapter.getRecyclerView()?.onClickListener)

        // The nested adapter shares the outer listener and page number, so its elements act as
        // part of the same page.
        val nested = TWXArticleRecyclerPageAdapter(context, element, adapter.listener, adapter.pageNumber)
        nested.setBackgroundedLoadedListener(backgroundedLoadedListener)
        this.adapter = nested
        view.setAdapter(nested)
        // The content offset places the content's origin relative to the frame; the layout manager
        // takes it once it has laid out.
        view.post { view.setInitialOffset(element.getContentX(scale), element.getContentY(scale)) }
    }

    override fun onUnBind() {}

    override fun onDestroy() {
        // After this, onPause, onResume and rescale do nothing until the holder is bound again.
        baseView?.clearAdapter()
        adapter = null
    }

    override fun onPause() {
        adapter?.onPause()
    }

    override fun onResume() {
        adapter?.onResume()
    }

    override fun onReset(animated: Boolean, sender: Any?) {
        // Passes this holder as the sender, not the sender it received.
        baseView?.onReset(animated, this)
    }

    override fun onStartRescale() {
        adapter?.onStartRescale()
    }

    override fun onEndRescale() {
        adapter?.onEndRescale()
    }

    override fun onBackgroundIsLoaded() {}
}
