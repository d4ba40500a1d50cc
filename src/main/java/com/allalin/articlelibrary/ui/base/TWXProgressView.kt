/*
 * Progress bar that tints both its determinate bar and its indeterminate drawable with the app
 * tint on creation, or with any color passed later.
 */
package com.allalin.articlelibrary.ui.base

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.ProgressBar

import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat

import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings

class TWXProgressView : ProgressBar {
    constructor(context: Context?) : super(context) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    private fun init() {
        // Progress values are thus on a 0 to 100 scale.
        max = 100
        setBarTintColor(TWXReaderSettings.appTintColor())
    }

    fun setBarTintColor(tintColor: Int) {
        // This covers only the determinate bar.
        progressTintList = ColorStateList.valueOf(tintColor)
        val drawable = indeterminateDrawable
        // SRC_IN keeps the indeterminate drawable's shape and replaces its color with the tint.
        drawable.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(tintColor, BlendModeCompat.SRC_IN)
    }
}
