/*
 * Stacks a full-size RecyclerView, a centered progress spinner and an error or empty view in one
 * RelativeLayout, and switches which of them is visible. A caller drives it through
 * configureWithCollection, updateContentItemInCollection, configureWithDownloadedCollections or
 * search. Each of these creates its own adapter type when none is set yet, applies a
 * TWXCollectionStyle through setLayoutManager, and then passes data to that adapter.
 * setLayoutManager keeps the last style, the layout manager, two item dividers and a background
 * listener as state, so repeated calls update them instead of piling up new ones. onSizeResize,
 * showLoading and hideLoading then toggle visibility as results arrive.
 */
package com.allalin.articlelibrary.ui.collection

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion
import com.allalin.articlelibrary.data.room.interfaces.TWXIStyle
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.TWXBackgroundImageKit
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXFileKit
import com.allalin.articlelibrary.kits.TWXPixelKit
import com.allalin.articlelibrary.ui.activities.base.TWXBaseCollectionActivity
import com.allalin.articlelibrary.ui.collection.base.adapter.TWXBaseCollectionAdapter
import com.allalin.articlelibrary.ui.collection.base.decoration.TWXItemDivider
import com.allalin.articlelibrary.ui.collection.browse.adapter.TWXCollectionViewLayoutAdapter
import com.allalin.articlelibrary.ui.collection.downloads.adapter.TWXDownloadCollectionsViewLayoutAdapter
import com.allalin.articlelibrary.ui.collection.search.adapter.TWXSearchViewLayoutAdapter
import com.allalin.articlelibrary.ui.error.TWXErrorWithButtonView
import com.allalin.pageslibrary.layoutManager.TWXFreeFlowLayoutManager

import java.util.Random

/**
 * The primary constructor is private, so instances are built through the secondary constructor,
 * which always creates emptyView; later code relies on that with emptyView!!.
 */
open class TWXCollectionView private constructor(private val TAG: String, val activity: AppCompatActivity) : RelativeLayout(activity) {

    /**
     * Each configure method casts this to its own adapter type, so one instance should stay on one
     * of the browse, downloads or search paths.
     */
    var adapter: TWXBaseCollectionAdapter? = null
        protected set

    private val recycler: RecyclerView
    private val pb: ProgressBar
    protected var emptyView: TWXErrorWithButtonView? = null
    /**
     * Exposes the private recycler to subclasses under another name.
     */
    protected val layout: RecyclerView
        get() = this.recycler

    /**
     * The divider built with 1 receives the vertical spacing and the divider built with 0 the
     * horizontal spacing; both are created once and then only updated.
     */
    private var hdecoration: TWXItemDivider? = null
    private var vdecoration: TWXItemDivider? = null
    /**
     * Holds the style applied last, which setLayoutManager compares against to detect a change of
     * scroll direction.
     */
    private var style: TWXCollectionStyle? = null

    private var frameManager: TWXFreeFlowLayoutManager? = null
    /**
     * Kept so the next setLayoutManager call can unregister it before deciding whether to add a
     * new one.
     */
    private var backgroundLayoutListener: View.OnLayoutChangeListener? = null

    init {
        // Inflated without attaching so it can be added below with explicit MATCH_PARENT params.
        this.recycler = LayoutInflater.from(activity).inflate(R.layout.vertical_recycler_view, this, false) as RecyclerView

        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)

        // With no item animator, adapter updates appear immediately without change animations.
        recycler.itemAnimator = null
        recycler.contentDescription = context.getString(R.string.recycler_view)
        this.addView(recycler, params)

        // Centered loading indicator.
        val paramsPB = RelativeLayout.LayoutParams(
            TWXPixelKit.scaledPixel(50f, activity),
            TWXPixelKit.scaledPixel(50f, activity))
        paramsPB.addRule(RelativeLayout.CENTER_IN_PARENT)

