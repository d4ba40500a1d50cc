package com.allalin.articlelibrary.ui.activities.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment

import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.download.TWXDownloadManager
import com.allalin.articlelibrary.data.download.TWXDownloadSubscribe
import com.allalin.articlelibrary.data.download.models.TWXArticleUpdate
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.calls.ApplicationCalls
import com.allalin.articlelibrary.data.retrofit.models.Application
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXCacheKit
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXDateKit
import com.allalin.articlelibrary.kits.TWXDebugKit
import com.allalin.articlelibrary.kits.TWXHttpKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXAlerter
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.TWXUrlNavigator
import com.allalin.articlelibrary.ui.activities.loading.fragment.TWXDownloadProgressFragment
import com.allalin.articlelibrary.ui.collection.base.adapter.TWXBaseCollectionAdapter
import com.allalin.pageslibrary.views.webview.TWXWebView

import java.io.IOException
import java.io.Serializable
import java.util.ArrayList
import java.util.ConcurrentModificationException
import java.util.HashMap
import java.util.Locale

import retrofit2.Call
import retrofit2.Response

/**
 * This class is the base for the collection activities.
 */
abstract class TWXBaseCollectionActivity : TWXBaseActivity(), TWXMenuItemsClickListener,
    TWXWebView.CustomViewListener, TWXBaseCollectionAdapter.CollectionAdapterListener,
    TWXDownloadSubscribe.TWXDownloaderSubscriber {
    // ========= GLOBAL ========= //
    private var clickedContentItem: TWXContentItem? = null
    /**
     * The item the screen was opened with. Saved state takes precedence over the intent extra.
     * When it is null on a root collection, transitions are configured both on open and on back.
     */
    var contentItem: TWXContentItem? = null
        protected set
    /**
     * Flipped by the debug menu option and passed to installDebugButton each time the options menu
     * is rebuilt.
     */
    var isShowDebugInfo: Boolean = false
        private set
    /**
     * Guards appDoesNotExistAnymore, so the project directory cleanup and the error view run at
     * most once even if the invalid-key error arrives several times.
     */
    private var isProjectBeingDeleted = false
    /**
     * Set once reloadData has opened the paywall. After that, later calls to reloadData skip the
     * paywall checks and go straight to the offline download check.
     */
    protected var paywallActivityCalled = false
    /**
     * Filled by the style query started in onCreate and null until that query returns. It is also
     * passed to the progress fragment under the style key.
     */
    var style: TWXCollectionStyle? = null
        internal set
    /**
     * Set to true by onBackPressed just before this collection's downloads are stopped.
     */
    internal var isDownloadCancelled: Boolean = false
    internal var context: Context? = null
    /**
     * Set to true at the start of every fullReload call, whether or not the server is then asked.
     */
    internal var isFullReloadNeeded = false
    /**
     * Set by setDownloadCompleted. onResume then replays onDownloadOfflineComplete, and
     * onBackPressed returns the clicked item as a result only while this is true.
     */
    private var isDownloadComplete = false
    /**
     * Holds the collection id. It is the tag of the progress fragment, the key for saved
     * unfinished subscriptions and for the job manager's download status, and the part after
     * offline_ in the tags of download updates. It stays null when onCreate lacks a project or a
     * collection.
     */
    private var downloadId: String? = null
    /**
     * Calls checkDownloadingState. It is created in onCreate only when both the project and the
     * collection are known, and it is posted through refresh with a six-second delay.
     */
    private var runnable: Runnable? = null
    /**
     * Runs on the main looper, so the polling runnable touches the menu and fragments on the UI
     * thread. onStop removes its pending callbacks.
     */
    protected val refresh: Handler = Handler(Looper.getMainLooper())

    // ========= LOADING ========= //
    internal var totalSizeToDownload: Long = 0
    /**
     * This field and totalSizeToDownload above are byte counts put into the first progress
     * fragment bundle. retryToggleOfflineOptionCollectionOnline also compares totalSizeToDownload
     * with the free-space limit.
     */
    internal var sizeDownloaded: Long = 0

    // ========= OFFLINE ========= //
    internal var offlineZipFiles: MutableMap<String, Long>? = HashMap()
    /**
     * This map and offlineZipFiles above map file keys to sizes. reloadFragmentDataIfNeeded
     * replaces both with the maps from the download status, so either can become null. Download
     * updates pass both maps to the progress fragment.
     */
    internal var offlineImages: MutableMap<String, Int>? = HashMap()

    // ========= CONFIGURATION ========= //
    protected var showBackButton = true
    /**
     * The openCollectionAs value, compared ignoring case, that makes a finished download open the
     * first content item instead of reloading.
     */
    private val openCollectionAsDetail = "detail"
    /**
     * This method retrieves the right collection to open. After this it configures the header of the activity
     * and checks if the collection should be downloaded.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Extras are read only when the intent carries any. Each extra fills a field only if the
        // saved state left that field null, so saved values take precedence.
        super.onCreate(savedInstanceState)
        context = this
        val intent = intent
        // The second call replaces the loader set by the first, so the extras are unparcelled with
        // the project class's loader.
        intent.setExtrasClassLoader(TWXCollection::class.java.classLoader)
        intent.setExtrasClassLoader(TWXProject::class.java.classLoader)
        val extras = intent.extras
        if (extras != null) {
            if (savedInstanceState != null) {
                project = savedInstanceState.getParcelable("project")
                collection = savedInstanceState.getParcelable("collection")
                contentItem = savedInstanceState.getParcelable("contentItem")
            }
            if (collection == null) {
                collection = extras.getParcelable("collection")
            }
            if (project == null) {
                project = extras.getParcelable("project")
            }
            if (contentItem == null) {
                contentItem = extras.getParcelable("contentItem")
            }
        }
        // Without both a collection and a project, nothing below is set up: the style is not
        // loaded, no runnable is created, no polling starts and downloadId stays null.
        if (collection != null && project != null) {
            downloadId = collection!!.id
            clickedContentItem = contentItem
            if (collection!!.isRoot && contentItem == null) {
                TWXActivityKit.configureTransitions(this)
            }
            // Only the exact string N hides the back button. Any other value, or a missing extra,
            // keeps the button.
            if (intent.hasExtra("show.back.button")) {
                if (intent.getStringExtra("show.back.button") == "N") {
                    showBackButton = false
                }
            }
            configureWithProject(project, showBackButton, collection!!.title)
            // The style query runs as a database task. onResult calls onStyleLoaded whether or not
            // a style row was found, so style can still be null there.
            TWXDatabaseHelper.executeTask(context, object : RoomCallback<TWXCollectionStyle> {
                public override fun executeQuery(database: TWXDatabase): TWXCollectionStyle? {
                    if (project != null && collection != null) {
                        style = database
                            .collectionStyleDao()!!
                            .getFromCollectionStyleId(project!!.id, collection!!.collectionStyleId)
                    }
                    return style
                }

                public override fun onResult(result: Any?) {
                    onStyleLoaded()
                }
            })
            runnable = object : Runnable {
                public override fun run() {
                    checkDownloadingState()
                }
            }
            // If the project is still downloading when the screen opens, the first state check
            // runs after six seconds.
            if (collection!!.isOffline) {
                if (context != null
                    && TWXDownloadManager.getJobManager(this)!!.isDownloadingProject(project!!.id)
                ) {
                    refresh.postDelayed(runnable!!, 6000)
                }
            }
        }
    }

    /**
     * This method saves the [TWXProject], the [TWXCollection]
     * and also the [TWXContentItem] on an orientation change.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Null fields are skipped, so on restore onCreate falls back to the intent extras for
        // whatever was not saved here.
        if (project != null) {
            outState.putParcelable("project", project)
        }
        if (collection != null) {
            outState.putParcelable("collection", collection)
        }
        if (contentItem != null) {
            outState.putParcelable("contentItem", contentItem)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // 4 is the debug option, 5 the offline option
        when (item.itemId) {
            4 -> toggleDebugOption()
            5 -> toggleOfflineOption()
            else -> {
                // Up navigation stops this collection's downloads and drops the subscription
                // before TWXActivityKit handles the item.
                if (item.itemId == android.R.id.home) {
                    if (collection != null) {
                        TWXDownloadManager.getJobManager(this)!!
                            .stopDownloadingCollections(project!!, collection!!)
                    }
                    TWXDownloadSubscribe.unSaveUnfinishedDownloadSubscriber(downloadId)
                    TWXDownloadSubscribe.remove(this)
                }
                // Returns true when either TWXActivityKit or the base class consumed the item.
                return TWXActivityKit.onOptionsItemSelected(this, this, item, project, collection, null)
                        || super.onOptionsItemSelected(item)
            }
        }
        // The debug and offline branches always report the item as handled.
        return true
    }

    /**
     * This method sets the color of the overflow button in the top right of the screen.
     * In debug mode it also installs the debug button.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        setOverflowButtonColor()
        if (TWXDebugKit.isDebugMode()) {
            installDebugButton(menu, project, isShowDebugInfo)
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * This method sets the color and the minimum width of the overflow button in the top right of the screen.
     */
    private fun setOverflowButtonColor() {
        // The overflow button has no id to look it up by, so it is found through the content
        // description AppCompat gives it, once a layout pass has created it.
        val overflowDescription = getString(R.string.abc_action_menu_overflow_description)
        val decorView = this.window.decorView as ViewGroup
        val viewTreeObserver = decorView.viewTreeObserver
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val outViews = ArrayList<View>()
                decorView.findViewsWithText(outViews, overflowDescription, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
                // If no view matches yet, the listener stays registered and tries again on the
                // next layout pass.
                if (outViews.isEmpty()) {
                    return
                }
                // Only the first match is used. The project's tint colour, when there is a
                // project, replaces the reader setting.
                with(outViews[0] as AppCompatImageView) {
                    var overflowInt = TWXReaderSettings.navBarTintColor()
                    if (project != null) {
                        overflowInt = TWXColorKit.parseColor(project!!.navBarTintColor)
                    }
                    this.setColorFilter(overflowInt)
                    // 50 dp converted to pixels for this display, e.g. 150 px at a density of 3.
                    val px = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        50.toFloat(),
                        this@TWXBaseCollectionActivity.resources.displayMetrics
                    )
                    this.setMinimumWidth(px.toInt())
                }
                // Removed only after a successful styling, so the listener stops running on every
                // later layout.
                viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    /**
     * This method stops the offline download and closes the activity with a return result.
     */
    override fun onBackPressed() {
        // Marks the download as cancelled, stops this collection's downloads and unsubscribes, so
        // no further progress events reach a finishing screen.
        isDownloadCancelled = true
        stopDownloadingOfflineCollection()
        TWXDownloadSubscribe.unSaveUnfinishedDownloadSubscriber(downloadId)
        TWXDownloadSubscribe.remove(this)
        if (collection != null && collection!!.isRoot && contentItem == null) {
            TWXActivityKit.configureTransitions(this)
        }
        // A result is set only after a completed download. It carries the item the screen was
        // opened with, under contentItemClicked.
        if (isDownloadComplete) {
            val intent = Intent()
            intent.putExtra("contentItemClicked", clickedContentItem as Parcelable?)
            setResult(10, intent)
        }
        super.onBackPressed()
    }

    /**
     * A project must exist whenever a collection is set, because the project is dereferenced with
     * a non-null assertion.
     */
    private fun stopDownloadingOfflineCollection() {
        if (collection != null) {
            val project = project
            TWXDownloadManager.getJobManager(this)!!
                .stopDownloadingCollections(project!!, collection!!)
        }
    }

    /**
     * This method shows an error with a specific error message.
     *
     * @param errorText The errorMessage to display.
     */
    fun displayError(errorText: String?) {
        // Posts to the UI thread, so it can be called from download or network callbacks that
        // arrive on other threads.
        runOnUiThread(object : Runnable {
            override fun run() {
                TWXActivityKit.finishWithError(errorText, this@TWXBaseCollectionActivity)
            }
        })
    }

    /**
     * Runs only while the collection is offline and its project is still downloading. It then
     * reposts itself six seconds later and rebuilds the options menu. Once the project stops
     * downloading, no repost happens and the loop ends.
     */
    protected fun checkDownloadingState() {
        if (collection != null && collection!!.isOffline && context != null && TWXDownloadManager.getJobManager(
                context!!
            )!!
                .isDownloadingProject(project!!.id)
        ) {
            if (collection!!.isOffline || TWXDownloadManager.getJobManager(context!!)!!
                    .isDownloadingProject(project!!.id)
            ) {
                refresh.postDelayed(runnable!!, 6000)
            }
            invalidateOptionsMenu()
        }
    }

    /**
     * Reloads the whole project through TWXNavigator, passing false.
     */
    override fun forceFullReloadWithHUD() {
        TWXNavigator.reloadProject(project, false, this)
    }

    /**
     * When the activity is destroyed we check if the subscription of the downloads is going to be saved or be deleted.
     * If fragmentDownload exists that means that doesn't finish so we have to save it.
     * If it doesn't exist we have to remove the savedSubscription.
     */
    override fun onDestroy() {
        // A progress fragment still present means the download has not finished; for an atomic,
        // not yet offline, subscribed collection it is saved so a new screen can pick it up.
        // Without the fragment, any saved entry is removed.
        val fragmentDownload = supportFragmentManager
            .findFragmentByTag(downloadId) as TWXDownloadProgressFragment?
        if (fragmentDownload != null) {
            saveFragmentStatusIfDownloadNotCompleted()
        } else {
            TWXDownloadSubscribe.unSaveUnfinishedDownloadSubscriber(downloadId)
        }
        TWXDownloadSubscribe.remove(this)
        super.onDestroy()
    }

    protected fun fullReload(checkIfNeedsAReload: Boolean) {
        // A one-element array handed to FullReloadCallback together with this screen.
        val noNeedToReload = booleanArrayOf(false)
        isFullReloadNeeded = true
        // When checkIfNeedsAReload is false or no next reload time is set, the server is always
        // asked.
        if (checkIfNeedsAReload && project!!.nextFullReload != null) {
            // Reload only when the reload time has passed and the network is reachable
            if (TWXDateKit.isDatetimeGreaterThanCurrentDatetime(project!!.nextFullReload!!)
                || !TWXHttpKit.isReachable(context!!)
            ) {
                TWXLogger.info(
                    "Collection doesn't need reload, next reload at " + project!!.nextFullReload
                )
                reloadData()
                return
            }
        }
        // Requests the application with the project's entitlement token, passing true. The answer
        // is handled by FullReloadCallback.
        ApplicationCalls.application(
            this,
            project!!.id,
            project!!.entitlementToken,
            true,
            FullReloadCallback(this, noNeedToReload)
        )
    }

    /**
     * Matches case-insensitively anywhere in the message, e.g. "Error: invalid APP key" matches.
     * The message must not be null. On a match the app-removal handling runs before true is
     * returned.
     */
    fun isInvalidAppKeyException(message: String?): Boolean {
        val upperMessage = message!!.uppercase(Locale.getDefault())
        if (upperMessage.contains("Invalid app key".uppercase(Locale.getDefault()))) {
            appDoesNotExistAnymore(message)
            return true
        }
        return false
    }

    private fun appDoesNotExistAnymore(message: String) {
        // A collection below the root just finishes with the error. The root, or a screen with no
        // collection, cleans up the project directory and, once that is done, opens the error view
        // and finishes.
        if ((collection != null) && !collection!!.isRoot) {
            TWXActivityKit.finishWithError(message, this)
            return
        }
        if (!isProjectBeingDeleted) {
            isProjectBeingDeleted = true
            TWXCacheKit.cleanupProjectDirectory(
                context, project!!, object : TWXCallback {
                    public override fun callback() {
                        TWXNavigator.navigateToErrorView(
                            (context as Activity?)!!, message,
                            false, true
                        )
                        finish()
                    }
                })
        }
    }

    /**
     * Empty hook that subclasses override to refresh a single item.
     */
    internal open fun reloadContentItem(contentItem: TWXContentItem?) {
    }

    /** The collection is gated as reloadData gates it: not purchased, or sign-in required without a token. */
    protected fun isCollectionGated(): Boolean = collection != null && (!collection!!.isPurchased(context) ||
            collection!!.requiresEntitlements && !project!!.hasEntitlementToken() && project!!.supportsEntitlements())

    /**
     * Re-applies the header and then opens the paywall at most once per screen. It does so first
     * when the collection is not purchased, and otherwise when the collection requires
     * entitlements that the project supports but the project has no token. If neither case
     * applies, or the paywall was already called, it goes on to the offline download check.
     */
    internal open fun reloadData() {
        if (collection != null) {
            configureWithProject(project, showBackButton, collection!!.title)
            if (!paywallActivityCalled && !collection!!.isPurchased(context)) {
                TWXNavigator.navigateToPayWall(
                    0,
                    project,
                    collection,
                    contentItem, false, this
                )
                paywallActivityCalled = true
            } else if (!paywallActivityCalled && (collection!!.requiresEntitlements && !project!!
                    .hasEntitlementToken())
                && project!!.supportsEntitlements()
            ) {
                TWXNavigator.navigateToPayWall(
                    0,
                    project,
                    collection,
                    contentItem, false, this
                )
                paywallActivityCalled = true
            } else {
                toggleOfflineCollection()
            }
        }
    }

    /**
     * This method checks if the activity is resumed and if a download was finished.
     * If so then it shows the content item.
     * If not it should keep on downloading.
     */
    override fun onResume() {
        super.onResume()
        // A download that finished while the screen was in the background is replayed first, so
        // the completion steps run now that the screen is visible.
        if (isDownloadComplete) {
            onDownloadOfflineComplete(downloadId!!)
        }
        if (collection != null) {
            // An offline collection, or a project that is still downloading, restarts the
            // six-second poll. In every case the progress fragment data is then refreshed.
            if (collection!!.isOffline || project != null && TWXDownloadManager.getJobManager(
                    context!!
                )!!
                    .isDownloadingProject(project!!.id)
            ) {
                refresh.postDelayed(runnable!!, 6000)
            } else {
                reloadFragmentDataIfNeeded()
                return
            }
        }
        reloadFragmentDataIfNeeded()
    }

    /**
     * We only want to wait if the app is in foreground.
     */
    override fun onStop() {
        super.onStop()
        if (runnable != null) {
            refresh.removeCallbacks(runnable!!)
        }
    }

    /**
     * Flips the flag and invalidates the menu, so onCreateOptionsMenu reinstalls the debug button
     * with the new state.
     */
    protected open fun toggleDebugOption() {
        isShowDebugInfo = !isShowDebugInfo
        invalidateOptionsMenu()
    }

    /**
     * Removes the collection from offline in a database task. Afterwards, if the passed collection
     * still reads atomic and offline, the screen's own collection is marked not offline and
     * reloadData runs. The callback runs last in every case.
     */
    private fun toggleOfflineOptionCollectionOffline(
        project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem?,
        callback: TWXCallback?
    ) {
        TWXDatabaseHelper.executeTask(
            this,
            object : RoomCallback<Any?> {
                public override fun executeQuery(database: TWXDatabase): Any? {
                    TWXDownloadManager.getJobManager(this@TWXBaseCollectionActivity)!!
                        .removeCollectionFromOffline(project.id, collection, contentItem)
                    return null
                }

                public override fun onResult(result: Any?) {
                    if (collection.isAtomic && collection.isOffline) {
                        renewCollectionOffline(false)
                        reloadData()
                    }
                    callback?.callback()
                }
            })
    }

    /**
     * Subscribes this screen to download events first, so no progress is missed, and then asks the
     * job manager whether the collection is already downloaded. The answer goes to
     * CollectionOnlineDownloadCallback.
     */
    private fun toggleOfflineOptionCollectionOnline(
        project: TWXProject, collection: TWXCollection?,
        downloadId: String?
    ) {
        val activity = this

        TWXDownloadSubscribe.subscribe(activity)
        if (collection != null) {
            TWXDownloadManager.getJobManager(context!!)!!
                .isOfflineDownloaded(project, arrayOf(collection), CollectionOnlineDownloadCallback(activity, project, collection, downloadId, activity))
        }
    }

    /**
     * A limit below 1 is treated as no limit. Otherwise the download restarts only if the total
     * fits: with a limit of 500 and a total of 400 it starts, but with a total of 600 the progress
     * fragment shows the no-space error.
     */
    fun retryToggleOfflineOptionCollectionOnline() {
        stopDownloadingOfflineCollection()

        val maxFreeSpace = TWXReaderSettings.maxFreeSpace(this)
        if (1 > maxFreeSpace || totalSizeToDownload <= maxFreeSpace) {
            if ((context != null) && (collection != null)) {
                val context = context
                val project = project
                TWXDownloadManager.getJobManager(context!!)!!
                    .startDownloadingCollections(project!!, collection!!)
            }
        } else {
            val fragmentDownload = supportFragmentManager
                .findFragmentByTag(downloadId) as TWXDownloadProgressFragment?
            if (fragmentDownload != null) {
                fragmentDownload.setNoSpaceLeftError(totalSizeToDownload)
            }
        }
    }

    /**
     * An offline collection is taken out of offline; in any other case, including no collection,
     * the online path subscribes and checks.
     */
    protected fun toggleOfflineOption() {
        if (collection != null && collection!!.isOffline) {
            toggleOfflineOptionCollectionOffline(
                project!!, collection!!,
                null, null
            )
        } else {
            toggleOfflineOptionCollectionOnline(project!!, collection, downloadId)
        }
    }

    /**
     * Looks up the item's target collection and removes it from offline only when it is both
     * offline and atomic. The item must have a target collection id.
     */
    protected fun toggleRemoveOfflineCollectionOption(
        item: TWXContentItem, callback: TWXCallback?
    ) {
        TWXDatabaseHelper.executeTask(context, object : RoomCallback<Any?> {
            public override fun executeQuery(database: TWXDatabase): Any? {
                val coll = database.collectionsDao()!!.getById(
                    item.targetCollectionId!!
                )
                if ((coll != null) && coll.isOffline && coll.isAtomic) {
                    toggleOfflineOptionCollectionOffline(
                        project!!, coll, item,
                        callback
                    )
                }
                return null
            }

            public override fun onResult(result: Any?) {
            }
        })
    }

    /**
     * Starts the download only for an atomic collection that is not yet offline, with no
     * unfinished download saved under this id and with this screen not already subscribed, so a
     * resumed download is not started a second time.
     */
    private fun toggleOfflineCollection() {
        if (collection != null && collection!!.isAtomic && !collection!!.isOffline
            && !TWXDownloadSubscribe.subscriberUnfinishedDownloadExists(
                downloadId
            ) && !TWXDownloadSubscribe.isSubberSubscribed(this)
        ) {
            val collection = collection
            val project = project
            toggleOfflineOptionCollectionOnline(project!!, collection, downloadId)
        }
    }

    /**
     * True for an atomic collection that is not yet offline. Unlike toggleOfflineCollection, it
     * ignores subscriptions.
     */
    protected val isToggleOfflineCollection: Boolean
        get() {
            var result = false
            if (collection != null && collection!!.isAtomic && !collection!!.isOffline) {
                result = true
            }
            return result
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Whatever the result, the menu item views are re-enabled after another screen returns.
        menuItemEnableAlViewsAgain()
    }

    /**
     * The screen that returns may have signed in or out on its own copy of the project: the project and collection are
     * taken from the database again, as the PDF screen does. Another token reloads the project from the server, as
     * logoutDone does (a collection other than the root passes a sign-out's go-to-root on, to reload there); with the
     * same token [handle] takes the result.
     */
    protected fun readProjectAgain(message: Int, handle: () -> Unit) {
        // Captured before the re-read, so a token that is null both before and after counts as
        // unchanged.
        val token = project?.entitlementToken
        TWXDatabaseHelper.executeTask(this, object : RoomCallback<Any?> {
            override fun executeQuery(database: TWXDatabase): Any? {
                // A stored row replaces the in-memory object only when it is found. Otherwise the
                // current object is kept.
                project?.let { database.projectsDao()!!.getProjectById(it.id)?.let { stored -> project = stored } }
                collection?.let { database.collectionsDao()!!.getById(it.id)?.let { stored -> collection = stored } }
                return null
            }

            override fun onResult(result: Any?) {
                if (project?.entitlementToken == token) handle()
                else if (message == TWXActivityKit.MESSAGE_GO_TO_ROOT && collection?.isRoot == false)
                    TWXActivityKit.finishWithMessage(message, this@TWXBaseCollectionActivity)
                else forceFullReloadWithHUD()
            }
        })
    }

    /**
     * Takes the go-to-root, navigate-up and finish messages of a screen started on the navigation stack; false for
     * other messages. Go-to-root mostly comes from a sign-out: the root reloads the project from the server, as
     * logoutDone does, and other collections pass it on.
     */
    protected fun onStackResult(message: Int, data: Intent?): Boolean {
        // A go-to-root message finishes collections below the root with that message, while the
        // root (or no collection) reloads the project.
        when (message) {
            TWXActivityKit.MESSAGE_GO_TO_ROOT -> if (collection != null && !collection!!.isRoot) TWXActivityKit.finishWithMessage(message, this)
                else forceFullReloadWithHUD()
            TWXActivityKit.MESSAGE_NAVIGATE_UP -> {
                // The count includes this screen, and data must not be null. For example, 3
                // becomes 2, which is passed to finishWithNavigateUp; 1, or a missing extra, gives
                // 0, so nothing is done, though true is still returned.
                val back = data!!.getIntExtra(TWXActivityKit.MESSAGE_NUMBERS_OF_BACK, 1) - 1
                if (back > 0) TWXActivityKit.finishWithNavigateUp(this, back)
            }
            TWXActivityKit.MESSAGE_FINISH -> finish()
            else -> return false
        }
        return true
    }

    /**
     * Without data the result is 2. With data, it is the message tag's value, or MESSAGE_JUST_BACK
     * when that extra is missing.
     */
    protected fun getResultMessage(data: Intent?): Int {
        var result = 2
        if (data != null) {
            result = data.getIntExtra(TWXActivityKit.MESSAGE_TAG, TWXActivityKit.MESSAGE_JUST_BACK)
        }
        return result
    }

    internal fun renewCollectionOffline(newOfflineValue: Boolean) {
        // The write is skipped when the value is unchanged; otherwise the in-memory collection is
        // changed at once, so that what the screen does next sees it, and persisted in the background task.
        if (collection != null && collection!!.isOffline != newOfflineValue) {
            collection!!.isOffline = newOfflineValue
            // The update writes the collection field as it stands when the task runs.
            TWXDatabaseHelper.executeTask(context, object : RoomCallback<Boolean> {
                override fun executeQuery(database: TWXDatabase): Boolean? {
                    database.collectionsDao()!!.update(collection)
                    return true
                }

                public override fun onResult(result: Any?) {
                }
            })
        }
    }

    /**
     * This method checks for each collectionDownload if its download is completed.
     */
    override fun onDownloadOfflineComplete(downloadId: String) {
        // Acts only for this screen's download id, compared ignoring case, and only once. A repeat
        // call while complete, with the fragment still present, clears the flag and runs the check
        // again.
        if (downloadId.equals(this.downloadId, ignoreCase = true) && !isDownloadComplete) {
            val downloadFragment = supportFragmentManager
                .findFragmentByTag(downloadId) as TWXDownloadProgressFragment?
            val activity = this
            // When the fragment's bar is below 100, the job manager is asked again whether the
            // download is finished. setDownloadCompleted right afterwards does nothing unless the
            // bar already reads 100.
            if (downloadFragment != null
                && downloadFragment.valueProgressBar != 100
                && context != null && collection != null
            ) {
                val context = context
                val project = project
                // The answer comes on the download thread; DownloadOfflineCallback moves it to the UI thread.
                TWXDownloadManager.getJobManager(context!!)!!.isOfflineDownloaded(
                    project!!,
                    arrayOf(collection!!),
                    DownloadOfflineCallback(activity, activity, downloadFragment))
            }
            setDownloadCompleted(downloadFragment)
        } else if (isDownloadComplete && supportFragmentManager
                .findFragmentByTag(downloadId) as TWXDownloadProgressFragment? != null
        ) {
            isDownloadComplete = false
            onDownloadOfflineComplete(downloadId)
        }
    }

    /**
     * This method checks if the download is completed.
     * If so, it changes the collection to be offline and removes the loading fragment.
     */
    internal fun setDownloadCompleted(downloadFragment: TWXDownloadProgressFragment?) {
        // Nothing is marked complete until the fragment's progress bar reads exactly 100.
        if (downloadFragment == null || downloadFragment.valueProgressBar != 100) {
            return
        }

        renewCollectionOffline(true)

        // A PDF item keeps the progress fragment on screen. Any other item, or no item, removes
        // it.
        if (contentItem == null || !contentItem!!.contentType
                .equals("pdf", ignoreCase = true)
        ) {
            removeLoadingFragment(downloadId)
        }

        TWXDownloadSubscribe.unSaveUnfinishedDownloadSubscriber(downloadId)
        TWXDownloadSubscribe.remove(this)
        isDownloadComplete = true
        // A detail collection opens its first content item. Any other collection reloads, which
        // reaches the paywall or offline checks.
        if (collection!!.openCollectionAs.equals(openCollectionAsDetail, ignoreCase = true)) {
            navigateToFirstContentItem(project!!, collection)
        } else {
            reloadData()
        }
    }

    override fun onDownloadArticleUpdate(update: TWXArticleUpdate) {
        // Only updates whose tag starts with offline_ followed by this id, matched
        // case-sensitively, reach the fragment. The first such update seeds the fragment's zip
        // sizes from offlineZipFiles.
        if (update.tag.startsWith(
                "offline_" + downloadId,
                ignoreCase = false
            )
        ) {
            // Downloading offline option tag
            val fragment = supportFragmentManager.findFragmentByTag(downloadId) as TWXDownloadProgressFragment?
            if (fragment != null) {
                if (fragment.offlineProgressZipFiles!!.isEmpty()) {
                    fragment.setDefaultOfflineFileSizeProgress(
                        offlineZipFiles!!
                    )
                }
                fragment.onArticleDownloadedUpdateProgress(
                    update.stage,
                    update.item.id, update.tag, update.progress,
                    offlineZipFiles!!, offlineImages!!
                )
            }
        }
    }

    /**
     * Failed updates for this collection's offline tag raise the fragment's error count. Updates
     * for other tags are ignored.
     */
    override fun onDownloadFailed(update: TWXArticleUpdate) {
        if (update.tag.startsWith("offline_" + downloadId, false)) {
            val fragment = supportFragmentManager.findFragmentByTag(downloadId) as TWXDownloadProgressFragment?
            if (fragment != null) {
                fragment.increseDownloadError()
            }
        }
    }

    /**
     * Committing after the state has been saved throws IllegalStateException. That exception is
     * swallowed, so the fragment is simply not added.
     */
    private fun addLoadingFragment(id: Int, fragment: Fragment, tag: String?) {
        try {
            supportFragmentManager.beginTransaction()
                .add(
                    id,
                    fragment, tag
                )
                .disallowAddToBackStack()
                .commit()
        } catch (e: IllegalStateException) {
        }
    }

    /**
     * If the commit throws IllegalStateException after the state has been saved, it is swallowed
     * and the fragment stays in place.
     */
    internal fun removeLoadingFragment(fragmentTag: String?) {
        try {
            if (supportFragmentManager.findFragmentByTag(downloadId) != null) {
                supportFragmentManager.beginTransaction().remove(supportFragmentManager.findFragmentByTag(fragmentTag)!!)
                    .commit()
            }
        } catch (e: IllegalStateException) {
        }
    }

    /**
     * The subscription is saved under downloadId only for an atomic collection that is not yet
     * offline and while this screen is still subscribed.
     */
    private fun saveFragmentStatusIfDownloadNotCompleted() {
        if (collection != null
            && collection!!.isAtomic
            && !collection!!.isOffline
            && TWXDownloadSubscribe.isSubberSubscribed(this)
        ) {
            TWXDownloadSubscribe.saveUnfinishedDownloadSubscriber(downloadId)
        }
    }

    /**
     * Rebuilds the progress fragment's data when the screen comes back to a saved unfinished
     * download. The sizes come from the job manager's status, the first item comes from the
     * database, and the downloaded total is summed per zip. Afterwards it re-subscribes and clears
     * the saved entry, so it runs once for each saved download.
     */
    private fun reloadFragmentDataIfNeeded() {
        val fragmentDownload =
            supportFragmentManager.findFragmentByTag(downloadId) as TWXDownloadProgressFragment?
        if (fragmentDownload != null
            && collection != null
            && collection!!.isAtomic
            && !collection!!.isOffline
            && TWXDownloadSubscribe.subscriberUnfinishedDownloadExists(
                downloadId
            )
        ) {
            if (context != null) {
                val context = context
                val downloadStatus =
                    TWXDownloadManager.getJobManager(context!!)!!.getDownloadStatus(downloadId!!)
                if (downloadStatus != null) {
                    @Suppress("UNCHECKED_CAST")
                    offlineImages = downloadStatus["offlineImagesSize"] as MutableMap<String, Int>?
                    @Suppress("UNCHECKED_CAST")
                    offlineZipFiles =
                        downloadStatus["offlineZipFilesSize"] as MutableMap<String, Long>?
                }
                // Get first content item to show
                TWXDatabaseHelper.executeTask(this.context, object : RoomCallback<TWXContentItem> {
                    public override fun executeQuery(database: TWXDatabase): TWXContentItem? {
                        val contentItems = database.itemDao()!!.getAllFromCollectionId(
                            project!!.id, collection!!.id
                        ) as ArrayList<TWXContentItem?>
                        // The first item by sortOrder; an empty collection throws on the index.
                        contentItems.sortWith(ReloadFragmentItemComparator())
                        return contentItems[0]
                    }

                    public override fun onResult(result: Any?) {
                        val firstContentItem = result as? TWXContentItem
                        val bundle = Bundle()
                        bundle.putString("title", collection!!.title)
                        bundle.putParcelable("fisrtContentItem", firstContentItem)
                        bundle.putParcelable("style", style)
                        bundle.putSerializable("offlineImagesSize", (offlineImages as Serializable?))
                        bundle.putSerializable(
                            "offlineZipFilesSize",
                            (offlineZipFiles as Serializable?)
                        )
                        bundle.putString("buttonText", progressFragmentButton)
                        if (downloadStatus != null) {
                            @Suppress("UNCHECKED_CAST")
                            val downloadingOfflineZipFilesSize = downloadStatus["offlineProgressZipFiles"] as
                                    Map<String, Int>?
                            var sizeDownloaded: Long = 0
                            if (downloadingOfflineZipFilesSize != null) {
                                try {
                                    if (offlineZipFiles != null) {
                                        // A zip at 100 percent counts in full. Otherwise the size
                                        // is divided by 100 first and then multiplied by the
                                        // progress, e.g. 1,050 bytes at 40 percent gives 10 × 40 =
                                        // 400.
                                        for ((key, offlineProgress) in downloadingOfflineZipFilesSize) {
                                            @Suppress("UNCHECKED_CAST")
                                            val downloadedZipSize: Long = if (offlineProgress == 100) {
                                                (offlineZipFiles as HashMap<String, Long?>)[key]!!
                                            } else {
                                                ((offlineZipFiles as HashMap<String, Long?>)[key]!!.toLong() / 100) * offlineProgress
                                            }
                                            sizeDownloaded += downloadedZipSize
                                        }
                                    }
                                } catch (e: ConcurrentModificationException) {
                                }
                            }
                            // The status map must contain totalSizeToDownload whenever it is not
                            // null.
                            val totalSizeToDownload = downloadStatus["totalSizeToDownload"] as Long?
                            bundle.putLong(
                                "totalSizeToDownload",
                                totalSizeToDownload!!
                            )
                            bundle.putLong("sizedownloaded", sizeDownloaded)
                        }
                        // The bundle goes to the existing fragment instead of replacing it, so its
                        // view state is kept.
                        fragmentDownload.setData(bundle)
                    }
                })
                TWXDownloadSubscribe.subscribe(this@TWXBaseCollectionActivity)
                TWXDownloadSubscribe.unSaveUnfinishedDownloadSubscriber(downloadId)
            }
        }
    }

    /**
     * Once the item query completes, adds a new progress fragment to content_frame, tagged with
     * the download id so the other methods can find it.
     */
    internal fun setDownloadProgressFragmentFirstTime(
        project: TWXProject,
        collection: TWXCollection?, downloadId: String?
    ) {
        TWXDatabaseHelper.executeTask(context, object : RoomCallback<TWXContentItem> {
            public override fun executeQuery(database: TWXDatabase): TWXContentItem? {
                val contentItems = database.itemDao()!!
                    .getAllFromCollectionId(project.id, collection!!.id) as ArrayList<TWXContentItem?>
                // The first item by sortOrder; an empty collection throws on the index.
                contentItems.sortWith(SetupProgressItemComparator())
                return contentItems[0]
            }

            public override fun onResult(result: Any?) {
                val bundle = getFirstBundleProgressFragment()
                val downloadFragment = TWXDownloadProgressFragment()
                downloadFragment.arguments = bundle
                addLoadingFragment(
                    R.id.content_frame,
                    downloadFragment, downloadId
                )
            }
        })
    }

    /**
     * Uses the same keys that reloadFragmentDataIfNeeded fills, but takes its values from this
     * screen's fields.
     */
    internal fun getFirstBundleProgressFragment(): Bundle {
        val bundle = Bundle()
        bundle.putString("title", collection!!.title)
        bundle.putParcelable("fisrtContentItem", contentItem)
        bundle.putParcelable("style", style)
        bundle.putLong("totalSizeToDownload", totalSizeToDownload)
        bundle.putLong("sizedownloaded", sizeDownloaded)
        return bundle
    }

    /**
     * This method loads the first content item of the collection and opens it.
     */
    private fun navigateToFirstContentItem(project: TWXProject, collection: TWXCollection?) {
        // Runs reloadData before opening. A weblink goes through navigateToWebLink; any other item
        // opens only when openCollectionAs is not detail. Nothing happens when no item is
        // returned.
        TWXDatabaseHelper.executeTask(context, object : RoomCallback<TWXContentItem> {
            public override fun executeQuery(database: TWXDatabase): TWXContentItem? {
                val contentItems = database.itemDao()!!
                    .getAllFromCollectionId(project.id, collection!!.id) as ArrayList<TWXContentItem?>
                // The item opened is the first by sortOrder.
                contentItems.sortWith(NavigateFirstItemComparator())
                return contentItems[0]
            }

            public override fun onResult(result: Any?) {
                val firstContentItem = result as TWXContentItem?
                if (firstContentItem != null) {
                    reloadData()
                    if (firstContentItem.contentType == "weblink") {
                        navigateToWebLink(firstContentItem)
                    } else if (!collection!!.openCollectionAs.equals("detail", ignoreCase = true)) {
                        TWXNavigator.navigateToContentItem(
                            firstContentItem, collection,
                            project, 0, (context as Activity?)!!
                        )
                    }
                }
            }
        })
    }

    /**
     * This method opens the weblink of the given content item.
     */
    private fun navigateToWebLink(contentItem: TWXContentItem) {
        // On a root collection, a tp-navigate-up link is ignored. Any failure in parsing or
        // navigating is logged and shown as an error alert.
        try {
            val uri = Uri.parse(contentItem.contentData)
            if (collection!!.isRoot) {
                if (uri.scheme.equals("tp-navigate-up", ignoreCase = true)) {
                    return
                }
            }
            TWXUrlNavigator(
                uri.toString(), this, project!!,
                collection
            )
                .start()
        } catch (e: Exception) {
            TWXLogger.error(e)
            TWXAlerter.showError(e.toString(), context)
        }
    }

    /**
     * This method stores the text of the button.
     *
     * @param text The string which has to be stored.
     */
    fun setButtonText(text: String?) {
        // Stored in the companion, so the text is shared by every instance.
        // reloadFragmentDataIfNeeded reads it into the progress fragment's buttonText.
        progressFragmentButton = text
    }

    /**
     * Called from the result callback of the style query in onCreate; style may be null at that
     * point.
     */
    protected abstract fun onStyleLoaded()

    companion object {
        // Shared by all instances and null until setButtonText is called.
        private var progressFragmentButton: String? = null
    }
}
