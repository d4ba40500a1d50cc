/*
 * Displays one content item inside a detail view pager as an abstract fragment, and drives its
 * download from start to finish. onCreateView sets up the layout and context, then init loads the
 * item from the Room database, or onLoad checks its state on a background thread. Each path picks
 * one of three states: already downloaded, still downloading, or needing a new download. The
 * fragment subscribes to download updates, shows a loading view with cover and progress bar, and
 * switches to the complete view or an error view as updates arrive. A 30-second timer watches for
 * stalled downloads, restarts them up to a limit, and then offers a retry button.
 */
package com.allalin.articlelibrary.ui.detail.fragment

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.squareup.picasso.Picasso
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.download.TWXDownloadManager
import com.allalin.articlelibrary.data.download.TWXDownloadSubscribe
import com.allalin.articlelibrary.data.download.models.TWXArticleUpdate
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXItemStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.databinding.LayoutLoadingCollectionBinding
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXDebugKit
import com.allalin.articlelibrary.kits.TWXDiskUsageKit
import com.allalin.articlelibrary.kits.TWXTranslationKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.activities.base.TWXBaseCollectionActivity
import com.allalin.articlelibrary.ui.activities.detail.TWXDetailCollectionActivity
import com.allalin.articlelibrary.ui.detail.TWXDetailPageDelegate
import com.allalin.articlelibrary.ui.detail.TWXDetailViewPager
import com.allalin.articlelibrary.ui.error.TWXErrorWithButtonView
import com.allalin.articlelibrary.util.categories.TWXString
import needle.Needle
import java.util.Date
import java.util.Timer
import java.util.TimerTask

