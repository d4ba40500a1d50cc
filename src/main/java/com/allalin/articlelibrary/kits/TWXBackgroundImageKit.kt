/*
 * Loads an image file from disk, scales and center-crops it to a requested width and height, and
 * keeps the result in a process-wide map so later calls skip decoding. getDrawableFromPath checks
 * the map, decodes the file, turns the drawable into a bitmap with drawableToBitmap and crops it
 * with ThumbnailUtils. Entries stay in the map for the life of the process.
 */
package com.allalin.articlelibrary.kits

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.ThumbnailUtils

import com.allalin.articlelibrary.kits.TWXFileKit.fileExists
import com.allalin.articlelibrary.kits.core.TWXLogger

object TWXBackgroundImageKit {

    /**
     * Keyed by path, orientation and tag only, so a later call with the same key but a different
     * width or height gets the first stored size.
     */
    private val backgroundImages: HashMap<String, Drawable> = HashMap()

    @JvmStatic
    fun getDrawableFromPath(path:String, context:Context, tag:String, width: Int, height: Int): Drawable? {
        try {
            // For example, "/files/bg.jpg-1-header" in portrait, where Configuration.orientation
            // is 1.
            val key = "$path-${context.getResources().getConfiguration().orientation}-$tag"
            if(backgroundImages[key] != null) return backgroundImages[key]
            // A missing file falls through to return null, and any decode or crop error is logged
            // and also ends in null.
            if (fileExists(path)) {
                var drawable: Drawable? = Drawable.createFromPath(path)
                val bitmap = drawableToBitmap(drawable)
                // extractThumbnail scales so the image covers width by height and then crops the
                // centre.
                val bitmap_fill = aspectFillBitmap(bitmap, width, height)
                drawable = BitmapDrawable(context.getResources(), bitmap_fill)
                backgroundImages.put(key, drawable)
                return drawable
            }
        }
        catch (ex: Exception) { TWXLogger.error("Failed to get background image from path: $path") }
        return null
    }
    private fun aspectFillBitmap(bitmap: Bitmap, width: Int, height: Int): Bitmap{
        return ThumbnailUtils.extractThumbnail(bitmap, width, height)
    }

    private fun drawableToBitmap(drawable: Drawable?): Bitmap {
        // A BitmapDrawable that holds a bitmap is used as is; any other drawable is drawn onto a
        // new bitmap.
        return if (drawable is BitmapDrawable && drawable.bitmap != null) {
            drawable.bitmap
        }
        else {

            // A null result from createFromPath throws here, and the caller's catch turns that
            // into a null return.
            val bitmap: Bitmap = if (drawable!!.intrinsicWidth > 0 && drawable.intrinsicHeight > 0) {
                Bitmap.createBitmap(
                    drawable.intrinsicWidth,
                    drawable.intrinsicHeight,
                    Bitmap.Config.ARGB_8888
                )
            } else {
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888) // Single color bitmap will be created of 1x1 pixel
            }
            val canvas = Canvas(bitmap)
            // Setting the bounds to the canvas size makes the drawable fill the whole bitmap.
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            bitmap
        }
    }
    /**
     * Crops a square from the centre at the shorter side, so 800x600 becomes 600x600.
     */
    private fun scaleBitmapToAspectFill(bitmap: Bitmap): Bitmap {
        val minDim = Math.min(bitmap.width, bitmap.height)
        return ThumbnailUtils.extractThumbnail(bitmap, minDim, minDim)
    }
}
