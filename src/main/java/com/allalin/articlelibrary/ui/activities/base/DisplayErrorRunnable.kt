/*
 * Shows an error banner: the info container slides in, turns red and gets the error text and icon,
 * then a new Timer runs a HideErrorTask after 5000 ms. That task posts a SlideOutRunnable to the
 * UI thread, whose HideAnimationListener sets the container to GONE when the slide-out ends.
 */
package com.allalin.articlelibrary.ui.activities.base

import android.graphics.Color
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.allalin.articlelibrary.R
import java.util.Timer

/**
 * Private class used in 'displayError()', simply shows the desired errorText.
 */
internal class DisplayErrorRunnable(val activity: TWXBaseCollectionActivity, val errorText: String) : Runnable {
    override fun run() {
        // Each !! throws if the activity's layout lacks that view.
        val infoContainer = activity.findViewById<LinearLayout>(R.id.info_container)!!
        val closeButton = activity.findViewById<ImageView>(R.id.info_image)!!
        val textBox = activity.findViewById<TextView>(R.id.info_text)!!

        infoContainer.visibility = View.VISIBLE
        infoContainer.startAnimation(AnimationUtils.loadAnimation(activity.context, R.anim.slide_animation_in))
        infoContainer.setBackgroundColor(Color.RED)

        textBox.text = errorText

        closeButton.setImageResource(R.drawable.ic_error)

        // 5000 ms is how long the banner stays before sliding out.
        Timer().schedule(HideErrorTask(this, infoContainer), 5000)
    }
}
