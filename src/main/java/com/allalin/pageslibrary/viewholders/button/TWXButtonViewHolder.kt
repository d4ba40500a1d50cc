/*
 * Shows one page element, either a button or a movie, in a plain ImageView. For a button, bind
 * gets the normal and click image URLs from the adapter's listener, loads the normal image with
 * Picasso at the element's scaled size, and preloads the click image. Touch down and touch up
 * switch between the two images, and a click passes each of the button's actions to the listener.
 * A movie draws nothing; autoplay or a click asks the listener to show the element fullscreen. The
 * movieIsInFullscreen flag stops onResume from reopening it until a reset or rebind clears the
 * flag.
 */
package com.allalin.pageslibrary.viewholders.button

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import com.squareup.picasso.Target
import com.allalin.pageslibrary.R
import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter
import com.allalin.pageslibrary.models.TWXAction
import com.allalin.pageslibrary.models.TWXButton
import com.allalin.pageslibrary.models.TWXMovie
import com.allalin.pageslibrary.models.TWXTwixlElement
import com.allalin.pageslibrary.models.interfaces.IVideoViewHolder
import com.allalin.pageslibrary.viewholders.base.TWXBaseArticleViewHolder

class TWXButtonViewHolder(context: Context) : TWXBaseArticleViewHolder<ImageView, TWXTwixlElement>(context, ImageView(context)), View.OnTouchListener, View.OnClickListener, IVideoViewHolder {
    private var element: TWXTwixlElement? = null
    private var adapter: TWXArticleRecyclerPageAdapter? = null
    private var normalFile: String? = null
    private var clickFile: String? = null
    private var showDebugInfo: Boolean = false
    private var movieIsInFullscreen: Boolean = false

    interface Listener {
        fun getButtonNormalUrl(button: TWXButton): String
        fun getButtonClickUrl(button: TWXButton): String
        fun onButtonClicked(action: TWXAction)
    }

    /**
     * Elevation 50 places the image above siblings with lower elevation in the same parent.
     */
    init { baseView?.elevation = 50F }

    override fun onBind(twxTwixlElement: TWXTwixlElement?, twxContentRecyclerPageAdapter: TWXArticleRecyclerPageAdapter?, showDebugInfo: Boolean) {
        super.onBind(twxTwixlElement, twxContentRecyclerPageAdapter, showDebugInfo)

        // Rebinding clears the fullscreen flag, so onResume may autoplay this element again.
        movieIsInFullscreen = false

        // Stored so that onTouch, onClick, onResume, onEndRescale and getId act on the most
        // recently bound element and adapter.
        this.element = twxTwixlElement
        this.adapter = twxContentRecyclerPageAdapter


        if (twxTwixlElement is TWXButton) {
            twxTwixlElement.reset()
            if (this.element != twxTwixlElement) {
                baseView?.setImageDrawable(null)
            }

            this.showDebugInfo = showDebugInfo
            // A button with no normal image shows nothing, and its file fields are cleared.
            if (twxTwixlElement.normal != "") {
                // The `!!` means a button with a normal image can only be bound with a non-null
                // adapter.
                normalFile = twxContentRecyclerPageAdapter!!.listener.getButtonNormalUrl(twxTwixlElement)
                clickFile = twxContentRecyclerPageAdapter.listener.getButtonClickUrl(twxTwixlElement)

                // A null URL skips its load; with no normal creator the view is cleared below.
                val creatorNormalFile: RequestCreator? = if (normalFile != null) Picasso.get().load(normalFile) else null
                val creatorClickFile: RequestCreator? = if (clickFile != null) Picasso.get().load(clickFile) else null

                // Only elements with a positive width and height are loaded, so a button with
                // height 0 shows no image.
                if (creatorNormalFile != null && twxTwixlElement.width > 0 && twxTwixlElement.height > 0) {

                    // Decodes at the size for the adapter's current scale, so the rebind in
                    // onEndRescale reloads the image at the new size.
                    creatorNormalFile.resize(twxTwixlElement.getWidth(twxContentRecyclerPageAdapter.scale), twxTwixlElement.getHeight(twxContentRecyclerPageAdapter.scale))

                    // Using the current drawable as the placeholder keeps the old image on screen
                    // while the new one loads.
                    if (this.element == twxTwixlElement) creatorNormalFile.placeholder(baseView!!.drawable) else creatorNormalFile.placeholder(R.drawable.empty_drawable)
                    creatorNormalFile.into(baseView)
                } else {
                    baseView?.setImageDrawable(null)
                }

                // The target ignores every callback, so this request only puts the image into
                // Picasso's cache ahead of the swap on touch down.
                if (creatorClickFile != null && twxTwixlElement.width > 0 && twxTwixlElement.height > 0) { // load click image to memory
                    creatorClickFile.resize(twxTwixlElement.getWidth(twxContentRecyclerPageAdapter.scale), twxTwixlElement.getHeight(twxContentRecyclerPageAdapter.scale))

                    if (this.element == twxTwixlElement) creatorClickFile.placeholder(baseView!!.drawable) else creatorClickFile.placeholder(R.drawable.empty_drawable)
                    creatorClickFile.into(target)
                }
            } else {
                normalFile = null
                clickFile = null
                baseView?.setImageDrawable(null)
            }

            if (twxTwixlElement.normal != "") {
                // The tag is set only for a non-empty name, so a recycled view bound to a button
                // without one keeps its previous tag.
                baseView?.tag = twxTwixlElement.normal
            }

        } else if (twxTwixlElement is TWXMovie) {
            normalFile = null
            clickFile = null

            // An autoplay movie opens at bind only if the page is visible; otherwise onResume
            // starts it later.
            if (twxTwixlElement.isAutoplay) {
                if (twxContentRecyclerPageAdapter!!.isPageVisible) { resume() }
            }
        }

        // Both listeners are attached for either kind of element, and a click is dispatched by the
        // element's type in onClick.
        baseView?.setOnTouchListener(this)
        baseView?.setOnClickListener(this)
    }

