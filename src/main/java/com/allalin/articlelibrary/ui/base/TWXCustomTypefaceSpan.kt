/*
 * Text span that forces a given Typeface on both drawing and measuring, faking the bold or italic
 * the new face lacks.
 */
package com.allalin.articlelibrary.ui.base

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

class TWXCustomTypefaceSpan(family: String?, private val newType: Typeface) :
        TypefaceSpan(family) {

    override fun updateDrawState(textPaint: TextPaint) {
        applyCustomTypeFace(textPaint, newType)
    }

    override fun updateMeasureState(textPaint: TextPaint) {
        applyCustomTypeFace(textPaint, newType)
    }

    companion object {
        private fun applyCustomTypeFace(paint: Paint, tf: Typeface) {
            // A paint with no typeface counts as style 0, so nothing is faked.
            val oldStyle = paint.typeface?.style ?: 0

            // These are the style bits the old face had but the new one lacks; for example, old
            // BOLD_ITALIC (3) and new ITALIC (2) give 3 and not 2 = 1, so only fake bold is set.
            val fake = oldStyle and tf.style.inv()
            if (fake and Typeface.BOLD != 0) {
                paint.isFakeBoldText = true
            }

            if (fake and Typeface.ITALIC != 0) {
                paint.textSkewX = -0.25f
            }

            paint.typeface = tf
        }
    }
}
