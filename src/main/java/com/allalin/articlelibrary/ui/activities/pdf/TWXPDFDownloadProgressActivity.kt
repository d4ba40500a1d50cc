/*
 * Runs the waiting screen shown while one content item's PDF is downloaded, then hands off to the
 * PDF viewer. onCreate subscribes to download updates and reads the item, project and collection
 * from the intent. It then starts two database lookups, one for the toolbar title and one for the
 * colors, and calls reloadData. reloadData checks purchases, then checks on a background thread
 * whether the article is already downloaded or downloading, and either starts the download or
 * opens the viewer. Later download updates move the progress bar and open the viewer on
 * completion, and isStarted makes sure the viewer is opened at most once.
 */
package com.allalin.articlelibrary.ui.activities.pdf

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat

import com.squareup.picasso.Picasso
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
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
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXAlerter
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.activities.base.TWXBaseActivity
import com.allalin.articlelibrary.ui.activities.base.TWXMenuItemsClickListener
import com.allalin.articlelibrary.util.categories.TWXString

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Both reloadData and onDownloadArticleUpdate can open the viewer, so they share the isStarted
 * flag. isSubscribed and isCanceled decide whether incoming updates are still handled.
 */
class TWXPDFDownloadProgressActivity : TWXBaseActivity(), TWXMenuItemsClickListener, TWXDownloadSubscribe.TWXDownloaderSubscriber {

    private lateinit var layoutLoadingCollectionBinding: LayoutLoadingCollectionBinding

    private var contentItem: TWXContentItem? = null
    /**
     * Set to true when subscribing and back to false once a completed, error or canceled stage
     * arrives, so later updates are ignored.
     */
    private var isSubscribed = false
    /**
     * Guards the hand-off to the PDF viewer so the navigate-and-finish step runs only once,
     * whichever path reaches it first.
     */
    var isStarted = false
    /**
     * Written from the IO coroutine in reloadData and read after it switches back to the main
     * thread.
     */
    var isDownloaded = false
    /**
     * Base URI of the cover image. A size query parameter is added to it before loading.
     */
    private var coverThumbnail: String? = null
    /**
     * Set by the cancel button after onBackPressed. From then on, onDownloadArticleUpdate ignores
     * every update.
     */
    private var isCanceled: Boolean = false
    private var itemStyle: TWXItemStyle? = null
    /**
     * Page to open in the viewer. It defaults to 0 when the intent has no page_number extra.
     */
    private var pageNumber: Int = 0

