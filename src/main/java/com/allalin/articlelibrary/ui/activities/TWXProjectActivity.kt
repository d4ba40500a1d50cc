/*
 * Drives the launch screen of a reader app: it works out which project to open, loads its
 * configuration, and then either opens the project's root collection directly or, for projects
 * that must be kept offline, runs a full offline download behind a progress pop-up before opening
 * it. Control runs from onCreate to loadProject and loadProjectConfiguration, then from
 * onProjectLoaded through upgradeFromPreviousVersions to startLoading, which picks the branch.
 * Download progress arrives through the subscriber callbacks and is folded into shared companion
 * maps and size counters, which drive the progress bar and the size text. A preview mode instead
 * unpacks local XML and JSON files into folders and database rows, then opens the resulting
 * collection.
 */
package com.allalin.articlelibrary.ui.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.BlendModeColorFilterCompat.createBlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.test.espresso.IdlingResource

import com.google.android.material.button.MaterialButton
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.download.TWXDownloadManager
import com.allalin.articlelibrary.data.download.TWXDownloadSubscribe
import com.allalin.articlelibrary.data.download.models.TWXArticleUpdate
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.RoomExceptionListener
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXItemStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.room.models.style.TWXTocStyle
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.idlingResource.SimpleIdlingResource
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXCrashKit
import com.allalin.articlelibrary.kits.TWXDebugKit
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXDiskUsageKit
import com.allalin.articlelibrary.kits.TWXFileKit
import com.allalin.articlelibrary.kits.TWXPixelKit
import com.allalin.articlelibrary.kits.TWXTranslationKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.kits.core.TWXTasks
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.TWXReaderApplication
import com.allalin.articlelibrary.ui.TWXUrlNavigator
import com.allalin.articlelibrary.ui.error.TWXErrorWithButtonView
import com.allalin.articlelibrary.util.analytics.TWXAnalyticsService

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.io.InputStreamReader
import java.io.StringWriter
import java.util.ArrayList
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.Executors

import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult

import needle.Needle

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.w3c.dom.Element
import org.w3c.dom.Node

/**
 * Implements RoomExceptionListener so database failures become an error view, and
 * TWXDownloaderSubscriber so download updates reach this activity once it has subscribed through
 * TWXDownloadSubscribe.
 */
class TWXProjectActivity : AppCompatActivity(), RoomExceptionListener, TWXDownloadSubscribe.TWXDownloaderSubscriber {

    /**
     * loadProject fills this from the "project-id" extra, the host of the launching URI or the
     * application id, in that order, and trims it before the configuration loads; getProject and
     * getProjectCollections query by it.
     */
    internal var projectId: String? = null

    // Offline
    private var hasDownloadOfflineStarted: Boolean = false
    /**
     * Set by setDownloadCompleted; checkGoToCollectionOffline needs it and
     * isSearchDatabaseDownloaded to both be true.
     */
    private var isAllArticlesDownloaded: Boolean = false
    /**
     * Points at the horizontal bar of the current layout; createLoadingView sets it to null when
     * it shows the round spinner, and onDownloadArticleUpdate ignores all progress while it is
     * null.
     */
    private var horizontalProgressBar: ProgressBar? = null
    private var offlineTextView: TextView? = null
    private var offlineButton: MaterialButton? = null
    /**
     * In this class it is written only by onRestoreInstanceState; checkGoToCollectionOffline waits
     * for it as well as for the articles.
     */
    var isSearchDatabaseDownloaded: Boolean = false
    /**
     * Counts onDownloadFailed calls since setPauseConfig last reset it; any positive value makes a
     * stalled download stop instead of restart, and the label then shows the download error.
     */
    private var downloadErrorCount: Int = 0
    /**
     * Restarts made by checkIfProgresHasChanged since setPauseConfig; the test retryCount <=
     * maxRetryCount lets values 0 to 60 increment, so up to 61 restarts happen before the download
     * is stopped.
     */
    private var retryCount: Int = 0
    private val maxRetryCount: Int = 60
    /**
     * startTimer builds a new Timer each time, because a cancelled java.util.Timer cannot schedule
     * further tasks; stopTimer cancels it but keeps the reference.
     */
    private var timer: Timer? = null
    /**
     * Number of matching download updates since the last checkIfProgresHasChanged; a value of 0
     * there means no progress arrived in that interval.
     */
    private var retryProgressValue: Long = 0
    private var timerTask: TimerTask? = null
    /**
     * Tag returned by the job manager when a download starts; onDownloadArticleUpdate accepts only
     * updates whose tag starts with "offline_" followed by this value. It is saved across
     * recreation so the download status can be read again.
     */
    private var downloadTag: String? = null
    /**
     * Total bytes of the offline download, the denominator of the percentage computed in
     * calculateOfflineProgress.
     */
    internal var totalSizeToDownload: Long = 0
    /**
     * Bytes counted as downloaded, moved up and down per item by calculateSizeDownloaded as each
     * zip's percentage changes.
     */
    internal var sizeDownloaded: Long = 0
    /**
     * Amount shown as progress in the size text; depending on the phase calculateOfflineProgress
     * fills it with bytes or with a count of files.
     */
    private var progressFiles: Long = 0
    /**
     * Percentage from 0 to 100 for the horizontal bar; several places treat 100 as the sign that
     * the download is finished.
     */
    private var valueProgressBar: Int = 0
    /**
     * Set once the number of completed or canceled zip tags equals the number of entries in
     * infoSizeZips.
     */
    private var areAllZipsDownloaded: Boolean = false
    private var areAllImagesDownloaded: Boolean = false
    /**
     * Offline pop-up state: -1 none, with the plain loading view and download updates ignored; 1
     * stopped with a download button; 2 downloading with a stop button; 3 blocked by the
     * entitlement screen or by lack of disk space. loadProject treats 0 like 1.
     */
    var viewOfflineDisplayedStatus = -1
    /**
     * Last text of the offline label, saved on recreation so a running download shows the same
     * progress text again in state 2.
     */
    private var offlineTextProgress: String? = null

    // Need an entitlement
    var needsEntitlementRecall = false

    // Loading view
    internal var settingsButton: ImageView? = null
    /**
     * Both buttons are looked up again each time a view is built, so these fields refer to the
     * layout currently shown.
     */
    internal var closeButton: ImageView? = null

    /**
     * Which layout is on screen: 0 before any, or TWX_PROJECT_POP_UP_VIEW or
     * TWX_PROJECT_LOADING_VIEW. When the requested layout is already shown, the builders reuse its
     * container and skip recolouring and setContentView.
     */
    private var currentView: Int = 0

    // Others
    internal var context: TWXProjectActivity? = null
    /**
     * Makes navigation to the root collection happen at most once, since both
     * checkGoToCollectionOffline and goToCollection can start it.
     */
    private var isGoneToCollection: Boolean = false
    /**
     * Set by the close button and by back; startLoading returns at once when it is set, so a
     * closing activity does not navigate onward.
     */
    private var isCloseButtonClicked: Boolean = false
    /**
     * Set by onRestoreInstanceState so loadProject rebuilds the offline pop-up after recreation
     * even when reload is false.
     */
    private var hasOrientationChanged: Boolean = false
    /**
     * Latest error carried by a download update; goToCollectionOfflineIfNeeded shows its message
     * instead of navigating while it is set.
     */
    private var offlineDownloadThrowable: Throwable? = null
    /**
     * Taken from the "UseMockDataInstrumentedTest" extra; when true no analytics session starts,
     * no configuration is fetched and the application id is not used as fallback.
     */
    private var useMockDataForInstrumentedTest = false

    /**
     * Handler on the main looper, for posting work to the UI thread.
     */
    internal val handler = Handler(Looper.getMainLooper())

    // Mock data
    private var mockRootCollection: TWXCollection? = null
    /**
     * Written by setProjectMockData, setProject and setRootCollection; these setters leave the
     * shared project and rootCollection unchanged.
     */
    private var mockProject: TWXProject?=null
    /**
     * Only for Instrumented Tests
     */
    val onIdlingResource: IdlingResource
        get() {
            // Created on first access, so setmOnIdlingResourceState has no effect until a test has
            // asked for the resource.
            if (mOnIdlingResource == null) {
                mOnIdlingResource = SimpleIdlingResource()
            }
            return mOnIdlingResource!!
        }

    /**
     * Every start marks the activity busy for tests; onProjectLoaded marks it idle again.
     */
    override fun onStart() {
        super.onStart()

        // The Idling Resource is null if the Test is not an Instrumented Test
        setmOnIdlingResourceState(false)
    }

    /**
     * Navigates only when the search database and all articles are downloaded and navigation has
     * not happened yet; otherwise nothing happens and a later call has to finish the job.
     */
    internal fun checkGoToCollectionOffline() {
        if (isSearchDatabaseDownloaded && isAllArticlesDownloaded && !isGoneToCollection) {
            goToCollection(false)
            isGoneToCollection = true
        }
    }

    /**
     * The search database download runs on a background thread, and only once context is set in
     * onCreate.
     */
    private fun downloadSearchDatabase() {
        if (context != null) {
            Needle.onBackgroundThread().execute(TWXProjectActivityDownloadSearchDatabaseRunnable(this))
        }
    }

