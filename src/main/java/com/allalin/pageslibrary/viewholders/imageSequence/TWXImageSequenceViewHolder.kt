/*
 * Shows an image sequence frame by frame in an ImageView, advancing by an autoplay timer on a
 * main-thread Handler or by horizontal swipes. The frame files come from the adapter listener's
 * getImageSequenceUrl. onBind loads the first frame with Picasso. Later frames are decoded by
 * loadImageFromSD into one reused bitmap and are shown by renderImageSequence only when image
 * differs from previousImage. onBind must run before any touch, autoplay or getId call, because
 * those force-unwrap sequence, adapter and runnable. A tap toggles autoplay, and swipe distance
 * builds up in totalX, which maps to a frame index.
 */
package com.allalin.pageslibrary.viewholders.imageSequence

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

import com.squareup.picasso.Picasso
import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter
import com.allalin.pageslibrary.helper.TWXViewHelper
import com.allalin.pageslibrary.models.TWXImageSequence
import com.allalin.pageslibrary.viewholders.base.TWXBaseArticleViewHolder

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException

class TWXImageSequenceViewHolder : TWXBaseArticleViewHolder<ImageView, TWXImageSequence>, View.OnTouchListener {


    /**
     * True while the runnable is posted or meant to keep running; it stops runAutoPlay from
     * posting twice, and a tap reads it to choose stop or start.
     */
    private var autoplayTriggered = false
    private var sequence: TWXImageSequence? = null
    private var adapter : TWXArticleRecyclerPageAdapter? = null


    private val refresh = Handler(Looper.getMainLooper())
    private var mBitmapOptions: BitmapFactory.Options? = null
    private var runnable: Runnable? = null
    /**
     * image is the frame index to show next, previousImage the one last rendered;
     * renderImageSequence compares them to skip redundant decodes.
     */
    private var image: Int = 0
    /**
     * Kept between frames so the next decode can write into it through inBitmap.
     */
    private var bBitmap: Bitmap? = null
    private var previousImage: Int = 0


    private val mGestureDetector: GestureDetector
    /**
     * Accumulated horizontal scroll in pixels, kept within 0 to the maximum computed in onScroll.
     */
    private var totalX = 0.toDouble()
    private var startScrollY = 0f
    private var startScrollX = 0f
    /**
     * Set once the scroll direction of the current gesture has been decided, so the
     * parent-intercept request is made only once per gesture; it is cleared on up or cancel.
     */
    private var requestDissalow = false

