/*
 * Shows one page's elements in a RecyclerView laid out by a TWXFreeFlowLayoutManager, which can
 * scroll vertically, horizontally, both ways or not at all, with optional pinch zoom. The adapter
 * and the manager are kept in step: each place that sets the adapter, its elements or a page also
 * gives the manager a new copy of the element list as layoutData. Touch goes through
 * onInterceptTouchEvent and onTouchEvent. Both record the start point on DOWN and use
 * TWXViewHelper to classify the drag. Once per gesture and axis, they call its disallow helpers
 * when the content can still move that way, and UP or CANCEL clears those flags. A GestureDetector
 * sends taps to the stored click and double-tap listeners, and an optional ScaleGestureDetector
 * passes scale steps to the manager within minScale and maxScale.
 */
package com.allalin.pageslibrary.views.recyclerview

import android.app.ActivityManager
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.allalin.pageslibrary.R
import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter
import com.allalin.pageslibrary.helper.TWXViewHelper
import com.allalin.pageslibrary.layoutManager.TWXFreeFlowLayoutManager
import com.allalin.pageslibrary.models.TWXPage
import com.allalin.pageslibrary.models.TWXTwixlElement
import com.allalin.pageslibrary.models.interfaces.IPageViewHolder
import com.allalin.pageslibrary.viewholders.base.TWXBaseViewHolder
import com.allalin.pageslibrary.viewholders.scrollable.TWXScrollableHolder
import kotlin.math.abs

/**
 * The scrollDirection argument goes to the layout manager's constructor and is set again through
 * setScrollDirection in init.
 */
