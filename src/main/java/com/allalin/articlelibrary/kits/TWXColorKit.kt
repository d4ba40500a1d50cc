/*
 * Converts CSS-style hex strings to ARGB ints, with a fallback, and derives new colors from them:
 * alpha replaced, darker, random, or judged light or dark. It also applies colors to views and
 * builds a button tint list. The string overloads of parseColor parse first and then pass the int
 * to the overload that replaces the alpha.
 */
package com.allalin.articlelibrary.kits

import android.content.res.ColorStateList
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import java.util.Random

object TWXColorKit {

    private val rnd = Random()

    @JvmStatic
    @JvmOverloads
    fun parseColor(color: String?, defaultColor: Int = 0): Int {
        // The fallback is returned for null, empty or unparsable input.
        var _color = defaultColor
        if (!color.isNullOrEmpty()) {
            var colorCopy = color
            // A missing '#' is added, so "FF0000" becomes "#FF0000"; "0" is mapped to white.
            if (!colorCopy.startsWith("#")) colorCopy = "#$colorCopy"
            if (colorCopy == "#0") colorCopy = "#FFFFFF"
            try {
                _color = Color.parseColor(colorCopy)
            } catch (ignored: Exception) {
            }
        }

        return _color
    }

    @JvmStatic
    fun parseColor(color: String, defaultColor: Int, alpha: Double): Int {
        // Any alpha in the parsed string is dropped and replaced by the given alpha.
        return parseColor(parseColor(color, defaultColor), alpha)
    }

    fun parseColor(color: String, alpha: Double): Int {
        return parseColor(color, 0, alpha)
    }

    @JvmStatic
    fun parseColor(p: Int, alpha: Double): Int {
        // The alpha fraction is scaled and truncated, so 0.5 gives 127.
        return Color.argb(
            (alpha * 255).toInt(),
            Color.red(p),
            Color.green(p),
            Color.blue(p)
        )
    }

    @JvmStatic
    fun parseCleanColor(color: String): String {
        return color.replace("#", "")
    }

    @JvmStatic
    fun colorIsLight(color: Int): Boolean {
        // The channels are weighted by perceived brightness; pure red gives 1 - 0.299 = 0.701,
        // which counts as dark.
        val darkness =
            1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255
        return if (darkness < 0.5) {
            true // It's a light color
        } else {
            false // It's a dark color
        }
    }

    @JvmStatic
    fun randomColor(): Int {
        // Fully opaque; nextInt(256) gives each channel a value from 0 to 255.
        return Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256))
    }

    /**
     * An empty string parses to 0 (transparent), and the background's alpha is then set to 255.
     * Opacity changes only the background drawable, not the view.
     */
    fun setBackgroundColor(view: View, cssColor: String, opacity: Double) {
        view.setBackgroundColor(this.parseColor(cssColor))
        if (!TextUtils.isEmpty(cssColor)) {
            view.background.alpha = (255 * opacity).toInt()
        } else {
            view.background.alpha = 255
        }
    }

    /**
     * Opacity here is set on the whole view, so it also fades the view's background and anything
     * else it draws.
     */
    fun setTextColor(view: TextView, cssColor: String, opacity: Double) {
        view.setTextColor(this.parseColor(cssColor))
        if (!TextUtils.isEmpty(cssColor)) {
            view.alpha = opacity.toFloat()
        } else {
            view.alpha = 1f
        }
    }

    @JvmStatic
    fun darkenColor(color: Int): Int {
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        // Only brightness is scaled (1.0 becomes 0.8); the result of HSVToColor is fully opaque.
        hsv[2] *= 0.8f // value component
        return Color.HSVToColor(hsv)
    }

    @JvmStatic
    fun setButtonColorTint(enabled: Int, disabled: Int, pressed: Int): ColorStateList {
        // ColorStateList checks the rows in order and uses the first row that matches, so the
        // order of these rows matters.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_enabled), // enabled
            intArrayOf(-android.R.attr.state_enabled), // disabled
            intArrayOf(android.R.attr.state_pressed) // pressed
        )

        val colors = intArrayOf(
            enabled,
            disabled,
            pressed
        )
        return ColorStateList(states, colors)
    }
}
