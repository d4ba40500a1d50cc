/*
 * Implements each gesture callback of the viewer's listener interface with no action, so a
 * subclass overrides only the gestures it handles.
 */
package com.allalin.pdflibrary.models.listeners

import android.view.MotionEvent
import com.foxit.sdk.PDFViewCtrl

open class GestureEventListener : PDFViewCtrl.IGestureEventListener {
    /**
     * Each Boolean callback here returns false; a subclass that handles that gesture overrides it
     * to return its own result.
     */
    override fun onSingleTapUp(motionEvent: MotionEvent): Boolean {
        return false
    }

    override fun onScroll(motionEvent: MotionEvent, motionEvent1: MotionEvent, v: Float, v1: Float): Boolean {
        return false
    }

    override fun onFling(motionEvent: MotionEvent, motionEvent1: MotionEvent, v: Float, v1: Float): Boolean {
        return false
    }

    override fun onLongPress(motionEvent: MotionEvent) {

    }

    override fun onDown(motionEvent: MotionEvent): Boolean {
        return false
    }

    override fun onShowPress(motionEvent: MotionEvent) {}
}
