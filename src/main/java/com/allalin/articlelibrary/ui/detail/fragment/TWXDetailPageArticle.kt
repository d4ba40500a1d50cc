/*
 * Shows one article's pages inside a page of the detail pager. It parses the article XML in the
 * background and also hosts a modal overlay for media or web content opened from those pages. Once
 * content is ready, onCreateContentCompleteView either starts the parse or calls
 * displayIndesignArticle. That method picks the page list for the current orientation, sizes the
 * area from the window, scales from the XML page size and builds a collection view or a view
 * pager, each driven by a TWXPageCollectionViewController. Layout and configuration changes
 * re-enter that path. onLoad and onUnload resume and pause pages and overlay media, and the
 * overlay locks rotation until closeOverlay restores it.
 */
package com.allalin.articlelibrary.ui.detail.fragment

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXPixelKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXUrlNavigator
import com.allalin.articlelibrary.ui.detail.article.TWXPageCollectionViewController
import com.allalin.articlelibrary.ui.detail.article.model.TWXPublication
import com.allalin.articlelibrary.ui.detail.article.util.TWXPublicationUtil
import com.allalin.articlelibrary.ui.detail.article.util.TWXUtil
import com.allalin.articlelibrary.ui.detail.tasks.TWXArticleXmlProcessTask
import com.allalin.articlelibrary.util.analytics.TWXAnalyticsService
import com.allalin.articlelibrary.util.categories.TWXString
import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter
import com.allalin.pageslibrary.adapter.TWXArticleViewPagerAdapter
import com.allalin.pageslibrary.models.TWXArticle
import com.allalin.pageslibrary.models.TWXPage
import com.allalin.pageslibrary.models.interfaces.IPageViewHolder
import com.allalin.pageslibrary.views.movie.TWXMoviePlayer
import com.allalin.pageslibrary.views.recyclerview.TWXPageCollectionView
import com.allalin.pageslibrary.views.viewpager.TWXArticlePageViewPager
import com.allalin.pageslibrary.views.viewpager.TWXViewPager
import com.allalin.pageslibrary.views.webview.TWXWebView

import java.io.File

import kotlin.math.min

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as its own parse-task listener, as the click target of both page holders, and as the helper
 * handed to the controller, so page events come back through showOverLay, closeOverlay and
 * onLoadURL.
 */
class TWXDetailPageArticle : TWXDetailPage(), TWXArticleXmlProcessTask.TWXArticleXmlProcessTaskListener, View.OnClickListener, TWXPageCollectionViewController.IHelper {
    /**
     * Implemented by the hosting activity; onCreateView stores the activity as listener only when
     * it implements this interface.
     */
    interface PageListener : TWXWebView.CustomViewListener {
        /**
         * The callback passed in is what turns off the refresh spinner, so an implementation must
         * invoke it once refreshing is finished.
         */
        fun refresh(endRefreshing: TWXCallback)
    }

    companion object {
        /**
         * Argument key read only by the view-pager branch of setCorrectPageView; scrollToPage
         * overwrites it while no page holder exists yet.
         */
        private const val TWX_INITIAL_PAGE_NUMBER = "initialPageNumber"
        @JvmStatic
        fun newInstance(
            position: Int,
            project: TWXProject?,
            collection: TWXCollection?,
            style: TWXCollectionStyle?,
            contentItemId: String?,
            initialPageNumber: Int
        ): TWXDetailPageArticle {
            // Everything is passed through the arguments bundle, so the values are restored along
            // with the fragment instead of living in constructor fields.
            return TWXDetailPageArticle().also {
                it.arguments = Bundle().apply {
                    putParcelable("project", project)
                    putParcelable("collection", collection)
                    putParcelable("style", style)
                    putString("contentItemId", contentItemId)
                    putInt(TWX_INITIAL_PAGE_NUMBER, initialPageNumber)
                    putInt("position", position)
                }
            }
        }
    }