        // Added after the recycler, so RelativeLayout draws the spinner on top of the list.
        pb = ProgressBar(activity)
        pb.contentDescription = context.getString(R.string.progress_bar)
        this.addView(pb, paramsPB)
    }

    constructor(tag: String, activity: AppCompatActivity, titleId: Int,
                descriptionId: Int, buttonLabelId: Int, callback: TWXCallback?) : this(tag, activity) {

        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)

        emptyView = TWXErrorWithButtonView(activity,
            titleId,
            descriptionId,
            buttonLabelId,
            callback)
        // Starts transparent and INVISIBLE, keeping its layout, until onSizeResize or
        // displayEmptyView shows it.
        emptyView!!.setBackgroundColor(Color.TRANSPARENT)
        emptyView!!.visibility = View.INVISIBLE

        this.contentDescription = context.getString(R.string.collection_view)
        // Added last, so it draws above both the list and the spinner.
        this.addView(emptyView, params)
    }

    /**
     * Resolves the three string resource ids and passes the texts on; does nothing without an
     * empty view.
     */
    fun configureWithError(titleId: Int, descriptionId: Int, buttonId: Int) {
        if (emptyView != null) {
            val title = this.resources.getString(titleId)
            val description = this.resources.getString(descriptionId)
            val button = this.resources.getString(buttonId)

            emptyView!!.configureWithError(title, description, button)
        }
    }

    fun configureWithErrorTopMessage(descriptionId: Int) {
        if (emptyView != null) {
            val description = this.resources.getString(descriptionId)

            emptyView!!.configureWithErrorTopMessage(description)
        }
    }

    /**
     * Applies a style in this order: debug or normal background, empty-view text color, layout
     * manager, padding, scrollbars, then divider spacing. A null style leaves everything
     * unchanged, including the stored style.
     */
    protected fun setLayoutManager(context: Context?, style: TWXCollectionStyle?) {
        if (style == null) {
            return
        }

        // The debug flag is read only from a TWXBaseCollectionActivity; any other activity counts
        // as false.
        val showDebugInfo = if ((this.activity is TWXBaseCollectionActivity)) (this.activity as TWXBaseCollectionActivity).isShowDebugInfo else false

        // Runs before both branches so that debug mode, or a style without an image, stops an
        // earlier listener from repainting the old image.
        backgroundLayoutListener?.let { recycler.removeOnLayoutChangeListener(it) }
        backgroundLayoutListener = null

        if (showDebugInfo) {
            // nextInt(255) yields 0 to 254 per channel, with alpha 80 to keep the tint
            // see-through.
            recycler.setBackgroundColor(Color.argb(80, r.nextInt(255), r.nextInt(255), r.nextInt(255)))
        } else {

            val changeListener = object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int,
                                            oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {

                    // Reloads the image on every layout change, sized to the recycler's current
                    // width and height, from backgroundImagesPath plus "/" plus the style's file
                    // name.
                    val drawable = TWXBackgroundImageKit.getDrawableFromPath(
                        TWXFileKit.backgroundImagesPath(context!!) + "/" + style.backgroundImage,
                        context, this@TWXCollectionView.TAG, layout.width, layout.height)
                    // The same drawable is set on both this container and the recycler.
                    setBackground(drawable)
                    layout.background = drawable
                }
            }

            // The listener is registered on every call whose style has an image, replacing the
            // one from the previous call.
            if (style.backgroundImage != null) {
                recycler.addOnLayoutChangeListener(changeListener)
                backgroundLayoutListener = changeListener
            }

            // These colors are set right away; if an image listener was registered, its next
            // layout callback replaces them with the drawable.
            if (style.backgroundColor == null) {
                recycler.setBackgroundColor(Color.WHITE)
                this.setBackgroundColor(Color.WHITE)
            } else {
                this.setBackgroundColor(TWXColorKit.parseColor(style.backgroundColor))
                recycler.setBackgroundColor(TWXColorKit.parseColor(style.backgroundColor))
            }
        }

        emptyView!!.setForegroundTextColor(TWXColorKit.parseColor(style.textColor))

        // Recreate the layout manager when there is none yet or the scroll direction changed.
        val oldStyle = this.style

        // For example, going from a vertical to a "horizontal" style builds a new
        // TWXFreeFlowLayoutManager(1); any other value gives 0. An unchanged direction keeps the
        // existing manager.
        if (frameManager == null || oldStyle == null || style.scrollDirection != oldStyle.scrollDirection) {
            frameManager = if (style.scrollDirection == "horizontal")
                TWXFreeFlowLayoutManager(1)
            else
                TWXFreeFlowLayoutManager(0)

            recycler.layoutManager = frameManager
        }

        // Set padding.
        frameManager!!.setSpacing(
            TWXPixelKit.scaledPixel(style.paddingTop, context!!),
            TWXPixelKit.scaledPixel(style.paddingBottom, context),
            TWXPixelKit.scaledPixel(style.paddingLeft, context),
            TWXPixelKit.scaledPixel(style.paddingRight, context)
        )
        recycler.isHorizontalScrollBarEnabled = style.showScrollbars
        recycler.isVerticalScrollBarEnabled = style.showScrollbars

        // Get the spacing values, swapped depending on the scroll direction.
        val parsedSpacingHorizontal = if (frameManager!!.canScrollHorizontally())
            style.spacingHorizontal.toFloat()
        else
            style.spacingVertical.toFloat()

        val parsedSpacingVertical = if (frameManager!!.canScrollHorizontally())
            style.spacingVertical.toFloat()
        else
            style.spacingHorizontal.toFloat()

        // Decorations are added only when first created, so repeated style changes never stack
        // duplicate dividers on the recycler.
        if (hdecoration == null) {
            hdecoration = TWXItemDivider(1,
                TWXPixelKit.scaledPixel(parsedSpacingVertical, context), Color.argb(125, 0, 255, 255),
                showDebugInfo)
            recycler.addItemDecoration(hdecoration!!)
        }
        if (vdecoration == null) {
            vdecoration = TWXItemDivider(0,
                TWXPixelKit.scaledPixel(parsedSpacingHorizontal, context), Color.argb(125, 255, 255, 0),
                showDebugInfo)
            recycler.addItemDecoration(vdecoration!!)
        }

        // Reapplied on every call, because the constructor values come only from the first style
        // seen.
        vdecoration!!.value = TWXPixelKit.scaledPixel(parsedSpacingHorizontal, context)
        vdecoration!!.setDraw(showDebugInfo)
        vdecoration!!.setMaxDifference(style.numberOfColumns)

        hdecoration!!.value = TWXPixelKit.scaledPixel(parsedSpacingVertical, context)
        hdecoration!!.setDraw(showDebugInfo)
        hdecoration!!.setMaxDifference(style.numberOfColumns)

        // Stored last, so the direction check above compared against the previous style.
        this.style = style
    }

    /**
     * When a new adapter is needed, the first time or when isFullReloadNeeded is true, project,
     * context and listener must not be null. Replacing the adapter drops its previous contents.
     */
    fun configureWithCollection(context: Context?, project: TWXProject?, collection: TWXCollection?,
                                style: TWXCollectionStyle?, listener: TWXBaseCollectionAdapter.CollectionAdapterListener?,
                                isFullReloadNeeded: Boolean) {

        if (this.adapter == null || isFullReloadNeeded) {
            adapter = TWXCollectionViewLayoutAdapter(this.TAG, project!!, context!!, listener!!)
            recycler.adapter = adapter
        }

        if (emptyView != null) {
            emptyView!!.configureWithCollection(project, style)
        }
        setLayoutManager(context, style)

        // A null project sends an empty entitlement token to the adapter.
        val entitlementToken = if (project == null) "" else project.entitlementToken
        (adapter as TWXCollectionViewLayoutAdapter).updateCollectionAndStyle(collection, style, entitlementToken)
    }

    /**
     * Updates a single item without reconfiguring the empty view; a null contentItem only
     * reapplies the style.
     */
    fun updateContentItemInCollection(context: Context?, project: TWXProject?, contentItem: TWXContentItem?,
                                      style: TWXCollectionStyle?, listener: TWXBaseCollectionAdapter.CollectionAdapterListener?) {

        if (this.adapter == null) {
            adapter = TWXCollectionViewLayoutAdapter(this.TAG, project!!, context!!, listener!!)
            recycler.adapter = adapter
        }
        setLayoutManager(context, style)

        if (contentItem != null) {
            (adapter as TWXCollectionViewLayoutAdapter).updateContentItem(contentItem)
        }
    }

    /**
     * Here project is non-null, so its entitlement token is passed directly.
     */
    fun configureWithDownloadedCollections(context: Context?, project: TWXProject, style: TWXCollectionStyle?, cellStyle: TWXIStyle?, listener: TWXBaseCollectionAdapter.CollectionAdapterListener?) {
        if (this.adapter == null) {
            adapter = TWXDownloadCollectionsViewLayoutAdapter(this.TAG, project, context!!, listener!!)
            recycler.adapter = adapter
        }

        if (emptyView != null) {
            emptyView!!.configureWithCollection(project, style)
        }
        setLayoutManager(context, style)

        (adapter as TWXDownloadCollectionsViewLayoutAdapter).updateCollectionAndStyle(style, cellStyle, project.entitlementToken, object : TWXCallbackCompletion {
            override fun complete(message: String?) {
                // The completion may arrive off the main thread, so all view changes are posted to
                // the main looper.
                Handler(Looper.getMainLooper()).post {
                    hideLoading()
                    // A null message compares unequal here, so only this exact text, ignoring
                    // case, switches to the empty state.
                    if (message.equals("NOTHING DOWNLOADED", ignoreCase = true)) {
                        // The list is hidden too, or the last entry removed would stay in it.
                        onSizeResize(0, true)
                        configureWithErrorTopMessage(R.string.contentitems_nothing_downloaded)
                    }
                }
            }
        })
    }

    fun setUpEmptyView(project: TWXProject?, style: TWXCollectionStyle?) {
        if (emptyView != null) {
            emptyView!!.configureWithCollection(project, style)
        }
    }

    fun displayEmptyView() {
        if (emptyView != null) {
            emptyView!!.visibility = View.VISIBLE
        }
    }

    /**
     * Creates a search adapter only once; later calls reuse it and only rerun the query with the
     * given styles.
     */
    fun search(context: Context?, style: TWXCollectionStyle?, project: TWXProject?,
               cellStyle: TWXIStyle?, searchQuery: String?, listener: TWXBaseCollectionAdapter.CollectionAdapterListener?) {
        if (this.adapter == null) {
            adapter = TWXSearchViewLayoutAdapter(this.TAG, project!!, context!!, listener!!)
            recycler.adapter = adapter
        }

        if (emptyView != null) {
            emptyView!!.configureWithCollection(project, style)
        }
        setLayoutManager(context, style)
        (adapter as TWXSearchViewLayoutAdapter).search(style, cellStyle, searchQuery)
    }

    /**
     * Returns the adapter position of the recycler's first child view, or 0 when no child is
     * attached or no layout manager is set.
     */
    fun getCurrentItem(): Int {
        if (recycler.childCount > 0) {
            val child = recycler.getChildAt(0)

            val lm = recycler.layoutManager
            if (lm != null) {
                return lm.getPosition(child)
            }
        }

        return 0
    }

    /**
     * Does nothing when no layout manager has been set yet.
     */
    fun setCurrentItem(position: Int) {
        val lm = recycler.layoutManager
        lm?.scrollToPosition(position)
    }

    // region Loading

    fun showLoading() {
        // Only the spinner is touched; the list and empty view keep their visibility.
        pb.visibility = View.VISIBLE
    }

    fun hideLoading() {
        // GONE instead of INVISIBLE, so the spinner takes no space while hidden.
        pb.visibility = View.GONE
    }

    // endregion
    fun onSizeResize(count: Int, listLoaded: Boolean) {
        // Changes nothing while listLoaded is false. With listLoaded true, count 3 shows the list
        // and hides the empty view, and count 0 hides the list and shows the empty view; both hide
        // the spinner.
        if (count > 0) {
            if (listLoaded) {
                recycler.visibility = View.VISIBLE
                pb.visibility = View.GONE
                if (emptyView != null) {
                    emptyView!!.visibility = View.INVISIBLE
                }
            }
        } else {
            if (listLoaded) {
                recycler.visibility = View.INVISIBLE
                pb.visibility = View.GONE
                if (emptyView != null) {
                    emptyView!!.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Rereads the debug flag, so divider drawing follows it, then asks the adapter to refresh.
     * Background and spacing are not reapplied.
     */
    fun refresh() {
        val showDebugInfo = if ((this.activity is TWXBaseCollectionActivity)) (this.activity as TWXBaseCollectionActivity).isShowDebugInfo else false

        if (this.hdecoration != null) {
            this.hdecoration!!.setDraw(showDebugInfo)
        }
        if (this.vdecoration != null) {
            this.vdecoration!!.setDraw(showDebugInfo)
        }

        if (this.adapter != null) {
            this.adapter!!.refresh()
        }
    }

    companion object {

        // Random generator for the background color of the collection view when debug info is shown.
        private val r = Random()
    }
}