    /**
     * Builds or refreshes the pop-up: a null message or buttonMessage hides that view, and an icon
     * of 0 leaves the button without an icon. The listener is attached only when the layout is
     * freshly inflated, so on a repeat call the button keeps its earlier listener.
     */
    private fun createViewPopup(message: String?, buttonMessage: String?, icon: Int, isProgressBarVisible: Boolean, listener: View.OnClickListener) {
        val layout: RelativeLayout = if (TWX_PROJECT_POP_UP_VIEW != currentView) {
            layoutInflater.inflate(R.layout.layout_project_pop_up, null, false) as RelativeLayout
        } else {
            findViewById<RelativeLayout>(R.id.container)!!
        }
        val imageSplash = layout.findViewById<ImageView>(R.id.img_splash)
        // Two-pass decode: the first pass with inJustDecodeBounds only reads the image size, which
        // calculateInSampleSize uses to pick a subsampling factor so the second pass can load a
        // reduced image.
        val options = BitmapFactory.Options()
        // Get the dimensions of the bitmap
        options.inJustDecodeBounds = true

        BitmapFactory.decodeResource(resources, R.drawable.launch_image, options)

        // In landscape the portrait width and height are passed swapped, so the target matches the
        // screen in its current orientation.
        if (TWXDeviceKit.isPortrait(this)) {
            options.inSampleSize = TWXPixelKit.calculateInSampleSize(options, TWXDeviceKit.getScreenWidthPortraitAsScaledPixels(this), TWXDeviceKit.getScreenHeightPortraitAsScaledPixels(this))
        } else {
            options.inSampleSize = TWXPixelKit.calculateInSampleSize(options, TWXDeviceKit.getScreenHeightPortraitAsScaledPixels(this), TWXDeviceKit.getScreenWidthPortraitAsScaledPixels(this))
        }

        // Decode the image
        options.inJustDecodeBounds = false
        val splash_image = BitmapFactory.decodeResource(resources, R.drawable.launch_image, options)
        splash_image?.let { displayBitmap(imageSplash, it) }

        // Re-found on every call so offlineTextView, horizontalProgressBar and offlineButton
        // always point at the views of the layout being shown.
        offlineTextView = layout.findViewById(R.id.loading_content)
        if (message != null)
            offlineTextView?.text = message
        else
            offlineTextView?.visibility = View.GONE

        horizontalProgressBar = layout.findViewById(R.id.loading_indicator_horizontal)
        if (isProgressBarVisible) horizontalProgressBar?.visibility = View.VISIBLE else horizontalProgressBar?.visibility = View.GONE

        offlineButton = layout.findViewById(R.id.button)
        if (buttonMessage != null) {
            offlineButton?.text = buttonMessage
            if (icon != 0)
                offlineButton?.setIconResource(icon)
        } else {
            offlineButton?.visibility = View.GONE
        }

        settingsButton = layout.findViewById(R.id.btn_settings)
        settingsButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                TWXNavigator.navigateToSettingsForProject(project, null, null, context!!)
            }
        })
        // Settings starts hidden; goToCollectionOfflineIfNeeded reveals it when a download error
        // is shown.
        settingsButton?.visibility = View.GONE

        closeButton = layout.findViewById(R.id.btn_close)
        // Closing finishes the activity with the back message and stops the collection downloads
        // for the shared project when one is set.
        closeButton?.setOnClickListener {
            isCloseButtonClicked = true
            if (context != null) {
                TWXActivityKit.finishWithMessage(TWXActivityKit.MESSAGE_JUST_BACK, context!!)

                project?.let { (TWXDownloadManager.getJobManager(context!!))!!.stopDownloadingCollections(it, *collections.toTypedArray<TWXCollection>()) }
            }
        }

        // The close button stays visible only in reviewer mode and only while no entitlement
        // recall is pending.
        if (!TWXReaderSettings.isReviewerMode() || needsEntitlementRecall)
            closeButton?.visibility = View.GONE

        if (TWX_PROJECT_POP_UP_VIEW != currentView) {
            // With the "light" launch text style the controls are tinted white on a black button;
            // any other value tints them black on a white button.
            if (TWXReaderSettings.launchScreenTextStyle() == "light") {
                offlineTextView?.setTextColor(Color.WHITE)
                settingsButton?.drawable?.colorFilter = createBlendModeColorFilterCompat(Color.WHITE, BlendModeCompat.SRC_IN)
                closeButton?.drawable?.colorFilter = createBlendModeColorFilterCompat(Color.WHITE, BlendModeCompat.SRC_IN)
                offlineButton?.setTextColor(Color.WHITE)
                offlineButton?.backgroundTintList = TWXColorKit.setButtonColorTint(Color.BLACK, Color.BLACK, Color.BLACK)
                offlineButton?.iconTint = TWXColorKit.setButtonColorTint(Color.WHITE, Color.WHITE, Color.WHITE)
                offlineButton?.strokeColor = TWXColorKit.setButtonColorTint(Color.WHITE, Color.WHITE, Color.WHITE)
                horizontalProgressBar?.indeterminateDrawable?.colorFilter = createBlendModeColorFilterCompat(Color.WHITE, BlendModeCompat.SRC_IN)
                horizontalProgressBar?.progressTintList = TWXColorKit.setButtonColorTint(Color.WHITE, Color.WHITE, Color.WHITE)
            } else {
                offlineTextView?.setTextColor(Color.BLACK)
                offlineButton?.setTextColor(Color.BLACK)
                settingsButton?.drawable?.colorFilter = createBlendModeColorFilterCompat(Color.BLACK, BlendModeCompat.SRC_IN)
                closeButton?.drawable?.colorFilter = createBlendModeColorFilterCompat(Color.BLACK, BlendModeCompat.SRC_IN)
                offlineButton?.backgroundTintList = TWXColorKit.setButtonColorTint(Color.WHITE, Color.WHITE, Color.WHITE)
                offlineButton?.iconTint = TWXColorKit.setButtonColorTint(Color.BLACK, Color.BLACK, Color.BLACK)
                offlineButton?.strokeColor = TWXColorKit.setButtonColorTint(Color.BLACK, Color.BLACK, Color.BLACK)
                horizontalProgressBar?.indeterminateDrawable?.colorFilter = createBlendModeColorFilterCompat(Color.BLACK, BlendModeCompat.SRC_IN)
                horizontalProgressBar?.progressTintList = TWXColorKit.setButtonColorTint(Color.BLACK, Color.BLACK, Color.BLACK)
            }

            offlineButton?.setOnClickListener(listener)

            // setContentView runs only on the first switch to this layout; later calls just update
            // the views found in the current container.
            setContentView(layout)
        }
        currentView = TWX_PROJECT_POP_UP_VIEW
    }

    /**
     * Shows the launch image with a message and either the horizontal or the round indicator;
     * isIntermediate makes both indeterminate. Choosing the round one sets horizontalProgressBar
     * to null, so download progress is ignored until a pop-up is shown again.
     */
    private fun createLoadingView(title: Int, isHorizontalView: Boolean, isIntermediate: Boolean) {
        val layout: RelativeLayout = if (TWX_PROJECT_LOADING_VIEW != currentView) {
            layoutInflater.inflate(R.layout.layout_project_loading, null, false) as RelativeLayout
        } else {
            findViewById<RelativeLayout>(R.id.container)!!
        }
        val imageSplash = layout.findViewById<ImageView>(R.id.img_splash)

        val options = BitmapFactory.Options()
        // Get the dimensions of the bitmap
        options.inJustDecodeBounds = true

        BitmapFactory.decodeResource(resources, R.drawable.launch_image, options)

        if (TWXDeviceKit.isPortrait(this)) {
            options.inSampleSize = TWXPixelKit.calculateInSampleSize(options, TWXDeviceKit.getScreenWidthPortraitAsScaledPixels(this), TWXDeviceKit.getScreenHeightPortraitAsScaledPixels(this))
        } else {
            options.inSampleSize = TWXPixelKit.calculateInSampleSize(options, TWXDeviceKit.getScreenHeightPortraitAsScaledPixels(this), TWXDeviceKit.getScreenWidthPortraitAsScaledPixels(this))
        }

        // Decode the image
        options.inJustDecodeBounds = false
        val splash_image = BitmapFactory.decodeResource(resources, R.drawable.launch_image, options)

        splash_image?.let { displayBitmap(imageSplash, it) }

        val mloadingTextView = layout.findViewById<View>(R.id.loading_content) as TextView
        val progressBarRound = layout.findViewById<View>(R.id.loading_indicator_round) as ProgressBar
        val progressBarHorizontal = layout.findViewById<View>(R.id.loading_indicator_horizontal) as ProgressBar

        settingsButton = layout.findViewById(R.id.btn_settings)
        settingsButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                TWXNavigator.navigateToSettingsForProject(project, null, null, context!!)
            }
        })
        settingsButton?.visibility = View.GONE


        closeButton = layout.findViewById(R.id.btn_close)
        closeButton?.setOnClickListener {
            isCloseButtonClicked = true
            if (context != null) {
                TWXActivityKit.finishWithMessage(TWXActivityKit.MESSAGE_JUST_BACK, context!!)

                project?.let { (TWXDownloadManager.getJobManager(context!!))!!.stopDownloadingCollections(it, *collections.toTypedArray<TWXCollection>()) }
            }
        }

        if (!TWXReaderSettings.isReviewerMode() || needsEntitlementRecall)
            closeButton?.visibility = View.GONE

        progressBarHorizontal.isIndeterminate = isIntermediate
        progressBarRound.isIndeterminate = isIntermediate
        mloadingTextView.setText(title)
        if (isHorizontalView) {
            progressBarHorizontal.visibility = View.VISIBLE
            progressBarRound.visibility = View.INVISIBLE
            horizontalProgressBar = progressBarHorizontal
        } else {
            progressBarHorizontal.visibility = View.INVISIBLE
            progressBarRound.visibility = View.VISIBLE
            horizontalProgressBar = null
        }
        if (TWX_PROJECT_LOADING_VIEW != currentView) {
            if (TWXReaderSettings.launchScreenTextStyle() == "light") {
                settingsButton?.drawable?.colorFilter = createBlendModeColorFilterCompat(Color.WHITE, BlendModeCompat.SRC_IN)
                closeButton?.drawable?.colorFilter = createBlendModeColorFilterCompat(Color.WHITE, BlendModeCompat.SRC_IN)
                progressBarRound.indeterminateDrawable.colorFilter = createBlendModeColorFilterCompat(Color.WHITE, BlendModeCompat.SRC_IN)
                progressBarHorizontal.indeterminateDrawable.colorFilter = createBlendModeColorFilterCompat(Color.WHITE, BlendModeCompat.SRC_IN)
                progressBarHorizontal.progressTintList = TWXColorKit.setButtonColorTint(Color.WHITE, Color.WHITE, Color.WHITE)
                mloadingTextView.setTextColor(Color.WHITE)
            } else {
                settingsButton?.drawable?.colorFilter = createBlendModeColorFilterCompat(Color.BLACK, BlendModeCompat.SRC_IN)
                closeButton?.drawable?.colorFilter = createBlendModeColorFilterCompat(Color.BLACK, BlendModeCompat.SRC_IN)
                progressBarRound.indeterminateDrawable.colorFilter = createBlendModeColorFilterCompat(Color.BLACK, BlendModeCompat.SRC_IN)
                progressBarHorizontal.indeterminateDrawable.colorFilter = createBlendModeColorFilterCompat(Color.BLACK, BlendModeCompat.SRC_IN)
                progressBarHorizontal.progressTintList = TWXColorKit.setButtonColorTint(Color.BLACK, Color.BLACK, Color.BLACK)
                mloadingTextView.setTextColor(Color.BLACK)
            }
            setContentView(layout)
        }
        currentView = TWX_PROJECT_LOADING_VIEW
    }

    /**
     * Scales the decoded launch image to the window area while keeping its aspect ratio (see
     * resizeBitmap); context must already be set.
     */
    private fun displayBitmap(imageview: ImageView?, bitmap: Bitmap) {
        val imgWidth: Int = getScreenWidth(context as Activity)
        val imgHeight: Int = getScreenHeight(context as Activity)
        imageview?.setImageBitmap(TWXProjectActivity.resizeBitmap(bitmap, imgWidth, imgHeight))
    }

    /**
     * On API 30 and later the height is the window bounds minus the top and bottom system bar
     * insets, counted even while the bars are hidden: 2400 - 80 - 48 gives 2272. Older versions
     * use the display metrics height.
     */
    private fun getScreenHeight(activity : Activity):Int{
        val height: Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = activity.windowManager.currentWindowMetrics
            val insets = windowMetrics.windowInsets
                .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
            val bounds = windowMetrics.bounds
            height = bounds.height() - insets.top - insets.bottom
        } else {
            val displayMetrics = DisplayMetrics()
            activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
            height = displayMetrics.heightPixels
        }
        return height
    }

    /**
     * Same as getScreenHeight but for width, subtracting the left and right system bar insets on
     * API 30 and later.
     */
    private fun getScreenWidth(activity : Activity): Int {
        val width: Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = activity.windowManager.currentWindowMetrics
            val insets = windowMetrics.windowInsets
                .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
            val bounds = windowMetrics.bounds
            width = bounds.width() - insets.left - insets.right
        } else {
            val displayMetrics = DisplayMetrics()
            activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
            width = displayMetrics.widthPixels
        }
        return width
    }

    /**
     * Downloads are stopped only outside reviewer mode and only when getProject finds the database
     * row for projectId; the activity finishes with the back message in every case.
     */
    override fun onBackPressed() {
        if (!TWXReaderSettings.isReviewerMode() && context != null && getProject() != null)
            (TWXDownloadManager.getJobManager(context!!))!!.stopDownloadingCollections(project!!, *collections.toTypedArray<TWXCollection>())
        TWXActivityKit.finishWithMessage(TWXActivityKit.MESSAGE_JUST_BACK, context!!)
        isCloseButtonClicked = true
    }

    /**
     * Error pop-up with a retry button; retry resets the offline state to -1, shows the loading
     * view and calls loadProject with reload true.
     */
    internal fun createErrorPopupView(message: String?) {
        createViewPopup(message, resources.getString(R.string.retry_button), R.drawable.ic_error, false, object : View.OnClickListener {
            override fun onClick(v: View) {
                viewOfflineDisplayedStatus = -1
                createLoadingView(R.string.loading_content, false, true)
                loadProject(true)
            }
        })
    }

    /**
     * Replaces the screen with an error message on black, reusing the current container when there
     * is one. With showReportAProblem the button opens report-a-problem; otherwise it restarts
     * this activity with the same intent.
     */
    internal fun createErrorView(errormessage: String?, showReportAProblem: Boolean, allowJsonErrorMessage: Boolean) {
        val layout: ViewGroup = findViewById(R.id.container) ?: RelativeLayout(this)
        layout.setBackgroundColor(Color.BLACK)

        val imageSplash: View? = layout.findViewById<ImageView>(R.id.img_splash)
        imageSplash?.visibility = View.GONE

        // With allowJsonErrorMessage, a message such as {"error":"Expired"} shows just "Expired".
        // A JSON array passes isJSONValid but fails JSONObject, so the raw text stays, as it does
        // for an object without "error".
        var messagetextView: String? = errormessage
        // Checking if json
        if (allowJsonErrorMessage && errormessage != null && isJSONValid(errormessage)) {
            val msgJson: JSONObject
            try {
                msgJson = JSONObject(errormessage)
                if (msgJson.has("error")) {
                    messagetextView = msgJson.getString("error")
                }
            } catch (e: JSONException) {
            }

        }


        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Placed below the settings button so that button stays reachable above the error.
        params.addRule(RelativeLayout.BELOW, R.id.btn_settings)
        if (showReportAProblem) {
            layout.addView(TWXErrorWithButtonView(this,
                    TWXTranslationKit.translate(this, R.string.error_view_title),
                    messagetextView,
                    TWXTranslationKit.translate(this, R.string.report_a_problem_report_button_title),
                    object : TWXCallback {
                        override fun callback() {
                            TWXNavigator.navigateToReportAProblemForProject(null, null, null, this@TWXProjectActivity)
                        }
                    }),
                    params)
        } else {
            layout.addView(TWXErrorWithButtonView(this,
                    TWXTranslationKit.translate(this, R.string.error_view_title),
                    messagetextView,
                    TWXTranslationKit.translate(this, R.string.retry_button),
                    object : TWXCallback {
                        override fun callback() {
                            // re-creating view
                            finish()
                            // Zero transitions around finish and start make the restart show
                            // without animation.
                            overridePendingTransition(0, 0)
                            startActivity(intent)
                            overridePendingTransition(0, 0)
                        }
                    }),
                    params)
        }
        setContentView(layout, params)
        // From here on the builders treat this screen as the loading layout.
        currentView = TWX_PROJECT_LOADING_VIEW
    }

    /**
     * True when the text parses as a JSON object or, failing that, as a JSON array; null or empty
     * gives false. For "[1,2]" the object parse throws and the array parse succeeds, so the result
     * is true.
     */
    private fun isJSONValid(test: String?): Boolean {
        if (!TextUtils.isEmpty(test)) {
            try {
                JSONObject(test)
            } catch (ex: JSONException) {
                try {
                    JSONArray(test)
                } catch (ex1: JSONException) {
                    return false
                }

            }

            return true
        }
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved offline state is restored before loadProject runs, so the pop-up and progress can
        // be rebuilt in this same call. context is still null here, so the download-status lookup
        // in onRestoreInstanceState is skipped on this pass; the framework calls
        // onRestoreInstanceState again after onStart, when context is set.
        if (savedInstanceState != null)
            onRestoreInstanceState(savedInstanceState)

        // Self reference used by most methods through context!!; methods that need it must run
        // after this line.
        context = this

        val intent = intent
        val extras = intent.extras
        val appType = appTypeFromExtras(extras)
        useMockDataForInstrumentedTest = getIsInstrumentedTestFromExtras(extras)


        // The "preview" app type unpacks local preview files instead of loading a project; one
        // fixed package name closes the activity; every other app loads the project, reloading
        // unless the "shouldReload" extra is false.
        if (appType == "preview") {
            loadPreviewProject()
        } else {
            if (application.packageName == "com.allalin.publisher.viewerapp") {
                finish()
            } else {

                loadProject(intent.getBooleanExtra("shouldReload", true))
            }
        }

        // Crash reporting is set up only outside developer mode.
        if (!TWXDebugKit.isDeveloperMode())
            TWXCrashKit.setUpMsAppCenterCrash(application)
    }

    /**
     * Returns the "appType" extra, or an empty string when extras are absent or the value is null
     * or empty, so the caller compares without a null check.
     */
    private fun appTypeFromExtras(extras: Bundle?): String {
        if (extras == null) {
            return ""
        }
        val type = extras.getString("appType")
        return if (!TextUtils.isEmpty(type)) type!! else ""
    }

    private fun getIsInstrumentedTestFromExtras(extras: Bundle?): Boolean {
        return extras?.getBoolean("UseMockDataInstrumentedTest") ?: false
    }

    /**
     * Stops the stall timer and unsubscribes from download updates; a running offline download
     * goes through setResumeConfig, which also asks the job manager to stop downloading.
     */
    override fun onDestroy() {
        stopTimer()
        TWXDownloadSubscribe.remove(context!!)
        if (hasDownloadOfflineStarted) setResumeConfig()

        super.onDestroy()
    }


    /**
     * Returns early while the shared project is null. Otherwise starts an analytics session for it
     * (not in mock tests), runs any pending data upgrade and then startLoading, and marks the test
     * resource idle straight away, even while an upgrade still runs.
     */
    internal fun onProjectLoaded() {
        if (project == null) return

        if (!useMockDataForInstrumentedTest)
            TWXAnalyticsService.getInstance(this)!!.startSessionForProject(project)
        upgradeFromPreviousVersions(object : TWXCallback {
            override fun callback() {
                startLoading()
            }
        })

        setmOnIdlingResourceState(true)
    }

    /**
     * When files need moving, shows the upgrading view and hands the callback to UpgradeRunnable
     * on a new single-thread executor; otherwise the callback runs at once on the calling thread.
     */
    private fun upgradeFromPreviousVersions(callback: TWXCallback) {
        if (TWXFileKit.checkIfMovesToDataAreNeeded(this)) {
            createLoadingView(R.string.upgrading, false, true)
            val executor = Executors.newSingleThreadExecutor()
            executor.execute(UpgradeRunnable(this, callback))
        } else
            callback.callback()
    }

    /**
     * Resolves projectId, picks the view, validates the id and then loads the configuration; a
     * "project-id" extra also marks the app as scanned.
     */
    internal fun loadProject(reload: Boolean) {

        projectId = intent.getStringExtra("project-id")
        if (projectId != null) TWXReaderSettings.setIsScannedApp(true)
        if (projectId == null && intent != null && intent.data != null && intent.data!!.host != null) {
            projectId = intent.data!!.host
            val environment = intent.data!!.getQueryParameter("env")

            // A non-empty "env" query parameter on the launching URI selects the backend
            // environment; otherwise the configured environment is used.
            if (environment != null && environment.isNotEmpty()) {
                TWXRetrofitBase.setEnvironment(environment)
            } else {
                TWXRetrofitBase.setEnvironment(TWXReaderSettings.environment())
            }

        }

        if (projectId == null && !useMockDataForInstrumentedTest) {
            projectId = TWXReaderSettings.applicationId()
        }

        // States -1 and 3 show the plain loading view. Otherwise the offline pop-up is rebuilt
        // only when reload is true or after recreation, from the restored state, sizes and text.
        if (viewOfflineDisplayedStatus == -1 || viewOfflineDisplayedStatus == 3)
            createLoadingView(R.string.loading_content, false, true)
        else if (reload || hasOrientationChanged) {
            val infoText: String?
            val buttonText: String?
            val isProgressBarVisible: Boolean
            when (viewOfflineDisplayedStatus) {
                // States 0 and 1 offer the download with its total size and no progress bar.
                0, 1 -> {
                    infoText = resources.getString(R.string.downloading_title, TWXDiskUsageKit.readableFileSize(totalSizeToDownload))
                    buttonText = resources.getString(R.string.offline_button_download)
                    isProgressBarVisible = false
                }
                2 -> {
                    // State 2 shows the saved progress text when there is one, else the plain
                    // downloading title; at 100 percent it tries to navigate straight away.
                    infoText = if (offlineTextProgress?.isNotEmpty() == true) "$offlineTextProgress" else context!!.resources.getString(R.string.downloading_title)
                    buttonText = context!!.resources.getString(R.string.offline_button_stop)
                    isProgressBarVisible = true
                    if (valueProgressBar == 100)
                        goToCollectionOfflineIfNeeded()
                }
                3 -> {
                    // No space left !
                    createErrorPopupView(resources.getString(R.string.offline_no_space))
                    isProgressBarVisible = false
                    infoText = ""
                    buttonText = ""
                }
                else -> {
                    isProgressBarVisible = false
                    infoText = ""
                    buttonText = ""
                }
            }
            if (viewOfflineDisplayedStatus != 3)
                createOfflineDownloadPopUp(infoText, buttonText, isProgressBarVisible)

            // The bar value is restored, the bottom margin is 0 in state 1 and 80 in state 2, and
            // the activity subscribes again so updates keep reaching it.
            horizontalProgressBar!!.progress = valueProgressBar

            val layoutParams = offlineTextView!!.layoutParams as ViewGroup.MarginLayoutParams

            if (viewOfflineDisplayedStatus == 1)
                layoutParams.bottomMargin = 0
            else if (viewOfflineDisplayedStatus == 2)
                layoutParams.bottomMargin = 80
            TWXDownloadSubscribe.subscribe(context!!)
            horizontalProgressBar!!.max = 100
        }

        // A missing id stops here with an error view whose button restarts the activity.
        if (projectId == null) {
            createErrorView("Project id is not given in the project", false, true)
            return
        }

        // Outside reviewer mode the id must equal this literal unless the test extra skips the
        // check; otherwise an error view with a restart button is shown and loading stops.
        if (projectId != "YOUR_PROJECT_ID"
                && !TWXReaderSettings.isReviewerMode()
                && !intent.getBooleanExtra("SkipProjectIdNotCorrectInstrumentedTest", false)) {
            createErrorView("The project id given in data is not the correct with your project id", false, false)
            return
        }


        // Trims every character up to and including a space from both ends, so "  abc\n" becomes
        // "abc".
        projectId = projectId!!.trim { it <= ' ' }

        // Loading project configuration
        if (useMockDataForInstrumentedTest) {
            TWXLogger.info("We are running an instrumented test. So we are not doing Internet Connections")
            // In mock tests only the id "invalidAppKey", in any case, is handled here; other ids
            // wait for the test to supply data through setProjectMockData.
            if (projectId.equals("invalidAppKey", ignoreCase = true)) {
                createErrorView("Invalid app key", false, true)
                return
            }
        } else {
            loadProjectConfiguration(reload)
        }
    }

    /**
     * The optional "showUnpublishedArticles" extra is parsed as an integer, so a non-numeric value
     * throws NumberFormatException. The configuration then loads in a database task whose callback
     * receives this activity and the reload flag.
     */
    internal fun loadProjectConfiguration(reload: Boolean) {
        val showUnpublishedArticles = intent.getStringExtra("showUnpublishedArticles")
        if (showUnpublishedArticles != null) {
            TWXReaderSettings.setShowUnpublishedArticles(Integer.parseInt(showUnpublishedArticles))
        }
        TWXDatabaseHelper.executeTask(context, TWXProjectActivityLoadProjectConfigurationCallback(this, reload))
    }

    /**
     * Preview code
     */

    private fun loadPreviewProject() {
        // Preview project handling
        try {
            // Expects "preview_app_path" and "preview_filename" extras naming a publication XML
            // file, with a JSON file next to it. Each article is written to its own numbered
            // folder, the database is rebuilt with one project, one collection and one item per
            // article, and the activity then opens that collection.
            val previewFileName = intent.getStringExtra("preview_filename")
            val previewPath = intent.getStringExtra("preview_app_path")

            // Remove old data
            val previewProjectPath = TWXFileKit.localPath(context!!)
            // Subdirectories of the local path are deleted while plain files remain, so numbered
            // article folders from an earlier preview are removed.
            TWXPreferences.setTwixlPreviewPublication(true, context!!)
            val dir = File(previewProjectPath)
            if (!dir.exists()) {
                TWXFileKit.createDirectory(previewProjectPath)
            } else
                for (childFile in dir.listFiles()!!) {
                    if (childFile.isDirectory()) {
                        TWXFileKit.deleteRecursive(childFile)
                    }
                }

            val previewFilePath = previewPath + File.separator + previewFileName
            val previewPublicationFile = File(previewFilePath)
            if (!previewPublicationFile.exists()) {
                TWXLogger.error("There should be a publication xml file")
                finish()
            }
            // The JSON name is the XML name with every "xml" replaced by "json", so "pub.xml"
            // becomes "pub.json".
            val previewJsonPath = previewPath + File.separator + previewFileName!!.replace("xml", "json")
            val previewJsonFile = File(previewJsonPath)
            if (!previewJsonFile.exists()) {
                TWXLogger.error("There should be a publication json file")
                finish()
            }

//           Get the publication title
            val fis = FileInputStream(previewPublicationFile)
            val documentBuilderFactory = DocumentBuilderFactory.newInstance()
            val documentBuilder = documentBuilderFactory.newDocumentBuilder()
            var doc = documentBuilder.parse(fis)
            // The document's first child serves as the publication element. Its "scrubber"
            // attribute equal to "yes" shows the table of contents and "name" gives the title;
            // when an attribute is missing getNamedItem returns null, the access throws, the error
            // is logged and the default stays (TOC shown, empty title).
            val publicationElement: Node = doc.childNodes.item(0)
            val attr = publicationElement.attributes

            var isShowTOC = true

            // Get toc
            try {
                isShowTOC = attr.getNamedItem("scrubber").nodeValue == "yes"
            } catch (error: Exception) {
                TWXLogger.error(error)
            }

            var projectTitle = ""
            try {
                projectTitle = attr.getNamedItem("name").nodeValue
            } catch (error: Exception) {
                TWXLogger.error(error)
            }

            val articles = doc.getElementsByTagName("article")
            val articleLength = articles.length
            if (articleLength == 0)
                finish()

            // Article i is written under the local path as i/v0, with a "publication" folder, a
            // "thumbnails" folder holding the copied thumb, a publication.json and a
            // publication.xml.
            for (i in 0..articleLength - 1) {
                val currentArticle = articles.item(i) as Element

                // Extract article in '0 , 1, 2...' folders
                val articlePath: String = previewProjectPath + File.separator + i + File.separator + "v0"
                val articleJsonPath = articlePath + File.separator + "publication"
                val articleThumbsPath = articlePath + File.separator + "thumbnails"

                TWXFileKit.createDirectory(articlePath)
                TWXFileKit.createDirectory(articleJsonPath)
                TWXFileKit.createDirectory(articleThumbsPath)

                // Copy the thumb
                val thumbNodes = currentArticle.getElementsByTagName("thumb")
                val thumbNode = thumbNodes.item(0)

                val thumbNodeValue = thumbNode.firstChild.nodeValue
                // The thumb file name is the text after the last "/": "images/cover.jpg" gives
                // "cover.jpg", and with no "/" lastIndexOf returns -1, so the whole value is used.
                val lastSeparator = thumbNodeValue.lastIndexOf("/") + 1
                val thumbName = thumbNodeValue.substring(lastSeparator)
                val thumbFilePath = previewPath + File.separator + thumbNodeValue
                val targetFilePath = articleThumbsPath + File.separator + thumbName
                TWXFileKit.copy(File(thumbFilePath), File(targetFilePath))

                // Write article json to json folder
                // Start by reading the json
                val json = FileInputStream(previewJsonFile)
                // The JSON file is read in full on each iteration; it has to be an array whose
                // entry i belongs to article i, and that entry alone goes to publication.json.
                val isr = InputStreamReader(json)
                val reader = BufferedReader(isr)
                val jsonStringBuilder = StringBuilder()
                while (true) {
                    val line = reader.readLine() ?: break
                    jsonStringBuilder.append(line).append("\n")
                }
                val jsonList = JSONArray(jsonStringBuilder.toString())

                val writePath = articlePath + File.separator + "publication.json"
                val writeJson = FileWriter(writePath)
                writeJson.write(jsonList.get(i).toString())
                writeJson.close()

                /*
                    Write current article xml in 'publication.xml' file, before appending next one
                */

                // Start by removing the previous article nodes
                val toBeRemovedArticles = doc.getElementsByTagName("article")
                val removedArticlesLength = toBeRemovedArticles.length
                // Every article node is removed and then the current one appended, so the
                // serialised document holds the publication element with just this article.
                for (j in 0..removedArticlesLength - 1) {
                    val item: Node = toBeRemovedArticles.item(j)
                    item.parentNode.removeChild(item)
                }

                // Append current article node
                doc.firstChild.appendChild(currentArticle)

                // Write node list to file
                val writer = StringWriter()
                // A default Transformer serialises the whole DOM into the string written to
                // publication.xml.
                val transformer = TransformerFactory.newInstance().newTransformer()
                val source = DOMSource(doc)
                val result = StreamResult(writer)
                transformer.transform(source, result)
                val formartedXMLString = writer.toString()

                // Write xml to file
                val xmlPath = articlePath + File.separator + "publication.xml"
                val writeFile = FileWriter(xmlPath)
                writeFile.write(formartedXMLString)
                writeFile.close()
            }

            // Creation and loading

            val finalProjectTitle = projectTitle
            val finalShowTOC = isShowTOC
            val appPath = previewPath


            // The task clears the style, item, collection and project tables before inserting the
            // preview rows, so no rows from earlier projects remain; any exception is logged and
            // reported as false, which finishes the activity.
            TWXDatabaseHelper.executeTask(this, object : RoomCallback<Boolean?> {
                override fun executeQuery(database: TWXDatabase): Boolean? {
                    try {
                        // Clear old data
                        val itemStyleDao = database.itemStyleDao()
                        itemStyleDao!!.clearAll()
                        val collectionStyleDao = database.collectionStyleDao()
                        collectionStyleDao!!.clearAll()
                        val contentItemDao = database.itemDao()
                        contentItemDao!!.clearAll()
                        val collectionsDao = database.collectionsDao()
                        collectionsDao!!.clearAll()
                        val projectsDao = database.projectsDao()
                        projectsDao!!.clearAll()

                        // The preview project has the fixed id "Preview", fixed navigation bar
                        // colours and offline mode with all data kept offline.
                        val currentProject = TWXProject("Preview")
                        currentProject.title = finalProjectTitle
                        currentProject.titleFontSize = 1f
                        currentProject.keepAllDataOffline = true
                        currentProject.navBarBackgroundColor = "EEEEEE"
                        currentProject.navBarForegroundColor = "000000"
                        currentProject.navBarTintColor = "5F60D4"
                        currentProject.offlineMode = true

                        val twxProjectsDao = database.projectsDao()
                        twxProjectsDao!!.insert(currentProject)


                        // Create collection style
                        val twxCollectionStyle = TWXCollectionStyle("0")
                        twxCollectionStyle.projectId = currentProject.id
                        twxCollectionStyle.allowSwipingInDetailView = true
                        val twxCollectionStyleDao = database.collectionStyleDao()
                        twxCollectionStyleDao!!.insert(twxCollectionStyle)

                        // Create collection
                        val twxCollection = TWXCollection("PreviewCollection")
                        // The collection opens as a detail view with collection style "0", created
                        // just above, and is handed to navigation explicitly through
                        // rootCollection.
                        twxCollection.isRoot = false
                        twxCollection.isFree = true
                        twxCollection.title = finalProjectTitle
                        twxCollection.openCollectionAs = "detail"
                        twxCollection.projectId = currentProject.id
                        twxCollection.collectionStyleId = "0"
                        val twxCollectionsDao = database.collectionsDao()
                        twxCollectionsDao!!.insert(twxCollection)

                        // Create pages
                        for (i in 0..articleLength - 1) {
                            val currentArticle = articles.item(i) as Element
                            // Create style
                            val tocStyle = TWXTocStyle()
                            tocStyle.id = "TOCStyle"
                            // Title and tagline come from the first "title" and "tagline"
                            // elements; a missing element, or one without a text child, gives an
                            // empty string. The text field and its transform field get the same
                            // value.
                            if (currentArticle.getElementsByTagName("title").item(0) != null) {
                                if (currentArticle.getElementsByTagName("title").item(0).firstChild != null) {
                                    tocStyle.tocTitleText = currentArticle.getElementsByTagName("title").item(0).firstChild.nodeValue
                                    tocStyle.tocTitleTextTransform = currentArticle.getElementsByTagName("title").item(0).firstChild.nodeValue
                                } else {
                                    tocStyle.tocTitleText = ""
                                    tocStyle.tocTitleTextTransform = ""
                                }
                            } else {
                                tocStyle.tocTitleText = ""
                                tocStyle.tocTitleTextTransform = ""
                            }
                            if (currentArticle.getElementsByTagName("tagline").item(0) != null) {
                                if (currentArticle.getElementsByTagName("tagline").item(0).firstChild != null) {
                                    tocStyle.tocSubtitleText = currentArticle.getElementsByTagName("tagline").item(0).firstChild.nodeValue
                                    tocStyle.tocSubtitleTextTransform = currentArticle.getElementsByTagName("tagline").item(0).firstChild.nodeValue
                                } else {
                                    tocStyle.tocSubtitleText = ""
                                    tocStyle.tocSubtitleTextTransform = ""
                                }
                            } else {
                                tocStyle.tocSubtitleText = ""
                                tocStyle.tocSubtitleTextTransform = ""
                            }
                            val itemStyle = TWXItemStyle()
                            // Each article gets its own item style "ItemStyle" + i, which the
                            // content item refers to through cellStyleId.
                            itemStyle.id = "ItemStyle" + i
                            itemStyle.tocStyle = tocStyle
                            val twxItemStyleDao = database.itemStyleDao()
                            twxItemStyleDao!!.insert(itemStyle)

                            // Create item
                            val currentContentItem = TWXContentItem(i.toString())
                            // Item id and sort order both come from the article index, so items
                            // keep the XML order.
                            currentContentItem.name = currentArticle.getElementsByTagName("name").item(0).firstChild.nodeValue
                            currentContentItem.sortOrder = i.toLong()
                            currentContentItem.contentSize = 1
                            currentContentItem.isFree = true
                            currentContentItem.showInDetail = true
                            currentContentItem.showInToc = finalShowTOC
                            currentContentItem.contentType = "indesign-article"

                            var imageLib = HashMap<String, String>()
                            // The cover path is the thumb path from the XML resolved against the
                            // preview folder.
                            imageLib["cover"] = appPath + File.separator + currentArticle.getElementsByTagName("thumb").item(0).firstChild.nodeValue
                            currentContentItem.imageLibrary = imageLib
                            currentContentItem.collectionId = "PreviewCollection"
                            currentContentItem.projectId = "Preview"
                            currentContentItem.cellStyleId = "ItemStyle" + i
                            currentContentItem.articleUrl = appPath

                            val twxContentItemDao = database.itemDao()
                            twxContentItemDao!!.insert(currentContentItem)
                        }
                        val twxCollectionDao = database.collectionsDao()
                        // Reads back the rows just inserted into the shared rootCollection and
                        // project, which goToCollection uses.
                        rootCollection = twxCollectionDao!!.getById("PreviewCollection")
                        val twxProjectDao = database.projectsDao()

                        project = twxProjectDao!!.getProjectById("Preview")
                    } catch (e : Exception) {
                        TWXLogger.error(e)
                        return false
                    }

                    return true

                }

                override fun onResult(result: Any?) {
                    // True opens the collection with a back button; false finishes the activity.
                    if (result as Boolean) {
                        goToCollection(true)
                    } else {
                        finish()
                    }
                }
            })
        } catch (e: Exception) {
            // Any failure while unpacking, such as a missing file or a parse or I/O error, is
            // logged and closes the activity.
            TWXLogger.error(e)
            finish()
        }
    }

    /** end of preview code */


    internal fun goToCollection(showBackButton: Boolean) {
        // Opens the shared rootCollection of the shared project and finishes this activity; the
        // flag makes later calls do nothing. project must be set by then.
        if (!isGoneToCollection) {
            TWXNavigator.navigateToViewControllerForCollection(rootCollection, null, project!!, this, showBackButton, 0)
            finish()
            isGoneToCollection = true
        }
    }

    override fun onResume() {
        super.onResume()

        // When an offline download had been started and the job manager is no longer running one
        // for this project, the activity subscribes again and restarts it, keeping the new tag.
        if (hasDownloadOfflineStarted && project != null) {
            val jobManager = TWXDownloadManager.getJobManager(applicationContext)!!
            if (!jobManager.isDownloadingProject(project!!.id)) {
                TWXDownloadSubscribe.subscribe(context!!)
                downloadTag = TWXDownloadManager.getJobManager(context!!)!!.startDownloadingCollections(project!!, *collections.toTypedArray<TWXCollection>())
            }
        }

        val application = application as TWXReaderApplication
        // Foreground tasks run after a stay in the background only while the database is open.
        if (application.isWasInBackground) {
            val database = TWXDatabaseHelper.getDatabase(this)!!
            if (database.isOpen())
                TWXTasks.performEnterForegroundTasks(this, project)
        }

        // onPause starts the application's transition timer with the background tasks; stopping it
        // here on resume pairs with that call.
        application.stopActivityTransitionTimer()

    }

    override fun onPause() {
        super.onPause()

        val application = application as TWXReaderApplication
        application.startActivityTransitionTimer(object : TWXCallback {
            override fun callback() {
                TWXTasks.performEnterBackgroundTasks(this@TWXProjectActivity)
            }
        })
    }

    /**
     * The bundle is cleared first, so only the values below and the view state saved by super
     * remain.
     */
    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        // Remove all values
        savedInstanceState.clear()

        savedInstanceState.putBoolean("areAllZipsDownloaded", areAllZipsDownloaded)
        savedInstanceState.putBoolean("areAllImagesDownloaded", areAllImagesDownloaded)
        savedInstanceState.putBoolean("hasDownloadOfflineStarted", hasDownloadOfflineStarted)
        savedInstanceState.putBoolean("isSearchDatabaseDownloaded", isSearchDatabaseDownloaded)


        savedInstanceState.putString("downloadTag", downloadTag)
        savedInstanceState.putLong("totalSizeToDownload", totalSizeToDownload)
        savedInstanceState.putLong("sizeDownloaded", sizeDownloaded)
        savedInstanceState.putInt("valueProgressBar", valueProgressBar)

        savedInstanceState.putInt("viewOfflineDisplayedStatus", viewOfflineDisplayedStatus)

        // Captures the label text so a running download can show the same text after recreation.
        val currentOfflineTextView = offlineTextView
        if (currentOfflineTextView != null) {
            offlineTextProgress = currentOfflineTextView.getText().toString()
            savedInstanceState.putString("offlineTextProgress", offlineTextProgress)
        }

        // Info about current entitlement state
        savedInstanceState.putBoolean("needsEntitlementRecall", needsEntitlementRecall)

        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState)
    }

    /**
     * Runs twice on recreation (see onCreate). On the run where context and downloadTag are set,
     * the image and zip size maps are reread from the job manager's status for that tag, replacing
     * the shared maps when a status exists.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        areAllZipsDownloaded = savedInstanceState.getBoolean("areAllZipsDownloaded")
        areAllImagesDownloaded = savedInstanceState.getBoolean("areAllImagesDownloaded")
        hasDownloadOfflineStarted = savedInstanceState.getBoolean("hasDownloadOfflineStarted")
        isSearchDatabaseDownloaded = savedInstanceState.getBoolean("isSearchDatabaseDownloaded")

        downloadTag = savedInstanceState.getString("downloadTag")
        totalSizeToDownload = savedInstanceState.getLong("totalSizeToDownload")
        sizeDownloaded = savedInstanceState.getLong("sizeDownloaded")
        valueProgressBar = savedInstanceState.getInt("valueProgressBar")
        viewOfflineDisplayedStatus = savedInstanceState.getInt("viewOfflineDisplayedStatus")
        // Keeps the current offlineTextProgress when the key is absent.
        offlineTextProgress = savedInstanceState.getString("offlineTextProgress", offlineTextProgress)

        needsEntitlementRecall = savedInstanceState.getBoolean("needsEntitlementRecall")

        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState)

        if (context != null && downloadTag != null) {
            val map = TWXDownloadManager.getJobManager(context!!)!!.getDownloadStatus(downloadTag!!)
            if (map != null) {
                infoSizeImages = map["offlineImagesSize"] as MutableMap<String, Int>?
                infoSizeZips = map["offlineZipFilesSize"] as MutableMap<String, Long>?
            }
        }

        // Makes loadProject rebuild the offline pop-up even when reload is false.
        hasOrientationChanged = true
    }

    /**
     * Chooses what happens once the project is ready: an error without a root collection; the
     * entitlement screen for an offline project that needs entitlements and has no token; the
     * offline download when data stays offline and no pop-up state exists yet; otherwise a
     * notification link or the collection itself.
     */
    private fun startLoading() {
        if (isCloseButtonClicked) return

        val appLinkAction = intent.getStringExtra("notification-link")

        if (rootCollection == null) {
            createErrorView(getString(R.string.error_could_not_open, "root collection"), false, false)
        } else if (project!!.keepAllDataOffline && rootCollection!!.requiresEntitlements && project!!.hasEntitlementToken() == false && needsEntitlementRecall == false && viewOfflineDisplayedStatus != 3) {
            closeButton?.visibility = View.GONE
            // needsEntitlementRecall and state 3 keep this branch from running again;
            // onActivityResult handles the entitlements request code.
            needsEntitlementRecall = true

            TWXNavigator.navigateToEntitlementsForProject(project!!, rootCollection, null, false, this)
            viewOfflineDisplayedStatus = 3
        } else if (project!!.keepAllDataOffline && viewOfflineDisplayedStatus == -1) {

            // When coming back from the entitlement screen, the configuration is reloaded once and
            // the flag cleared, instead of starting the download directly.
            if (needsEntitlementRecall) {
                loadProjectConfiguration(true)
                needsEntitlementRecall = false
            } else {
                TWXDatabaseHelper.executeTask(context, object : RoomCallback<Any?> {

                    // Kept on the callback object so executeQuery can pass its finding to
                    // onResult.
                    private var isDownloading = false

                    override fun executeQuery(database: TWXDatabase): Any? {
                        val twxCollectionsDao = database.collectionsDao()
                        // Loads every collection of the project into the shared list that all
                        // download starts and stops pass to the job manager.
                        collections = twxCollectionsDao!!.getByProjectId(project!!.id) as ArrayList<TWXCollection>
                        if (context != null) {
                            val jobManager = TWXDownloadManager.getJobManager(context!!)
                            isDownloading = jobManager!!.isDownloadingProject(project!!.id)
                        }

                        return null
                    }

                    override fun onResult(result: Any?) {

                        // A download already running for this project is left alone; otherwise
                        // startOfflineDownload asks whether one may start.
                        if (isDownloading) {
                            return
                        }

                        startOfflineDownload()
                    }
                })
            }
        } else {
            // Check if AppLinkAction is an URL or another view Name ...
            if (appLinkAction != null) {
                // A non-blank "notification-link" extra goes to TWXUrlNavigator and ends this
                // method; a blank one is ignored.
                if (appLinkAction.trim { it <= ' ' }.length > 0) {
                    TWXUrlNavigator(appLinkAction, this, project!!, null, null).start(StartLoadingUrlCallback(this), null)
                    return
                }
            }
            // Offline projects go through checkGoToCollectionOffline, which waits for both
            // downloads; other projects open directly.
            if (project!!.keepAllDataOffline)
                checkGoToCollectionOffline()
            else
                goToCollection(false)
        }
    }

    /**
     * Offline Methods
     */
    private fun startOfflineDownload() {
        if (context != null) {
            // canOfflineDownload returns the tag for the new download, and its answer goes to
            // OfflineDownloadCallback.
            downloadTag = TWXDownloadManager.getJobManager(context!!)!!.canOfflineDownload(project!!, collections.toTypedArray<TWXCollection>(), OfflineDownloadCallback(this))
        }
    }

    internal fun createOfflineDownloadPopUp(downloadMessage: String?, buttonMessage: String?, isProgressBarVisible: Boolean) {

        // The one button toggles: while downloading it stops the download and the timer; otherwise
        // it starts the download and the stall timer.
        createViewPopup(downloadMessage, buttonMessage, 0, isProgressBarVisible, object : View.OnClickListener {
            override fun onClick(v: View) {
                if (hasDownloadOfflineStarted) {
                    setResumeConfig()
                    stopTimer()
                } else {

                    setPauseConfig()
                    startTimer()
                }
            }
        })
    }

    /**
     * Moves to state 1: stops all collection downloads, hides the bar and offers the download
     * button. The label shows the total size, unless 60 or more restarts have happened or any
     * download failed, in which case it shows the download error.
     */
    private fun setResumeConfig() {

        viewOfflineDisplayedStatus = 1
        if (horizontalProgressBar != null) {
            horizontalProgressBar!!.visibility = View.INVISIBLE
        }
        if (offlineTextView != null) {
            if (retryCount < maxRetryCount && downloadErrorCount <= 0)
                offlineTextView!!.text = resources.getString(R.string.downloading_title, TWXDiskUsageKit.readableFileSize(totalSizeToDownload))
            else
                offlineTextView!!.setText(R.string.error_download)
            val layoutParams = offlineTextView!!.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.bottomMargin = 0
        }
        if (offlineButton != null) {
            offlineButton!!.text = context!!.resources.getString(R.string.offline_button_download)
        }

        (TWXDownloadManager.getJobManager(context!!))!!.stopDownloadingCollections(project!!, *collections.toTypedArray<TWXCollection>())
        hasDownloadOfflineStarted = false

    }

    /**
     * Cancels the timer and purges its queue; the field stays non-null, so a second call does no
     * harm.
     */
    private fun stopTimer() {
        if (timer != null) {
            timer!!.cancel()
            timer!!.purge()
        }
    }

    private fun startTimer() {
        timer = Timer()
        timerTask = ProgressTimerTask(this)
        // The first run comes after 10 seconds, and then every 10 seconds.
        timer!!.schedule(timerTask, 10000L, 10000L)
    }

    /**
     * If no matching update arrived since the previous call, a failed download is stopped (state
     * 1); otherwise the download is stopped and started again with a new tag while retryCount <=
     * 60, and stopped for good after that. The counter is reset on every call.
     */
    internal fun checkIfProgresHasChanged() {
        if (retryProgressValue == 0L) {
            if (downloadErrorCount > 0) {
                setResumeConfig()
            } else {
                if (retryCount <= maxRetryCount) {
                    retryCount++
                    TWXDownloadManager.getJobManager(context!!)!!.stopDownloadingCollections(project!!, *collections.toTypedArray<TWXCollection>())
                    downloadTag = TWXDownloadManager.getJobManager(context!!)!!.startDownloadingCollections(project!!, *collections.toTypedArray<TWXCollection>())
                } else
                    setResumeConfig()
            }
        }
        retryProgressValue = 0L
    }

    /**
     * Moves to state 2: subscribes, starts downloading all collections, shows the bar and the stop
     * button, starts the search database download and resets the retry and error counters.
     */
    private fun setPauseConfig() {
        TWXDownloadSubscribe.subscribe(context!!)
        downloadTag = TWXDownloadManager.getJobManager(context!!)!!.startDownloadingCollections(project!!, *collections.toTypedArray<TWXCollection>())
        viewOfflineDisplayedStatus = 2

        if (horizontalProgressBar != null) {

            horizontalProgressBar!!.visibility = View.VISIBLE
            horizontalProgressBar!!.progress = valueProgressBar
            horizontalProgressBar!!.max = 100
        }
        // With known sizes the label shows the message, a blank line and the size line; the
        // placeholders are replaced in the size string only, because the replace calls bind before
        // "+".
        if (progressFiles != 0L && totalSizeToDownload != 0L) {
            val messageProgresSize = """
     ${context!!.resources.getString(R.string.download_progress_message)}
     
     
     """.trimIndent() + context!!.resources.getString(R.string.download_progress_size)
                    .replace("%%PROGRESS_SIZE%%", TWXDiskUsageKit.readableFileSize(progressFiles), false)
                    .replace("%%SIZE_TOTAL%%", TWXDiskUsageKit.readableFileSize(totalSizeToDownload), false)
            offlineTextView!!.text = messageProgresSize
        } else {
            offlineTextView!!.text = context!!.resources.getString(R.string.download_progress_message)
        }

        offlineButton!!.text = context!!.resources.getString(R.string.offline_button_stop)
        val layoutParams = offlineTextView!!.layoutParams as ViewGroup.MarginLayoutParams
        // Bottom margin is 80 in state 2 and 0 in state 1, matching what loadProject restores.
        layoutParams.bottomMargin = 80

        // Download searchdatabase here.
        downloadSearchDatabase()

        hasDownloadOfflineStarted = true
        retryCount = 0
        downloadErrorCount = 0
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == TWXActivityKit.kEntitlementsRequestCode) {
            // Only the entitlements request is handled; the database callback gets this activity
            // and the resultCode.
            TWXDatabaseHelper.executeTask(context, TWXProjectActivityOnActivityResultCallback(this, resultCode, this))
        }
    }

    /**
     * Database failures show an error with a report-a-problem button instead of retry.
     */
    override fun onDatabaseError(e: Exception?) {
        createErrorView(e!!.localizedMessage, true, false)
    }

    /**
     * Ignored in state -1, which setDownloadCompleted enters, so completion is acted on once;
     * otherwise the job manager checks all collections and reports to the callback.
     */
    override fun onDownloadOfflineComplete(downloadId: String) {
        if (viewOfflineDisplayedStatus != -1) {
            TWXDownloadManager.getJobManager(context!!)!!.isOfflineDownloaded(project!!, collections.toTypedArray<TWXCollection>(), TWXProjectActivityDownloadOfflineCompleteCallback(this))
        }
    }

    /**
     * Sets the bar to 100, shows the total size for both placeholders, marks articles done,
     * returns to state -1 and stops the stall timer; navigation follows only if the search
     * database is also ready.
     */
    internal fun setDownloadCompleted() {
        if (viewOfflineDisplayedStatus != -1) {
            valueProgressBar = 100
            horizontalProgressBar!!.progress = valueProgressBar
            val sizeStr = TWXDiskUsageKit.readableFileSize(totalSizeToDownload)
            val messageProgresSize = """
     ${context!!.resources.getString(R.string.download_progress_message)}
     
     
     """.trimIndent() + context!!.resources.getString(R.string.download_progress_size)
                    .replace("%%PROGRESS_SIZE%%", sizeStr, false)
                    .replace("%%SIZE_TOTAL%%", sizeStr, false)
            offlineTextView!!.text = messageProgresSize
            isAllArticlesDownloaded = true
            viewOfflineDisplayedStatus = -1
            stopTimer()
            checkGoToCollectionOffline()
            TWXLogger.info("Download completed")
        }
    }

    private fun goToCollectionOfflineIfNeeded() {
        // Mock tests always try navigation; otherwise a recorded download error replaces
        // navigation with a retry pop-up and shows the settings button.
        if (useMockDataForInstrumentedTest) {
            checkGoToCollectionOffline()
            return
        }

        if (offlineDownloadThrowable == null) {
            checkGoToCollectionOffline()
        } else {
            createErrorPopupView(offlineDownloadThrowable!!.message)
            settingsButton!!.visibility = View.VISIBLE
        }
    }

    override fun onDownloadArticleUpdate(update: TWXArticleUpdate) {
        if (horizontalProgressBar != null) {
            // Only updates that arrive while the bar exists and the offline download has started,
            // and whose tag starts with "offline_" plus downloadTag, change progress; throwables
            // below are handled for every update.
            if (update.tag.startsWith("offline_" + downloadTag) && hasDownloadOfflineStarted) {
                try {
                    // Stage 2: zip progress, 4 and 5: article zip done, 6: images done, 112: out of disk space
                    if (update.stage == TWXArticleUpdate.STAGE_ARTICLE_PROGRESS) {
                        val retrievedValue = update.progress
                        // progressInfoZips and infoSizeZips are keyed by item id, progressArticles
                        // and progressImages by update tag. An id missing from progressInfoZips
                        // throws at !!; the catch logs it and retryProgressValue is not increased
                        // for that update.
                        val currentValue = progressInfoZips[update.item.id]

                        // Only an increase counts: the item's old share is subtracted, the new
                        // percentage stored and the new share added. A 5000-byte zip going from 40
                        // to 60 loses 2000 and gains 3000, a net gain of 1000.
                        if (retrievedValue > currentValue!!) {
                            calculateSizeDownloaded(false, update.item.id)
                            progressInfoZips.replace(update.item.id, update.progress)
                            calculateSizeDownloaded(true, update.item.id)
                            calculateOfflineProgress(true)
                        }
                    } else if (update.stage == TWXArticleUpdate.STAGE_ARTICLE_COMPLETED || update.stage == TWXArticleUpdate.STAGE_ARTICLE_CANCELED) {
                        // Completed and canceled zips both count as finished at 100 percent; when
                        // the number of finished tags equals the number of zips, all zips are
                        // marked done.
                        calculateSizeDownloaded(false, update.item.id)
                        progressInfoZips.replace(update.item.id, 100)
                        progressArticles[update.tag] = update.stage.toString()
                        calculateSizeDownloaded(true, update.item.id)
                        if (progressArticles.size == infoSizeZips!!.size) areAllZipsDownloaded = true
                        calculateOfflineProgress(true)
                    } else if (update.stage == TWXArticleUpdate.STAGE_IMAGE_COMPLETED) {
                        progressImages[update.tag] = update.stage.toString()
                        if (progressImages.size == infoSizeImages!!.size) areAllImagesDownloaded = true
                        calculateOfflineProgress(true)
                    } else if (update.stage == TWXArticleUpdate.STAGE_ARTICLE_ERROR && TWXReaderSettings.maxFreeSpace(this) <= 0) {
                        setResumeConfig()
                        stopTimer()
                        viewOfflineDisplayedStatus = 3
                        // No space left !
                        createErrorPopupView(resources.getString(R.string.offline_no_space))
                    }
                    // Every matching update counts for the stall check, even one that changes
                    // nothing.
                    retryProgressValue++
                } catch (e: Exception) {
                    TWXLogger.debug(e.message)
                }

            }
        }
        // The latest throwable is kept for goToCollectionOfflineIfNeeded, and all article
        // downloads of the project are stopped on a background thread.
        if (update.throwable != null) {
            offlineDownloadThrowable = update.throwable
            Needle.onBackgroundThread().execute(object : Runnable {
                override fun run() {
                    TWXDownloadManager.getJobManager(context!!)!!.stopArticles(project!!)
                }
            })
        }
    }

    /**
     * Only counted here; setResumeConfig and checkIfProgresHasChanged read the count.
     */
    override fun onDownloadFailed(update: TWXArticleUpdate) {
        downloadErrorCount++
    }


    /**
     * With isSum false and a positive sizeDownloaded the item's current share is removed; other
     * calls add it, using the full size at 100 percent. The share is the size divided by 100 as a
     * whole number, times the percent: 5050 bytes at 40 percent give 50 * 40 = 2000.
     */
    private fun calculateSizeDownloaded(isSum: Boolean, currentId: String?) {
        if (currentId != null) {
            if (!isSum && sizeDownloaded > 0) {
                val size = (infoSizeZips!![currentId]!! / 100) * progressInfoZips[currentId]!!
                sizeDownloaded -= size
            } else {
                val sizeToSum =
                        if (progressInfoZips[currentId] == null || progressInfoZips[currentId] != 100) (infoSizeZips!![currentId]!! / 100) * progressInfoZips[currentId]!! else infoSizeZips!![currentId]!!
                sizeDownloaded += sizeToSum
            }
        }
    }

    /**
     * With true the percentage is 100 * sizeDownloaded / totalSizeToDownload, so 3000 of 12000
     * gives 25; with false the percentage is kept and the total size is reported. Then it picks
     * progressFiles, may trigger completion and refreshes the label.
     */
    private fun calculateOfflineProgress(isCalculateValueProgressBar: Boolean) {
        var sizeToSum: Long = sizeDownloaded
        if (isCalculateValueProgressBar) {
            valueProgressBar = (100 * sizeDownloaded / totalSizeToDownload).toInt()
        } else {
            sizeToSum = totalSizeToDownload
        }
        horizontalProgressBar!!.progress = valueProgressBar

        // Once all zips are done but images are not, progressFiles becomes a file count: zips plus
        // finished images, or all images plus all zips at 100 percent, when navigation is also
        // tried.
        if (areAllZipsDownloaded && !areAllImagesDownloaded) {
            if (valueProgressBar == 100) {
                progressFiles = (infoSizeImages!!.size + infoSizeZips!!.size).toLong()
                goToCollectionOfflineIfNeeded()
            } else progressFiles = (infoSizeZips!!.size + progressImages.size).toLong()
        } else {
            progressFiles = sizeToSum
        }

        // progressFiles equal to the total, outside state -1, forces 100 and runs the completion
        // check.
        if (progressFiles == totalSizeToDownload && viewOfflineDisplayedStatus != -1) {
            valueProgressBar = 100
            onDownloadOfflineComplete(downloadTag!!)
        }
        // The label changes only while the readable sizes differ and the bar is below 100, so the
        // final text set by setDownloadCompleted stays.
        if (!TWXDiskUsageKit.readableFileSize(progressFiles).equals(TWXDiskUsageKit.readableFileSize(totalSizeToDownload), ignoreCase = true) && valueProgressBar != 100) {

            val messageProgresSize = """
     ${context!!.resources.getString(R.string.download_progress_message)}
     
     
     """.trimIndent() + context!!.resources.getString(R.string.download_progress_size)
                    .replace("%%PROGRESS_SIZE%%", TWXDiskUsageKit.readableFileSize(progressFiles), false)
                    .replace("%%SIZE_TOTAL%%", TWXDiskUsageKit.readableFileSize(totalSizeToDownload), false)
            offlineTextView!!.text = messageProgresSize
        }
    }

    /////////////////////////////////////////////////////////
    ////////////// FOR INSTRUMENTED TESTS ONLY///////////////
    /////////////////////////////////////////////////////////
    /**
     * Only for Instrumented Tests
     */
    private var mOnIdlingResource: SimpleIdlingResource? = null

    /**
     * Only for Instrumented Tests
     * Sets the state of the idling resource
     */
    private fun setmOnIdlingResourceState(state: Boolean) {
        // Called with false from onStart and true from onProjectLoaded.
        if (mOnIdlingResource != null) mOnIdlingResource!!.setIdleState(state)
    }

    /**
     * Stores the mocks, inserts the given rows through ProjectMockDataCallback, waits 4 seconds on
     * the calling thread when the project found in the database is kept offline, and calls
     * onProjectLoaded if the shared project is set.
     */
    fun setProjectMockData(twxProject: TWXProject,
                           rootCollection: TWXCollection,
                           twxCollectionStyleList: List<TWXCollectionStyle>,
                           twxCollectionList: List<TWXCollection>,
                           twxItemStyleList: List<TWXItemStyle>,
                           twxContentItemList: List<TWXContentItem>) {
        this.mockProject = twxProject
        this.mockRootCollection = rootCollection
        TWXDatabaseHelper.executeTask(this, ProjectMockDataCallback(twxProject, twxContentItemList, twxCollectionList, twxCollectionStyleList, twxItemStyleList))

        val tempProject = getProject()
        if (tempProject != null && (tempProject as TWXProject).keepAllDataOffline) {
            try {
                Thread.sleep(4000)
            } catch (e1: InterruptedException) {
                e1.printStackTrace()
            }

        }

        if (project != null) this.onProjectLoaded()
    }

    /**
     * Only changes mockProject; the shared project read by the rest of the class stays as it is.
     */
    fun setProject(project: TWXProject?) {
        this.mockProject = project
    }

    /**
     * Reads the row for projectId from the database on the calling thread; this differs from the
     * shared project property the rest of the class uses.
     */
    fun getProject(): TWXProject? {
        return TWXDatabaseHelper.getDatabase(context)!!.projectsDao()!!.getProjectById(projectId)
    }

    /**
     * Only changes mockRootCollection; the shared rootCollection stays as it is.
     */
    fun setRootCollection(collection: TWXCollection?) {
        this.mockRootCollection = collection

    }

    /**
     * Returns the shared rootCollection, not mockRootCollection.
     */
    fun getRootCollection(): TWXCollection? {
        return rootCollection
    }

    /**
     * Queries the database on the calling thread; projectId must be set.
     */
    fun getProjectCollections(): List<TWXCollection?>? {
        return TWXDatabaseHelper.getDatabase(context)!!.collectionsDao()!!.getByProjectId(projectId!!)
    }

    /**
     * Companion state is shared by every instance and outlives the activity, so a recreated
     * activity sees the same project, collections and download maps.
     */
    companion object {

        // ViewType Variables
        private const val TWX_PROJECT_POP_UP_VIEW = 1
        private const val TWX_PROJECT_LOADING_VIEW = 2

        /**
         * This method is reusing the aspect ratio of the original Bitmap
         * image and the screen or available width/height to new base of image
         *
         * @param image     img
         * @param maxWidth  the width
         * @param maxHeight Height
         * @return The scaled image
         */
        private fun resizeBitmap(image: Bitmap, maxWidth: Int, maxHeight: Int): Bitmap {
            var image = image
            // Fits the image inside the box while keeping its ratio: a 1000x2000 image (0.5) in a
            // 1080x1920 box (0.5625) has the wider box, so the height becomes 1920 and the width
            // 1920 * 0.5 = 960. A zero or negative bound returns the image unchanged.
            if (maxHeight > 0 && maxWidth > 0) {
                val ratioBitmap = image.width.toFloat() / image.height.toFloat()
                val ratioMax = maxWidth.toFloat() / maxHeight.toFloat()

                val finalWidth: Int
                val finalHeight: Int
                if (ratioMax > ratioBitmap) {
                    finalWidth = (maxHeight.toFloat() * ratioBitmap).toInt()
                    finalHeight = maxHeight
                } else {
                    finalHeight = (maxWidth.toFloat() / ratioBitmap).toInt()
                    finalWidth = maxWidth
                }
                image = Bitmap.createScaledBitmap(image, finalWidth, finalHeight, true)
            }
            return image
        }

        /**
         * Set by the preview database task and by the loading callbacks; read by navigation, the
         * download start and stop calls and the entitlement check.
         */
        var project: TWXProject? = null

        var rootCollection: TWXCollection? = null
        /**
         * Filled by startLoading's database task; every start and stop of the offline download
         * passes these collections.
         */
        var collections: List<TWXCollection> = ArrayList()

        //OfflineInfo
        var infoSizeImages: MutableMap<String, Int>? = HashMap()
        /**
         * Expected size per image and per zip item, replaced in onRestoreInstanceState from the
         * job manager's status; their entry counts decide when all images or all zips are done.
         */
        var infoSizeZips: MutableMap<String, Long>? = HashMap()
        /**
         * Finished image and zip tags mapped to their stage as text; only the number of entries is
         * used.
         */
        private val progressImages: MutableMap<String, String> = HashMap()
        private val progressArticles: MutableMap<String, String> = HashMap()
        /**
         * Latest percentage per zip item id, compared with each new update so only increases
         * change sizeDownloaded.
         */
        val progressInfoZips: MutableMap<String, Int> = HashMap()
    }

}
