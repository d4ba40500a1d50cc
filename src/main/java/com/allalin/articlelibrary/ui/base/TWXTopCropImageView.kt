package com.allalin.articlelibrary.ui.base

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

/**
 * Image view that scales its image to fill the width and height and keeps the top edge, cropping
 * what does not fit at the bottom or the sides.
 */
class TWXTopCropImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    init {
        scaleType = ScaleType.MATRIX
    }

    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        val drawable = drawable
        if (drawable != null && drawable.intrinsicWidth > 0 && drawable.intrinsicHeight > 0) {
            val viewWidth = (r - l - paddingLeft - paddingRight).toFloat()
            val viewHeight = (b - t - paddingTop - paddingBottom).toFloat()
            // The larger of both ratios fills the view; the image is centred horizontally only.
            val scale = maxOf(viewWidth / drawable.intrinsicWidth, viewHeight / drawable.intrinsicHeight)
            val matrix = Matrix()
            matrix.setScale(scale, scale)
            matrix.postTranslate((viewWidth - drawable.intrinsicWidth * scale) / 2f, 0f)
            imageMatrix = matrix
        }
        return super.setFrame(l, t, r, b)
    }
}
