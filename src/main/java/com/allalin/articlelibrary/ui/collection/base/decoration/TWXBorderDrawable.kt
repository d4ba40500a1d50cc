package com.allalin.articlelibrary.ui.collection.base.decoration

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/**
 * A filled background with a border of the given width (px) on the chosen sides. An inner border
 * is drawn over the content (the debug boxes) and adds no padding to its view.
 */
class TWXBorderDrawable(private val backgroundColor: Int, borderColor: Int, private val borderWidth: Float,
                        private val left: Boolean, private val right: Boolean, private val top: Boolean, private val bottom: Boolean) : Drawable() {
    var isInnerBorder = false

    val leftBorderWidth: Double get() = if (left) borderWidth.toDouble() else 0.0
    val rightBorderWidth: Double get() = if (right) borderWidth.toDouble() else 0.0
    val topBorderWidth: Double get() = if (top) borderWidth.toDouble() else 0.0
    val bottomBorderWidth: Double get() = if (bottom) borderWidth.toDouble() else 0.0

    private val fillPaint = Paint().apply { color = backgroundColor }
    private val borderPaint = Paint().apply { color = borderColor }

    override fun draw(canvas: Canvas) {
        val b = bounds
        canvas.drawRect(b.left.toFloat(), b.top.toFloat(), b.right.toFloat(), b.bottom.toFloat(), fillPaint)
        if (borderWidth <= 0f) return
        if (left) canvas.drawRect(b.left.toFloat(), b.top.toFloat(), b.left + borderWidth, b.bottom.toFloat(), borderPaint)
        if (right) canvas.drawRect(b.right - borderWidth, b.top.toFloat(), b.right.toFloat(), b.bottom.toFloat(), borderPaint)
        if (top) canvas.drawRect(b.left.toFloat(), b.top.toFloat(), b.right.toFloat(), b.top + borderWidth, borderPaint)
        if (bottom) canvas.drawRect(b.left.toFloat(), b.bottom - borderWidth, b.right.toFloat(), b.bottom.toFloat(), borderPaint)
    }

    override fun setAlpha(alpha: Int) {
        fillPaint.alpha = alpha
        borderPaint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        fillPaint.colorFilter = colorFilter
        borderPaint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