    /**
     * Builds the screen and starts the async title and color lookups before calling reloadData,
     * which may already start the download or navigate away.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The flag is raised before subscribing, so any update delivered right after subscription
        // passes the isSubscribed check.
        isSubscribed = true
        TWXDownloadSubscribe.subscribe(this)
        // The launching intent must carry extras; the !! throws if it has none.
        this.contentItem = intent.extras!!.getParcelable<TWXContentItem>("contentItem")
        this.project = intent.extras!!.getParcelable<TWXProject>("project")
        this.collection = intent.extras!!.getParcelable<TWXCollection>("collection")
        this.pageNumber = intent.getIntExtra("page_number", 0)
        this.coverThumbnail = intent.getStringExtra("cover.thumbnail")

        // The title comes from the item's TOC style when one exists and is passed to the base
        // class's configureWithProject once the lookup completes.
        getTitleText(object : TWXCallbackWithResult<String?> {
            override fun callback(result: String?) {
                this@TWXPDFDownloadProgressActivity.configureWithProject(project, true, result)
            }
        })


        layoutLoadingCollectionBinding = LayoutLoadingCollectionBinding
                .inflate(layoutInflater)
        setContentView(layoutLoadingCollectionBinding.root)

        // Looks up the collection style to color the loading layout. If project or collection is
        // null, the query is skipped and the defaults are used.
        TWXDatabaseHelper.executeTask(this, object : RoomCallback<Any> {
            // executeQuery returns null, so the style found there is kept in this field for
            // onResult to read.
            var style: TWXCollectionStyle? = null
            override fun executeQuery(database: TWXDatabase): Any? {
                if (project != null && collection != null) {
                    style = database.collectionStyleDao()!!.getFromCollectionStyleId(project?.id, collection?.collectionStyleId)
                }
                return null
            }

            override fun onResult(result: Any?) {
                val color: Int
                val textColor: Int
                if (style != null) {
                    color = TWXColorKit.parseColor(style!!.backgroundColor)
                    textColor = TWXColorKit.parseColor(style!!.textColor)
                } else {
                    // Defaults used when no collection style was found: white background with gray
                    // text.
                    color = Color.WHITE
                    textColor = Color.GRAY
                }

                // Calls the private two-argument overload, not the Activity lifecycle method.
                onCreate(color, textColor)
            }
        })

        reloadData()
    }

    // Applies the collection colors to the loading layout and loads the cover thumbnail.
    private fun onCreate(backgroundColor: Int, foregroundColor: Int) {
        // Posting defers the work until the image view has been laid out, so its width and height
        // are known.
        layoutLoadingCollectionBinding.imageView.post(Runnable {
            if (coverThumbnail != null) {
                val size: Int
                // The larger side is sent as the size parameter. For example, a 300x500 view
                // requests size=500.
                size = if (layoutLoadingCollectionBinding.imageView.width > layoutLoadingCollectionBinding.imageView.height) {
                    layoutLoadingCollectionBinding.imageView.width
                } else {
                    layoutLoadingCollectionBinding.imageView.height
                }

                // An IllegalArgumentException raised in this block is logged and the thumbnail is
                // skipped; the rest of the styling still runs.
                try {
                    val uriBuilder = Uri.parse(coverThumbnail!!).buildUpon()
                    uriBuilder.appendQueryParameter("size", size.toString())

                    // With a positive size, the image is resized to the view's exact bounds and
                    // cropped from the top. Otherwise it is loaded without resize.
                    if (layoutLoadingCollectionBinding.imageView.width > 0 && layoutLoadingCollectionBinding.imageView.height > 0) {

                        layoutLoadingCollectionBinding.imageView.post(Runnable {
                            Picasso.get().load(uriBuilder.build().toString())
                                    .resize(layoutLoadingCollectionBinding.imageView.width, layoutLoadingCollectionBinding.imageView.height)
                                    .centerCrop(Gravity.TOP)
                                    .into(layoutLoadingCollectionBinding.imageView as ImageView)
                        })
                    } else {
                        layoutLoadingCollectionBinding.imageView.post(Runnable {
                            Picasso.get().load(uriBuilder.build().toString())
                                    .centerCrop(Gravity.TOP)
                                    .into(layoutLoadingCollectionBinding.imageView as ImageView)
                        })
                    }
                } catch (e: IllegalArgumentException) {
                    TWXLogger.error(e)
                }
            }

        })

        layoutLoadingCollectionBinding.container.setBackgroundColor(backgroundColor)
        // Gives the image area a faint dark_grey backdrop, built by TWXColorKit.parseColor with a
        // 0.05 factor, while the cover loads.
        layoutLoadingCollectionBinding.imageView.setBackgroundColor(TWXColorKit.parseColor(ResourcesCompat.getColor(resources, R.color.dark_grey, null), 0.05))
        layoutLoadingCollectionBinding.txtTitle.setTextColor(foregroundColor)
        layoutLoadingCollectionBinding.txtTitle.text = contentItem?.title
        layoutLoadingCollectionBinding.progressBar.setBarTintColor(foregroundColor)
        // Stays indeterminate until the first progress stage switches it to determinate in
        // onDownloadArticleUpdate.
        layoutLoadingCollectionBinding.progressBar.isIndeterminate = true
        layoutLoadingCollectionBinding.cancelButton.text = resources.getString(R.string.cancel)
        layoutLoadingCollectionBinding.cancelButton.setTextColor(foregroundColor)
        layoutLoadingCollectionBinding.cancelButton.strokeColor = ColorStateList.valueOf(foregroundColor)
        layoutLoadingCollectionBinding.cancelButton.setBackgroundColor(backgroundColor)
        // Setting isCanceled stops later download updates from moving the bar or navigating after
        // the user has left.
        layoutLoadingCollectionBinding.cancelButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
                isCanceled = true
            }
        })
    }

    /**
     * Queries the item style by project id and item id. When it has a TOC style, the title is that
     * style's title text remapped with the item's textLibrary and then transformed. Otherwise the
     * item's plain title is used, or an empty string when there is no item.
     */
    private fun getTitleText(cb: TWXCallbackWithResult<String?>) {
        TWXDatabaseHelper.executeTask(this, object : RoomCallback<TWXItemStyle?> {
            override fun executeQuery(database: TWXDatabase): TWXItemStyle? {
                return if (contentItem != null) {
                    database.itemStyleDao()!!.getById(project?.id, contentItem!!.id)
                } else null
            }

            override fun onResult(result: Any?) {
                // Stored on the activity as well as used here; a null result leads to the
                // plain-title branch.
                itemStyle = result as TWXItemStyle?
                if (itemStyle?.tocStyle != null && contentItem != null) {
                    val titleText = TWXString.remapString(itemStyle!!.tocStyle!!.tocTitleText, contentItem!!.textLibrary)
                    // A TOC style with a null text transform keeps the remapped title as is.
                    val textTransform = itemStyle!!.tocStyle!!.tocTitleTextTransform
                    val modifiedString = if (textTransform != null) itemStyle!!.transformString(titleText, textTransform) else titleText

                    cb.callback(modifiedString)
                } else {
                    val modifiedString = if (contentItem != null) contentItem!!.title else ""
                    cb.callback(modifiedString)
                }
            }
        })
    }