    interface Listener{
        fun getImageSequenceUrl( sequence: TWXImageSequence?, number: Int): File?
    }
    constructor(context: Context) : super(context, ImageView(context)) {

        val gl = GestureListener()
        mGestureDetector = GestureDetector(context,gl, null, true)
        baseView?.setOnTouchListener(this)
    }

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            if ( autoplayTriggered ) {
                stopAutoPlay()
            } else {
                runAutoPlay()
            }
            return super.onSingleTapConfirmed(e)
        }

        /**
         * Returning true claims the gesture so the detector keeps reporting scrolls and taps for
         * it.
         */
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }
        /**
         * Maps swipe distance to a frame. For example, width 1000 and count 10 give
         * realValueForAdvance 100 and maximum 999. With loop on, going past either end wraps to
         * the other end; without it, the value clamps. A totalX of 250 then selects frame 2.
         */
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceXS: Float, distanceY: Float): Boolean {
            var distanceX = distanceXS
            // While autoplay is on, swiping leaves the frame alone.
            if(!sequence!!.isAutoPlay) {
                val width = sequence!!.width.toInt()

                val realValueForAdvance = width / sequence!!.count
                val maximum = sequence!!.count * realValueForAdvance - 1
                if (sequence!!.isReverse)
                    distanceX = -distanceX

                if (sequence!!.isLoop) {
                    if (totalX + distanceX > maximum)
                        totalX = 0.0
                    else if (totalX + distanceX < 0)
                        totalX = maximum.toDouble()
                    else
                        totalX += distanceX
                } else {
                    if (totalX + distanceX > maximum)
                        totalX = maximum.toDouble()
                    else if (totalX + distanceX < 0)
                        totalX = 0.toDouble()
                    else
                        totalX += distanceX
                }
                // The largest totalX of 999 gives 999 / 100 = 9, which is count - 1.
                image = (totalX / realValueForAdvance).toInt()
            }

            return super.onScroll(e1, e2, distanceX, distanceY)
        }


    }

    override fun onBackgroundIsLoaded() {
    }

    /**
     * Frame lookup and decode failures are passed to the adapter listener instead of being thrown.
     */
    private fun renderImageSequence() {
        //render image sequence
        if (image != previousImage) {
            previousImage = image
            try {
                val imageUrl = adapter!!.listener.getImageSequenceUrl(sequence, image)
                loadImageFromSD(false, imageUrl!!)
                baseView?.setImageBitmap(bBitmap)
            } catch (e: Exception){
                adapter!!.listener.onArticlePageException(e)
            }
        }
    }

    override fun getId(): String {
        return sequence!!.id
    }

    /**
     * Shows the first frame, or the last one when reversed, and places totalX and both indices at
     * that same end so the first swipe or tick starts from there.
     */
    override fun onBind(element: TWXImageSequence?, adapter: TWXArticleRecyclerPageAdapter?, showDebugInfo: Boolean) {
        super.onBind(element, adapter, showDebugInfo)
        this.sequence = element
        this.adapter = adapter

        val imageUrl = adapter!!.listener.getImageSequenceUrl(sequence, if (element!!.isReverse) element.count - 1 else 0)
        Picasso.get().load(imageUrl!!).into(baseView)


        if (element!!.isReverse) {
            // This is the same maximum that onScroll uses, for example (1000 / 10) * 10 - 1 = 999.
            totalX = ((element.width.toInt() / element.count) * element.count - 1 ).toDouble()
            this.image = element.count - 1
            previousImage = element.count - 1
        } else {
            totalX = 0.toDouble()
            this.image = 0
            previousImage = 0
        }

        // Removes the old runnable's pending posts before it is replaced; otherwise the old one
        // would keep stepping frames.
        if (runnable != null) stopAutoPlay()

        // Each run steps one frame and reschedules itself. Without loop, it stops posting once the
        // index leaves 0..count-1. For example, with count 5 going forward, after frame 4 the
        // index becomes 5 and nothing more is posted.
        runnable = object : Runnable {
            override fun run() {
                val maxSide = element.count - 1
                if (element.isReverse) {
                    image--
                } else {
                    image++
                }
                if (element.isLoop) {
                    if (image > maxSide) {
                        image = 0
                    } else if (image < 0) {
                        image = maxSide
                    }
                    renderImageSequence()
                    // interval is in seconds and is turned into milliseconds for postDelayed.
                    refresh.postDelayed(runnable!!, (element.interval * 1000).toLong())
                } else {
                    if (image <= maxSide && image >= 0) {
                        renderImageSequence()
                        refresh.postDelayed(runnable!!, (element.interval * 1000).toLong())
                    }
                }
            }
        }

        runAutoPlay()
    }



    override fun onEndRescale() {
    }
    override fun onUnBind() {
        bBitmap = null
    }
    override fun onDestroy() {
        refresh.removeCallbacks(runnable!!)
        baseView?.setImageBitmap(null)
    }
    override fun onPause() {
        stopAutoPlay()
    }
    override fun onResume() {
        runAutoPlay()
    }
    override fun onStartRescale() {
    }

    override fun onReset(animated: Boolean, sender: Any?) {
        stopAutoPlay()
    }


    /**
     * The first call, or a call with isNewDimension, reads the frame's bounds, allocates an
     * ARGB_8888 bitmap of that size and decodes into it. Later calls decode straight into the
     * existing bitmap. If the frame cannot reuse that bitmap, decoding throws
     * IllegalArgumentException, and this method is called again to allocate a fresh one.
     */
    private fun loadImageFromSD(isNewDimension : Boolean, f: File) {
        try {

            if (mBitmapOptions != null && !isNewDimension) {
                mBitmapOptions!!.inBitmap = bBitmap
                try {
                    // try with inbitmap
                    val inputStream = FileInputStream(f)
                    bBitmap = BitmapFactory.decodeStream(inputStream, null, mBitmapOptions)
                    inputStream.close()

                } catch (e: IllegalArgumentException) {
                    loadImageFromSD(true,f)
                } catch (e: FileNotFoundException){
                    adapter!!.listener.onArticlePageException(e)
                }

            } else {
                // new with inBitmap
                mBitmapOptions = BitmapFactory.Options()
                // With bounds-only decoding, outWidth and outHeight are filled without decoding
                // pixels.
                mBitmapOptions!!.inJustDecodeBounds = true
                val inputStream = FileInputStream(f)
                BitmapFactory.decodeStream(inputStream, null, mBitmapOptions)
                inputStream.close()
                bBitmap = Bitmap.createBitmap(mBitmapOptions!!.outWidth, mBitmapOptions!!.outHeight, Bitmap.Config.ARGB_8888)
                mBitmapOptions!!.inJustDecodeBounds = false
                mBitmapOptions!!.inBitmap = bBitmap
                // Keeping full resolution and no density scaling makes the decoded size match the
                // bitmap just allocated.
                mBitmapOptions!!.inSampleSize = 1
                mBitmapOptions!!.inScaled = false
                val inputStream2 = FileInputStream(f)
                // The return value is not needed, because the pixels are written into bBitmap
                // through inBitmap.
                BitmapFactory.decodeStream(inputStream2, null, mBitmapOptions)
                inputStream2.close()
            }

        } catch ( e: Exception){
            adapter!!.listener.onArticlePageException(e)
        }
    }

    /**
     * The first tick waits delay plus interval, for example delay 1 and interval 0.5 give 1500 ms.
     */
    private fun runAutoPlay() {
        if (sequence!!.isAutoPlay && !autoplayTriggered) {
            autoplayTriggered = true
            refresh.postDelayed(this.runnable!!, ((sequence!!.delay + sequence!!.interval) * 1000).toLong())
        }
    }

    private fun stopAutoPlay() {
        autoplayTriggered = false
        refresh.removeCallbacks(runnable!!)
    }

    /**
     * With swiping allowed, events go to the detector while the direction and parent intercepts
     * are managed here. With tap play/pause only the detector sees them. Otherwise false is
     * returned and the touch is not consumed.
     */
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        if (sequence!!.isAllowSwiping) {
            val handled = mGestureDetector.onTouchEvent(motionEvent)
            when (motionEvent.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_DOWN -> {
                    // Asks horizontal parents not to intercept, so the swipe reaches this view
                    // from the start.
                    TWXViewHelper.requestDisallowHorizontalViews(baseView!!, true)
                    startScrollX = motionEvent.x
                    startScrollY = motionEvent.y
                }
                MotionEvent.ACTION_MOVE -> {
                    // Returns null while the direction is still unclear, so the decision waits for
                    // a later move.
                    val isHorizontal = TWXViewHelper.isScrollingHorizontally(
                            adapter!!.density,
                        startScrollY, startScrollX, motionEvent, 10)
                    if (!requestDissalow && isHorizontal != null) {
                        if (isHorizontal)
                            TWXViewHelper.requestDissalowVerticalViews(baseView!!, true)
                        else
                            TWXViewHelper.requestDissalowVerticalViews(baseView!!, false)
                        requestDissalow = true
                    }

                    // onScroll has just updated image, so the new frame is drawn during the drag.
                    renderImageSequence()
                }
                MotionEvent.ACTION_CANCEL -> {
                    requestDissalow = false
                }
                MotionEvent.ACTION_UP -> {
                    requestDissalow = false
                }
            }
            return handled
        } else if(sequence!!.isAutoPlay && sequence!!.isTapPlayPause){
            return mGestureDetector.onTouchEvent(motionEvent)
        }
        return false
    }

}
