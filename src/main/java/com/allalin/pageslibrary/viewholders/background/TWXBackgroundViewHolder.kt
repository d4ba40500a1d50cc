/*
 * Shows a page background in an ImageView, loaded through Picasso from a URL that the adapter's
 * listener builds for the adapter's current scale. onBind records the adapter and clears the view
 * when the element changes, then loads only while the adapter reports the page as visible.
 * onResume and onEndRescale reload the last bound element unconditionally. onPause and onReset
 * drop the drawable while the page is hidden. NO_CACHE and NO_STORE make Picasso skip its memory
 * cache for both lookup and storage.
 */
package com.allalin.pageslibrary.viewholders.background

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import com.squareup.picasso.Callback
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import com.allalin.pageslibrary.R
import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter
import com.allalin.pageslibrary.models.background.TWXBackgroundImage
import com.allalin.pageslibrary.viewholders.base.TWXBaseArticleViewHolder

class TWXBackgroundViewHolder(context: Context) : TWXBaseArticleViewHolder<ImageView, TWXBackgroundImage>(
  context,
  ImageView(context)
) {

  interface Listener {
    fun getBackgroundUrl(backgroundImage: TWXBackgroundImage, scale: Double): String
  }

  /**
   * When set, this gets Picasso's success or error for each request, and it also gets a
   * RuntimeException when the scaled size is not positive.
   */
  var callback: Callback? = null

  private var adapter: TWXArticleRecyclerPageAdapter? = null
  /**
   * This is the last element bound. loadImage compares against it to decide whether the current
   * drawable can act as the placeholder.
   */
  private var image: TWXBackgroundImage? = null
  private var fullScreen: Boolean = false

  init {
    // FIT_XY stretches the bitmap to the view bounds, so the resize below only sets the decoded
    // resolution, not the on-screen size.
    baseView?.scaleType = ImageView.ScaleType.FIT_XY
  }

  override fun onBackgroundIsLoaded() {

  }

  override fun onDestroy() {
    baseView!!.setImageDrawable(null)
  }

  override fun onStartRescale() {

  }

  /**
   * Reloading after a rescale makes the resize match the adapter's new scale.
   */
  override fun onEndRescale() {
    if (image != null)
      loadImage(true, image!!)
  }

  private fun loadImage(shouldLoad: Boolean, element: TWXBackgroundImage) {

    // A load starts only when the caller allows it and the unscaled size is positive. Otherwise
    // the view gets a transparent drawable.
    if (element.width > 0.0 && element.height > 0.0 && shouldLoad) {
      val r = Picasso.get().load(adapter!!.listener.getBackgroundUrl(element, adapter!!.scale))
        .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
      // Transparent images need ARGB_8888 to keep alpha. Opaque ones use RGB_565, which takes half
      // the bytes per pixel, and are requested at HIGH priority.
      if (element.isTransparent) {
        r.config(Bitmap.Config.ARGB_8888).priority(Picasso.Priority.NORMAL)
      } else {
        r.config(Bitmap.Config.RGB_565).priority(Picasso.Priority.HIGH)
      }

      // When the same element is reloaded, its current drawable stays as the placeholder, so the
      // view does not blank out. A new element starts from the empty drawable.
      if (element == image)
        r.placeholder(baseView!!.drawable)
      else
        r.placeholder(R.drawable.empty_drawable)

      var placeholder = ColorDrawable()
      // Debug tint, switched off
      if ("false" == "true") placeholder.color = Color.argb(80, 255, 0, 0) else placeholder.color =
          Color.TRANSPARENT
      // If the scaled size is not positive, no request is made and only the callback learns of it.
      if (element.getHeight(adapter!!.scale) > 0 && element.getWidth(adapter!!.scale) > 0) {
        r.error(placeholder).resize(element.getWidth(adapter!!.scale), element.getHeight(adapter!!.scale))

        if (callback != null)
          r.into(baseView, callback)
        else
          r.into(baseView)
      } else {
        if (callback != null)
          callback!!.onError(RuntimeException("HEIGHT OR WIDTH IS NULL"))
      }
    } else {
      var placeholder = ColorDrawable()
      // Debug tint, switched off
      if ("false" == "true") placeholder.color = Color.argb(80, 0, 0, 255) else placeholder.color = Color.TRANSPARENT
      baseView!!.setImageDrawable(placeholder)
    }
  }

  override fun onBind(
    element: TWXBackgroundImage?,
    adapter: TWXArticleRecyclerPageAdapter?,
    showDebugInfo: Boolean
  ) {
    super.onBind(element, adapter, showDebugInfo)
    // super.onBind runs even for null input. A null element or adapter leaves the previous image,
    // adapter and view untouched.
    if (element == null || adapter == null) return
    baseView!!.elevation = element.getElevation(adapter.mediaHolder!!).toFloat()
    this.adapter = adapter
    // Clearing here stops the previous element's bitmap from showing. Because image still holds
    // the old element, loadImage then picks the empty placeholder.
    if (image != element) baseView.setImageDrawable(null)
    loadImage(adapter.isPageVisible, element)
    // image is assigned only after loadImage, so the comparison inside loadImage sees the
    // previously bound element.
    image = element
  }

  override fun onUnBind() {
  }

  override fun getId(): String {
    return "background"
  }

  override fun onPause() {
    if (adapter != null) {
      if (!adapter!!.isPageVisible) baseView?.setImageDrawable(null)
    }
  }

  /**
   * This reloads whether or not the page is currently visible.
   */
  override fun onResume() {
    if (image != null)
      loadImage(true, image!!)
  }

  override fun onReset(animated: Boolean, sender: Any?) {
    if (adapter != null) {
      if (!adapter!!.isPageVisible) baseView?.setImageDrawable(null)
    }
  }

}