class TWXPageCollectionView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        scrollDirection: Int = 0
) : RecyclerView(context, attrs), IPageViewHolder {

    constructor(context: Context, scrollDirection: Int) : this(context, null, scrollDirection)

    interface OnDoubleTapListener {
        fun onDoubleTap()
    }

    private val manager: TWXFreeFlowLayoutManager = TWXFreeFlowLayoutManager(scrollDirection)
    private var scaleDetector: ScaleGestureDetector? = null
    private var onDoubleTapListener: OnDoubleTapListener? = null
    /**
     * Scale factor from the detector at the previous onScaleBegin or onScale call; onScale
     * subtracts it to get the step since then.
     */
    private var lastscaleFactor: Double = 0.toDouble()
    private var isScaleBussy: Boolean = false

    /**
     * Touch point of the last ACTION_DOWN, in view coordinates; every drag direction below is
     * measured from it until the next DOWN.
     */
    private var startScrollX: Float = 0.toFloat()
    private var startScrollY: Float = 0.toFloat()

    /**
     * Fixed at page 0 of 1: the content is treated as a single page, and showPage,
     * showPreviousPage and showNextPage have empty bodies.
     */
    override val currentPage: Int
        get() = 0

    override val pagesCount: Int
        get() = 1

    private var adapter: TWXArticleRecyclerPageAdapter? = null
    private var activeItem: Int = 0

    fun getScale(): Double {
        return manager.scale
    }

    /**
     * Only the pinch handler checks these bounds, and it skips any step that would reach them.
     * With both at 1.0 and scale 1.0, no step passes, so they must be widened before pinching has
     * an effect. setScale does not check them.
     */
    var minScale = 1.0
    var maxScale = 1.0
    private var clickListener: View.OnClickListener? = null
    val onClickListener: View.OnClickListener?
        get() = clickListener
    /**
     * When true, lifting the finger snaps the content vertically by whole view heights; see the UP
     * branch of onTouchEvent.
     */
    var isPagingEnabled: Boolean = false
    private var touchEnabled = true
    /**
     * Set once the vertical disallow helper has been called for the current gesture, so it is not
     * called again on every MOVE; cleared on UP or CANCEL.
     */
    private var verticalRequestCalled: Boolean = false
    private var horizontalRequestCalled: Boolean = false
    private val gestureDetector: GestureDetector

    init {
        gestureDetector = GestureDetector(context, PageCollectionListener())
        setLayoutManager(manager)
        setScrollDirection(scrollDirection)
    }

    /**
     * Keeps the listener here instead of passing it to View, so clicks arrive only through
     * PageCollectionListener.onSingleTapUp.
     */
    override fun setOnClickListener(listener: View.OnClickListener?) {
        clickListener = listener
    }

    fun enable() {
        touchEnabled = true
    }

    fun disable() {
        touchEnabled = false
    }

    fun setScrollDirection(scrollDirection: Int) {
        manager.scrollDirection = scrollDirection
    }

    override fun getLayoutManager(): TWXFreeFlowLayoutManager? {
        return manager
    }

    fun setOnDoubleTapListener(onDoubleTapListener: OnDoubleTapListener?) {
        this.onDoubleTapListener = onDoubleTapListener
    }

    fun setAdapter(adapter: TWXArticleRecyclerPageAdapter?) {
        super.setAdapter(adapter)
        this.adapter = adapter
        // Low-RAM devices always get the fixed render-space dimension. Other devices get the media
        // holder's width at the current scale if it is a TWXPage, and otherwise the same
        // dimension.
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as (ActivityManager)
        if (am.isLowRamDevice) {
            manager.setExtraRenderSpace(resources.getDimensionPixelSize(R.dimen.render_space_low_memory))
        } else {
            if (adapter != null && adapter!!.mediaHolder is TWXPage) {
                manager.setExtraRenderSpace(adapter!!.mediaHolder!!.getWidth(manager.scale))
            } else {
                manager.setExtraRenderSpace(resources.getDimensionPixelSize(R.dimen.render_space_low_memory))
            }
        }
        if (adapter != null) {
            // ArrayList copies the list, so later changes to the adapter's list do not reach the
            // manager until layoutData is set again.
            manager.layoutData = ArrayList(adapter!!.elements)
        }
    }

    fun setInitialOffset(dx: Int, dy: Int) {
        manager.setInitialOffset(dx, dy)
    }

    fun clearAdapter() {
        // The field is cleared before RecyclerView detaches the adapter, and layoutData is then
        // emptied so the manager has no elements left to lay out.
        adapter = null
        super.setAdapter(null)
        manager.layoutData = ArrayList<TWXTwixlElement>()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {

        // Scroll direction 3 disables touch handling of this view
        if (!touchEnabled || manager.scrollDirection == TWXFreeFlowLayoutManager.SCROLL_NONE) {
            return false
        }

        // For DOWN and UP/CANCEL, RecyclerView alone decides interception; this code only updates
        // the start point or the per-gesture flags.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            startScrollX = ev.x
            startScrollY = ev.y
            return super.onInterceptTouchEvent(ev)

        } else if (ev.action == MotionEvent.ACTION_UP
                || ev.action == MotionEvent.ACTION_CANCEL) {
            verticalRequestCalled = false
            horizontalRequestCalled = false
            return super.onInterceptTouchEvent(ev)
        }

        val intercepted = super.onInterceptTouchEvent(ev)
        Log.i("TOUCH INTERCEPTED", "BY PAGE COLLECTION VIEW :" + intercepted)
        // Both checks use the DOWN point, the current event, the screen density and a threshold of
        // 20. The results are nullable, and in this method null counts as not scrolling.
        val horizontalScroll = TWXViewHelper.isScrollingHorizontally(this.resources.displayMetrics.density, startScrollY, startScrollX, ev, 20)
        val verticalScroll = TWXViewHelper.isScrollingVertically(this.resources.displayMetrics.density, startScrollY, startScrollX, ev, 20)

        // 0: vertical, 1: horizontal, 2: both directions
        when (manager.scrollDirection) {
            TWXFreeFlowLayoutManager.SCROLL_HORIZONTAL -> {
                if (horizontalScroll != null && horizontalScroll && !horizontalRequestCalled) {
                    val horizDeltaDirection = startScrollX - ev.x
                    // A negative delta means the finger moved right, toward the start, so the
                    // helper is called only if the content is not at its horizontal begin. A
                    // positive delta needs room before the horizontal end. Example: start x 300,
                    // now 340, delta -40, so the call happens only while isHorizontalBegin is
                    // false.
                    if (horizDeltaDirection < 0 && !manager.isHorizontalBegin || horizDeltaDirection > 0 && !manager.isHorizontalEnd) {
                        TWXViewHelper.requestDisallowHorizontalViews(this, true)
                        horizontalRequestCalled = true
                    }
                }
                // With a scale detector, the event is also passed to it, and interception needs
                // both its true result and a horizontal drag. Without one, a horizontal drag alone
                // intercepts.
                if (scaleDetector != null && scaleDetector!!.onTouchEvent(ev) && horizontalScroll != null && horizontalScroll) {
                    return true
                } else if (scaleDetector == null && horizontalScroll != null && horizontalScroll) {
                    return true
                }
                return false
            }

            TWXFreeFlowLayoutManager.SCROLL_VERTICAL -> {
                if (verticalScroll != null && verticalScroll && !verticalRequestCalled) {
                    val vertDeltaDirection = startScrollY - ev.y
                    if (vertDeltaDirection < 0 && !manager.isVerticalBegin || vertDeltaDirection > 0 && !manager.isVerticalEnd) {
                        TWXViewHelper.requestDissalowVerticalViews(this, true)
                        verticalRequestCalled = true
                    }
                }
                if (scaleDetector != null && scaleDetector!!.onTouchEvent(ev) && verticalScroll != null && verticalScroll) {
                    return true
                } else if (scaleDetector == null && verticalScroll != null && verticalScroll) {
                    return true
                }
                return false
            }

            TWXFreeFlowLayoutManager.SCROLL_FREE -> {
                if (horizontalScroll != null && horizontalScroll && !horizontalRequestCalled) {
                    val horizDeltaDirection = startScrollX - ev.x
                    if (horizDeltaDirection < 0 && !manager.isHorizontalBegin || horizDeltaDirection > 0 && !manager.isHorizontalEnd) {
                        TWXViewHelper.requestDisallowHorizontalViews(this, true)
                        horizontalRequestCalled = true
                    }
                }
                if (verticalScroll != null && verticalScroll && !verticalRequestCalled) {
                    val vertDeltaDirection = startScrollY - ev.y
                    if (vertDeltaDirection < 0 && !manager.isVerticalBegin || vertDeltaDirection > 0 && !manager.isVerticalEnd) {
                        TWXViewHelper.requestDissalowVerticalViews(this, true)
                        verticalRequestCalled = true
                    }
                }
                // In free mode with a scale detector, only a vertical drag leads to interception.
                // Without one, a drag on either axis does.
                if (scaleDetector != null && scaleDetector!!.onTouchEvent(ev) && verticalScroll != null && verticalScroll) {
                    return true
                } else if (scaleDetector == null && (horizontalScroll != null && horizontalScroll || verticalScroll != null && verticalScroll)) {
                    return true
                }
                return false
            }

            else -> return intercepted
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // With touch disabled or scrolling off, only the gesture detector sees events, so taps and
        // double taps still reach their listeners while nothing scrolls.
        if (!touchEnabled || manager.scrollDirection == TWXFreeFlowLayoutManager.SCROLL_NONE) {
            return gestureDetector.onTouchEvent(ev)
        }

        if (ev.action == MotionEvent.ACTION_DOWN) {
            startScrollX = ev.x
            startScrollY = ev.y

        } else if (ev.action == MotionEvent.ACTION_UP
                || ev.action == MotionEvent.ACTION_CANCEL) {
            verticalRequestCalled = false
            horizontalRequestCalled = false
            if (isPagingEnabled) {
                val vertDeltaDirection = startScrollY - ev.y
                val height = this.height
                // Starts from minus the first item's offset within the current view height; Int
                // remainder needs a nonzero height, or it throws.
                var height2scroll = -abs(manager.getFirstHeightItemTop() % height)
                // The threshold uses integer division. Example: height 1000, first item top -2300,
                // so the offset is -300. An upward drag of 400 is over 250, so 1000 is added and
                // the content scrolls by 700. A downward drag of 100 is under 250, which also
                // gives 700. Other drags keep -300.
                if (vertDeltaDirection > 0 && abs(vertDeltaDirection) > height / 4) {
                    height2scroll += height
                } else if (vertDeltaDirection < 0 && abs(vertDeltaDirection) < height / 4) {
                    height2scroll += height
                }
                // This is RecyclerView's three-argument smoothScrollBy, not the empty two-argument
                // override. The early return means super.onTouchEvent never sees this UP.
                smoothScrollBy(manager.getFirstWidthItemLeft(), height2scroll, AccelerateDecelerateInterpolator())
                return gestureDetector.onTouchEvent(ev)
            }
        } else {
            val horizontalScroll = TWXViewHelper.isScrollingHorizontally(this.resources.displayMetrics.density, startScrollY, startScrollX, ev, 20)
            val verticalScroll = TWXViewHelper.isScrollingVertically(this.resources.displayMetrics.density, startScrollY, startScrollX, ev, 20)

            when (manager.scrollDirection) {
                TWXFreeFlowLayoutManager.SCROLL_VERTICAL -> if (verticalScroll != null && verticalScroll && !verticalRequestCalled) {
                    val vertDeltaDirection = startScrollY - ev.y
                    if (vertDeltaDirection < 0 && !manager.isVerticalBegin || vertDeltaDirection > 0 && !manager.isVerticalEnd) {
                        TWXViewHelper.requestDissalowVerticalViews(this, true)
                        verticalRequestCalled = true
                    }
                }

                // Here, unlike the vertical case and onInterceptTouchEvent, a null horizontal
                // result counts as horizontal scrolling.
                TWXFreeFlowLayoutManager.SCROLL_HORIZONTAL -> if ((horizontalScroll == null || horizontalScroll) && !horizontalRequestCalled) {
                    val horizDeltaDirection = startScrollX - ev.x
                    if (horizDeltaDirection < 0 && !manager.isHorizontalBegin || horizDeltaDirection > 0 && !manager.isHorizontalEnd) {
                        TWXViewHelper.requestDisallowHorizontalViews(this, true)
                        horizontalRequestCalled = true
                    }
                }
                TWXFreeFlowLayoutManager.SCROLL_FREE -> {
                    if ((horizontalScroll == null || horizontalScroll) && !horizontalRequestCalled) {
                        val horizDeltaDirection = startScrollX - ev.x
                        if (horizDeltaDirection < 0 && !manager.isHorizontalBegin || horizDeltaDirection > 0 && !manager.isHorizontalEnd) {
                            TWXViewHelper.requestDisallowHorizontalViews(this, true)
                            horizontalRequestCalled = true
                        }
                    }
                    if (verticalScroll != null && verticalScroll && !verticalRequestCalled) {
                        val vertDeltaDirection = startScrollY - ev.y
                        if (vertDeltaDirection < 0 && !manager.isVerticalBegin || vertDeltaDirection > 0 && !manager.isVerticalEnd) {
                            TWXViewHelper.requestDissalowVerticalViews(this, true)
                            verticalRequestCalled = true
                        }
                    }
                }

            }
        }

        if (scaleDetector != null) {
            // The || short-circuits: when the gesture detector returns true, as it does on DOWN
            // because onDown returns true, neither RecyclerView nor the scale detector gets the
            // event. The scale detector runs only when super.onTouchEvent returned true.
            return gestureDetector.onTouchEvent(ev) || super.onTouchEvent(ev) && scaleDetector!!.onTouchEvent(ev)
        }
        return gestureDetector.onTouchEvent(ev) || super.onTouchEvent(ev)
    }

    override fun showPage(position: Int, animate: Boolean) {

    }

    override fun setLayoutParams(params: RelativeLayout.LayoutParams?) {
        super<RecyclerView>.setLayoutParams(params)
    }


    override fun showPreviousPage(animate: Boolean) {

    }

    override fun showNextPage(animate: Boolean) {

    }

    override fun isPageVisible(position: Int): Boolean {
        return true
    }

    /**
     * Empty override, so two-argument smoothScrollBy calls on this view do nothing; goToTopOfPage
     * and goToBottomOfPage therefore call super.smoothScrollBy.
     */
    override fun smoothScrollBy(dx: Int, dy: Int) {
    }

    override fun getItemViewHolder(mediaId: String?): TWXBaseViewHolder<*> {
        // Needs an adapter that returns a holder for mediaId; otherwise the !! operators throw.
        return adapter!!.getItemViewHolder(mediaId)!!
    }

    override fun onReset(animate: Boolean, origin: Any?) {
        goToTopOfPage(animate)
        showPage(0, animate)
        // A reset from a TWXScrollableHolder only scrolls to the top. Any other origin also resets
        // the manager and the adapter, passing this view as the adapter's origin.
        if (origin !is TWXScrollableHolder) {
            manager.reset()
            if (adapter != null) {
                adapter!!.onReset(animate, this)
            }
        }
    }

    override fun areTheSamePages(pages: List<TWXPage>?): Boolean {
        return if (adapter != null) {
            adapter!!.areTheSamePages(pages)
        } else false
    }

    override fun refreshPages(pages: List<TWXPage>?) {
        if (adapter != null) {
            // Only the first page is used. A null or empty list empties the manager's layout data
            // but leaves the adapter as it is, and without an adapter nothing changes.
            if (pages != null && pages.size > 0) {
                refreshPage(pages[0])
            } else {
                manager.layoutData = ArrayList<TWXTwixlElement>()
            }
        }
    }

    fun refreshPage(page: TWXPage) {
        if (adapter != null) {
            manager.layoutData = ArrayList(page.elements)
            adapter!!.refreshPage(page)
        }
    }

    override fun goToTopOfPage(animate: Boolean) {
        if (animate) {
            // Scrolls by the first item's left and top as returned by the manager.
            super.smoothScrollBy(manager.getFirstWidthItemLeft(), manager.getFirstHeightItemTop())
        } else {
            scrollBy(manager.getFirstWidthItemLeft(), manager.getFirstHeightItemTop())
        }
    }

    override fun goToBottomOfPage(animate: Boolean) {
        if (animate) {
            // Scrolls by the manager's last item right and bottom values, animated or at once.
            super.smoothScrollBy(manager.lastWidthItemRight, manager.lastHeightItemBottom)
        } else {
            scrollBy(manager.lastWidthItemRight, manager.lastHeightItemBottom)
        }
    }

    override fun onResume() {
        if (adapter != null) {
            adapter!!.onResume()
        }
    }

    override fun onPause() {
        if (adapter != null) {
            adapter!!.onPause()
        }
    }

    fun setElements(elements: ArrayList<TWXTwixlElement>) {
        // Needs an adapter, or the !! throws before layoutData changes.
        adapter!!.setElements(elements)
        manager.layoutData = ArrayList(elements)
    }

    override fun setScale(scale: Double) {
       // Sets the manager's scale directly, without the minScale/maxScale check used when
       // pinching.
       manager.scale = scale
    }

    fun isScalable(): Boolean {
        return scaleDetector != null
    }

    fun setScalable(scalable: Boolean) {
        if (scalable) {
            // Each call with true makes a new detector in place of any previous one; false removes
            // it, which also changes how both touch methods decide.
            this.scaleDetector = ScaleGestureDetector(getContext(), object : ScaleGestureDetector.OnScaleGestureListener {
                override fun onScale(detector: ScaleGestureDetector): Boolean {
                    if (adapter != null) {
                        adapter!!.onStartRescale()
                    }
                    // onScale returns false, so ScaleGestureDetector keeps its previous span and
                    // scaleFactor stays relative to the gesture's start. Subtracting the last
                    // factor gives the step. Example: scale 1.0, maxScale 2.0, last factor 1.10,
                    // now 1.25, step 0.15, and 2.0 > 1.15, so rescale gets 0.15.
                    val d = detector.scaleFactor - lastscaleFactor
                    if (d > 0 && maxScale > manager.scale + d || d < 0 && minScale < manager.scale + d) {
                        manager.rescale(d, detector.focusX, detector.focusY)
                    }
                    lastscaleFactor = detector.scaleFactor.toDouble()
                    return false
                }

                override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
                    // Starts each pinch from the detector's first factor, so the first step is
                    // measured from it.
                    lastscaleFactor = detector.scaleFactor.toDouble()
                    isScaleBussy = true
                    return true
                }

                override fun onScaleEnd(detector: ScaleGestureDetector) {
                    isScaleBussy = false
                    if (adapter != null) {
                        adapter!!.onEndRescale()
                    }
                }
            })
        } else {
            this.scaleDetector = null
        }
    }

    inner class PageCollectionListener : GestureDetector.SimpleOnGestureListener() {

        /**
         * Calls the stored click listener, if any, with this view, and reports the tap as handled.
         */
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            if (clickListener != null) {
                clickListener!!.onClick(this@TWXPageCollectionView)
            }
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            return false
        }

        /**
         * Returning true makes the gesture detector report DOWN as handled, which is what
         * onTouchEvent returns for DOWN.
         */
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            onDoubleTapListener?.onDoubleTap()
            return true
        }
    }

    companion object {
        private fun between(i: Float, minValueInclusive: Float, maxValueInclusive: Float): Boolean {
            return i >= minValueInclusive && i <= maxValueInclusive
        }
    }
}
