/*
 * Places RecyclerView items at absolute frames taken from a list of TWXLayoutData, sized by a zoom
 * factor, and scrolls them horizontally, vertically, both ways or not at all. Assigning layoutData
 * records the leftmost, rightmost, topmost and bottommost items, and those four items bound every
 * user scroll so content stops at its edges plus the configured spacing. onLayoutChildren binds
 * views only for items inside the viewport widened by extraRenderSpace. Each later scroll moves
 * the attached views, passes the delta to every item's updateData, and then adds or recycles views
 * as items cross that zone. Programmatic scrolls reuse the recycler saved by layout or scrolling,
 * so they do nothing before the first layout pass, and every zoom change requests a fresh layout.
 */
package com.allalin.pageslibrary.layoutManager

import android.graphics.PointF
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IntDef
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * The scrollDirection field is read on every canScroll call, so changing it takes effect on the
 * next touch without a relayout.
 */
class TWXFreeFlowLayoutManager(@ScrollDirection var scrollDirection: Int) : RecyclerView.LayoutManager() {

    /**
     * These are the four scroll modes accepted by scrollDirection; SCROLL_FREE enables both axes
     * and SCROLL_NONE enables neither.
     */
    companion object {
        const val SCROLL_VERTICAL = 0
        const val SCROLL_HORIZONTAL = 1
        const val SCROLL_FREE = 2
        const val SCROLL_NONE = 3

        private const val LOG_TAG_FOR_EXCEPTIONS = "Free Flow Exception"
        private const val LOG_EXCEPTIONS = true
    }

    // region class properties & constructor

    var layoutData: List<TWXLayoutData> = ArrayList()
        set(newLayoutData) {
            // These hold running extremes for one pass over the new list. The comparisons are
            // strict, so on ties the earliest item in the list wins. An empty list leaves all four
            // edge items at their previous values.
            var leastRight = Double.MIN_VALUE
            var leastLeft = Double.MAX_VALUE
            var bottom = Double.MIN_VALUE
            var smallTop = Double.MAX_VALUE

            newLayoutData.forEach { data ->
                val realRight = data.right
                if (realRight > leastRight) {
                    leastRight = realRight
                    lastWidthItem = data
                }

                if (data.left < leastLeft) {
                    leastLeft = data.left
                    firstWidthItem = data
                }

                if (data.top < smallTop) {
                    smallTop = data.top
                    firstHeightItem = data
                }

                if (data.bottom > bottom) {
                    bottom = data.bottom
                    lastHeightItem = data
                }
            }

            // The edge items are picked before the list is stored, so the next layout already sees
            // the matching scroll bounds.
            field = newLayoutData
            requestLayout()
        }

    /**
     * This is cached by onLayoutChildren and both scroll callbacks, because scrollBy is also
     * reached from setInitialOffset and scrollToPosition, which get no recycler of their own. It
     * stays null until the first layout.
     */
    private var recycler: RecyclerView.Recycler? = null

    // Current zoom factor; rescale() and reset() change it without touching inititialScale
    private var currentScale = 1.0

    /**
     * Setting scale also moves the value that reset() returns to, whereas pinch zooming only
     * changes currentScale.
     */
    var scale: Double
        get() = currentScale
        set(value) {
            currentScale = value
            inititialScale = value
            requestLayout()
        }

    private var inititialScale = 1.0

    var spacingLeft = 0
        private set
    var spacingRight = 0
        private set
    var spacingTop = 0
        private set
    var spacingBottom = 0
        private set

    /**
     * This is a pixel margin added on every side of the viewport when deciding which items get
     * views. For example, with a height of 1000 and a margin of 200, an item whose top is at 1150
     * is bound, and one whose top is at 1250 is not.
     */
    private var extraRenderSpace = 0

