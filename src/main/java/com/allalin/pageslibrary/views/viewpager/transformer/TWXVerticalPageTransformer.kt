/*
 * Makes a ViewPager page vertically: pages within one position of the centre stay visible, and
 * pages farther away get alpha zero.
 */
package com.allalin.pageslibrary.views.viewpager.transformer

import android.view.View
import androidx.viewpager.widget.ViewPager

class TWXVerticalPageTransformer : ViewPager.PageTransformer {
    override fun transformPage(view: View, position: Float) {
        when {
            position < -1 -> { // [-Infinity,-1)
                // off the page on left
                view.alpha = 0f
            }
            position <= 1 -> { // [-1,1]
                view.alpha = 1f
                // This cancels the pager's own sideways slide; at position 0.5 the page moves back
                // half its width and down half its height.
                view.translationX = view.width * -position
                view.translationY = position * view.height
            }
            else -> { // (1,+Infinity]
                // off the page on right
                view.alpha = 0f
            }
        }
    }
}
