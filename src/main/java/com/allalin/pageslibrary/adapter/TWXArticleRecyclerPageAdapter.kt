/*
 * Feeds one page's elements into a RecyclerView, picking a view holder for each element kind and
 * keeping a list of the holders currently attached to the window. Pause, resume, reset, rescale
 * and id lookups all walk that list, so they reach only on-screen holders. Background and
 * container holders report image loading to a private checker. The checker forwards the event to
 * an optional listener and tells each attached holder once that the background is ready. After the
 * attached RecyclerView's first layout, the holders are resumed if a background has already
 * finished loading.
 */
package com.allalin.pageslibrary.adapter

import android.content.Context
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Callback
import com.allalin.pageslibrary.layoutManager.TWXFreeFlowLayoutManager
import com.allalin.pageslibrary.models.TWXButton
import com.allalin.pageslibrary.models.TWXImageSequence
import com.allalin.pageslibrary.models.TWXMediaHolder
import com.allalin.pageslibrary.models.TWXMovie
import com.allalin.pageslibrary.models.TWXMultistate
import com.allalin.pageslibrary.models.TWXPage
import com.allalin.pageslibrary.models.TWXScrollable
import com.allalin.pageslibrary.models.TWXSound
import com.allalin.pageslibrary.models.TWXTwixlElement
import com.allalin.pageslibrary.models.TWXWebviewer
import com.allalin.pageslibrary.models.background.TWXBackgroundImage
import com.allalin.pageslibrary.models.background.TWXTumb
import com.allalin.pageslibrary.models.interfaces.IPageViewAdapter
import com.allalin.pageslibrary.models.interfaces.OnBackgroundedLoadedListener
import com.allalin.pageslibrary.viewholders.background.TWXBackgroundViewHolder
import com.allalin.pageslibrary.viewholders.background.TWXTumbnailHolder
import com.allalin.pageslibrary.viewholders.base.TWXBaseArticleViewHolder
import com.allalin.pageslibrary.viewholders.base.TWXBaseViewHolder
import com.allalin.pageslibrary.viewholders.button.TWXButtonViewHolder
import com.allalin.pageslibrary.viewholders.error.TWXErrorViewHolder
import com.allalin.pageslibrary.viewholders.imageSequence.TWXImageSequenceViewHolder
import com.allalin.pageslibrary.viewholders.movie.TWXMovieViewHolder
import com.allalin.pageslibrary.viewholders.multistate.TWXMultistateViewHolder
import com.allalin.pageslibrary.viewholders.pdf.TWXPdfViewHolder
import com.allalin.pageslibrary.viewholders.scrollable.TWXScrollableHolder
import com.allalin.pageslibrary.viewholders.webview.TWXWebViewHolder
import com.allalin.pageslibrary.views.recyclerview.TWXPageCollectionView
import java.util.UUID