    /**
     * These are placeholders until layoutData is first assigned, so the edge getters and scroll
     * bounds never see null.
     */
    private var lastWidthItem: TWXLayoutData = TWXLayoutData("",0.0, 0.0, 0.0, 0.0, false)
    private var lastHeightItem: TWXLayoutData = TWXLayoutData("",0.0, 0.0, 0.0, 0.0, false)
    private var firstWidthItem: TWXLayoutData = TWXLayoutData("",0.0, 0.0, 0.0, 0.0, false)
    private var firstHeightItem: TWXLayoutData = TWXLayoutData("",0.0, 0.0, 0.0, 0.0, false)
    val firstHeightItemTop: Double get() = firstHeightItem.top
    val firstWidthItemLeft: Double get() = firstWidthItem.left

    @IntDef(SCROLL_FREE, SCROLL_HORIZONTAL, SCROLL_VERTICAL, SCROLL_NONE)
    @Retention(AnnotationRetention.SOURCE)
    annotation class ScrollDirection

    fun setExtraRenderSpace(extraRenderSpace: Int) {
        this.extraRenderSpace = extraRenderSpace
    }

    fun setSpacing(spacingTop: Int, spacingBottom: Int, spacingLeft: Int, spacingRight: Int) {
        this.spacingBottom = spacingBottom
        this.spacingTop = spacingTop
        this.spacingLeft = spacingLeft
        this.spacingRight = spacingRight
    }

    // endregion

    private val realWidth get() = firstWidthItem.getLeft(scale) - lastWidthItem.getRight(scale)
    private val realHeight get() = firstHeightItem.getTop(scale) - lastHeightItem.getBottom(scale)

    /**
     * These are the scaled outer edges of the content, which scrollHorizontallyBy and
     * scrollVerticallyBy use as their stop lines.
     */
    val lastWidthItemRight: Int get() = lastWidthItem.getRight(scale)
    val lastHeightItemBottom: Int get() = lastHeightItem.getBottom(scale)

