/*
 * Shows a content item's locally stored file in an embedded web view inside a collection cell,
 * downloading the item first when needed and showing an error icon with text when it cannot be
 * shown. onBindPost stores the item, adds error views and text and line layers to the
 * ConstraintSet, then checks on a background thread whether the item is downloaded and has a local
 * URL. Back on the main thread it either loads the content at once or calls download, which
 * subscribes this holder to download updates. onDownloadArticleUpdate reacts only to updates for
 * the bound item id and unsubscribes once the download completes, is canceled or fails; on
 * completion it calls contentItemLoaded, which loads the file or shows an error.
 */
package com.allalin.articlelibrary.ui.collection.base.viewholders.itemstyle

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.download.TWXDownloadManager
import com.allalin.articlelibrary.data.download.TWXDownloadSubscribe
import com.allalin.articlelibrary.data.download.models.TWXArticleUpdate
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXCustomFont
import com.allalin.articlelibrary.data.room.models.TWXItemStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.room.models.style.TWXImageLayer
import com.allalin.articlelibrary.data.room.models.style.TWXLineLayer
import com.allalin.articlelibrary.data.room.models.style.TWXTextLayer
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXDrawableKit
import com.allalin.articlelibrary.ui.collection.base.adapter.TWXBaseCollectionAdapter
import com.allalin.pageslibrary.views.webview.TWXWebView
import needle.Needle
import java.io.File