class TWXArticleRecyclerPageAdapter(
        private val context: Context,
        mediaHolder: TWXMediaHolder,
        val listener: AdapterListener) : RecyclerView.Adapter<TWXBaseArticleViewHolder<*, *>>(), IPageViewAdapter {

    /**
     * Same as the primary constructor, but also sets the page number later passed to
     * listener.isPageVisible. The property initializers have already run when this body executes.
     */
    constructor(context: Context, mediaHolder: TWXMediaHolder, listener: AdapterListener, pageNumber: Int) : this(context, mediaHolder, listener) {
        this.pageNumber = pageNumber
    }

    var mediaHolder: TWXMediaHolder? = mediaHolder
        private set
    /**
     * Every position lookup reads this list with !!, so it must stay non-null while the
     * RecyclerView queries the adapter.
     */
    var elements: List<TWXTwixlElement>? = mediaHolder.elements
        private set
    /**
     * Holders are added in onViewAttachedToWindow and removed on detach. Every fan-out method and
     * the id search walk only this list.
     */
    private val holders = ArrayList<TWXBaseArticleViewHolder<*, *>>()
    private var recyclerView: RecyclerView? = null
    /**
     * Display density in pixels per dp, read once when the adapter is built.
     */
    val density = context.resources.displayMetrics.density
    var pageNumber = 0
        private set
    /**
     * A random string for each adapter instance. The checker copies it on the first background
     * completion, and onLayoutReady compares against that copy, so reassigning tag afterwards
     * stops the resume on layout.
     */
    var tag: Any? = UUID.randomUUID().toString()
    private val checker: BackgroundLoaderChecker = BackgroundLoaderChecker(this)

    // Current Scale factor of the recyclerview on display
    val scale: Double get() = if (recyclerView!!.layoutManager is TWXFreeFlowLayoutManager) {
        // Needs an attached RecyclerView; reading scale before onAttachedToRecyclerView throws on
        // the !!.
        val layoutManager = recyclerView!!.layoutManager as TWXFreeFlowLayoutManager;
        layoutManager.scale
    } else {
        1.0
    }

    // Fired once after the attached recyclerview has been laid out
    private val recyclerViewReadyCallback = object : RecyclerViewReadyCallback {
        override fun onLayoutReady() {
            // resumes the holders once the background of this adapter has loaded
            if (tag.toString().equals(checker.successTag, true)) {
                onResume()
            }
            // Marks every already-notified holder as not notified, so the next background
            // completion calls onBackgroundIsLoaded on them again. Right after onResume the map is
            // empty, so this changes nothing.
            checker.setHolderStatus(false);
        }
    }

    /**
     * Handed to the checker, which calls it with this adapter on each background success or error.
     */
    fun setBackgroundedLoadedListener(backgroundedLoadedListener: OnBackgroundedLoadedListener?) {
        checker.backgroundedLoadedListener = backgroundedLoadedListener
    }

    val isPageVisible: Boolean
        get() = listener.isPageVisible(pageNumber)

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView

        // A one-shot listener: it fires on the first global layout and then unregisters itself, so
        // onLayoutReady runs once per attach.
        recyclerView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                recyclerViewReadyCallback?.onLayoutReady()
                recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }

        })

    }

    /**
     * Maps each element kind to a view type, and the first matching check wins. A fullscreen movie
     * is shown as a button, and a web viewer is routed by URL suffix. "clip.mp4" gives the movie
     * type, "doc.pdf" the PDF type, and "clip.MP4" the web view type, because endsWith is
     * case-sensitive here. A multistate with no states and any unlisted kind fall through to -1.
     */
    override fun getItemViewType(position: Int): Int {
        if (elements!![position] is TWXTumb) {
            return TWX_TUMBNAIL_VIEW
        } else if (elements!![position] is TWXBackgroundImage) {
            return TWX_BACKGROUND_VIEW
        } else if (elements!![position] is TWXScrollable) {
            return TWX__SCROLLABLE_VIEW
        } else if (elements!![position] is TWXButton) {
            return TWX_BUTTON_VIEW
        } else if (elements!![position] is TWXMovie) {
            return if ((elements!![position] as TWXMovie).isPlayFullscreen) TWX_BUTTON_VIEW else TWX_MOVIE_VIEW
        } else if (elements!![position] is TWXWebviewer) {
            return if ((elements!![position] as TWXWebviewer).url!!.endsWith(".mp4")) TWX_MOVIE_VIEW
            else if ((elements!![position] as TWXWebviewer).url!!.endsWith(".pdf")) TWX_PDF_VIEW
            else TWX_WEBVIEW_VIEW
        } else if (elements!![position] is TWXMultistate) {
            if ((elements!![position] as TWXMultistate).states.size > 0) return TWX_MULTISTATE_VIEW
        } else if (elements!![position] is TWXImageSequence) {
            return TWX_IMAGE_SEQUENCE_VIEW
        } else if (elements!![position] is TWXSound) {
            return TWX_SOUND_VIEW
        }

        return -1
    }

    fun getRecyclerView(): TWXPageCollectionView? {
        return recyclerView as TWXPageCollectionView?
    }


    /**
     * Any view type outside the constants, such as -1, falls through the when and yields a plain
     * error holder. An exception thrown while a holder is built yields an error holder that
     * carries the exception's message.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TWXBaseArticleViewHolder<*, *> {
        try {
            when (viewType) {
                TWX_BACKGROUND_VIEW -> {
                    return TWXBackgroundViewHolder(context)
                }
                TWX_TUMBNAIL_VIEW -> {
                    return TWXTumbnailHolder(context)
                }
                TWX__SCROLLABLE_VIEW -> {
                    // Nested scrollable lists share the parent RecyclerView's recycled view pool,
                    // so the adapter must be attached before this runs.
                    return TWXScrollableHolder(context, recyclerView!!.recycledViewPool)
                }
                TWX_BUTTON_VIEW -> {
                    return TWXButtonViewHolder(context)
                }
                // Sound elements reuse the movie holder.
                TWX_MOVIE_VIEW, TWX_SOUND_VIEW -> {
                    return TWXMovieViewHolder(context)
                }
                TWX_WEBVIEW_VIEW -> {
                    return TWXWebViewHolder(context)
                }
                TWX_MULTISTATE_VIEW -> {
                    return TWXMultistateViewHolder(context)
                }
                TWX_IMAGE_SEQUENCE_VIEW -> {
                    return TWXImageSequenceViewHolder(context)
                }
                TWX_PDF_VIEW -> {
                    return TWXPdfViewHolder(context)
                }
            }
        } catch (e: Exception) {
            return TWXErrorViewHolder(context, e.localizedMessage)
        }

        return TWXErrorViewHolder(context)
    }

    override fun onBindViewHolder(holder: TWXBaseArticleViewHolder<*, *>, position: Int) {
        try {
            // Holders that report background loading get the checker before onBind is called. The
            // element is then cast to the holder's expected type without a check, and a mismatch
            // or any failure inside onBind goes to listener.onArticlePageException instead of
            // propagating.
            if (holder is TWXBackgroundViewHolder) {
                holder.callback = checker
            } else if (holder is TWXMultistateViewHolder) {
                holder.setBackgroundedLoadedListener(checker)
            } else if (holder is TWXScrollableHolder) {
                holder.setBackgroundedLoadedListener(checker)
            }

            (holder as TWXBaseArticleViewHolder<*, TWXTwixlElement>).onBind(elements!![position], this, false)
        } catch (e: Exception) {
            listener.onArticlePageException(e)
        }
    }

    override fun onViewAttachedToWindow(holder: TWXBaseArticleViewHolder<*, *>) {
        super.onViewAttachedToWindow(holder)
        // From here until detach, this holder receives every lifecycle fan-out and background
        // notification.
        holders.add(holder)
    }

    override fun onViewDetachedFromWindow(holder: TWXBaseArticleViewHolder<*, *>) {
        // The holder is unbound and dropped from the list, so later pause, resume or background
        // notifications no longer reach it.
        holder.onUnBind()
        holders.remove(holder)
    }


    override fun getItemCount(): Int {
        return elements!!.size
    }


    /**
     * Replaces the list and redraws every position; mediaHolder is left unchanged.
     */
    fun setElements(elements: ArrayList<TWXTwixlElement>) {
        this.elements = elements
        notifyDataSetChanged()
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Walks backwards so removeAt(i) never shifts an index still to be visited. Each holder is
        // destroyed, and the list ends empty.
        for (i in holders.size - 1 downTo 0) {
            holders[i].onDestroy()
            holders.removeAt(i)
        }
    }


    override fun onPause() {
        holders.forEach {
            it.onPause()
        }
    }

    /**
     * The incoming sender is ignored; each holder receives this adapter as the sender.
     */
    override fun onReset(animated: Boolean, sender: Any?) {
        holders.forEach {
            it.onReset(animated, this)
        }
    }


    /**
     * Checks only the first page against the current mediaHolder using equals. An empty list gives
     * false, and a null list throws.
     */
    override fun areTheSamePages(pages: List<TWXPage>?): Boolean {
        return if (pages!!.isNotEmpty()) {
            mediaHolder == pages[0]
        } else {
            false
        }
    }

    fun refreshPage(page: TWXPage?) {
        // Uses reference identity. Passing the same instance does nothing, while an equal but
        // distinct page replaces the content and redraws everything.
        if (mediaHolder !== page) {
            mediaHolder = page as TWXMediaHolder?
            elements = page!!.elements
            notifyDataSetChanged()
        }
    }

    override fun refreshPages(pages: List<TWXPage>?) {
        // Only the first page is used, and refreshPage repeats the same identity check.
        if (mediaHolder !== pages!![0]) {
            refreshPage(pages[0])
        }
    }


    override fun onResume() {
        println("LIFECYCLE onResume RecyclerAdapter")
        // Clearing the status map means the next background success notifies every holder of this
        // adapter again.
        checker.resetHolderStatus();
        holders.forEach {
            it.onResume()
        }
    }


    /**
     * Serves both as the Picasso Callback for the background holder and as the load listener
     * handed to multistate and scrollable holders.
     */
    private class BackgroundLoaderChecker(val adapter: TWXArticleRecyclerPageAdapter) : Callback, OnBackgroundedLoadedListener {
        // Tracks per holder of this adapter whether onBackgroundIsLoaded has already been called
        private var holderStatus = HashMap<Any, Boolean?>()

        /**
         * An optional outside listener, called on every success or error, not only the first.
         */
        var backgroundedLoadedListener: OnBackgroundedLoadedListener? = null
        /**
         * Set from the adapter's tag on the first completion and never cleared, so it records that
         * a background has finished at least once.
         */
        var successTag: String? = null
            private set

        /**
         * A call through this interface method does nothing; holders are notified only from
         * onSuccess and onError.
         */
        override fun onBackgroundLoaded(adapter: TWXArticleRecyclerPageAdapter?) {
        }

        override fun onSuccess() {
            if (successTag == null) {
                successTag = adapter.tag.toString()
            }

            backgroundedLoadedListener?.onBackgroundLoaded(adapter)

            // call onBackgroundIsLoaded only once per holder until its status is cleared
            for (holder in adapter.holders) {
                // A holder is notified when its status is missing or false. Example: with holders
                // A and B attached and A already true, a second success notifies only B, and then
                // both are true.
                if (!(holderStatus[holder] != null && holderStatus[holder] == true)) {
                    holder.onBackgroundIsLoaded()
                    holderStatus[holder] = true
                }
            }
        }

        override fun onError(e: Exception) {
            // A failed load is handled exactly like a successful one, so holders still receive
            // onBackgroundIsLoaded.
            onSuccess()
        }

        /**
         * Overwrites only existing entries. Holders not yet in the map stay missing, and those
         * count as not notified anyway.
         */
        fun setHolderStatus(status: Boolean?) {
            holderStatus.entries.forEach {
                it.setValue(status)
            }
        }


        /**
         * Swaps in a new empty map, so every holder notified before this is notified again on the
         * next completion.
         */
        fun resetHolderStatus() {
            holderStatus = HashMap<Any, Boolean?>();
        }


    }

    /**
     * Both rescale hooks reach only holders currently attached to the window.
     */
    fun onStartRescale() {
        for (holder in holders) {
            holder.onStartRescale()
        }
    }

    fun onEndRescale() {
        for (holder in holders) {
            holder.onEndRescale()
        }
    }


    // Returns Itemview of the recyclerview for a given ID
    private fun getItemViewHolder(id: String?, adapter: TWXArticleRecyclerPageAdapter): TWXBaseViewHolder<*>? {
        // A depth-first search. An attached holder whose id matches is returned first. Otherwise a
        // scrollable or multistate holder delegates to its nested adapters, and the first non-null
        // result wins. A null id finds nothing.
        if (id == null)
            return null
        for (holder in adapter.holders) {
            if (id == holder.getId()) {
                return (holder as TWXBaseViewHolder<*>)
            } else if (holder is TWXScrollableHolder) {
                val itemViewHolder = holder.adapter!!.getItemViewHolder(id)
                if (itemViewHolder != null)
                    return itemViewHolder;

            } else if (holder is TWXMultistateViewHolder) {
                for (multistateAdapter in holder.getAdapters()) {
                    var itemViewHolder = multistateAdapter!!.getItemViewHolder(id)
                    if (itemViewHolder != null)
                        return itemViewHolder
                }
            }
        }
        return null
    }

    override fun getItemViewHolder(id: String?): TWXBaseViewHolder<*>? {
        // The public entry point; the search starts from this adapter's attached holders.
        return getItemViewHolder(id, this);
    }

    // Notified when the attached recyclerview has been laid out
    private interface RecyclerViewReadyCallback {
        fun onLayoutReady()
    }

    /**
     * One object that covers every holder listener interface, plus page-level error and visibility
     * callbacks.
     */
    interface AdapterListener : TWXButtonViewHolder.Listener, TWXBackgroundViewHolder.Listener, TWXMovieViewHolder.MovieViewHolderListener, TWXMultistateViewHolder.Listener, TWXWebViewHolder.Listener, TWXImageSequenceViewHolder.Listener, TWXTumbnailHolder.Listener, TWXPdfViewHolder.Listener {
        fun onArticlePageException(e: java.lang.Exception?)

        fun isPageVisible(pageNumber: Int): Boolean
    }

    companion object {
        /**
         * View type codes shared by getItemViewType and onCreateViewHolder. Unsupported elements
         * get -1, which maps to the error holder.
         */
        private const val TWX_TUMBNAIL_VIEW = 0
        private const val TWX__SCROLLABLE_VIEW = 1
        private const val TWX_BACKGROUND_VIEW = 2
        private const val TWX_BUTTON_VIEW = 3
        private const val TWX_MOVIE_VIEW = 4
        private const val TWX_WEBVIEW_VIEW = 5
        private const val TWX_PDF_VIEW = 6
        private const val TWX_MULTISTATE_VIEW = 7
        private const val TWX_IMAGE_SEQUENCE_VIEW = 8
        private const val TWX_SOUND_VIEW = 9
    }

}