    /**
     * Full-screen dimmed layer that hosts the overlay; its visibility is what onBackPressed and
     * onClick test to tell whether an overlay is open.
     */
    private var overlayLayout: ConstraintLayout? = null
    /**
     * The view most recently shown in the overlay. Lifecycle methods check its type to pause or
     * resume a movie player or a web view, and it is not cleared when the overlay closes.
     */
    private var overLayView: View? = null
    private var refreshLayout: SwipeRefreshLayout? = null
    private var closeCallback: TWXCallback? = null
    /**
     * Set while the XML task runs, so repeated content-complete or layout callbacks don't start a
     * second parse or display half-loaded data.
     */
    private var isParsingXml = false
    /**
     * Either a TWXPageCollectionView or a TWXArticlePageViewPager once built; null means the next
     * display builds fresh views.
     */
    private var pagesView: IPageViewHolder? = null
    override var fragmentWidth = 0
    override var fragmentHeight = 0
    /**
     * XML page size from setDimensions, kept as Double so the divisions in getScale are floating
     * point rather than integer.
     */
    private var xmlWidth = 0.0
    private var xmlHeight = 0.0
    private var isPortrait = false
    /**
     * True between onLoad and onUnload; onResume uses it to reload only a page that had focus
     * before the pause.
     */
    private var isFocussed = false
    private var publication: TWXPublication? = null
    private var article: TWXArticle? = null
    private var articleFile: File? = null

    private var adapterListener: TWXArticleRecyclerPageAdapter.AdapterListener? = null
    private var detector: GestureDetector? = null

    private var listener: PageListener? = null
    /**
     * Shared by both holder types and by their controller, so recycled page views survive a
     * rebuild; onDestroy clears it.
     */
    private val pool = RecyclerView.RecycledViewPool()

    /**
     * Both counts fall back to 0 while no page holder exists.
     */
    val currentPageNumber: Int
        get() = pagesView?.currentPage ?: 0

    val pageNumberCount: Int
        get() = pagesView?.pagesCount ?: 0

    /**
     * Back is consumed only while the overlay is visible, where it closes the overlay instead of
     * leaving the page.
     */
    override fun onBackPressed(): Boolean {
        return if (overlayLayout?.visibility == View.VISIBLE) {
            closeOverlay()
            true
        } else {
            false
        }
    }

    /**
     * Called when the page loses focus. The holder is reset, and a movie or web view left in the
     * overlay is paused so it stops playing off-screen.
     */
    override fun onUnload() {
        super.onUnload()
        isFocussed = false
        pagesView?.onReset(false, this)
        when (overLayView) {
            is TWXMoviePlayer -> {
                (overLayView as TWXMoviePlayer?)?.pause()
            }
            is TWXWebView -> {
                (overLayView as TWXWebView?)?.onPause()
                (overLayView as TWXWebView?)?.pauseTimers()
            }
        }
    }

    /**
     * Unlike onUnload, isFocussed is left as it was, so onResume can call onLoad again for the
     * focused page.
     */
    override fun onPause() {
        super.onPause()
        pagesView?.onPause()
        when (overLayView) {
            is TWXMoviePlayer -> {
                (overLayView as TWXMoviePlayer?)?.pause()
            }
            is TWXWebView -> {
                (overLayView as TWXWebView?)?.onPause()
                (overLayView as TWXWebView?)?.pauseTimers()
            }
        }
    }

    /**
     * Requires detailViewPager to be set; tools are hidden only while this fragment is the visible
     * page.
     */
    private fun changeToCorrectNavigation() {
        if (detailViewPager!!.isFragmentVisible(this)) {
            onDetailPageHideNavigationTools()
        }
    }

