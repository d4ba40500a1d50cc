/*
 * Climbs the parent chain of a view and asks scrollable ancestors to stop or resume intercepting
 * touches, so an inner view can keep a gesture. The ancestors it considers are TWXViewPagers,
 * RecyclerViews laid out by TWXFreeFlowLayoutManager, and ViewFlipper, each matched by type. One
 * variant targets every direction; the vertical and horizontal variants filter by pager
 * orientation and layout-manager scroll direction. The two gesture tests classify a drag from its
 * start point to the current event once it passes a density-scaled threshold.
 */
package com.allalin.pageslibrary.helper

import android.view.MotionEvent
import android.view.View
import android.view.ViewParent
import android.widget.ViewFlipper

import androidx.recyclerview.widget.RecyclerView

import com.allalin.pageslibrary.layoutManager.TWXFreeFlowLayoutManager
import com.allalin.pageslibrary.views.viewpager.TWXViewPager

/**
 * Helper class
 */

object TWXViewHelper
{

        /**
         * Allow all the parents which are capable of scrolling in the same direction
         * @param item The layout child view
         * @param requestTouch Should disallow?
         */
        @JvmStatic
        fun requestDissalowViews(item: View?, requestTouch: Boolean) {
            // A null item yields a null parent, so the loop does nothing. The walk does not stop
            // at a match; it runs to the root, so every matching ancestor gets the request.
            var parent = item?.parent
            while (parent != null) {
                if (parent is TWXViewPager) {
                    parent.requestDisallowInterceptTouchEvent(requestTouch)
                } else if (parent is RecyclerView) {
                    // handle 3 collection RV's
                    val feedRecycler = parent
                    val mng = feedRecycler.layoutManager
                    if (mng is TWXFreeFlowLayoutManager) {
                        val manager = mng
                        // A RecyclerView with any other layout manager, or with a free-flow
                        // direction outside these three, is passed over.
                        if (manager.scrollDirection == TWXFreeFlowLayoutManager.SCROLL_VERTICAL ||
                                manager.scrollDirection == TWXFreeFlowLayoutManager.SCROLL_HORIZONTAL ||
                                manager.scrollDirection == TWXFreeFlowLayoutManager.SCROLL_FREE) {
                            parent.requestDisallowInterceptTouchEvent(requestTouch)
                        }
                    }

                } else if (parent is ViewFlipper) {
                    parent.requestDisallowInterceptTouchEvent(requestTouch)
                }
                parent = parent.parent
            }
        }

        // Returns null until horizontal travel exceeds limit times density, then true if
        // horizontal travel beats vertical travel. Example: with density 2 and limit 10 the
        // threshold is 20; a start at (100,100) and an event at (130,110) give dx 30 against dy
        // 10, so true. An event at (115,160) gives null because dx 15 is still under 20.
        @JvmStatic
        fun isScrollingHorizontally(density: Float, touchStartY: Float, touchStartX: Float, event: MotionEvent, limit: Int): Boolean? {
            return if (Math.abs(touchStartX - event.getX()) > limit * density) Math.abs(touchStartX - event.getX()) > Math.abs(touchStartY - event.getY()) else null
        }

        // Mirror of the horizontal test. Null until vertical travel exceeds limit times density,
        // then true when vertical travel beats horizontal travel.
        @JvmStatic
        fun isScrollingVertically(density: Float, touchStartY: Float, touchStartX: Float, event: MotionEvent, limit: Int): Boolean? {
            return if (Math.abs(touchStartY - event.getY()) > limit * density) Math.abs(touchStartY - event.getY()) > Math.abs(touchStartX - event.getX()) else null
        }

        /**
         * This allows the parent views that support horizontal scrolling
         * @param item
         * @param requestTouch
         */
        @JvmStatic
        fun requestDissalowVerticalViews(item: View, requestTouch: Boolean) {
            // Only vertical pagers and RecyclerViews that scroll vertically or freely are asked;
            // ViewFlipper ancestors are skipped here.
            var parent = item.parent
            while (parent != null) {
                if (parent is TWXViewPager && parent.orientation == TWXViewPager.ORIENTATION_VERTICAL) {
                    parent.requestDisallowInterceptTouchEvent(requestTouch)
                } else if (parent is RecyclerView) {
                    val feedRecycler = parent
                    val mng = feedRecycler.layoutManager
                    if (mng is TWXFreeFlowLayoutManager) {
                        val manager = mng
                        if (manager.scrollDirection == TWXFreeFlowLayoutManager.SCROLL_VERTICAL || manager.scrollDirection == TWXFreeFlowLayoutManager.SCROLL_FREE) {
                            parent.requestDisallowInterceptTouchEvent(requestTouch)
                        }
                    }

                }
                parent = parent.parent
            }
        }

        @JvmStatic
        fun requestDisallowHorizontalViews(item: View, requestTouch: Boolean){
            // Horizontal counterpart: horizontal pagers, RecyclerViews that scroll horizontally or
            // freely, and ViewFlipper ancestors.
            var parent = item.parent
            while (parent != null) {
                if (parent is TWXViewPager && parent.orientation == TWXViewPager.ORIENTATION_HORIZONTAL) {
                    parent.requestDisallowInterceptTouchEvent(requestTouch)
                } else if (parent is RecyclerView) {
                    val feedRecycler = parent
                    val mng = feedRecycler.layoutManager
                    if (mng is TWXFreeFlowLayoutManager) {
                        val manager = mng
                        if (manager.scrollDirection == TWXFreeFlowLayoutManager.SCROLL_HORIZONTAL || manager.scrollDirection == TWXFreeFlowLayoutManager.SCROLL_FREE) {
                            parent.requestDisallowInterceptTouchEvent(requestTouch)
                        }
                    }

                } else if (parent is ViewFlipper) {
                    parent.requestDisallowInterceptTouchEvent(requestTouch)
                }
                parent = parent.parent
            }
        }
}
