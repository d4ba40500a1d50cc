/*
 * Shows the states of a multistate one at a time in a ViewFlipper with three page collection
 * children. To move to a state, it loads that state's adapter into a hidden neighbouring child. It
 * flips to that child only when the adapter reports that its background has loaded. Swipes, taps
 * that toggle auto-play, and explicit next, previous and goTo calls all tag the adapter with a
 * TWXMultistateState (slide, kind of action, child index, creation time). onBackgroundLoaded reads
 * that tag to choose the animations, switch the child, update currentSlide and, while
 * auto-playing, schedule the next step. setMultistate must be called before touch handling or
 * navigation, because those paths dereference multistate and the adapter listener with !!.
 */
package com.allalin.pageslibrary.views.multistate

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.ViewFlipper

import androidx.recyclerview.widget.RecyclerView

import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter
import com.allalin.pageslibrary.helper.TWXViewHelper
import com.allalin.pageslibrary.models.TWXAction
import com.allalin.pageslibrary.models.TWXMultistate
import com.allalin.pageslibrary.models.TWXState
import com.allalin.pageslibrary.models.interfaces.OnBackgroundedLoadedListener
import com.allalin.pageslibrary.views.recyclerview.TWXPageCollectionView

import java.util.Date
import java.util.Locale

import kotlin.annotation.AnnotationRetention
import kotlin.math.abs

class TWXMultistateView : ViewFlipper, Animation.AnimationListener, OnBackgroundedLoadedListener {
    private var multistate: TWXMultistate? = null
    private var newPageListener: OnNewPageListener? = null
    private var backgroundedLoadedListener: OnBackgroundedLoadedListener? = null
    private var doubleTapListener: DoubleTapListener? = null
    private var adapterListener: TWXArticleRecyclerPageAdapter.AdapterListener? = null
    /**
     * Limits fling navigation to one step per gesture. It is cleared again on ACTION_UP or
     * ACTION_CANCEL in either touch method.
     */
    private var horizontalSwipeCalled: Boolean = false
    private var startScrollX: Float = 0f
    private var startScrollY: Float = 0f
    /**
     * Set once a horizontal move has been claimed, or after the first ACTION_MOVE in onTouchEvent.
     * This stops the disallow-intercept check from repeating for the rest of the gesture.
     */
    private var horizontalTouchCalled: Boolean = false
    private var swipeAllowed = false
    private var isPlaying: Boolean = false
    /**
     * Changes only in onBackgroundLoaded, not when navigation is requested. Several quick calls
     * before a load finishes all compute their target from the same old slide.
     */
    var currentSlide: Int = 0
        private set
    /**
     * Runs the auto-play runnable on the main thread. startPlaying, stopPlaying, destroy and
     * onBackgroundLoaded all post to or clear this handler.
     */
    private val refresh: Handler = Handler(Looper.getMainLooper())
    private val mDetector: GestureDetector
    var isTapToPlay: Boolean = false
    private var pageNumber: Int = 0

    var scale: Double = 1.0
        set(value) {
            // The value is stored and also pushed to every page collection child, so children that
            // are loaded later already have it.
            field = value
            for (i in 0 until childCount) {
                with(getChildAt(i)) {
                    if (this is TWXPageCollectionView) {
                        this.setScale(value)
                    }
                }
            }
        }

    /**
     * Uses the auto-play action id so that onBackgroundLoaded recognises the step and schedules
     * the following one.
     */
    private val runnable = Runnable { nextMultistateState(null, TWXMultistateState.NEXT_ACTION_AUTO_PLAY) }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        // Three children let the target always be a neighbour of the displayed child. A state is
        // therefore never loaded into the view currently on screen.
        for (i in 0..2) {
            addView(TWXPageCollectionView(context, 3))
        }

        mDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDown(e: MotionEvent): Boolean {
                // Returning false here makes the detector ignore the rest of the gesture. Taps and
                // flings are seen only when swiping, double tap or tap-to-play is enabled.
                return swipeAllowed || doubleTapListener != null || isTapToPlay
            }

            override fun onDoubleTap(e: MotionEvent): Boolean {
                doubleTapListener?.onMultistateDoubleTap(multistate, currentSlide)
                return true
            }

            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                if (isTapToPlay) {
                    // A single tap toggles auto-play only in tap-to-play mode. The event is
                    // consumed either way.
                    if (isPlaying) {
                        stopPlaying()
                    } else {
                        startPlaying()
                    }
                }
                return true
            }

            private fun doHorizontalMove(horizontalSwipedistance: Float) {
                if (horizontalSwipedistance < 0) {
                    // A negative distance means the finger moved left, which goes to the next
                    // state. For example, down at x=200 and fling end at x=150 gives -50, which
                    // passes the 30 pixel threshold.
                    if (-horizontalSwipedistance > 30) {
                        nextMultistateState(null)
                    }
                } else if (horizontalSwipedistance > 30) {
                    previousMultistateState(null)
                }
            }

            override fun onFling(touchMotion: MotionEvent?, moveMotion: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                if (swipeAllowed) {
                    // The first event is nullable in this callback. It is force-unwrapped here,
                    // but only when swiping is allowed.
                    val horizontalSwipeDistance = moveMotion.x - touchMotion!!.x
                    val verticalSwipeDistance = moveMotion.y - touchMotion.y

                    //skip if we're swiping more vertical than horizontal
                    if (abs(horizontalSwipeDistance) < abs(verticalSwipeDistance)) {
                        return true
                    }
                    // Several flings can be reported within one gesture. Only the first one
                    // navigates until the gesture ends.
                    if (!horizontalSwipeCalled) {
                        doHorizontalMove(horizontalSwipeDistance)
                        horizontalSwipeCalled = true
                    }
                }
                return true
            }

        })
    }

    override fun setOnClickListener(l: View.OnClickListener?) {
        super.setOnClickListener(l)
        // Each child gets the same listener, so taps on the page content reach it too.
        for (i in 0 until childCount) {
            getChildAt(i).setOnClickListener(l)
        }
    }

    override fun onDetachedFromWindow() {
        try {
            // If the superclass detach throws, the exception is swallowed and playback stops.
            // After a normal detach, the scheduled runnable stays until stopPlaying or destroy is
            // called.
            super.onDetachedFromWindow()
        } catch (e: Exception) {
            stopPlaying()
        }
    }

    fun setNewPageListener(newPageListener: OnNewPageListener?) {
        this.newPageListener = newPageListener
    }

    fun setBackgroundedLoadedListener(backgroundedLoadedListener: OnBackgroundedLoadedListener?) {
        this.backgroundedLoadedListener = backgroundedLoadedListener
    }

    fun setDoubleTapListener(doubleTapListener: DoubleTapListener?) {
        this.doubleTapListener = doubleTapListener
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // Every event goes to the detector first, so flings and taps are still recognised while a
        // child handles the touch.
        mDetector.onTouchEvent(event)
        if (swipeAllowed) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    startScrollX = event.x
                    startScrollY = event.y
                }

                MotionEvent.ACTION_MOVE -> {
                    // dX is start minus current. A positive dX means the finger moved left, toward
                    // the next state.
                    val dX = startScrollX - event.x
                    val dY = startScrollY - event.y
                    if (abs(dX) > abs(dY)) {
                        // The gesture is claimed only if a state exists in the swipe direction, or
                        // if looping is on. For example, with 5 states and currentSlide 4, a
                        // leftward move (dX > 0) is not claimed unless isLoop is set.
                        if (multistate!!.isLoop || (dX < 0 && currentSlide != 0) || (dX > 0 && currentSlide != multistate!!.states!!.size - 1)) {
                            TWXViewHelper.requestDissalowViews(this, true)
                            horizontalTouchCalled = true
                            return true
                        }
                    } else {
                        // A mostly vertical move is left to the children and parents, for example
                        // for list scrolling.
                        return false
                    }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    horizontalTouchCalled = false
                    horizontalSwipeCalled = false
                }
                else -> return false
            }
        }
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (swipeAllowed) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    startScrollX = event.x
                    startScrollY = event.y
                }
                MotionEvent.ACTION_MOVE -> {
                    // Once the intercept path has claimed the gesture, no further disallow request
                    // is made here.
                    if (!horizontalTouchCalled && swipeAllowed) {
                        val dX = startScrollX - event.x
                        val dY = startScrollY - event.y
                        if (abs(dX) > abs(dY)) {
                            //no loop - only keep the swipe when not at the first or last state
                            if (!multistate!!.isLoop) {
                                // At the first or last state without looping, the parent keeps
                                // control of the swipe so it can scroll.
                                if ((dX < 0 && currentSlide != 0) || (dX > 0 && currentSlide != multistate!!.states!!.size - 1)) {
                                    //if horizontal swipe, request that the parent doesn't intercept
                                    TWXViewHelper.requestDissalowViews(this, true)
                                }
                            } else {
                                //loop mode - always disable recyclerview
                                TWXViewHelper.requestDissalowViews(this, true)
                            }
                        }
                    }
                    // Set on every move, whatever the direction. The disallow check therefore runs
                    // only for the first ACTION_MOVE of a gesture.
                    horizontalTouchCalled = true
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    horizontalTouchCalled = false
                    horizontalSwipeCalled = false
                }
            }
        }
        // The detector's result decides whether this view keeps receiving the gesture, which in
        // turn depends on onDown.
        return mDetector.onTouchEvent(event)
    }

    fun destroy() {
        // Clears the playing flag and any pending step, then releases the adapters of the
        // children.
        isPlaying = false
        refresh.removeCallbacks(runnable)
        for (i in 0 until childCount) {
            (getChildAt(i) as? TWXPageCollectionView)?.clearAdapter()
        }
    }

    fun onResume() {
        for (i in 0 until childCount) {
            (getChildAt(i) as? TWXPageCollectionView)?.onResume()
        }
    }

    fun onPause() {
        for (i in 0 until childCount) {
            (getChildAt(i) as? TWXPageCollectionView)?.onPause()
        }
    }

    fun onReset(animated: Boolean) {
        for (i in 0 until childCount) {
            (getChildAt(i) as? TWXPageCollectionView)?.onReset(animated, this)
        }
    }

    /**
     * Only prepares child r. It gets a fresh adapter for the given slide and is hidden. The flip
     * happens later, when the adapter reports its background loaded through onBackgroundLoaded.
     */
    private fun updateCurrentView(r: TWXPageCollectionView, slide: Int, action: Int) {
        val state = multistate!!.states!![slide] as TWXState
        val index = indexOfChild(r)
        r.clearAdapter()
        // adapterListener is force-unwrapped, so setMultistate must have been given a non-null
        // listener before any navigation.
        val adapter = TWXArticleRecyclerPageAdapter(context, state, adapterListener!!, pageNumber)
        adapter.setBackgroundedLoadedListener(this)
        // The tag stores r's child index, so the load callback can display exactly this child.
        adapter.tag = TWXMultistateState(slide, action, index)
        r.setAdapter(adapter)
        // The child stays invisible while it loads. Becoming the flipper's displayed child makes
        // it visible.
        r.visibility = View.INVISIBLE
    }

    fun setSwipeAllowed(allowed: Boolean) {
        this.swipeAllowed = allowed
    }

    fun setRecycledViewPool(recycledViewPool: RecyclerView.RecycledViewPool?) {
        for (i in 0 until childCount) {
            (getChildAt(i) as? TWXPageCollectionView)?.setRecycledViewPool(recycledViewPool)
        }
    }

    fun nextMultistateState(action: TWXAction?) {
        nextMultistateState(action, TWXMultistateState.NEXT_ACTION)
    }

    /**
     * An explicit action's loop flag overrides the multistate's flag.
     */
    private fun nextMultistateState(action: TWXAction?, actionId: Int) {
        val isLoop = action?.isLoop ?: multistate!!.isLoop
        // For example, with 4 states and currentSlide 3, looping goes to slide 0, while
        // non-looping does nothing.
        if (multistate!!.states!!.size - 1 != currentSlide || isLoop) {
            goTo(if (currentSlide == multistate!!.states!!.size - 1) {
                0
            } else {
                currentSlide + 1
            }, actionId)
        }
    }

    fun previousMultistateState(action: TWXAction?) {
        val isLoop = action?.isLoop ?: multistate!!.isLoop
        if (currentSlide == 0 && !isLoop) {
            return
        }
        // For example, with 4 states, currentSlide 0 and looping on, the result is (4) - 1 = 3.
        val next = (if (currentSlide == 0) {
            multistate!!.states!!.size
        } else {
            currentSlide
        }) - 1

        // The target child is the one before the displayed child, wrapping to the last child. This
        // mirrors goTo, which uses the following child.
        val index = indexOfChild(currentView)

        if (index == 0) {
            //we're first, so go to last view:
            updateCurrentView(getChildAt(childCount - 1) as TWXPageCollectionView, next, TWXMultistateState.PREV_ACTION)
        } else {
            //we're not first, so go to previous view
            updateCurrentView(getChildAt(index - 1) as TWXPageCollectionView, next, TWXMultistateState.PREV_ACTION)
        }
    }

    override fun onAnimationEnd(animation: Animation) {
        // The listener is attached to both the in and the out animation, so this can fire twice
        // for one flip.
        newPageListener?.onNewPage(currentSlide)
    }

    override fun onAnimationStart(animation: Animation) {}
    override fun onAnimationRepeat(animation: Animation) {}

    private fun goTo(slide: Int, action: Int) {
        val index = indexOfChild(currentView)
        // Uses the child after the displayed one, wrapping to child 0. An index below zero (no
        // current view) also starts at child 0.
        if (index == childCount - 1 || index < 0) {
            updateCurrentView(getChildAt(0) as TWXPageCollectionView, slide, action)
        } else {
            updateCurrentView(getChildAt(index + 1) as TWXPageCollectionView, slide, action)
        }
    }

    fun goTo(slide: Int) {
        goTo(slide, TWXMultistateState.GO_TO_ACTION)
    }

    fun goTo(a: TWXAction) {
        val slide = a.slide
        var index = 0
        // find the state named by the action's slide
        for (i in 0 until multistate!!.states!!.size) {
            if ((multistate!!.states!![i] as TWXState).name.equals(slide, ignoreCase = true)) {
                index = i
                break
            }
        }
        goTo(index, TWXMultistateState.GO_TO_ACTION_ANIMATED)
    }

    fun startPlaying() {
        if (!isPlaying) {
            isPlaying = true
            // The first step waits delay plus interval. Later steps are timed in
            // onBackgroundLoaded from interval plus transition duration.
            refresh.postDelayed(runnable, multistate!!.getDelay() + multistate!!.getInterval())
        }
    }

    fun stopPlaying() {
        if (isPlaying) {
            isPlaying = false
        }
        // Pending steps are removed even if the flag was already false.
        refresh.removeCallbacks(runnable)
    }

    fun setMultistate(multistate: TWXMultistate?, listener: TWXArticleRecyclerPageAdapter.AdapterListener?, pageNumber: Int) {
        // Stores the data only. The children are not reloaded, so nothing new shows until a
        // navigation call runs.
        this.multistate = multistate
        adapterListener = listener
        this.pageNumber = pageNumber
    }

    val adapters: List<TWXArticleRecyclerPageAdapter>
        get() {
            // Collects the adapters currently attached to the children, in child order. Children
            // without a page adapter are skipped.
            val result = ArrayList<TWXArticleRecyclerPageAdapter>()
            for (i in 0 until childCount) {
                with(getChildAt(i)) {
                    if (this is TWXPageCollectionView && this.adapter is TWXArticleRecyclerPageAdapter) {
                        result.add(this.adapter as TWXArticleRecyclerPageAdapter)
                    }
                }
            }
            return result
        }

    private fun setOutAnimation(transitionStyle: String?, fromLeftToRight: Boolean) {
        super.setOutAnimation(getAnimation(transitionStyle, false, fromLeftToRight))
    }

    private fun setInAnimation(transitionStyle: String?, fromLeftToRight: Boolean) {
        super.setInAnimation(getAnimation(transitionStyle, true, fromLeftToRight))
    }

    private fun getAnimation(transitionStyle: String?, isIn: Boolean, fromLeftToRight: Boolean): Animation {
        // Styles are compared in lower case. The flip, crossfade and none branches also receive a
        // duration from the block below.
        val animation = when {
            //crossfade
            transitionStyle?.lowercase(Locale.ENGLISH) == "crossfade" -> if (isIn) {
                AlphaAnimation(0f, 1f).apply {
                    interpolator = AccelerateInterpolator()
                }
            } else {
                AlphaAnimation(1f, 0f).apply {
                    interpolator = AccelerateInterpolator()
                }

            }
            //curl (same as flip)
            transitionStyle?.lowercase(Locale.ENGLISH) == "curl" -> getAnimation("flip", isIn, fromLeftToRight)
            //flip
            transitionStyle?.lowercase(Locale.ENGLISH) == "flip" ->
                if (isIn) {
                    // The view scales horizontally from 0 to 1 around its horizontal centre. The
                    // start offset delays it until the outgoing half has finished. For example,
                    // with a 600 ms transition, out runs 0 to 300 ms and in runs 300 to 600 ms.
                    ScaleAnimation(0f, 1f, 1f, 1f, (width / 2).toFloat(), 1f).apply {
                        startOffset = (multistate!!.transitionDuration.toInt() / 2).toLong()
                    }
                } else {
                    ScaleAnimation(1f, 0f, 1f, 1f, (width / 2).toFloat(), 1f)
                }

            transitionStyle?.lowercase(Locale.ENGLISH) == "push" -> when {
                isIn -> if (fromLeftToRight) {
                    // With fromLeftToRight, the incoming child slides in from the left edge and
                    // the outgoing child leaves to the right.
                    TranslateAnimation(-width.toFloat(), 0f, 0f, 0f)
                } else {
                    TranslateAnimation(width.toFloat(), 0f, 0f, 0f)
                }
                else -> if (fromLeftToRight) {
                    TranslateAnimation(0f, width.toFloat(), 0f, 0f)
                } else {
                    TranslateAnimation(0f, -width.toFloat(), 0f, 0f)
                }
            }
            //any other style except none
            transitionStyle != null && transitionStyle.lowercase(Locale.ENGLISH) != "none" -> AlphaAnimation(1f, 1f)
            else -> when {
                // A null style or none falls back to a fade. Both get a duration of 0 below, so
                // the switch is instant.
                isIn -> AlphaAnimation(0f, 1f)
                else -> AlphaAnimation(1f, 0f)
            }
        }

        // A negative transition duration or a null style gives a duration of 0. The go-to action
        // passes null, so its jump has no visible animation.
        if (transitionStyle != null && multistate!!.transitionDuration >= 0) {
            if (transitionStyle.lowercase(Locale.ENGLISH) == "flip") {
                animation.duration = (multistate!!.transitionDuration.toInt() / 2).toLong()
            } else {
                animation.duration = multistate!!.transitionDuration.toLong()
            }
            // The incoming crossfade runs in half the time, so the new child is fully opaque while
            // the old one is still fading.
            if (transitionStyle.lowercase(Locale.ENGLISH) == "crossfade" && isIn) {
                animation.duration = (multistate!!.transitionDuration.toInt() / 2).toLong()
            }
            if (transitionStyle.lowercase(Locale.ENGLISH) == "none") {
                animation.duration = 0
            }
        } else {
            animation.duration = 0
        }

        // Every animation reports back to this view, which triggers onNewPage when it ends.
        animation.setAnimationListener(this)

        return animation
    }

    override fun onBackgroundLoaded(adapter: TWXArticleRecyclerPageAdapter?) {
        // Ignores adapters without this view's tag, so only loads started by updateCurrentView
        // cause a flip.
        if (adapter == null || adapter.tag !is TWXMultistateState) {
            return
        }
        val state = adapter.tag as TWXMultistateState
        when (state.action) {
            TWXMultistateState.PREV_ACTION -> {
                // Previous and animated go-to steps move left to right. Next and auto-play steps
                // move right to left.
                setInAnimation(multistate!!.transitionStyle, true)
                setOutAnimation(multistate!!.transitionStyle, true)
            }
            TWXMultistateState.NEXT_ACTION, TWXMultistateState.NEXT_ACTION_AUTO_PLAY -> {
                setInAnimation(multistate!!.transitionStyle, false)
                setOutAnimation(multistate!!.transitionStyle, false)
            }
            TWXMultistateState.GO_TO_ACTION -> {
                setInAnimation(null, false)
                setOutAnimation(null, false)
            }
            TWXMultistateState.GO_TO_ACTION_ANIMATED -> {
                setInAnimation(multistate!!.transitionStyle, true)
                setOutAnimation(multistate!!.transitionStyle, true)
            }
        }

        // Switching the displayed child runs the animations chosen above. currentSlide is updated
        // only now.
        displayedChild = state.index
        currentSlide = state.slideNumber
        with(state.startTime) {
            if (isPlaying && state.action == TWXMultistateState.NEXT_ACTION_AUTO_PLAY) {
                // Playback stops after the last state if looping is off.
                if (currentSlide == multistate!!.states!!.size - 1 && !multistate!!.isLoop) {
                    stopPlaying()
                } else {
                    // schedule the next state, minus the time already spent loading this one
                    val time = Date().time - this.time
                    // For example, with an interval of 3000 ms, a transition of 500 ms and 800 ms
                    // spent loading, the next step is posted after 2700 ms. A slow load gives a
                    // delay of 0.
                    var interval = abs(multistate!!.getInterval().toDouble() + multistate!!.transitionDuration).toLong() - time
                    if (interval < 0) {
                        interval = 0
                    }
                    refresh.postDelayed(runnable, interval)
                }
            }
        }

        // Forwarded after the flip and scheduling, so the outer listener sees the new
        // currentSlide.
        backgroundedLoadedListener?.onBackgroundLoaded(adapter)
    }

    interface OnNewPageListener {
        fun onNewPage(page: Int)
    }

    interface DoubleTapListener {
        fun onMultistateDoubleTap(multistate: TWXMultistate?, currentSlide: Int)
    }

    /**
     * Created in updateCurrentView when loading begins. Its startTime is therefore the moment the
     * target adapter was attached.
     */
    private class TWXMultistateState(val slideNumber: Int, val action: Int, val index: Int) {
        @Retention(AnnotationRetention.SOURCE)
        internal annotation class Action

        val startTime: Date

        init {
            startTime = Date()
        }

        companion object {
            const val NEXT_ACTION = 0
            const val PREV_ACTION = 1
            const val GO_TO_ACTION = 2
            const val NEXT_ACTION_AUTO_PLAY = 3
            const val GO_TO_ACTION_ANIMATED = 4
        }
    }
}