abstract class TWXDetailPage
    : Fragment(), TWXDownloadSubscribe.TWXDownloaderSubscriber {
    // Limits restarts by the stall watchdog: retryCount runs from 0, and a restart happens while
    // it is at most 60, so 61 restarts happen. The 62nd stalled check, about 31 minutes at one
    // check every 30 seconds, shows the retry button instead.
    private val maxRetryCount = 60
    var activityContext: Context? = null
    // Set from contentItemId in init and used as the job tag for every download, pause and
    // download-state query.
    internal var downloadTag: String? = null
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null
    // Bound to the main looper so the Timer thread can hand watchdog checks to the UI thread.
    internal val handler = Handler(Looper.getMainLooper())
    private var retryCount = 0
    // Counts download updates received since the last watchdog check; zero at a check means the
    // download stalled.
    private var retryProgressValue: Long = 0
    private var foregroundColor = 0
    private lateinit var layoutLoadingCollectionBinding : LayoutLoadingCollectionBinding

    var project: TWXProject? = null
    var collection: TWXCollection? = null
    var contentItem: TWXContentItem? = null
    var detailViewPager: TWXDetailViewPager? = null
    var errorLayout: TWXErrorWithButtonView? = null

    var loadingLayout: ConstraintLayout? = null

    var mainLayout: RelativeLayout? = null
    private var pageDelegate: TWXDetailPageDelegate? = null
    var itemStyle: TWXItemStyle? = null

    private var collectionStyle: TWXCollectionStyle? = null
    private var inflater: LayoutInflater? = null
    private var contentItemId: String? = null

    // Stays -1 when the arguments carry no position.
    var position: Int = 0
        private set

    // Set only by the database step in init, and only while activityContext is non-null.
    var contentItemLocalFolder: String? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this fragment instance, with its project, contentItem and timer, across
        // configuration changes of the host activity.
        retainInstance = true
    }

    open fun onLoad() {

        // The downloaded and downloading checks run off the main thread; the UI reaction is posted
        // back to the main thread.
        Needle.onBackgroundThread().execute {
            if (contentItem == null || activityContext == null) return@execute
            val downloaded = contentItem!!.isDownloaded(activityContext)
            val downloading = TWXDownloadManager.getJobManager(activityContext!!)!!.isDownloadingArticle(downloadTag!!)

            Needle.onMainThread().execute {
                // Downloaded and not downloading goes straight to the complete view; downloading
                // only subscribes and shows progress; neither starts a new download.
                if (downloaded || downloading) {
                    if (!downloading) {
                        onContentItemCompleted()
                    } else {
                        TWXDownloadSubscribe.subscribe(this@TWXDetailPage)
                        onCreateLoadView()
                    }
                } else {
                    onCreateLoadView()
                    TWXDownloadSubscribe.subscribe(this@TWXDetailPage)
                    // A download starts only for the page the pager currently shows; other pages
                    // just show the loading view and listen.
                    if (detailViewPager!!.isFragmentVisible(this@TWXDetailPage) && activityContext != null) {
                        TWXDownloadManager.getJobManager(activityContext!!)!!.downloadArticle(downloadTag!!,
                                project!!, collection!!, contentItem!!, false)
                        startTimer()
                    }
                }
            }
        }

    }

    open fun onUnload() {

        if (activityContext != null) {
            // Pauses the job by tag rather than stopping it, so a later onLoad can find it still
            // downloading.
            TWXDownloadManager.getJobManager(activityContext!!)!!.pauseArticle(downloadTag!!)
        }
    }

    private fun init() {

        if (arguments != null) {
            // Reads the keys "project", "collection", "style", "contentItemId" and "position" that
            // the creator of the fragment must supply.
            project = arguments!!.getParcelable("project")
            collection = arguments!!.getParcelable("collection")
            collectionStyle = arguments!!.getParcelable("style")
            contentItemId = arguments!!.getString("contentItemId")
            position = arguments!!.getInt("position", -1)
        }

        if (activity != null) {
            detailViewPager = (activityContext as? Activity)!!.findViewById<View>(R.id.my_viewpager) as TWXDetailViewPager
        }

        downloadTag = contentItemId

        if (activity is TWXDetailPageDelegate) {
            pageDelegate = activity as TWXDetailPageDelegate?
        }

        // A missing position is reported on screen only in debug mode; otherwise position stays -1
        // silently.
        if (position == -1 && activity is TWXDetailCollectionActivity && TWXDebugKit.isDebugMode()) {
            (activity as TWXDetailCollectionActivity).displayError("PLEASE GIVE POSITION IN ARGUMENTS")
        }

        // This color tints the progress bar and the cancel button outline and text; without a
        // collection style it falls back to gray.
        foregroundColor = if (collectionStyle != null) TWXColorKit.parseColor(collectionStyle!!.textColor) else Color.GRAY


        val source = this
        // When contentItem is already set, as on a retained instance whose view is recreated, the
        // database step is skipped and onLoad decides the state.
        if (contentItem == null) {
            TWXDatabaseHelper.executeTask(activityContext, object : RoomCallback<Boolean> {
                private var isDownloading = false
                override fun executeQuery(database: TWXDatabase): Boolean {
                    // Runs on the database helper's thread: it loads the item by id, stamps
                    // lastVisit and writes it back before deciding anything.
                    contentItem = database.itemDao().getById(contentItemId)
                    contentItem!!.lastVisit = Date()
                    database.itemDao().insert(contentItem!!)

                    if (itemStyle != null)
                        itemStyle = database.itemStyleDao().getById(project!!.id, contentItem!!.id)

                    // The download state and local folder are computed here so onResult can branch
                    // without another database or job-manager call on the UI thread.
                    if (activityContext != null) {
                        isDownloading = TWXDownloadManager.getJobManager(activityContext!!)!!.isDownloadingArticle(downloadTag!!)
                        contentItemLocalFolder = contentItem!!.localFolder(activityContext)
                    }
                    // The return value is whether the item is downloaded; onResult receives it as
                    // result.
                    return contentItem!!.isDownloaded(activityContext)
                }

                override fun onResult(result: Any?) {
                    val b = result as Boolean
                    if (contentItem != null) {
                        // Only the visible page changes the navigation tools: "indesign-article"
                        // and "image" hide them, and any other type, for example "pdf", shows
                        // them.
                        if (detailViewPager!!.isFragmentVisible(source)) {
                            if (contentItem?.contentType.equals("indesign-article", ignoreCase = true)) {
                                onDetailPageHideNavigationTools()
                            } else if (!contentItem!!.contentType.equals("image", ignoreCase = true)) {
                                onDetailPageShowNavigationTools()
                            } else {
                                onDetailPageHideNavigationTools()
                            }
                        }

                        // Same three-way choice as onLoad: not downloaded and idle starts a
                        // download, downloading only subscribes, and otherwise the item counts as
                        // completed.
                        if (!b && !isDownloading) {
                            onCreateLoadView()
                            // Reset here as well, because onCreateLoadView leaves the bar
                            // untouched when the loading view already exists.
                            layoutLoadingCollectionBinding.progressBar.setIndeterminate(true)
                            // The subscription is made before downloadArticle so the first updates
                            // of the new job are not missed.
                            TWXDownloadSubscribe.subscribe(source)
                            if (detailViewPager!!.isFragmentVisible(source) && activityContext != null) {
                                TWXDownloadManager.getJobManager(activityContext!!)!!.downloadArticle(downloadTag!!,
                                        project!!, collection!!, contentItem!!, false)
                                startTimer()
                            }
                        } else {
                            if (!isDownloading) {
                                onContentItemCompleted()
                            } else {
                                TWXDownloadSubscribe.subscribe(source)
                                onCreateLoadView()
                            }
                        }
                    } else {
                        // Reached when the database had no item for contentItemId.
                        onContentItemError("content item is null")
                    }
                }
            })
        } else {
            onLoad()
        }
    }

    private val titleText: String
        get() {

            // A tocStyle without tocTitleTextTransform keeps the remapped title as is.
            // Without a style, the title is used, or an empty string when there is none.
            if (itemStyle != null && itemStyle!!.tocStyle != null && contentItem != null) {
                // Applies the style's title transform to the TOC title text after remapping it
                // through the item's text library.
                return itemStyle!!.transformString(TWXString.remapString(
                        itemStyle!!.tocStyle!!.tocTitleText,
                        contentItem!!.textLibrary),
                        itemStyle!!.tocStyle!!.tocTitleTextTransform ?: "")
            } else if (contentItem != null) {
                if (!TextUtils.isEmpty(contentItem!!.title)) {
                    return contentItem!!.title!!
                }
            }

            return ""
        }

    open fun onCreateLoadView() {

        // Only the reference is cleared; the error view itself is removed below when the loading
        // view is built.
        errorLayout = null

        // Builds the loading view once; later calls return without touching it, so callers reset
        // the progress bar themselves.
        if (loadingLayout == null) {

            // Clearing mainLayout also removes any error view added by onContentItemError.
            mainLayout!!.removeAllViews()
            loadingLayout = layoutLoadingCollectionBinding.root
            loadingLayout!!.setOnClickListener { onDetailPageToggleNavigationTools() }
            mainLayout!!.addView(loadingLayout)

            val contentItem = contentItem!!
            // In offline mode the cover comes from local files instead of remote ones.
            val useRemoteFiles = !project!!.offlineMode

            // At this point the image view may not be measured yet; the URL is asked for again
            // inside post with the real size.
            if (contentItem.getCoverImageUrl(useRemoteFiles, layoutLoadingCollectionBinding.imageView.width, layoutLoadingCollectionBinding.imageView.height) != null) {

                // Load the cover only once the image view has been laid out
                layoutLoadingCollectionBinding.imageView.post {
                    // A view still unmeasured after layout gets no image rather than a zero-sized
                    // request.
                    if (layoutLoadingCollectionBinding.imageView.width > 0 && layoutLoadingCollectionBinding.imageView.height > 0)
                        Picasso.get().load(this@TWXDetailPage.contentItem!!.getCoverImageUrl(!project!!.offlineMode, layoutLoadingCollectionBinding.imageView.width, layoutLoadingCollectionBinding.imageView.height)).into(layoutLoadingCollectionBinding.imageView)
                }
            }
            layoutLoadingCollectionBinding.progressBar.setBarTintColor(foregroundColor)
            layoutLoadingCollectionBinding.progressBar.setIndeterminate(true)
            layoutLoadingCollectionBinding.cancelButton.setTextColor(foregroundColor)
            layoutLoadingCollectionBinding.cancelButton.text = activityContext!!.resources.getString(R.string.cancel)
            layoutLoadingCollectionBinding.cancelButton.strokeColor = ColorStateList.valueOf(foregroundColor)

            if (collectionStyle != null)
                layoutLoadingCollectionBinding.cancelButton.setBackgroundColor(TWXColorKit.parseColor(collectionStyle!!.backgroundColor))

            // The button has two roles, chosen by its label: "cancel" abandons the download, and
            // the retry label set by setRetryButton restarts it.
            layoutLoadingCollectionBinding.cancelButton.setOnClickListener { _ ->

                if (layoutLoadingCollectionBinding.cancelButton.text.toString().equals(activityContext!!.resources.getString(R.string.cancel), ignoreCase = true)) {
                    // Cancelling leaves the page and stops the job for this item, together with
                    // the watchdog.
                    activity!!.onBackPressed()
                    if (activityContext != null)
                        TWXDownloadManager.getJobManager(activityContext!!)!!.stopArticle(this@TWXDetailPage.contentItem!!)
                    stopTimer()
                } else {
                    // onContentItemError unsubscribed the page: it listens again for this download
                    TWXDownloadSubscribe.subscribe(this@TWXDetailPage)
                    mainLayout!!.removeView(errorLayout)
                    if (activityContext != null)
                        TWXDownloadManager.getJobManager(activityContext!!)!!.downloadArticle(downloadTag!!,
                                project!!, collection!!, this@TWXDetailPage.contentItem!!, false)
                    // Restores the cancel label so the next press cancels again.
                    layoutLoadingCollectionBinding.cancelButton.setText(R.string.cancel)
                    // startTimer creates a new Timer, because setRetryButton cancelled the
                    // previous one.
                    startTimer()
                }
            }
        }
    }

    // The raw string trims down to the title alone; the download_progress_count template then has
    // its %%PROGRESS_FILES%% and %%SIZE_TOTAL%% placeholders replaced with readable sizes.
    private fun getDownloadProgressMessage(progressFiles: Long, sizeTotal: Long): String {
        val message = """
                 ${this.titleText}
                      """.trimIndent()

        return message + activityContext!!.resources.getString(R.string.download_progress_count)
                .replace("%%PROGRESS_FILES%%", TWXDiskUsageKit.readableFileSize(progressFiles))
                .replace("%%SIZE_TOTAL%%", TWXDiskUsageKit.readableFileSize(sizeTotal))
    }

    // The base version only fills the progress bar to a determinate 100.
    open fun onCreateContentCompleteView() {
        layoutLoadingCollectionBinding.progressBar.visibility = View.VISIBLE
        layoutLoadingCollectionBinding.progressBar.setIndeterminate(false)
        layoutLoadingCollectionBinding.progressBar.setProgress(100)
    }

    override fun onStart() {
        // Refreshes activityContext before super so lifecycle work after a restart sees the
        // current context.
        activityContext = context
        super.onStart()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // mainLayout and activityContext must be set before init, which uses both.
        val v = inflater.inflate(R.layout.layout_detail_page, container, false)
        mainLayout = v as RelativeLayout
        activityContext = context

        this.inflater = inflater
        init()

        // Inflated after init, with mainLayout supplying layout params but without attaching;
        // anything init triggers must reach the binding only in its later callbacks.
        layoutLoadingCollectionBinding = LayoutLoadingCollectionBinding.inflate(layoutInflater, mainLayout, false)

        return mainLayout
    }

    fun translate(messageId: Int): String {
        // Needs activityContext, so this must not be called before onCreateView or onStart.
        return TWXTranslationKit.translate(activityContext!!, messageId)
    }

    // This and the forwarding methods below do nothing when the activity does not implement
    // TWXDetailPageDelegate.
    fun onDetailPageShowNavigationTools() {
        if (pageDelegate != null) {
            pageDelegate!!.onDetailPageShowNavigationTools()
        }
    }

    fun onDetailPageHideNavigationTools() {
        if (pageDelegate != null) {
            pageDelegate!!.onDetailPageHideNavigationTools()
        }
    }

    fun onDetailPageToggleNavigationTools() {
        if (pageDelegate != null) {
            pageDelegate!!.onDetailPageToggleNavigationTools()
        }
    }

    fun onDetailPageShowTOC() {
        if (pageDelegate != null) {
            pageDelegate!!.onDetailPageShowTOC()
        }
    }

    fun onDetailPageShowShare() {
        if (pageDelegate != null) {
            pageDelegate!!.onDetailPageShowShare(contentItem)
        }
    }

    open fun onLoadURL(url: String?): Boolean {
        // Returns false when there is no delegate or no URL; otherwise the delegate decides
        // whether it handled the URL.
        return pageDelegate != null && url != null && pageDelegate!!.onLoadURL(url, contentItem!!)
    }

    fun onDisableSwiping() {
        if (pageDelegate != null) {
            pageDelegate!!.onDisableSwiping()
        }
    }

    fun onResetSwiping() {
        if (pageDelegate != null) {
            pageDelegate!!.onResetSwiping()
        }
    }

    abstract fun onBackPressed(): Boolean

    internal fun onContentItemCompleted() {

        val source = this

        TWXDatabaseHelper.executeTask(activityContext, object: RoomCallback<TWXContentItem>{
            override fun executeQuery(database: TWXDatabase): TWXContentItem? {
                // Reloads the item so that fields written during the download are picked up; the
                // result can be null if the row is gone.
                return database.itemDao().getById(contentItem!!.id)
            }

            override fun onResult(result: Any?) {
                contentItem = result as TWXContentItem?
                TWXDownloadSubscribe.remove(source)
                stopTimer()
                onCreateContentCompleteView()
            }
        })

    }

    private fun onContentItemProgress(update: TWXArticleUpdate) {

        layoutLoadingCollectionBinding.progressBar.visibility = View.VISIBLE
        layoutLoadingCollectionBinding.progressBar.setIndeterminate(false)
        // Progress is animated from API 24, where setProgress takes an animate flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            layoutLoadingCollectionBinding.progressBar.setProgress(update.progress, true)
        else
            layoutLoadingCollectionBinding.progressBar.setProgress(update.progress)

    }

    private fun onContentItemError(update: TWXArticleUpdate) {
        val error = update.throwable!!.message
        // Unsubscribes first, so no further update replaces the error view; the retry path
        // subscribes again.
        TWXDownloadSubscribe.remove(this)

        // When the fragment is detached no error view is built, but the subscription is still
        // removed.
        if (context != null) {
            // Three known codes all become the "could not open url" text, and no connection uses
            // the translated network error; any other message is shown as is.
            when (error) {
                "FAILED_NO_DOWNLOAD_URI" -> {
                    onContentItemError(getString(R.string.error_could_not_open, "url"))
                    return
                }

                "ERROR_NO_CONNECTION" -> {
                    onContentItemError(translate(R.string.error_no_network_connection))
                    return
                }

                "CONTENT_ITEM_FAILED" -> {
                    onContentItemError(getString(R.string.error_could_not_open, "url"))
                    return
                }

                "FAILED_TO_CREATE_FILE" -> {
                    onContentItemError(getString(R.string.error_could_not_open, "url"))
                    return
                }
            }
            onContentItemError(error)
        }
    }

    fun onContentItemError(errorMessage: String?) {

        if (context != null) {
            TWXLogger.error(errorMessage)
            // A second error replaces the error view shown.
            if (errorLayout != null) {
                mainLayout!!.removeView(errorLayout)
            }
            // The error view shows the title, the message and a button that opens the
            // report-a-problem screen for this project, collection and item.
            errorLayout = TWXErrorWithButtonView(activityContext, titleText, errorMessage, activityContext!!.getString(R.string.report_a_problem_report_button_title),
                    object : TWXCallback {
                        override fun callback() {
                            TWXNavigator.navigateToReportAProblemForProject(project, collection, contentItem, activity!!)
                        }
                    })
            val params = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
            // Keeps the error view below the action_overview view.
            params.addRule(RelativeLayout.BELOW, R.id.action_overview)
            // configureWithCollection sizes the background image from the layout params
            errorLayout!!.layoutParams = params
            errorLayout!!.configureWithCollection(project, collectionStyle)
            errorLayout!!.setButtonVisibility(View.VISIBLE)
            mainLayout!!.addView(errorLayout, params)
        }
    }

    private fun onContentItemAdded() {
        onCreateLoadView()
    }

    override fun onDestroy() {
        // Unsubscribing and stopping the timer here keeps download updates and watchdog ticks from
        // reaching a destroyed fragment.
        TWXDownloadSubscribe.remove(this)
        stopTimer()
        super.onDestroy()
    }

    override fun onDownloadOfflineComplete(downloadId: String) {
        // Only stops the watchdog; the page's views are left as they are.
        stopTimer()
    }

    override fun onDownloadArticleUpdate(update: TWXArticleUpdate) {

        try {
            // Updates for other items, or arriving while detached, are ignored; a null contentItem
            // throws here and the exception is logged.
            if (activity != null && update.item.id == contentItem!!.id) {

                // Every matching update, whatever its stage, counts as proof that the download is
                // alive for the watchdog.
                retryProgressValue++

                when (update.stage) {
                    TWXArticleUpdate.STAGE_ARTICLE_ADDED -> onContentItemAdded()
                    TWXArticleUpdate.STAGE_ARTICLE_PROGRESS -> onContentItemProgress(update)
                    TWXArticleUpdate.STAGE_ARTICLE_COMPLETED -> {
                        // The final progress is applied before the database reload that leads to
                        // the complete view.
                        onContentItemProgress(update)
                        onContentItemCompleted()
                    }
                    TWXArticleUpdate.STAGE_ARTICLE_CANCELED -> {
                        if (update.throwable == null)
                            onContentItemError("Job was cancelled")
                        else
                            onContentItemError(update.throwable!!.message)
                    }

                    TWXArticleUpdate.STAGE_ARTICLE_ERROR -> {
                        // Errors are shown only under a TWXBaseCollectionActivity and only when
                        // they carry a throwable that is not an invalid app key; otherwise the
                        // loading view stays.
                        if (activity is TWXBaseCollectionActivity) {
                            if (update.throwable != null && !(activity as TWXBaseCollectionActivity).isInvalidAppKeyException(update.throwable!!.message)) {
                                onContentItemError(update)
                            }
                        }
                    }
                }
            }

        } catch (e: Exception) {
            TWXLogger.error(e)
        }
    }

    override fun onDownloadFailed(update: TWXArticleUpdate) {
        setRetryButton()
    }

    // The built message is not shown; the method only switches the button label and stops the
    // watchdog.
    private fun setRetryButton() {
        var message = titleText
        if (activityContext != null) {
            message += """
                
                
                ${activityContext!!.resources.getString(R.string.error_download)}
                """.trimIndent()
        }

        // The label and the activity's button text are switched only once, while the button does
        // not already read "retry".
        if (activityContext != null && !layoutLoadingCollectionBinding.cancelButton.text.toString().equals(activityContext!!.resources.getString(R.string.retry_button), ignoreCase = true)) {
            layoutLoadingCollectionBinding.cancelButton.setText(R.string.retry_button)
            val activity = activity as TWXBaseCollectionActivity?
            activity?.setButtonText(activityContext!!.resources.getString(R.string.retry_button))
        }
        // With the timer stopped, no restart happens until the retry button calls startTimer again
        // with a fresh count.
        retryCount = 0
        stopTimer()
    }

    private fun stopTimer() {
        if (timer != null) {
            timer!!.cancel()
            // The Timer object is kept, but a cancelled Timer cannot schedule again, so startTimer
            // always creates a new one.
            timer!!.purge()
        }
    }

    // Each call cancels the previous timer before replacing it, so only one Timer fires.
    internal fun startTimer() {
        stopTimer()
        timer = Timer()
        timerTask = object : TimerTask() {
            override fun run() {
                // The Timer thread only posts the check, so the check reads and writes fields on
                // the main thread.
                handler.post { checkIfProgresHasChanged() }
            }
        }
        // The first check runs 30 seconds after start, and later checks every 30 seconds after
        // that.
        timer!!.schedule(timerTask, 30000, 30000)
    }

    // Restarts the download when no progress was reported since the previous check
    internal fun checkIfProgresHasChanged() {

        // Example: no update in a 30-second window with retryCount 3 stops and re-requests the job
        // and sets retryCount to 4; one update in the window skips all of this.
        if (retryProgressValue == 0L) {
            if (retryCount <= maxRetryCount) {
                retryCount++
                if (activityContext != null) {
                    TWXDownloadManager.getJobManager(activityContext!!)!!.stopArticle(contentItem!!)
                    TWXDownloadManager.getJobManager(activityContext!!)!!.downloadArticle(
                            downloadTag!!, project!!, collection!!, contentItem!!, false)
                }
            } else {
                setRetryButton()
            }
        }
        // Cleared on every check, so each 30-second window is judged on its own updates only.
        retryProgressValue = 0
    }
}