    // region Layout Calls

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        // getItemParams overwrites width and height for every bound item, so these defaults only
        // apply until a view is laid out.
        return RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT)
    }

    override fun isAutoMeasureEnabled(): Boolean = false

    /**
     * The recycler is stored first so that later programmatic scrolls can bind views.
     */
    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        this.recycler = recycler
        val currentItemCount = itemCount
        if (currentItemCount == 0) {
            removeAllViews()
            return
        }

        // Every view reference is cleared because all views are scrapped just below. Items marked
        // keep-on-screen keep their isVisible flag, which lets the pass below rebind them even
        // when they are outside the render zone.
        for (i in 0 until layoutData.size) {
            val layoutData = layoutData[i]
            layoutData.v = null

            if (!layoutData.isKeepOnScreen) {
                layoutData.isVisible = false
            }
        }
        detachAndScrapAttachedViews(recycler)

        // getItemCount is capped at layoutData.size, so this check fails only when the adapter
        // holds fewer items than there are frames. In that case no views are bound.
        if (currentItemCount == layoutData.size) {
            for (i in 0 until layoutData.size) {
                val data = layoutData[i]
                if ((data.getBottom(scale) >= -extraRenderSpace && data.getTop(scale) <= height + extraRenderSpace
                    && data.getRight(scale) >= -extraRenderSpace && data.getLeft(scale) <= width + extraRenderSpace) || (data.isKeepOnScreen && data.isVisible)
                ) {
                    try {
                        val v = recycler.getViewForPosition(i)
                        addView(v, data)
                        data.isVisible = true
                    } catch (e: Exception) {
                        if (LOG_EXCEPTIONS) Log.e(LOG_TAG_FOR_EXCEPTIONS, "onLayoutChildren", e)
                        data.isVisible = false
                    }
                }
            }
        }
    }

    /**
     * The decoration insets are subtracted from the scaled frame so that the decorated view fills
     * exactly that frame. For example, a frame 100 pixels high with top and bottom insets of 4
     * each gives a view height of 92. The view's existing params object is changed in place.
     */
    private fun getItemParams(v: View, data: TWXLayoutData): ViewGroup.LayoutParams {
        val verticalSpacing: Int =
            getTopDecorationHeight(v) + getBottomDecorationHeight(v)
        val horizontalSpacing: Int =
            getLeftDecorationWidth(v) + getRightDecorationWidth(v)

        val height = (data.getHeight(scale) - verticalSpacing).toInt()
        val width = (data.getWidth(scale) - horizontalSpacing).toInt()

        v.layoutParams.apply {
            this.height = height
            this.width = width
        }
        return v.layoutParams
    }

    /**
     * data.v is set before the view is attached and positioned, which lets scrollBy later recycle
     * this exact view.
     */
    private fun addView(v: View, data: TWXLayoutData) {
        v.layoutParams = getItemParams(v, data)
        measureChildWithMargins(v, data.getWidth(scale).toInt(), data.getHeight(scale).toInt())
        data.v = v
        addView(v)
        layoutDecoratedWithMargins(
            v,
            data.getLeft(scale).toInt(),
            data.getTop(scale).toInt(),
            data.getRight(scale).toInt(),
            data.getBottom(scale).toInt()
        )
    }

    /**
     * This shifts content by a pixel amount without any edge clamping, and it does nothing until a
     * layout pass has cached a recycler.
     */
    fun setInitialOffset(dx: Int, dy: Int) {
        scrollBy(dx, dy)
    }

    private fun scrollBy(dx: Int, dy: Int) {
        val recycler = recycler
        // Without a recycler, views cannot be bound or recycled, so the whole scroll is skipped,
        // including the offset.
        if (recycler == null || !isAttachedToWindow) {
            return
        }

        // Attached views move at once by the raw delta; the loop below only changes which items
        // have views.
        if (dx != 0) offsetChildrenHorizontal(dx)
        if (dy != 0) offsetChildrenVertical(dy)

        for (i in 0 until layoutData.size) {
            val data = layoutData[i]
            // Runs before the visibility pass on every item, so the in/out test below uses
            // positions after this scroll; the pixel delta is divided by scale because layout
            // data is stored unscaled and each getter multiplies by scale again.
            data.updateData(dx / scale, dy / scale)
            try {
                if ((data.getBottom(scale) >= -extraRenderSpace && data.getTop(scale) <= height + extraRenderSpace
                    && data.getRight(scale) >= -extraRenderSpace && data.getLeft(scale) <= width + extraRenderSpace)
                ) {
                    // An item entering the zone gets any stale view recycled and a fresh view
                    // bound at its new frame.
                    if (!data.isVisible) {
                        data.isVisible = true
                        data.v?.let { removeAndRecycleView(it, recycler) }
                        val v = recycler.getViewForPosition(i)
                        addView(v, data)
                        data.isVisible = true
                    }
                } else {
                    // Items that leave the zone lose their views unless they are kept on screen.
                    if (data.isVisible && !data.isKeepOnScreen) {
                        data.v?.let {
                            removeAndRecycleView(it, recycler)
                            data.v = null
                        }
                        data.isVisible = false
                    }
                }
            } catch (e: Exception) {
                if (LOG_EXCEPTIONS) Log.e(LOG_TAG_FOR_EXCEPTIONS, "scrollBy", e)
            }
        }
    }

    override fun canScrollHorizontally(): Boolean =
        (scrollDirection == SCROLL_HORIZONTAL
                || scrollDirection == SCROLL_FREE)

    override fun canScrollVertically(): Boolean = (scrollDirection == SCROLL_VERTICAL
            || scrollDirection == SCROLL_FREE)

    // endregion

    // region Scroll Calls

    override fun computeHorizontalScrollExtent(state: RecyclerView.State): Int {
        return realWidth
    }

    /**
     * This returns the scaled left edge of the first visible item in list order, or 0 when nothing
     * is visible.
     */
    override fun computeHorizontalScrollOffset(state: RecyclerView.State): Int {
        for (data in layoutData) {
            if (data.isVisible) {
                return data.getLeft(scale)
            }
        }

        return 0
    }

    /**
     * This measures the first run of consecutive visible items in list order. For visibility
     * F,T,T,F it returns right(2) - left(1). It returns 0 if nothing is visible or if the run
     * reaches the end of the list.
     */
    override fun computeHorizontalScrollRange(state: RecyclerView.State): Int {
        var firstVisibleLayout: TWXLayoutData? = null
        var lastVisibleLayout: TWXLayoutData? = null
        for (layoutData in layoutData) {
            if (!layoutData.isVisible || (lastVisibleLayout != null && !lastVisibleLayout.isVisible)) {
                if (lastVisibleLayout != null && lastVisibleLayout.isVisible && !layoutData.isVisible) {
                    return lastVisibleLayout.getRight(scale) - firstVisibleLayout!!.getLeft(scale)
                }
            } else {
                if (firstVisibleLayout == null) {
                    firstVisibleLayout = layoutData
                }
                lastVisibleLayout = layoutData
            }
        }
        return 0
    }

    /**
     * This is true once the rightmost item's right edge plus spacingRight fits inside the view
     * width.
     */
    val isHorizontalEnd get() = lastWidthItem?.let { width - (it.getRight(scale) + spacingRight) >= 0 } ?: true

    val isVerticalEnd get() = lastHeightItem?.let { height - (it.getBottom(scale) + spacingBottom)  >= 0 } ?: true

    val isHorizontalBegin get() = firstWidthItem?.let { it.getLeft(scale) - spacingLeft >= 0 } ?: true

    val isVerticalBegin get() = firstHeightItem?.let { it.getTop(scale) - spacingTop >= 0 } ?: true

    override fun computeVerticalScrollExtent(state: RecyclerView.State): Int {
        return realHeight
    }

    override fun computeVerticalScrollOffset(state: RecyclerView.State): Int {
        for (data in layoutData) {
            if (data.isVisible) {
                return data.getTop(scale)
            }
        }
        return 0
    }

    override fun computeVerticalScrollRange(state: RecyclerView.State): Int {
        var firstVisibleLayout: TWXLayoutData? = null
        var lastVisibleLayout: TWXLayoutData? = null
        for (layoutData in layoutData) {
            if (!layoutData.isVisible || (lastVisibleLayout != null && !lastVisibleLayout.isVisible)) {
                if (lastVisibleLayout != null && lastVisibleLayout.isVisible && !layoutData.isVisible) {
                    return lastVisibleLayout.getBottom(scale) - firstVisibleLayout!!.getTop(scale)
                }
            } else {
                if (firstVisibleLayout == null) {
                    firstVisibleLayout = layoutData
                }
                lastVisibleLayout = layoutData
            }
        }
        return 0
    }

    /**
     * The value returned is the distance actually consumed, in RecyclerView's sign convention,
     * where diff is the content offset with the opposite sign.
     */
    override fun scrollHorizontallyBy(
        dx: Int,
        recycler: RecyclerView.Recycler,
        state: RecyclerView.State
    ): Int {
        super.scrollHorizontallyBy(dx, recycler, state)
        this.recycler = recycler
        if (itemCount <= 0) {
            return 0
        }
        var diff: Int
        // For a forward scroll, diff is not allowed to pass the right border. For example, with
        // width 1000, a last right edge of 1100 and spacingRight of 20, borderDiff is -120, so dx
        // 50 gives diff -50 and dx 200 gives diff -120.
        if (dx > 0) {
            val borderDiff: Int = width - (lastWidthItem.getRight(scale) + spacingRight)
            diff = -dx
            if (diff < borderDiff) {
                diff = borderDiff
            }
        } else {
            //first item
            val borderDiff: Int = -(firstWidthItem.getLeft(scale) - spacingLeft)

            diff = -dx
            if (diff > borderDiff) {
                diff = borderDiff
            }
        }

        // If the content already sits past its border, diff takes the same sign as dx, so no
        // scroll happens and 0 is returned, which lets the parent handle the fling.
        if (dx > 0 && diff <= 0 || dx < 0 && diff >= 0) {
            scrollBy(diff, 0)
            return -diff
        }

        return 0
    }

    override fun scrollVerticallyBy(
        dy: Int,
        recycler: RecyclerView.Recycler,
        state: RecyclerView.State
    ): Int {
        super.scrollVerticallyBy(dy, recycler, state)
        this.recycler = recycler
        if (itemCount <= 0) {
            return 0
        }
        var diff: Int
        if (dy > 0) {
            val borderDiff = (height - (lastHeightItem.getBottom(scale) + spacingBottom))
            diff = -dy
            if (diff < borderDiff) {
                diff = borderDiff
            }
        } else {
            // The branch below computes min(-dy, borderDiff), which mirrors the left-edge clamp of
            // the horizontal scroll.
            val borderDiff = -(firstHeightItem.getTop(scale) - spacingTop)
            diff = -dy
            if (diff < borderDiff) {
                diff = -dy
            } else {
                diff = borderDiff
            }
        }

        if (dy > 0 && diff < 0 || dy < 0 && diff > 0) {
            scrollBy(0, diff)
            return -diff
        }

        return 0
    }

    // endregion

    // region Navigation Calls

    override fun getItemCount(): Int {
        // Adapter items beyond the layoutData entries have no frame and are never laid out.
        var itemCount = super.getItemCount()
        if (itemCount >= layoutData.size) {
            itemCount = layoutData.size
        }

        return itemCount
    }

    /**
     * position must index layoutData. The scroll brings that item's top-left corner to the
     * viewport origin and ignores snapPreference. For example, an item whose top is at 600 yields
     * dy -600.
     */
    override fun smoothScrollToPosition(
        recyclerView: RecyclerView,
        state: RecyclerView.State,
        position: Int
    ) {
        val scroller: LinearSmoothScroller =
            object : LinearSmoothScroller(recyclerView.context) {
                override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
                    val x = layoutData[position].getLeft(scale)
                    val y = layoutData[position].getTop(scale)
                    return PointF(x.toFloat(), y.toFloat())
                }

                override fun calculateDyToMakeVisible(view: View, snapPreference: Int): Int {
                    return -layoutData[position].getTop(scale)
                }

                override fun calculateDxToMakeVisible(view: View, snapPreference: Int): Int {
                    return -layoutData[position].getLeft(scale)
                }
            }
        // The overridden distance methods read layoutData[position] directly; the target lets the
        // scroller stop once that item's view is attached.
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }

    /**
     * This jumps at once by minus the item's scaled left and top, on scrollable axes only, and
     * with no border clamp. Under SCROLL_NONE it still reruns the visibility pass through
     * scrollBy(0, 0).
     */
    override fun scrollToPosition(position: Int) {
        val layout = layoutData

        if (position < 0 || position >= layout.size) {
            return
        }
        if (canScrollVertically()) {

            if (canScrollHorizontally()) scrollBy(
                -(layout[position].getLeft(scale)),
                -(layout[position].getTop(scale))
            ) else scrollBy(
                0,
                -(layout[position].getTop(scale))
            )
        } else if (canScrollHorizontally()) scrollBy(
            -(layout[position].getLeft(scale)),
            0
        ) else scrollBy(0, 0)
    }

    /**
     * Unlike the firstWidthItemLeft property, which returns left directly, this applies the
     * current scale.
     */
    fun getFirstWidthItemLeft() = firstWidthItem.getLeft(scale)
    fun getFirstHeightItemTop() = firstHeightItem.getTop(scale)

    // endregion

    // region Pinch Events

    fun rescale(scaling: Double, x: Float, y: Float) {
        currentScale = currentScale + scaling
        requestLayout()
    }

    /**
     * This goes back to the value last assigned through scale, or 1.0 if scale was never set.
     */
    fun reset() {
        currentScale = inititialScale
        requestLayout()
    }

    // endregion

}