    /**
     * Clearing the drawable stops a recycled view from showing the previous element's image.
     */
    override fun onUnBind() {
        baseView?.setImageDrawable(null)
    }

    override fun onDestroy() {
        baseView?.setImageDrawable(null)
    }

    override fun onResume() {
        // Resumes only an autoplay movie on a visible page that is not already fullscreen, so each
        // resume does not reopen it.
        if(element is TWXMovie){
            if((element as TWXMovie).isAutoplay && adapter!!.isPageVisible && !movieIsInFullscreen){ resume() }
        }
    }
    override fun onPause() {

    }

    override fun onEndRescale() {
        // Copying to a local value lets the null check hold for the rebind, which reloads images
        // at the new scale.
        val element = this.element
        if (element != null) onBind(element, adapter, showDebugInfo)
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Down loads the click image and up or cancel restores the normal one, each keeping the
        // current drawable as a placeholder to avoid a blank frame.
        if(element is TWXButton) {
            val button = element as TWXButton
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (clickFile != null) {
                        if (button.width > 0 && button.height > 0) {

                            Picasso.get().load(clickFile).placeholder(baseView!!.drawable).resize(button.getWidth(adapter!!.scale), button.getHeight(adapter!!.scale)).into(baseView)

                        }
                    }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    if (normalFile != null) {
                        if (button.width > 0 && button.height > 0) {

                            Picasso.get().load(normalFile).placeholder(baseView!!.drawable).resize(button.getWidth(adapter!!.scale), button.getHeight(adapter!!.scale)).into(baseView)

                        }
                    }

                }
            }
        }

        // Returning false leaves the touch unconsumed, so the click listener still gets it and
        // onClick fires.
        return false
    }

    override fun onClick(view: View) {
        if (element is TWXButton) {
            // A button with null actions ignores clicks; otherwise every action goes to the
            // listener in list order.
            if ((element as TWXButton).actions == null) { return }
            for (action in ((element as TWXButton).actions)) {
                adapter!!.listener.onButtonClicked(action)
            }
        } else if (element is TWXMovie) {
            play()
        }
    }

    private val target: Target = object : Target {
        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
        }
        override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
        }
        override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {
        }
    }

    /**
     * A movie never plays inside this holder, and play and resume hand it to the listener's
     * fullscreen handler.
     */
    override fun isPlaying(): Boolean { return false }
    override fun play() {
        // The flag is set before the handoff, so the next onResume does not start the movie again.
        movieIsInFullscreen = true
        if(adapter!!.listener != null) adapter!!.listener.onFullscreenClicked(null, element)
    }
    override fun resume() {
        movieIsInFullscreen = true
        if(adapter!!.listener != null) adapter!!.listener.onFullscreenClicked(null, element)
    }
    override fun pause() { }
    override fun stop() { }

    override fun getId(): String {
        // Requires a bound element; before the first bind the `!!` throws.
        return element!!.id
    }

    override fun onReset(finalTime: Boolean, animationType: Any?) {
        // Clearing the flag lets onResume start an autoplay movie again after a reset.
        movieIsInFullscreen = false
    }

    override fun onStartRescale() {

    }

    override fun onBackgroundIsLoaded() {

    }

}
