/*
 * Base RecyclerView holder that keeps the Android context and a typed item view, and converts
 * density-independent sizes into whole screen pixels.
 */
package com.allalin.pageslibrary.viewholders.base

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import java.util.Random
import kotlin.math.roundToInt

/**
 * baseView must be non-null, because the `!!` in the superclass call throws during construction
 * otherwise.
 */
abstract class TWXBaseViewHolder<N : View>(@JvmField val context: Context, val baseView: N?) : RecyclerView.ViewHolder(baseView!!) {

    companion object {
        private const val IS_DEBUG_MODE = false

        private fun getDensity(context: Context): Float {
            return context.resources.displayMetrics.density
        }

        private val random = Random()
    }

    /**
     * Multiplies by the display density and rounds to the nearest pixel; for example, 15 at
     * density 1.5 gives 22.5, which rounds to 23.
     */
    protected fun scaledPixel(width: Int, context: Context): Int {
        return (width * getDensity(context)).roundToInt()
    }

    protected fun scaledPixel(width: Float, context: Context): Int {
        return (width * getDensity(context)).roundToInt()
    }


}
