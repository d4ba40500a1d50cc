/*
 * Shows the slice of a local page thumbnail file that lines up with one element, cropped with
 * BitmapRegionDecoder. onBind hands the work to a Needle background thread, which asks the
 * listener for the file and decodes the region. Decoding maps the element's scaled height, width
 * and start y into the file's pixel space, using the ratio of the file height to the parent page
 * height. The resulting bitmap is posted to the main thread, and any IOException is posted there
 * to the listener. Only onDestroy and onUnBind do anything else, and both clear the image.
 */
package com.allalin.pageslibrary.viewholders.background

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapRegionDecoder
import android.graphics.Rect
import android.widget.ImageView
import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter
import com.allalin.pageslibrary.models.background.TWXTumb
import com.allalin.pageslibrary.viewholders.base.TWXBaseArticleViewHolder
import java.io.File
import java.io.IOException
import kotlin.math.ceil
import needle.Needle

class TWXTumbnailHolder(context: Context) : TWXBaseArticleViewHolder<ImageView, TWXTumb>(
    context,
    ImageView(context)
) {

    interface Listener {
        fun getTumbUrl(tumb: TWXTumb): File?
    }

    /**
     * Every decode reuses these options. RGB_565 with inSampleSize 2 returns a bitmap about half
     * the region's size on each side, which is a quarter of the pixels.
     */
    val bitmapOptions: BitmapFactory.Options = BitmapFactory.Options()

    init {
        baseView!!.scaleType = ImageView.ScaleType.FIT_XY

        bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565
        bitmapOptions.inSampleSize = 2
        // Decoding returns pixels, so the region decode below yields a bitmap to show.
        bitmapOptions.inJustDecodeBounds = false

        // A negative elevation draws the thumbnail beneath sibling views that have a higher
        // elevation.
        baseView.elevation = -10.0f
    }

    override fun onDestroy() {
        baseView!!.setImageDrawable(null)
    }

    override fun onBind(
        element: TWXTumb?,
        adapter: TWXArticleRecyclerPageAdapter?,
        showDebugInfo: Boolean
    ) {
        super.onBind(element, adapter, showDebugInfo)
        // A null element or adapter starts no decode, and the view keeps what it showed.
        if (element == null || adapter == null) return
        Needle.onBackgroundThread().execute(object : Runnable {
            override fun run() {
                try {
                    val tumbFile = adapter.listener.getTumbUrl(element)
                    // Nothing is decoded unless the scale is positive and the file exists.
                    // Otherwise the view is left unchanged.
                    if (adapter.scale > 0 && tumbFile != null && tumbFile.exists()) {

                        val decoder = BitmapRegionDecoder.newInstance(
                            tumbFile.absolutePath,
                            true
                        )

                        var dH = element.getHeight(adapter.scale).toDouble()
                        var dW = element.getWidth(adapter.scale).toDouble()
                        var y = element.getStartY(adapter.scale).toDouble()

                        // Ratio between the thumbnail file and the page size at this scale
                        val realScale = decoder.height.toDouble() / element.parent!!.getHeight(adapter.scale)

                        // For example, take a file 1000 px high and a parent 2000 high at this
                        // scale, so realScale is 0.5. An element 400 tall starting at y 600 then
                        // maps to file rows 300 to 500.
                        dH = dH * realScale
                        dW = dW * realScale

                        // x is zero, so every region starts at the file's left edge and spans dW
                        // pixels.
                        val x = 0.0 * realScale
                        y *= realScale

                        var bitmap: Bitmap? = null

                        // The right and bottom edges are rounded up with ceil. For example, dW
                        // 150.4 gives a right edge of 151, so a fractional edge is not cut off.
                        if (dW > 0 && dH > 0) {
                            bitmap = decoder.decodeRegion(
                                Rect(
                                    x.toInt(),
                                    y.toInt(),
                                    (ceil(dW + x).toInt()),
                                    (ceil(dH + y).toInt())
                                ),
                                bitmapOptions
                            )


                            // The view must be touched on the main thread, so the decoded bitmap
                            // is posted there.
                            Needle.onMainThread().execute(object : Runnable {
                                override fun run() {
                                    baseView!!.setImageBitmap(bitmap)
                                }

                            })
                        }

                    }
                } catch (e: IOException) {
                    // Only IOException is caught here. The listener is called on the main thread.
                    Needle.onMainThread().execute(object : Runnable {
                        override fun run() {
                            adapter.listener.onArticlePageException(e)
                        }

                    })
                }
            }

        })

    }

    override fun onUnBind() {
        baseView!!.setImageBitmap(null)
    }

    override fun getId(): String {
        return "thumb"
    }

    override fun onBackgroundIsLoaded() {
    }

    override fun onStartRescale() {

    }

    override fun onEndRescale() {

    }

    override fun onPause() {

    }

    override fun onResume() {

    }

    override fun onReset(animated: Boolean, sender: Any?) {

    }
}
