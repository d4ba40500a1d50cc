/*
 * Listens to the error banner's slide-out animation and sets the info container to GONE when it
 * ends, so it stops taking layout space.
 */
package com.allalin.articlelibrary.ui.activities.base

import android.view.View
import android.view.animation.Animation

internal class HideAnimationListener : Animation.AnimationListener {
    private val slideOut: SlideOutRunnable

    constructor(slideOut: SlideOutRunnable) {
        this.slideOut = slideOut
    }

    override fun onAnimationStart(animation: Animation) {
    }

    override fun onAnimationEnd(animation: Animation) {
        val infoContainer = slideOut.task.infoContainer
        infoContainer.visibility = View.GONE
    }

    override fun onAnimationRepeat(animation: Animation) {
    }
}
