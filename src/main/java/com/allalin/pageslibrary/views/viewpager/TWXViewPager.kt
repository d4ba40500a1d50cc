/*
 * Wraps ViewPager so one abstract base can page horizontally or vertically. Vertical mode installs
 * TWXVerticalPageTransformer and, before ViewPager sees each touch event, swaps the event's X and
 * Y in proportion to the view size, so ViewPager's horizontal logic follows vertical drags.
 * Interception is decided from where the gesture started: TWXViewHelper is asked whether the
 * motion runs along the pager's axis, and paging can be switched off with disable. When a scroll
 * settles on a new position, the subclass hook onNewPage runs first, then newPageListener, which
 * also learns the previous page and whether a drag led there.
 */
package com.allalin.pageslibrary.views.viewpager

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.annotation.IntDef
import androidx.viewpager.widget.ViewPager
import com.allalin.pageslibrary.R
import com.allalin.pageslibrary.helper.TWXViewHelper
import com.allalin.pageslibrary.views.viewpager.transformer.TWXVerticalPageTransformer

/**
 * ViewPager wrapper: takes care of scrolling horizontal/vertical
 */
abstract class TWXViewPager @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, @Orientation orientation: Int = ORIENTATION_HORIZONTAL) : ViewPager(context, attrs) {

    @IntDef(ORIENTATION_HORIZONTAL, ORIENTATION_VERTICAL)
    @Retention(AnnotationRetention.SOURCE)
    private annotation class Orientation
    @Orientation
    var orientation: Int = 0
        private set

    // Down position of the current gesture, used as the origin for scroll detection in
    // onInterceptTouchEvent.
    private var startx: Float = 0f
    private var starty: Float = 0f
    @JvmField
    protected var isPagingEnabled: Boolean = true
    private val density: Float
    // Null is treated the same as false; it is reset to false on every up or cancel.
    private var scrollDetected: Boolean? = false
    // Starts at -1 so that settling on page 0 the first time also counts as a new page.
    private var lastPage = -1

    constructor(context: Context, @Orientation orientation: Int) : this(context, null, orientation)

    init {
        this.density = context.resources.displayMetrics.density
        setOrientation(orientation)
        contentDescription = context.getString(R.string.items_pager)
    }

    private fun setOrientation(@Orientation orientation: Int) {
        if (orientation == ORIENTATION_VERTICAL) {
            // Passing true draws the pages in reverse order while the transformer lays them out
            // along the vertical axis.
            setPageTransformer(true, TWXVerticalPageTransformer())
            overScrollMode = View.OVER_SCROLL_NEVER
        }
        this.orientation = orientation
    }

    open fun enable() {
        isPagingEnabled = true
    }

    open fun disable() {
        isPagingEnabled = false
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels)
        // A zero pixel offset means the pager rests exactly on position, so each settled page is
        // reported once, not on every scroll frame.
        if (position != lastPage && positionOffsetPixels == 0) {
            onNewPage(position)
            if(newPageListener != null) {
                newPageListener!!.onNewPage(position, lastPage, isScrolledPage)
                isScrolledPage = false
            }
            lastPage = position
        }
    }

    protected abstract fun onNewPage(newPage: Int)
    var newPageListener: onNewPageListener? = null

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                startx = ev.x
                starty = ev.y
            }
        }
        // Once a scroll has been detected it stays detected until the gesture ends, so the helper
        // is not asked again in the same gesture.
        if (scrollDetected == null || !scrollDetected!!) {
            if (orientation == ORIENTATION_HORIZONTAL) { // horizontal swipe
                scrollDetected = TWXViewHelper.isScrollingHorizontally(density, starty, startx, ev, 50)
            }
        }
        if (scrollDetected == null || !scrollDetected!!) {
            if (orientation == ORIENTATION_VERTICAL) { // vertical swipe
                scrollDetected = TWXViewHelper.isScrollingVertically(density, starty, startx, ev, 50)
            }
        }
        try {
            when (ev.action) {
                // On release the flag is cleared, and ViewPager decides with swapped coordinates;
                // the second swapXY restores the event for child views.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    scrollDetected = false
                    if (orientation == ORIENTATION_VERTICAL) {
                        val interceptTouchEvent = super.onInterceptTouchEvent(swapXY(ev))
                        swapXY(ev)
                        if (isPagingEnabled && interceptTouchEvent) {
                            return true
                        }
                    } else {
                        if (isPagingEnabled && super.onInterceptTouchEvent(ev)) {
                            return true
                        }
                    }
                }
                // A move along the pager's axis is intercepted only while paging is enabled; any
                // other move returns false without asking ViewPager.
                MotionEvent.ACTION_MOVE -> {
                    if (scrollDetected != null && scrollDetected!!) {
                        isScrolledPage = scrollDetected!!
                        return isPagingEnabled
                    }
                }
                else -> {
                    if (orientation == ORIENTATION_VERTICAL) {
                        val interceptTouchEvent = super.onInterceptTouchEvent(swapXY(ev))
                        swapXY(ev)
                        if (isPagingEnabled && interceptTouchEvent) {
                            return true
                        }
                    } else {
                        if (isPagingEnabled && super.onInterceptTouchEvent(ev)) {
                            return true
                        }
                    }
                }
            }
            return false
        } catch (e: Exception) {
            // Any exception thrown while deciding falls back to intercepting exactly when paging
            // is enabled.
            return isPagingEnabled
        }
    }

    // Changes the event in place and is its own inverse, since applying it twice returns the
    // original point. For example, with width 1000 and height 2000, the point (250, 1500) becomes
    // (750, 500).
    private fun swapXY(ev: MotionEvent): MotionEvent {
        val width = width.toFloat()
        val height = height.toFloat()
        val newX = ev.y / height * width
        val newY = ev.x / width * height
        ev.setLocation(newX, newY)
        return ev
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                startx = ev.x
                starty = ev.y
            }
        }
        if (ev.action == MotionEvent.ACTION_CANCEL || ev.action == MotionEvent.ACTION_UP) {
            scrollDetected = false
        }
        // When paging is disabled, ViewPager never sees the event and it is reported as not
        // handled.
        return if (orientation == ORIENTATION_VERTICAL) {
            isPagingEnabled && super.onTouchEvent(swapXY(ev))
        } else {
            isPagingEnabled && super.onTouchEvent(ev)
        }
    }

    companion object {
        /**
         * Held in the companion object, so one flag is shared by every TWXViewPager instance; it
         * is set by a detected drag and cleared after the listener is told.
         */
        private var isScrolledPage: Boolean = false
        const val ORIENTATION_HORIZONTAL = 0
        const val ORIENTATION_VERTICAL = 1
    }

    // isDraggingPage is true when a detected drag, not only a programmatic page change, led to the
    // new page.
    interface onNewPageListener {
        fun onNewPage(newPage: Int, previousPage: Int, isDraggingPage: Boolean)
    }
}