    /**
     * Records an analytics view for the current page each time the page gains focus, including
     * after every resume.
     */
    override fun onLoad() {
        super.onLoad()
        isFocussed = true
        pagesView?.let {
            it.onResume()
            TWXAnalyticsService.getInstance(activityContext!!)!!.trackContentItemIdView(project!!, collection, contentItem, it.currentPage)
        }
        changeToCorrectNavigation()
        // An exception the controller stored earlier is replayed through its own handler now that
        // the page is focused.
        if (adapterListener is TWXPageCollectionViewController && (adapterListener as TWXPageCollectionViewController).articleException != null) {
            (adapterListener as TWXPageCollectionViewController).onArticlePageException(
                (adapterListener as TWXPageCollectionViewController).articleException
            )
        }
        when (overLayView) {
            is TWXMoviePlayer -> {
                (overLayView as TWXMoviePlayer?)?.resume()
            }
            is TWXWebView -> {
                (overLayView as TWXWebView?)?.onResume()
                (overLayView as TWXWebView?)?.resumeTimers()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // A page that was not focused before the pause stays idle; its onLoad comes later from the
        // pager.
        if (isFocussed) {
            onLoad()
        }
    }

    /**
     * Throws away the whole view tree and rebuilds it. Clearing pagesView forces
     * setCorrectPageView down a creation branch. onUnload leaves isFocussed false until onLoad
     * runs again.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        onUnload()
        pagesView = null
        mainLayout!!.removeAllViews()
        displayIndesignArticle()
    }

    /**
     * Dropping these references before the loading view appears means a later display builds new
     * overlay, refresh and page views instead of reusing detached ones.
     */
    override fun onCreateLoadView() {
        refreshLayout = null
        pagesView = null
        overlayLayout = null

        super.onCreateLoadView()
    }

    override fun onCreateContentCompleteView() {
        if (mainLayout != null && loadingLayout != null) {
            mainLayout?.removeView(loadingLayout)
        }
        // A parse starts only when data is missing and none is running. With data present, display
        // waits until both dimensions are known, and the layout listener in onCreateView covers
        // the case where they are still 0.
        if ((article == null || publication == null) && !isParsingXml) {
            onCreateLoadView()
            isParsingXml = true
            executeTWXArticleXmlProcessTask()
        } else if (fragmentWidth > 0 && fragmentHeight > 0 && !isParsingXml) {
            displayIndesignArticle()
        }
    }

    /**
     * The task runs on the IO dispatcher, and loading the result is posted to the main thread. If
     * contentItem is null, nothing starts and isParsingXml stays true. A failed parse clears
     * isParsingXml and reports the error.
     */
    private fun executeTWXArticleXmlProcessTask() {
        contentItem?.let {
            val task = TWXArticleXmlProcessTask(activity, this, it)
            // The parse itself runs off the main thread; only the handling of its result is
            // switched back to Dispatchers.Main, where views may be touched.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val resultBoolean = task.call()
                    withContext(Dispatchers.Main) {
                        try {
                            if (resultBoolean) {
                                task.loadArticleAndPublication()
                            } else {
                                // the task has reported the error itself
                                isParsingXml = false
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            isParsingXml = false
                            onArticleAndPublicationError(e)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    withContext(Dispatchers.Main) {
                        isParsingXml = false
                        onArticleAndPublicationError(e)
                    }
                }
            }
        }
    }

    /**
     * The gesture detector is created before the superclass builds the view so the overlay touch
     * handler added later can rely on it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (activity is PageListener) {
            listener = activity as PageListener?
        }
        detector = GestureDetector(activityContext, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                closeOverlay()
                return true
            }
        })
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Captures the first real size of mainLayout; the listener removes itself on its first
        // call, so later size changes reach the page only through onConfigurationChanged.
        mainLayout?.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                view: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                mainLayout!!.removeOnLayoutChangeListener(this)
                val height = bottom - top
                val width = right - left
                if (height != fragmentHeight || width != fragmentWidth) {
                    fragmentWidth = width
                    fragmentHeight = height
                    // Display runs only when parsing has finished; otherwise
                    // onArticleAndPublicationLoaded will trigger it with the stored size.
                    if (article != null && publication != null && !isParsingXml) {
                        displayIndesignArticle()
                    }
                }
            }
        })
        return view
    }

    /**
     * isParsingXml is cleared before onCreateContentCompleteView runs. With both values non-null,
     * that call then goes to the display branch; a null article or publication makes it start
     * another parse.
     */
    override fun onArticleAndPublicationLoaded(article: TWXArticle?, publication: TWXPublication?, articlefile: File?) {
        this.article = article
        this.publication = publication
        this.articleFile = articlefile
        isParsingXml = false
        onCreateContentCompleteView()
    }

    /**
     * These values are the denominators in getScale.
     */
    override fun setDimensions(xmlWidth: Int, xmlHeight: Int) {
        this.xmlWidth = xmlWidth.toDouble()
        this.xmlHeight = xmlHeight.toDouble()
    }

    /**
     * The error goes to the log and to the shared content-error handling.
     */
    override fun onArticleAndPublicationError(e: Exception) {
        TWXLogger.error(e)
        e?.let { onContentItemError(it.localizedMessage) }
    }

    /**
     * Returns a pixel amount that getScale subtracts from the XML height. The type named
     * "1024x768" gives 20, but only when the publication shows a status bar; a failure reading
     * that flag counts as false. The types "568x320", "667x375" and "736x414" give 0, and any
     * other type gives 48. It requires publicationXml to be non-null.
     */
    private fun getXmlCorrection(publication: TWXPublication): Int {
        var xmlCorrection: Int = 0
        val xmlType: TWXPublicationUtil.XmlTypes = TWXPublicationUtil.getPublicationXmlType(publication.publicationXml!!)
        if (xmlType.getName().equals("1024x768", ignoreCase = true)) {
            val showStatusBar = try {
                publication.isShowStatusBar
            } catch (e: Exception) {
                TWXLogger.error("Failed to get isShowStatusBar", e)
                false
            }
            if (showStatusBar) {
                xmlCorrection = 20
            }
        } else if (xmlType.getName().equals("568x320", ignoreCase = true)
            || xmlType.getName().equals("667x375", ignoreCase = true)
            || xmlType.getName().equals("736x414", ignoreCase = true)
        ) {
            xmlCorrection = 0
        } else {
            xmlCorrection = 48
        }
        return xmlCorrection
    }

    /**
     * Runs each time a new page holder is built. It first calls the superclass's content-complete
     * step, then forgets the loading and error layouts and adds the overlay and the refresh
     * container on top of mainLayout.
     */
    private fun addDefaultViews() {
        super.onCreateContentCompleteView()
        loadingLayout = null
        errorLayout = null
        overlayLayout = ConstraintLayout(activityContext!!).apply {
            // The maximum elevation keeps the overlay drawn above the refresh container, which is
            // added after it.
            elevation = Float.MAX_VALUE
            // Every touch goes through onOverlayTouch, which consumes it, so pages underneath
            // never receive input while the overlay is visible.
            setOnTouchListener { _, event -> onOverlayTouch(event) }
            setBackgroundColor(Color.argb(175, 0, 0, 0))
            visibility = View.GONE
            mainLayout!!.addView(
                this, RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
        }
        refreshLayout = SwipeRefreshLayout(activityContext!!).apply {
            // Pull-to-refresh starts disabled. If it is enabled, listener must be non-null, and
            // the callback given to it is what stops the spinner.
            isEnabled = false
            setOnRefreshListener {
                listener!!.refresh(object : TWXCallback {
                    override fun callback() {
                        refreshLayout!!.isRefreshing = false
                    }
                })
            }
            mainLayout!!.addView(
                this, RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
        }
    }

    /**
     * Nothing is built while the fragment is detached from its activity.
     */
    private fun displayIndesignArticle() {
        if (activity == null) {
            return
        }
        isPortrait = TWXDeviceKit.isPortrait(activityContext!!)
        var pages: ArrayList<TWXPage> ?= null
        var isScaleNeeded = false
        // If the list for the current orientation is empty, the other orientation's list is used
        // and isScaleNeeded switches sizing. getCorrectPages already falls back when a list is
        // null, so the size check needs at least one of the two lists to be non-null.
        article?.let {
            pages = getCorrectPages(it, isPortrait)
            if (pages?.size!! <= 0) {
                pages = getCorrectPages(it, !isPortrait)
                isScaleNeeded = true
            }
        }
        setFragmentWidthHeight(isPortrait, isScaleNeeded)
        pages?.let {
            // When the device is portrait and native portrait pages exist, getScale is asked to
            // pair fragment width with the XML height.
            val scale = getScale(isPortrait && !isScaleNeeded)
            // When the holder already shows the same pages, the current views stay as they are,
            // which avoids a rebuild on repeated layout passes.
            if (pagesView?.areTheSamePages(it) == true) {
                return
            }
            pagesView?.onReset(false, this)

            // The container is sized from the first page only, so every page is assumed to share
            // its size.
            val params = getContainerLayoutParams(
                it[0].getWidth(scale), it[0].getHeight(scale),
                fragmentWidth, fragmentHeight
            )
            params.addRule(RelativeLayout.CENTER_IN_PARENT)

            setCorrectPageView(params, it, scale)
        }
    }

    /**
     * The values computed here overwrite those captured by the layout listener. In the swapped
     * case, a landscape screen of 2000x1200 with a 100 px action bar gives fragmentWidth 1100 and
     * fragmentHeight 2000, so pages from the other orientation are sized as if the device were
     * turned.
     */
    private fun setFragmentWidthHeight(isPortraitOrientation: Boolean, isScaleNeeded: Boolean) {
        val screenWidth = getScreenWidth(activity)
        val screenHeight = getScreenHeight(activity)
        val actionBarHeight = TWXDeviceKit.getActionBarHeight(activityContext!!)

        if (isScaleNeeded) {
            if (isPortraitOrientation) {
                fragmentWidth = screenWidth
                fragmentHeight = screenHeight - actionBarHeight
            } else {
                fragmentWidth = screenHeight - actionBarHeight
                fragmentHeight = screenWidth
            }
        } else {
            fragmentWidth = screenWidth
            fragmentHeight = screenHeight - actionBarHeight
        }
    }

    /**
     * From API 30 on, the height is the window bounds minus top and bottom system-bar insets,
     * whether or not the bars are shown. For example, 2400 − 80 − 48 gives 2272. Older versions
     * read the default display's metrics instead.
     */
    private fun getScreenHeight(activity: Activity?): Int {
        val currrentHeight: Int
        if (Build.VERSION.SDK_INT >= 30) {
            val windowMetrics = activity!!.windowManager.currentWindowMetrics
            val insets = windowMetrics.getWindowInsets()
                .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
            currrentHeight = windowMetrics.bounds.height() - insets.top - insets.bottom
        } else {
            val displayMetrics = DisplayMetrics()
            @Suppress("DEPRECATION")
            (activity!!.windowManager.defaultDisplay.getMetrics(displayMetrics))
            currrentHeight = displayMetrics.heightPixels
        }
        return currrentHeight
    }

    /**
     * The same approach as getScreenHeight, using the left and right insets instead; both paths
     * require a non-null activity.
     */
    private fun getScreenWidth(activity: Activity?): Int {
        val currentWidth: Int
        if (Build.VERSION.SDK_INT >= 30) {
            val windowMetrics = activity!!.windowManager.currentWindowMetrics
            val insets = windowMetrics.windowInsets
                .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
            currentWidth = windowMetrics.bounds.width() - insets.left - insets.right
        } else {
            val displayMetrics = DisplayMetrics()

            @Suppress("DEPRECATION")
            (activity!!.windowManager.defaultDisplay.getMetrics(displayMetrics))
            currentWidth = displayMetrics.widthPixels
        }
        return currentWidth
    }

    /**
     * The detector turns a single tap into closeOverlay; returning true consumes every event, taps
     * or not.
     */
    private fun onOverlayTouch(motionEvent: MotionEvent): Boolean {
        detector!!.onTouchEvent(motionEvent)
        return true
    }

    /**
     * Each side becomes the smaller of the fragment size and the page size. A 1500x1000 page in a
     * 1080x1800 fragment gives params of 1080x1000.
     */
    private fun getContainerLayoutParams(
        pagesWidth: Int,
        pagesHeight: Int,
        fragmentWidth: Int,
        fragmentHeight: Int
    ): RelativeLayout.LayoutParams {
        return if (fragmentWidth < pagesWidth) {
            if (fragmentHeight < pagesHeight) {
                RelativeLayout.LayoutParams(fragmentWidth, fragmentHeight)
            } else {
                RelativeLayout.LayoutParams(fragmentWidth, pagesHeight)
            }
        } else {
            if (fragmentHeight < pagesHeight) {
                RelativeLayout.LayoutParams(pagesWidth, fragmentHeight)
            } else {
                RelativeLayout.LayoutParams(pagesWidth, pagesHeight)
            }
        }
    }

    /**
     * The scale is the smaller of the width ratio and the height ratio, with the XML correction
     * removed from the height side. For a 1080x1800 fragment, a 768x1024 XML page and a correction
     * of 20, the non-mixed case gives min(1080/768, 1800/1004) = min(1.406, 1.793) = 1.406. The
     * mixed case divides width by xmlHeight and height by xmlWidth minus the correction.
     */
    private fun getScale(mixWidthHeight: Boolean): Double {
        val XmlCorrection = if (publication != null) getXmlCorrection(publication!!).toDouble() else 0.0
        return if (mixWidthHeight) {
            min(
                fragmentWidth / xmlHeight,
                fragmentHeight / (xmlWidth - XmlCorrection)
            )
        } else {
            min(
                fragmentWidth / xmlWidth,
                fragmentHeight / (xmlHeight - XmlCorrection)
            )
        }
    }

    /**
     * A single page builds a collection view unless one is already shown. Any other case builds a
     * view pager unless one already exists, and only an existing view pager is updated in place.
     * Each build adds fresh default views and a new controller, and requires project, collection,
     * contentItem, contentItemLocalFolder and articleFile to be non-null.
     */
    private fun setCorrectPageView(
        params: RelativeLayout.LayoutParams?,
        pages: ArrayList<TWXPage>?,
        scale: Double
    ) {
        if (pages?.size == 1 && pagesView !is TWXPageCollectionView) {
            addDefaultViews()
            pages[0].let {
                val pageCollectionView = TWXPageCollectionView(activityContext!!).apply {
                    this.setScale(scale)
                }
                adapterListener = TWXPageCollectionViewController(
                    activity!!, this, detailViewPager!!, pool, articleFile!!, pageCollectionView,
                    project!!, collection!!, contentItem!!, contentItemLocalFolder!!, this, listener
                )
                val adapter = TWXArticleRecyclerPageAdapter(activityContext!!, it, adapterListener as TWXPageCollectionViewController)
                // Long pages and regular pages get different scroll directions on the collection
                // view.
                if (it.isLongPage) {
                    pageCollectionView.setScrollDirection(0)
                } else {
                    pageCollectionView.setScrollDirection(3)
                }
                pageCollectionView.setOnClickListener(this)
                pageCollectionView.setRecycledViewPool(pool)
                pageCollectionView.setAdapter(adapter)
                pagesView = pageCollectionView
                val layout = RelativeLayout(activityContext).apply {
                    // The wrapper fills the refresh container, and it forwards its touches to the
                    // page view, which is smaller and centred, so touches in the margins still
                    // reach the pages.
                    setOnTouchListener { _, event -> pageCollectionView.dispatchTouchEvent(event) }
                    addView(pagesView as View?, params)
                }
                refreshLayout!!.addView(
                    layout, RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                )
            }
        } else if (pagesView !is TWXArticlePageViewPager) {
            addDefaultViews()
            val articlePageViewPager = TWXArticlePageViewPager(activityContext!!)
            adapterListener = TWXPageCollectionViewController(
                activity!!, this,
                detailViewPager!!, pool, articleFile!!, articlePageViewPager, project!!, collection!!,
                contentItem!!, contentItemLocalFolder!!, this, listener
            )

            val articleViewPagerAdapter = TWXArticleViewPagerAdapter(activityContext!!, pages as List<TWXPage>?, articlePageViewPager, adapterListener as TWXPageCollectionViewController)
            articleViewPagerAdapter.setScale(scale)

            articlePageViewPager.setScale(scale)
            articlePageViewPager.adapter = articleViewPagerAdapter
            articlePageViewPager.setOnClickListener(this)
            articlePageViewPager.setRecycledViewPool(pool)
            // Each page change is tracked. When the user scrolls away from a real previous page
            // (lastPage not -1), that page is saved in the back history.
            articlePageViewPager.newPageListener = object : TWXViewPager.onNewPageListener {
                override fun onNewPage(newPage: Int, lastPage: Int, isScrolledPage: Boolean) {
                    TWXAnalyticsService.getInstance(activityContext!!)!!.trackContentItemIdView(project!!, collection, contentItem, newPage)
                    if (isScrolledPage && lastPage != -1) {
                        TWXUrlNavigator.onSaveHistoryBack(null, contentItem, lastPage)
                    }
                }
            }
            // This starts at the requested page, which is either the value given to newInstance or
            // the one set later by scrollToPage.
            arguments?.let {
                articlePageViewPager.setCurrentItem(it.getInt(TWX_INITIAL_PAGE_NUMBER))
            }

            pagesView = articlePageViewPager

            val layout = RelativeLayout(activityContext).apply {
                setOnTouchListener { _, event -> articlePageViewPager.dispatchTouchEvent(event) }
                addView(pagesView as View?, params)
            }
            refreshLayout!!.addView(
                layout, RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
        } else {
            // The existing view pager is resized and rescaled, and its pages are replaced in place
            // without new views or a new controller.
            pagesView?.setLayoutParams(params)
            pagesView?.setScale(scale)
            pagesView?.refreshPages(pages)
        }
    }

    /**
     * Falls back to the other orientation only when the requested list is null; an empty list is
     * returned as is and handled by displayIndesignArticle.
     */
    private fun getCorrectPages(article: TWXArticle, isPortraitOrientation: Boolean): ArrayList<TWXPage>? {
        return if (isPortraitOrientation) {
            (article.portraitPages ?: article.landscapePages)
        } else {
            (article.landscapePages ?: article.portraitPages)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The controller is shut down before the shared pool is emptied.
        if (adapterListener is TWXPageCollectionViewController) {
            (adapterListener as TWXPageCollectionViewController).onDestroy()
        }
        pool.clear()
    }

    /**
     * While the overlay is open, taps on the pages don't toggle the navigation tools.
     */
    override fun onClick(view: View) {
        if (overlayLayout?.visibility == View.VISIBLE) {
            return
        }
        onDetailPageToggleNavigationTools()
    }

    /**
     * With a holder, the scroll is animated. Without one, the page is stored as the initial-page
     * argument, which only the view-pager build reads.
     */
    fun scrollToPage(pageNumber: Int) {
        if (pagesView != null) {
            pagesView!!.showPage(pageNumber, true)
        } else if (arguments != null) {
            arguments?.remove(TWX_INITIAL_PAGE_NUMBER)
            arguments?.putInt(TWX_INITIAL_PAGE_NUMBER, pageNumber)
        }
    }

    /**
     * Opening an overlay hides navigation, pauses the pages, locks rotation to the orientation the
     * page was last displayed in and disables the detail pager. whenClosed is kept for
     * closeOverlay. The content view is given R.id.container so the ConstraintSet can refer to it.
     */
    override fun showOverLay(view: View, childWidth: Int, childHeight: Int, buttonLocation: Int, backgroundColor: Int, whenClosed: TWXCallback) {
        if (activity == null) {
            return
        }
        overlayLayout!!.apply {
            removeAllViews()
            overLayView = view
            setBackgroundColor(backgroundColor)
            onDetailPageHideNavigationTools()
            pagesView!!.onPause()
            TWXUtil.lockRotation(activity!!, isPortrait)

            closeCallback = whenClosed
            detailViewPager?.disable()
            view!!.id = R.id.container
            val imageView = ImageView(activityContext).apply {
                setImageResource(R.drawable.close_button)
                id = R.id.imageView
            }
            val buttonSize = TWXPixelKit.scaledPixel(30F, activityContext!!)
            val buttonMargin = TWXPixelKit.scaledPixel(15f, activityContext!!)
            val set = ConstraintSet().apply {
                constrainHeight(R.id.container, childHeight)
                constrainWidth(R.id.container, childWidth)
                centerHorizontally(R.id.container, ConstraintSet.PARENT_ID)
                centerVertically(R.id.container, ConstraintSet.PARENT_ID)

                constrainHeight(R.id.imageView, buttonSize)
                constrainWidth(R.id.imageView, buttonSize)

                // 0 places the button inside the content's top-left corner. 1 puts it just left of
                // the content, at the parent's top. 2 is like 0, but shifts the content right and
                // down by half a button. 3 puts it above the content at the parent's left. Any
                // other value leaves the button unpositioned.
                when (buttonLocation) {
                    0 -> {
                        connect(R.id.imageView, ConstraintSet.LEFT, view.id, ConstraintSet.LEFT, 0)
                        connect(R.id.imageView, ConstraintSet.TOP, view.id, ConstraintSet.TOP, 0)
                    }
                    1 -> {
                        connect(R.id.imageView, ConstraintSet.RIGHT, view.id, ConstraintSet.LEFT, 0)
                        connect(R.id.imageView, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0)
                    }
                    2 -> {
                        connect(R.id.imageView, ConstraintSet.LEFT, view.id, ConstraintSet.LEFT, 0)
                        connect(R.id.imageView, ConstraintSet.TOP, view.id, ConstraintSet.TOP, 0)
                        setTranslationX(view.id, (buttonSize / 2).toFloat())
                        setTranslationY(view.id, (buttonSize / 2).toFloat())
                    }
                    3 -> {
                        connect(R.id.imageView, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0)
                        connect(R.id.imageView, ConstraintSet.BOTTOM, view.id, ConstraintSet.TOP, 0)
                    }
                }
                // Location 2 gets no margins, so the button stays flush with the shifted content's
                // corner; every other location gets 15 scaled pixels on all sides.
                if (buttonLocation != 2) {
                    setMargin(R.id.imageView, ConstraintSet.RIGHT, buttonMargin)
                    setMargin(R.id.imageView, ConstraintSet.LEFT, buttonMargin)
                    setMargin(R.id.imageView, ConstraintSet.TOP, buttonMargin)
                    setMargin(R.id.imageView, ConstraintSet.BOTTOM, buttonMargin)
                }
            }
            setConstraintSet(set)
            visibility = View.VISIBLE
            addView(
                view, ConstraintLayout.LayoutParams(childWidth, childHeight)
            )
            addView(
                imageView, ConstraintLayout.LayoutParams(buttonSize, buttonSize)
            )

            imageView.setOnClickListener {
                closeOverlay()
            }
        }
    }

    /**
     * This can be reached from the close button, a tap on the overlay or the back key. The stored
     * callback runs at most once. Rotation is restored from the project's supportedOrientations:
     * "portrait" or "landscape" pick the sensor variant, and any other value or null allows all
     * four orientations. It requires a built page holder, since it resumes the pages.
     */
    override fun closeOverlay() {
        onResetSwiping()
        if (adapterListener is TWXPageCollectionViewController) {
            (adapterListener as TWXPageCollectionViewController).setFullscreen(false)
        }
        if (closeCallback != null) {
            closeCallback!!.callback()
            closeCallback = null
        }
        if (activity != null) {
            val activity = activity
            if (project!!.supportedOrientations != null) {
                if (project!!.supportedOrientations.equals("portrait", ignoreCase = true)) {
                    activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                } else if (project!!.supportedOrientations.equals("landscape", ignoreCase = true)) {
                    activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                } else {
                    activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
                }
            } else {
                activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
            }
        }
        overlayLayout!!.visibility = View.GONE
        overlayLayout!!.removeAllViews()
        pagesView!!.onResume()
    }

    override fun onLoadURL(url: String?): Boolean {
        // Whitespace and control characters at both ends are trimmed before parsing, and url must
        // be non-null.
        val uri = Uri.parse(url!!.trim { it <= ' ' })
        if (uri.scheme != null && uri.scheme.equals("tp-pagelink", ignoreCase = true)) {
            // A tp-pagelink is handled here only when its host matches this article's name; links
            // to other articles go to the superclass.
            if (uri.host == article!!.getName()) {
                var pageNumberToScroll = 0
                try {
                    if (uri.path != null && uri.path!!.contains("/")) {
                        // The page number is the trimmed path minus one, taken as an absolute
                        // value. A trimmed path of "5" gives page index 4, and "0" gives 1. A
                        // value that won't parse leaves 0.
                        pageNumberToScroll = kotlin.math.abs(
                            TWXString.trimStringByString(uri.path!!, "/")
                                .toInt() - 1
                        )
                    }
                } catch (e: Exception) {
                    // a malformed page number scrolls to the first page
                }
                scrollToPage(pageNumberToScroll)
                return true
            }
        }
        return super.onLoadURL(url)
    }

    /**
     * adapterListener is only ever assigned a TWXPageCollectionViewController in this class, so
     * the cast holds whenever it is non-null.
     */
    fun callOnUrlForTWXDetailPageArticle(url: String?): Boolean =
        if (adapterListener != null) {
            (adapterListener as TWXPageCollectionViewController).callOnUrlReceived(url!!)
            true
        } else {
            false
        }

    /**
     * This is -1 until a page holder and its controller have been built.
     */
    val currentPage: Int
        get() {
            return if (adapterListener != null) {
                (adapterListener as TWXPageCollectionViewController).getCurrentPage()
            } else {
                -1
            }
        }

    /**
     * This becomes true with the first build and never goes back, because adapterListener is never
     * cleared in this class.
     */
    val isArticleDisplayed: Boolean
        get() = adapterListener != null
}
