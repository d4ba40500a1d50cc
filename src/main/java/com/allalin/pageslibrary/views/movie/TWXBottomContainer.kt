/*
 * A LinearLayout that, on each touch event it intercepts or handles, first calls
 * TWXViewHelper.requestDisallowHorizontalViews with true for itself and then hands the event to
 * the normal LinearLayout handling.
 */
package com.allalin.pageslibrary.views.movie

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout

import com.allalin.pageslibrary.helper.TWXViewHelper

class TWXBottomContainer : LinearLayout {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    }
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * The call is repeated here because touches consumed by a child reach onInterceptTouchEvent
     * but never this view's onTouchEvent.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        TWXViewHelper.requestDisallowHorizontalViews(this, true)
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        TWXViewHelper.requestDisallowHorizontalViews(this, true)
        return super.onTouchEvent(event)
    }
}
