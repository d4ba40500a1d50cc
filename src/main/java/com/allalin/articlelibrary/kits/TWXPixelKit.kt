/*
 * Converts between dp and pixels using the display density, plus helpers that apply scaled
 * margins, padding and layout sizes and pick a bitmap sample size. The density is read once, from
 * the first Context passed, and never refreshed afterwards.
 */
package com.allalin.articlelibrary.kits

import android.content.Context
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import kotlin.jvm.JvmStatic
import kotlin.math.roundToInt

object TWXPixelKit {

    /**
     * Zero marks that the density has not been read yet.
     */
    private var density = 0f

    fun scaledPixel(width: Int, context: Context): Int {
        // For example, 10 dp at density 2.75 gives 27.5, which rounds to 28 px.
        return (width * getDensity(context)).roundToInt()
    }

    /**
     * Sometimes we want a scaled size to come from a Float value.
     * @param width value to scale
     * @return scaled pixel in pixel (int)
     */
    @JvmStatic
    fun scaledPixel(width: Float, context: Context): Int {
        return (width * getDensity(context)).roundToInt()
    }

    @JvmStatic
    fun setScaledMargins(params: ViewGroup.MarginLayoutParams?, left: Float, top: Float, right: Float, bottom: Float, context: Context) {
        if (params == null) return
        params.setMargins(scaledPixel(left, context), scaledPixel(top, context), scaledPixel(right, context), scaledPixel(bottom, context))
    }

    @JvmStatic
    fun setScaledPadding(view: View?, left: Float, top: Float, right: Float, bottom: Float, context: Context) {
        if (view == null) return
        view.setPadding(scaledPixel(left, context), scaledPixel(top, context), scaledPixel(right, context), scaledPixel(bottom, context))
    }

    @JvmStatic
    fun deviceToScaledPixel(value: Float, context: Context): Int {
        // The inverse of scaledPixel: 28 px at density 2.75 gives 10.18, which rounds to 10.
        return (value / getDensity(context)).roundToInt()
    }

    fun layoutWithScaledSize(width: Float, height: Float, context: Context): RelativeLayout.LayoutParams {
        return RelativeLayout.LayoutParams(scaledPixel(width, context), scaledPixel(height, context))
    }

    @JvmStatic
    fun getDensity(context: Context): Float {
        if (density == 0f) {
            val metrics = context.resources.displayMetrics
            density = metrics.density
        }
        return density
    }

    fun getSmallestWidthDp(context: Context): Float {
        // Unlike the density, this is read from the current configuration on every call.
        return context.resources.configuration.smallestScreenWidthDp.toFloat()
    }

    @JvmStatic
    fun calculateInSampleSize(options: BitmapFactory.Options,
                              reqWidth: Int,
                              reqHeight: Int): Int {
        // Raw height and width of image
        val height = options.outHeight
        val width = options.outWidth
        // Stays 1, meaning no downsampling, when the image already fits the requested size.
        var inSampleSize = 1
        // For a 4000x3000 image and a 1000x750 request, the halves are 2000x1500. The loop doubles
        // the size to 2, then to 4, and stops at 500 < 1000, so it returns 4 and decodes at
        // 1000x750.
        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (halfHeight / inSampleSize >= reqHeight
                    && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }

}