    /**
     * Paywall checks come first and return early. The item is checked before the collection, with
     * mode 1 for the item and 0 for the collection. Nothing else happens when contentItem is null.
     */
    private fun reloadData() {
        if (contentItem != null && !contentItem!!.isPurchased(this)) {
            TWXNavigator.navigateToPayWall(1, project, collection, contentItem, false, this)
            return
        }

        if (collection != null && !collection!!.isPurchased(this)) {
            TWXNavigator.navigateToPayWall(0, project, collection, contentItem, false, this)
            return
        }

        if (contentItem != null) {
            // The downloaded and in-progress checks run on the IO dispatcher. The decision and any
            // navigation then run on the main thread.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    this@TWXPDFDownloadProgressActivity.isDownloaded = contentItem!!.isDownloaded(this@TWXPDFDownloadProgressActivity)
                    val isDownloading = TWXDownloadManager.getJobManager(this@TWXPDFDownloadProgressActivity)!!.isDownloadingArticle(contentItem!!.id)

                    withContext(Dispatchers.Main) {
                        // A download is started only when the article is neither stored nor
                        // already downloading. In both other cases the viewer is opened right
                        // away.
                        if (!isDownloaded && !isDownloading) {
                            // project and collection must be non-null here, or the !! throws, and
                            // the exception is caught and printed below.
                            TWXDownloadManager.getJobManager(this@TWXPDFDownloadProgressActivity)!!.downloadArticle(project!!.id, project!!, collection!!, contentItem!!, false)
                        } else {
                            if (!isStarted) {
                                isStarted = true
                                TWXNavigator.navigateToPDFControllerForContentItem(project!!, collection, contentItem, pageNumber, this@TWXPDFDownloadProgressActivity)
                                finish()
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Unsubscribes unconditionally, which also covers the case where no terminal stage was ever
     * received.
     */
    override fun onDestroy() {
        TWXDownloadSubscribe.remove(this)
        super.onDestroy()
    }

    override fun forceFullReloadWithHUD() {
        TWXNavigator.reloadProject(project, false, this)
    }

    /**
     * Handles returns from the paywall and other screens. A paywall refresh reloads the entities
     * and the whole project. Any other result with data refreshes the entities and either finishes
     * with its error or reruns reloadData. A result without data finishes with MESSAGE_JUST_BACK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == RESULT_OK && requestCode == TWXActivityKit.kPaywallRequestCode) {
            // A missing message extra counts as MESSAGE_JUST_BACK, which is passed on through
            // finishWithMessage.
            val message = data!!.getIntExtra(TWXActivityKit.MESSAGE_TAG, TWXActivityKit.MESSAGE_JUST_BACK)
            if (message == TWXActivityKit.MESSAGE_REFRESH) {
                TWXDatabaseHelper.executeTask(this, object : RoomCallback<Void?> {
                    override fun executeQuery(database: TWXDatabase): Void? {
                        project = database.projectsDao()!!.getProjectById(project?.id)
                        collection = database.collectionsDao()!!.getById(collection!!.id)
                        // Unlike the branch below, this path requires collection and contentItem
                        // to be non-null.
                        contentItem = database.itemDao()!!.getById(contentItem!!.id)
                        return null
                    }

                    override fun onResult(result: Any?) {
                        forceFullReloadWithHUD()
                    }
                })
            } else {
                TWXActivityKit.finishWithMessage(message, this, collection, contentItem)
            }
        } else if (data != null) {
            TWXDatabaseHelper.executeTask(this, object : RoomCallback<Void?> {
                override fun executeQuery(database: TWXDatabase): Void? {
                    project = database.projectsDao()!!.getProjectById(project?.id)
                    collection = database.collectionsDao()!!.getById(collection!!.id)
                    // Here a null content item is allowed and left as null.
                    if (contentItem != null) {
                        contentItem = database.itemDao()!!.getById(contentItem!!.id)
                    }

                    return null
                }

                override fun onResult(result: Any?) {
                    // An error extra ends the screen with that error. Without it, the refreshed
                    // entities go back through the purchase and download checks.
                    val projectJsonBodyError = data.getStringExtra("error")
                    if (projectJsonBodyError != null) {
                        TWXActivityKit.finishWithError(projectJsonBodyError, this@TWXPDFDownloadProgressActivity)
                    } else {
                        reloadData()
                    }
                }
            })
        } else {
            TWXActivityKit.finishWithMessage(TWXActivityKit.MESSAGE_JUST_BACK, this)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return TWXActivityKit.onOptionsItemSelected(this, this, item, null, this.collection, this.contentItem)
    }

    override fun onDatabaseError(error: Exception?) {
        TWXAlerter.showError(error!!.message, this)
    }

    /**
     * Acts only on updates for this screen's item, and only while subscribed and not canceled. The
     * progress stage makes the bar determinate. Completion unsubscribes and opens the viewer once.
     * Error or cancel unsubscribes, then logs and finishes only when the update carries a
     * throwable with a message; otherwise the screen stays open with no further updates handled.
     */
    override fun onDownloadArticleUpdate(update: TWXArticleUpdate) {
        if (isSubscribed && !isCanceled) {
            // Reached only after an update, and contentItem must be non-null here for the !! to
            // pass.
            if (update.item.id == contentItem!!.id) {
                if (update.stage == TWXArticleUpdate.STAGE_ARTICLE_PROGRESS) {
                    layoutLoadingCollectionBinding.progressBar.isIndeterminate = false
                    layoutLoadingCollectionBinding.progressBar.visibility = View.VISIBLE
                    layoutLoadingCollectionBinding.progressBar.setProgress(update.progress)
                } else if (update.stage == TWXArticleUpdate.STAGE_ARTICLE_COMPLETED) {
                    isSubscribed = false
                    TWXDownloadSubscribe.remove(this)
                    if (!isStarted) {
                        isStarted = true
                        TWXNavigator.navigateToPDFControllerForContentItem(project!!, collection, contentItem, pageNumber, this)
                        finish()
                    }
                } else if (update.stage == TWXArticleUpdate.STAGE_ARTICLE_ERROR || update.stage == TWXArticleUpdate.STAGE_ARTICLE_CANCELED) {
                    isSubscribed = false
                    TWXDownloadSubscribe.remove(this)

                    try {
                        if (update.throwable != null && update.throwable!!.message != null) {
                            // The log tag is the item id with ERROR appended directly.
                            TWXLogger.error(update.item.id + "ERROR", update.throwable)
                            finish()
                        }
                    } catch (e: Exception) {
                        TWXLogger.error(e)
                    }
                }
            }
        }
    }

    /**
     * Left empty, so offline-completion, failure and TOC events cause no change on this screen;
     * only onDownloadArticleUpdate drives it.
     */
    override fun onDownloadOfflineComplete(downloadId: String) {

    }

    override fun onDownloadFailed(update: TWXArticleUpdate) {
    }

    override fun onDetailPageToggleTOC() {

    }

    override fun onDetailPageHideTOC() {

    }
}