class TWXItemStyleEmbeddedBrowseViewHolder(
    context: Context?,
    listener: TWXBaseCollectionAdapter.CollectionAdapterListener?,
    centerSet: ConstraintSet,
    noCenterSet: ConstraintSet,
    centerButCenterInvisible: ConstraintSet,
    callbackWebView: TWXWebView.TWXCallbackWebView?,
    project: TWXProject,
    collection: TWXCollection,
    backgroundColor: Int
) : TWXItemStyleViewHolder(context, listener, centerSet, noCenterSet, centerButCenterInvisible, project), TWXDownloadSubscribe.TWXDownloaderSubscriber {

    /**
     * Starts hidden; only contentItemLoaded makes it visible, and only once the local file is
     * confirmed to exist.
     */
    private val webView: TWXWebView
    private val errorTextView: TextView
    private val errorImageView: ImageView

    /**
     * Set on every bind; contentItemLoaded and onDownloadArticleUpdate dereference it with !!, so
     * they must not run before the first bind.
     */
    private var item: TWXContentItem? = null
    private val collection: TWXCollection
    private val project: TWXProject
    private val backgroundColor: Int

    init {

        this.project = project
        this.collection = collection
        this.backgroundColor = backgroundColor

        // Context must be non-null, and the cast below requires it to implement
        // TWXWebView.CustomViewListener, otherwise construction throws ClassCastException.
        webView = TWXWebView(context!!)
        webView.id = View.generateViewId()
        webView.setWebViewCallback(callbackWebView)
        webView.setCustomViewListener(context as TWXWebView.CustomViewListener)
        webView.setBackgroundColor(Color.TRANSPARENT)
        webView.settings.setSupportZoom(false)
        webView.visibility = View.GONE
        webView.setAllowScroll(false)

        errorTextView = TextView(context)
        errorImageView = ImageView(context)

        errorTextView.id = View.generateViewId()
        errorImageView.id = View.generateViewId()

        errorImageView.setImageResource(R.drawable.ic_error)
        errorImageView.scaleType = ImageView.ScaleType.FIT_CENTER

        errorTextView.textSize = spToPx(10.0f).toFloat()

        errorImageView.visibility = View.GONE
        errorTextView.visibility = View.GONE

        // Only the web view is attached here; the error views are attached on each bind in
        // onBindEmbeddedBrowserLayer.
        baseView!!.addView(webView, ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT))

        // Keeps RecyclerView from recycling this holder, so its web view and download subscription
        // stay with this instance.
        setIsRecyclable(false)
    }

    private fun onBindEmbeddedBrowserLayer(set: ConstraintSet, itemStyle: TWXItemStyle, isSameStyle: Boolean) {
        // Removing before adding keeps each error view a single child across repeated binds,
        // because adding a view that already has a parent throws IllegalStateException. The image
        // view is added last, so it is the last child.
        baseView!!.removeView(errorImageView)
        baseView!!.removeView(errorTextView)
        baseView!!.addView(errorTextView)
        baseView!!.addView(errorImageView)

        // hide the error views; their constraints are only rebuilt when the style changes
        set.setVisibility(errorImageView.id, View.GONE)
        set.setVisibility(errorTextView.id, View.GONE)

        if (!isSameStyle) {

            // A size of 0 lets the image stretch within its constraints, capped at 50 by 50 after
            // toPx.
            val maxHeight = 50.0
            val maxWidth = 50.0

            set.constrainHeight(errorImageView.id, 0)
            set.constrainWidth(errorImageView.id, 0)
            set.constrainMaxHeight(errorImageView.id, toPx(maxHeight))
            set.constrainMaxWidth(errorImageView.id, toPx(maxWidth))

            // A packed chain with bias 0.5 centers the image and the text as one group, top to
            // bottom within the parent.
            val topIds = intArrayOf(errorImageView.id, errorTextView.id)
            val biases = floatArrayOf(0.5f, 0.5f)

            set.createVerticalChain(ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, topIds, biases, ConstraintSet.CHAIN_PACKED)

            // A missing style background gives 0, so the choice rests only on the holder's
            // backgroundColor. For example, a null style color with a dark holder background gives
            // white; a light style color gives black whatever the holder background is.
            val textColor = itemStyle.backgroundColor?.toColor(0) ?: 0
            if ((textColor != 0 && TWXColorKit.colorIsLight(textColor)) || TWXColorKit.colorIsLight(backgroundColor)) {
                TWXDrawableKit.setTintColor(errorImageView.drawable, Color.BLACK)
                errorTextView.setTextColor(Color.BLACK)
            } else {
                TWXDrawableKit.setTintColor(errorImageView.drawable, Color.WHITE)
                errorTextView.setTextColor(Color.WHITE)
            }

            // image view
            set.connect(errorImageView.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            set.connect(errorImageView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)

            // text view
            set.setMargin(errorTextView.id, ConstraintSet.TOP, toPx(10.0))

            set.centerHorizontally(errorTextView.id, ConstraintSet.PARENT_ID)

            set.constrainHeight(errorTextView.id, ConstraintSet.WRAP_CONTENT)
            set.constrainWidth(errorTextView.id, ConstraintSet.WRAP_CONTENT)
        }

    }

    override fun onBindPost(item: TWXContentItem?, itemStyle: TWXItemStyle?, set: ConstraintSet, isSameStyle: Boolean, textLayers: List<TWXTextLayer>?, imageLayers: List<TWXImageLayer>?, lineLayers: List<TWXLineLayer>?, statusLayers: List<TWXTextLayer>?, texts: Map<String, String>?, fonts: List<TWXCustomFont>?, db: Boolean) {
        this.item = item

        // reset runs before any layer is bound.
        reset()

        // itemStyle must be non-null here.
        onBindEmbeddedBrowserLayer(set, itemStyle!!, isSameStyle)
        onBindTWXTextLayers(item, textLayers, fonts, isSameStyle, texts, set, db)
        onBindTWXLineLayers(lineLayers, set, isSameStyle)
        onBindTWXTextLayers(item, statusLayers, fonts, isSameStyle, texts, set, db)

        cleanup()

        // Disk checks run off the main thread; the result is applied on the main thread.
        Needle.onBackgroundThread().execute {

            val isDownloaded = item?.isDownloaded(context)
            val localURL = item?.localURL(context)

            Needle.onMainThread().execute {

                if (isDownloaded == true && localURL != null) {
                    contentItemLoaded()
                } else {
                    // Otherwise the item is fetched, and contentItemLoaded runs later when the
                    // completion update arrives.
                    download(item!!)
                }
            }
        }
    }

    internal fun download(item: TWXContentItem) {

        // Subscribes even when a job is already running, so this holder also receives updates from
        // a download that another caller started.
        TWXDownloadSubscribe.subscribe(this)

        // Starts a job only when none is active for this id, which avoids duplicate downloads of
        // the same article.
        if (!TWXDownloadManager.getJobManager(context)!!.isDownloadingArticle(item.id)) {

            TWXDownloadManager.getJobManager(context)!!.downloadArticle(item.id, project, collection, item, false)
        }
    }


    internal fun contentItemLoaded() {

        // executeQuery re-reads the item by id and keeps its validation errors in the callback
        // object, so onResult can read them afterwards.
        TWXDatabaseHelper.executeTask(context, object : RoomCallback<String> {

            private var validationError: String? = null

            override fun executeQuery(database: TWXDatabase): String {

                return database.itemDao()!!.getById(item!!.id)!!
                        .let {

                            validationError = it.validationErrors(context)
                            it.localURL(context)!!
                        }
            }

            override fun onResult(result: Any?) {

                val path = result as String?

                if (validationError == null && path != null && File(path).exists()) {

                    webView.visibility = View.VISIBLE
                    webView.loadUrl("file://$path")

                } else {

                    // Error priority: a missing path first, then a validation error, then a
                    // missing file.
                    if (path == null) {

                        displayError("URL was not recieved")
                    } else {

                        if (validationError != null) {
                            displayError(validationError)
                        } else {
                            displayError("File does not exist")
                        }
                    }
                }
            }
        })

    }

    /**
     * Only shows the error views; it does not hide the web view or change its contents.
     */
    private fun displayError(text: String?) {

        errorImageView.visibility = View.VISIBLE
        errorTextView.visibility = View.VISIBLE
        errorTextView.text = text
    }

    override fun onDownloadArticleUpdate(update: TWXArticleUpdate) {
        // Updates for other item ids are ignored.
        if (update.item.id == item!!.id) {

            when (update.stage) {
                TWXArticleUpdate.STAGE_ARTICLE_COMPLETED -> {
                    TWXDownloadSubscribe.remove(this)
                    contentItemLoaded()
                }
                // A canceled download only unsubscribes and shows no error.
                TWXArticleUpdate.STAGE_ARTICLE_CANCELED -> TWXDownloadSubscribe.remove(this)
                TWXArticleUpdate.STAGE_ARTICLE_ERROR -> {
                    // Uses the throwable's message when there is one, otherwise a generic text.
                    if (update.throwable != null) {
                        displayError(update.throwable!!.message)
                    } else {
                        displayError("Something happened")
                    }
                    TWXDownloadSubscribe.remove(this)
                }
            }
        }
    }

    override fun onDownloadFailed(update: TWXArticleUpdate) {

    }

    override fun onDownloadOfflineComplete(downloadId: String) {

    }
}
