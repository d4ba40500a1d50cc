/*
 * Shows a TWXMultistate model in a TWXMultistateContainer and runs its multistate view. onBind
 * sets click, double-tap, swipe and tap-to-play from the model's flags, then queues a jump to the
 * start slide. goTo, next and back pass navigation on to that view. Lifecycle and reset callbacks
 * start and stop playback, but autoplay only starts once the view reports its background loaded.
 * Background-load events pass through this holder, which forwards one per cycle to an outside
 * listener. onBind must run before getId, onPause or a double tap, because those dereference the
 * stored model with !!.
 */
package com.allalin.pageslibrary.viewholders.multistate

import android.content.Context
import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter
import com.allalin.pageslibrary.models.TWXAction
import com.allalin.pageslibrary.models.TWXMultistate
import com.allalin.pageslibrary.models.interfaces.OnBackgroundedLoadedListener
import com.allalin.pageslibrary.viewholders.base.TWXBaseArticleViewHolder
import com.allalin.pageslibrary.views.multistate.TWXMultistateContainer
import com.allalin.pageslibrary.views.multistate.TWXMultistateView

class TWXMultistateViewHolder(context: Context) : TWXBaseArticleViewHolder<TWXMultistateContainer, TWXMultistate>(context,
    TWXMultistateContainer(context)), TWXMultistateView.DoubleTapListener, OnBackgroundedLoadedListener {

    private var multistate: TWXMultistate? = null
    private var adapter: TWXArticleRecyclerPageAdapter? = null
    private var backgroundedLoadedListener: OnBackgroundedLoadedListener? = null
    private var isFirstLoad = false

    init {
        // Keeps the RecyclerView from reusing this holder for another item while its multistate
        // view holds playback state.
        setIsRecyclable(false)
    }

    fun getAdapters(): List<TWXArticleRecyclerPageAdapter> {
        return baseView!!.multistateView.adapters
    }

    fun goTo(action: TWXAction?) {
        // Throws if action is null while the view exists, because of the !! inside the safe-call
        // chain.
        baseView?.multistateView?.goTo(action!!)
    }

    fun next(action: TWXAction?) {
        baseView?.multistateView?.nextMultistateState(action)
    }

    fun back(action: TWXAction?) {
        baseView?.multistateView?.previousMultistateState(action)
    }

    override fun getId(): String {
        return multistate!!.id
    }


    fun setBackgroundedLoadedListener(backgroundedLoadedListener: OnBackgroundedLoadedListener?) {
        this.backgroundedLoadedListener = backgroundedLoadedListener
    }

    override fun onBind(element: TWXMultistate?, adapter: TWXArticleRecyclerPageAdapter?, showDebugInfo: Boolean) {
        super.onBind(element, adapter, showDebugInfo)
        this.multistate = element
        this.adapter = adapter

        // When a tap toggles play/pause, the recycler's click listener is detached so the tap
        // stays with the view.
        if (!element!!.isTapPlayPause) {
            baseView?.multistateView?.setOnClickListener(adapter!!.getRecyclerView()?.onClickListener)
        } else {
            baseView?.multistateView?.setOnClickListener(null)
        }
        baseView?.setRecycledViewPool(adapter!!.getRecyclerView()?.getRecycledViewPool())
        baseView?.setMultistate(element, adapter!!.listener, adapter.pageNumber, adapter.scale)
        if (element.isShowFullscreen) {
            baseView?.multistateView?.setDoubleTapListener(this)
        } else {
            baseView?.multistateView?.setDoubleTapListener(null)
        }
        // Posting delays the jump until after this bind has finished, so it runs after
        // setMultistate has filled the view.
        baseView?.multistateView?.post {
            baseView!!.multistateView.goTo(getStartSlide())
        }
        baseView?.multistateView?.setSwipeAllowed(multistate!!.isUserInteractionAllowed)
        baseView?.multistateView?.isTapToPlay = multistate!!.isTapPlayPause
        // The holder registers itself so that view loads pass through the isFirstLoad gate in
        // onBackgroundLoaded.
        baseView?.multistateView?.setBackgroundedLoadedListener(this)
    }

    override fun onBackgroundIsLoaded() {
        // Autoplay waits until this signal, so playback never starts over a background that has
        // not loaded.
        if (multistate!!.isAutoPlay) {
            baseView?.multistateView?.startPlaying()
        }
    }

    override fun onUnBind() {
        baseView?.multistateView?.destroy()
    }

    override fun onDestroy() {
        baseView?.multistateView?.destroy()
    }

    override fun onPause() {
        // Unlike onResume, this uses !!, so a pause before any bind throws.
        if (multistate!!.isAutoPlay) {
            baseView?.multistateView?.stopPlaying()
        }
    }

    override fun onResume() {
        // Clearing the gate lets the next background load reach backgroundedLoadedListener again.
        isFirstLoad = false
        baseView?.multistateView?.onResume()
        multistate?.let {
            if (it.isAutoPlay) {
                baseView?.multistateView?.startPlaying()
            }
        }
    }

    // Index of the state whose name matches the initial slide (last match wins), 0 if none matches.
    private fun getStartSlide(): Int {
        var startSlide = 0
        for (i in 0 until multistate!!.states.size) {
            if (multistate!!.states[i].name.equals(multistate!!.initialSlide, true)) {
                startSlide = i
            }
        }
        return startSlide
    }

    override fun onStartRescale() {}

    override fun onEndRescale() {}

    override fun onReset(animated: Boolean, sender: Any?) {
        // The reset stops playback and moves back to the start slide. It also clears the load
        // gate, like onResume.
        isFirstLoad = false
        baseView?.multistateView?.stopPlaying()
        baseView?.multistateView?.goTo(getStartSlide())
        baseView?.multistateView?.onReset(animated)
    }

    override fun onMultistateDoubleTap(multistate: TWXMultistate?, currentSlide: Int) {
        // currentSlide is dropped, and the adapter's listener receives the view and model instead.
        adapter?.listener?.onMultistateDoubleTap(baseView?.multistateView, multistate)
    }

    // Forwards only the first background load until the next resume or reset.
    override fun onBackgroundLoaded(adapter: TWXArticleRecyclerPageAdapter?) {
        if (!isFirstLoad) {
            if (backgroundedLoadedListener != null) {
                this.backgroundedLoadedListener!!.onBackgroundLoaded(adapter)
            }
            isFirstLoad = true
        }
    }

    /**
     * The adapter's listener is called with this shape for double taps when isShowFullscreen is
     * set.
     */
    interface Listener {
        fun onMultistateDoubleTap(view: TWXMultistateView?, multistate: TWXMultistate?)
    }

}
