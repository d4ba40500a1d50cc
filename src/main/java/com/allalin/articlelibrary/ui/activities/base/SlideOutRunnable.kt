/*
 * Run on the UI thread by HideErrorTask: starts the slide-out animation, and its
 * HideAnimationListener hides the container when it ends.
 */
package com.allalin.articlelibrary.ui.activities.base

import android.view.animation.AnimationUtils
import com.allalin.articlelibrary.R

internal class SlideOutRunnable : Runnable {
    val task: HideErrorTask

    constructor(task: HideErrorTask) {
        this.task = task
    }

    override fun run() {
        val animation = AnimationUtils.loadAnimation(task.outer.activity.context, R.anim.slide_animation_out)
        animation.setAnimationListener(HideAnimationListener(this))

        task.infoContainer.startAnimation(animation)
    }
}
