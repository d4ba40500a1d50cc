/*
 * Acts as the adapter listener for one article's page recycler. It resolves page elements such as
 * backgrounds, thumbnails, buttons, image sequences, movies, sounds and web viewers into local
 * files or query-string URLs against articleFile, and it reacts to the actions those pages raise.
 * Resolved background and thumbnail files are cached in two maps keyed by element id, and the
 * fullScreen flag picks which map is used. ExoPlayer instances are cached per element id and stay
 * alive until onDestroy, while onPlay and onPause track the one player that is currently playing.
 * Links and button actions go through onUrlReceived, which first tries in-article navigation and
 * otherwise falls back to IHelper.onLoadURL; overlays are shown through IHelper.
 */
package com.allalin.articlelibrary.ui.detail.article

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Message
import android.util.ArrayMap
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.RecycledViewPool

import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXDebugKit
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXJavaScriptKit
import com.allalin.articlelibrary.kits.TWXPixelKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.TWXUrlNavigator
import com.allalin.articlelibrary.ui.activities.detail.TWXDetailCollectionActivity
import com.allalin.articlelibrary.ui.detail.TWXDetailViewPager
import com.allalin.articlelibrary.ui.detail.article.pdf.TWXPdfHandler
import com.allalin.articlelibrary.ui.detail.article.util.TWXFile
import com.allalin.articlelibrary.ui.detail.article.util.TWXFileLocator
import com.allalin.articlelibrary.ui.detail.article.util.TWXPdfUtil
import com.allalin.articlelibrary.ui.detail.article.util.TWXUtil
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPage
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPageArticle
import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter
import com.allalin.pageslibrary.models.TWXAction
import com.allalin.pageslibrary.models.TWXButton
import com.allalin.pageslibrary.models.TWXImageSequence
import com.allalin.pageslibrary.models.TWXMovie
import com.allalin.pageslibrary.models.TWXMultistate
import com.allalin.pageslibrary.models.TWXPage
import com.allalin.pageslibrary.models.TWXSound
import com.allalin.pageslibrary.models.TWXState
import com.allalin.pageslibrary.models.TWXTwixlElement
import com.allalin.pageslibrary.models.TWXWebviewer
import com.allalin.pageslibrary.models.background.TWXBackgroundImage
import com.allalin.pageslibrary.models.background.TWXTumb
import com.allalin.pageslibrary.models.interfaces.IPageViewHolder
import com.allalin.pageslibrary.models.interfaces.IVideoViewHolder
import com.allalin.pageslibrary.viewholders.multistate.TWXMultistateViewHolder
import com.allalin.pageslibrary.views.movie.TWXMoviePlayer
import com.allalin.pageslibrary.views.multistate.TWXMultistateContainer
import com.allalin.pageslibrary.views.multistate.TWXMultistateView
import com.allalin.pageslibrary.views.webview.TWXWebView
import com.allalin.pdflibrary.handler.TWXPdfIHandler

import java.io.File
import java.lang.ref.WeakReference
import java.util.Locale

import kotlin.math.min

import needle.Needle

/**
 * pagesView is a var because onUrlReceived replaces it with whatever holder TWXUrlNavigator
 * returns after in-article navigation. While it is null, page-level actions such as slideshow,
 * movie, sound and multistate fullscreen do nothing.
 */
class TWXPageCollectionViewController
    (activity: Activity,
     private val detailPage: TWXDetailPage,
     private val detailViewPager: TWXDetailViewPager,
     private val pool: RecycledViewPool,
     private val articleFile: File,
     private var pagesView: IPageViewHolder?,
     private val project: TWXProject,
     private val collection: TWXCollection,
     private val contentItem: TWXContentItem,
     private val contentItemLocalFolder: String,
     private val helper : IHelper,
     private val listener: TWXDetailPageArticle.PageListener?)
     : TWXArticleRecyclerPageAdapter.AdapterListener {
    // Set and cleared together with playerThatIsPlaying in onPlay and onPause, so both name the
    // same currently playing media element.
    private var elementThatIsPlaying: TWXTwixlElement? = null
    private var playerThatIsPlaying: Player? = null
    // Held weakly so this controller does not keep a finished activity alive. Most handlers read
    // get() and return without acting when it is null.
    private val activity: WeakReference<Activity?> = WeakReference(activity)

    // When true, state backgrounds use their full asset and the filesFullscreen cache.
    // onMultistateDoubleTap sets it to true, and only setFullscreen can set it back.
    private var fullScreen: Boolean = false
    // One player per element id. getMovieHolderPlayer creates entries, and unbindMovieHolderPlayer
    // and onDestroy release them.
    private val players: ArrayMap<String, SimpleExoPlayer> = ArrayMap()
    // Shared by background parents, keyed by parent.id, and thumbnails, keyed by tumb.id, so those
    // ids resolve to files only once. Writes are wrapped in try/catch and failures are ignored,
    // which leaves the value uncached.
    private val files: ArrayMap<String, File> = ArrayMap()
    private val filesFullscreen: ArrayMap<String, File> = ArrayMap()
    var articleException: Exception? = null
        private set

    // Every cached player is released before the map is cleared, so a later getMovieHolderPlayer
    // call builds fresh players instead of returning released ones.
    fun onDestroy() {
        for ((_, value) in players)
            value.release()
        players.clear()
    }

    fun setFullscreen(fullscreen: Boolean) {
        this.fullScreen = fullscreen
    }

    // Only backgrounds that have a parent are resolved to a local file. The resolved path then
    // gets query parameters describing which tile of the parent to render and at what scale.
    override fun getBackgroundUrl(backgroundImage: TWXBackgroundImage, scale: Double): String {
        var url: String?
        if (backgroundImage!!.parent != null) {
            val parent = backgroundImage.parent!!
            url = parent.url
            //handle for state
            if (parent is TWXState) {
                // States keep a separate full-size asset. In fullscreen it replaces the normal url
                // before the file lookup, and filesFullscreen caches it so it never mixes with the
                // inline file.
                if (fullScreen) {
                    url = parent.full
                }
            }

            var fullPathForMedia: File? = null
            try {
                fullPathForMedia = if (fullScreen) filesFullscreen[parent.id] else files[parent.id]
            } catch (e: Exception) {
            }

            // On a cache miss the url is resolved against articleFile and stored under the parent
            // id, so later tiles of the same parent skip the locator.
            if (fullPathForMedia == null) {
                fullPathForMedia = TWXFileLocator.getPathForUrl(url!!, articleFile)
                try {
                    if (fullScreen) {
                        filesFullscreen[parent.id] = fullPathForMedia
                    } else {
                        files[parent.id] = fullPathForMedia
                    }
                } catch (e: Exception) {
                }
            }

            val number = parent.number

            // Example: a file at /a/bg.pdf on page 2 with 512x512 splits, a parent of 1024x768 at
            // scale 1.0 and a tile at x=512, y=0 repeated 2 by 2 becomes
            // /a/bg.pdf?handle_by_twixl=true&page=2&splitwidth=512&splitheight=512&parentWidth=1024&parentHeight=768&x=512&y=0&horizontalTimes=2&verticalTimes=2&scale=1.0.
            url = fullPathForMedia!!.path + "?handle_by_twixl=true&page=" + number + "&splitwidth=" + backgroundImage.splitWidth + "&splitheight=" + backgroundImage.splitHeight + "&parentWidth=" + parent.getContentW(scale) + "&parentHeight=" + parent.getContentH(scale) + "&x=" + backgroundImage.x + "&y=" + backgroundImage.y + "&horizontalTimes=" + backgroundImage.horizontalTimes + "&verticalTimes=" + backgroundImage.verticalTimes + "&scale=" + scale
        } else {
            // Without a parent, a debug build returns a remote placeholder address sized by width
            // and height, and a release build returns no address.
            url = if (TWXDebugKit.isDebugMode()) {
                "https://loremflickr.com/" + backgroundImage.width + "/" + backgroundImage.height + "/error"
            } else {
                ""
            }
        }

        return url
    }

    // Thumbnails exist only for page parents. The name comes from the page's full PDF with
    // "_full.pdf" replaced by "_thumb" and the one-based page number, so page 0 of issue_full.pdf
    // maps to issue_thumb1.jpg. The result is cached in files under tumb.id.
    override fun getTumbUrl(tumb: TWXTumb): File? {

        if (tumb!!.parent is TWXPage) {
            var pathForMedia = files[tumb.id]
            if (pathForMedia == null) {
                val parent = tumb.parent as TWXPage?
                val url = parent!!.full!!.replace("_full.pdf", "_thumb" + (tumb.parent!!.number + 1) + ".jpg")

                pathForMedia = TWXFileLocator.getPathForUrl(url, articleFile)
                try {
                    files[tumb.id] = pathForMedia
                } catch (e: Exception) {
                }

            }
            return pathForMedia
        }
        return File("")
    }

    // PDF assets get page=0 appended, so the same handle_by_twixl handling used for backgrounds
    // renders their first page. For example, btn.pdf becomes btn.pdf?handle_by_twixl=true&page=0.
    // Other formats return the bare path.
    override fun getButtonNormalUrl(button: TWXButton): String {
        val pathForMedia = TWXFileLocator.getPathForUrl(button!!.normal, articleFile)
        var url = pathForMedia!!.path
        if (url.endsWith(".pdf")) {
            url += "?handle_by_twixl=true&page=0"
        }
        return url
    }

    // Same as getButtonNormalUrl, but resolves the button's click asset.
    override fun getButtonClickUrl(button: TWXButton): String {
        val pathForMedia = TWXFileLocator.getPathForUrl(button!!.click, articleFile)
        var url = pathForMedia!!.path
        if (url.endsWith(".pdf")) {
            url += "?handle_by_twixl=true&page=0"
        }
        return url
    }

    // Frame names are zero-padded to three digits: index 7 gives basepath_007.png, 42 gives
    // basepath_042.png, and 123 gives basepath_123.png when format is png. Indices of 1000 or more
    // keep all their digits.
    override fun getImageSequenceUrl(element: TWXImageSequence?, index: Int): File? {
        var number = "" + index

        if (index < 10)
            number = "00$index"
        else if (index < 100)
            number = "0$index"

        return TWXFileLocator.getPathForUrl(element!!.basepath + "_" + number + "." + element.format, articleFile)
    }

    // Absolute http or https URLs are streamed as they are. Any other value is treated as relative
    // to the article and resolved to a local path. getSoundUrlPlayer below follows the same rule.
    override fun getVideoUrlPlayer(element: TWXMovie): String {
        var path = element!!.url
        if (!element.url!!.startsWith("http://") && !element.url!!.startsWith("https://")) {
            path = TWXFileLocator.getPathForUrl(element.url!!, articleFile).toString()
        }
        return path!!
    }

    override fun getSoundUrlPlayer(element: TWXSound): String {
        var path = element!!.url
        if (!element.url!!.startsWith("http://") && !element.url!!.startsWith("https://")) {
            path = TWXFileLocator.getPathForUrl(element.url!!, articleFile).toString()
        }
        return path!!
    }

    // Opens a fullscreen copy of the multistate in an overlay, but only when the model allows
    // fullscreen and a pages view exists. The copy starts on the same slide as the inline view.
    override fun onMultistateDoubleTap(sender: TWXMultistateView?, multistate: TWXMultistate?) {
        if (pagesView == null)
            return

        if (multistate!!.isShowFullscreen) {

            // This is set before setMultistate, so background URLs requested while the fullscreen
            // container builds its states use the full assets.
            fullScreen = true

            val container = TWXMultistateContainer(activity.get()!!)
            container.setRecycledViewPool(pool)
            container.setBackgroundColor(Color.TRANSPARENT)

            val maxW = helper.fragmentWidth
            val maxH = helper.fragmentHeight
            val scaleW = maxW / multistate.width.toDouble()
            val scaleH = maxH / multistate.height.toDouble()
            // Fits the multistate inside the fragment while keeping its aspect ratio. Example: a
            // 1080x1920 fragment and a 540x400 multistate give scaleW 2.0 and scaleH 4.8, so the
            // scale is 2.0 and the overlay is 1080x800.
            val scale = min(scaleH, scaleW)

            container.setRecycledViewPool(pool)
            // post runs after the current message, so setMultistate below has already configured
            // the view when autoplay starts.
            container.post {
                if (multistate.isAutoPlay) {
                    container.multistateView.startPlaying()
                }
            }
            container.setMultistate(multistate, this@TWXPageCollectionViewController, pagesView!!.currentPage, scale)

            val multi = container.multistateView
            multi.goTo(sender!!.currentSlide)
            container.multistateView.setSwipeAllowed(multistate.isUserInteractionAllowed)
            container.multistateView.isTapToPlay = multistate.isTapPlayPause

            // A double tap inside the overlay closes it, mirroring the double tap that opened it.
            container.multistateView.setDoubleTapListener(object : TWXMultistateView.DoubleTapListener {
                override fun onMultistateDoubleTap(multistate: TWXMultistate?, currentSlide: Int) {
                    helper.closeOverlay()
                }
            })

            helper.showOverLay(
                view = container,
                childWidth = multistate.getWidth(scale),
                childHeight = multistate.getHeight(scale),
                buttonLocation = IHelper.BUTTON_LOCATION_PARENT_TOP_LEFT,
                backgroundColor = Color.BLACK,
                whenClosed = object : TWXCallback {
                    // The overlay's multistate view is destroyed when the overlay closes, which
                    // stops its playback.
                    override fun callback() {
                        container.multistateView.destroy()
                    }
                }
            )
        }

    }

    // A new handler is built on every call from the article's project, collection and content
    // item.
    override fun getPdfHandler(): TWXPdfIHandler {
        return TWXPdfHandler(project, collection, contentItem)
    }

    override fun getPdfFile(webviewer: TWXWebviewer?): File {
        return File(getWebviewUrl(model = webviewer).replace("file:///", ""))
    }

    override fun getWebviewUrl(model: TWXWebviewer?): String {
        return TWXFile.getWebviewUrl(model!!.url!!, articleFile)
    }

    // Returns true when this method has handled the navigation itself. PDFs, Facebook links and
    // links passed to onUrlReceived that it does not handle return false. When the activity is
    // gone nothing is done and false is returned.
    override fun onLoadOverrideWebviewUrl(
        newUrl: String?,
        model: TWXWebviewer?,
        webView: WebView?,
        shouldOpenExternally: Boolean): Boolean {
        val localActivity = activity.get()

        var handled = false

        if (localActivity != null) {
            if (newUrl!!.endsWith(".pdf")) {
                // PDFs open through TWXPdfUtil with spaces escaped as %20. The method then returns
                // false at once, so the URL never reaches the scheme checks or the web view.
                TWXPdfUtil.handlePdf(
                    project = project,
                    collection = collection,
                    localFolder = contentItemLocalFolder,
                    activity = localActivity,
                    item = contentItem,
                    url = newUrl.replace(" ", "%20"),
                    pageNumber = 0)

                //dont try anything else with pdf
                return false
            }

            try {
                val uri = Uri.parse(newUrl)

                // fb: and facebook: links go to an external app through ACTION_VIEW, with the
                // scheme matched case-insensitively.
                if (uri.scheme != null && (uri.scheme!!.equals("fb", ignoreCase = true)
                                || uri.scheme!!.equals("facebook", ignoreCase = true))) {
                    localActivity.startActivity(Intent(Intent.ACTION_VIEW, uri))
                    return false
                }

                // tp-device-info requests are answered inside the page: TWXJavaScriptKit receives
                // the device UUID, app version, app identifier and the project's entitlement
                // token. The method returns true, so the web view does not navigate.
                if (uri.scheme != null && uri.scheme!!.equals("tp-device-info", ignoreCase = true)) {

                    val uuid = TWXDeviceKit.getUUID(localActivity)
                    val appVersion = TWXReaderSettings.appVersion(localActivity)
                    val identifier = TWXReaderSettings.appIdentifier(localActivity)
                    TWXJavaScriptKit.runGetDeviceInfo(uri, webView!!, uuid!!, appVersion, identifier, project.entitlementToken)

                    return true
                }
            } catch (e: Exception) {
                // A parse or handler error is only logged, and the URL then falls through to the
                // external or inline decision below.
                TWXLogger.error(e.toString())
            }

            // External handling wins when the caller asks for it and no model forces inline links,
            // or when the link is not internal. For example, a call with shouldOpenExternally true
            // and a null model, as from a popup's onCreateWindow, goes to onUrlReceived. An
            // internal link with shouldOpenExternally false loads in the same web view.
            handled = if ((shouldOpenExternally && (model == null || !model.isOpenLinksInline))
                             || !TWXUrlNavigator.isAnInternalLink(newUrl)) {
                onUrlReceived(newUrl)

            } else {
                webView!!.loadUrl(newUrl)
                // Flushes cookies to persistent storage after an inline load, so cookies set by
                // the page are kept.
                CookieManager.getInstance().flush()
                true
            }
            return handled
        }

        return handled
    }

    // A page counts as visible only when the recycler reports it visible and this fragment is the
    // visible one in the pager. Without a pages view, only the fragment check applies.
    override fun isPageVisible(pageNumber: Int): Boolean {
        val visible: Boolean
        if (pagesView != null) {
            val isThisVisible = pagesView!!.isPageVisible(pageNumber)
            visible = isThisVisible && detailViewPager.isFragmentVisible(detailPage)
        } else {
            visible = detailViewPager.isFragmentVisible(detailPage)
        }
        return visible
    }

    // The exception is always logged and stored. An error is shown only when there is a message,
    // the activity is a TWXDetailCollectionActivity and this fragment is visible, so pages off
    // screen fail silently.
    override fun onArticlePageException(e: Exception?) {
        TWXLogger.error(e)
        articleException = e
        val afterCollectionActivity = activity.get()
        if (afterCollectionActivity != null) {
            if (e?.message != null && afterCollectionActivity is TWXDetailCollectionActivity) {
                if (detailViewPager.isFragmentVisible(detailPage)) {
                    // Messages containing "no such file", in any case, are replaced by the
                    // localized file_not_exist string. Other messages are shown as they are.
                    if (e.message!!.uppercase(Locale.getDefault()).contains("NO SUCH FILE")) {
                        afterCollectionActivity.displayError(
                            afterCollectionActivity.getString(R.string.file_not_exist)
                        )
                    } else {
                        afterCollectionActivity.displayError(e.message)
                    }
                }
            }
        }
    }

    // Passed on to the page listener, for example for HTML5 fullscreen video. It does nothing when
    // no listener was given.
    override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?, webView: WebView?) {
        listener?.onShowCustomView(view = view, callback = callback, webView = webView)
    }

    override fun onHideCustomView(webView: WebView?) {
        listener?.onHideCustomView(webView = webView)
    }

    // Dispatches on actionWidget in order: slideshow, movie and sound act on view holders of the
    // current pages view, weboverlay opens content, pagelink navigates within the publication, and
    // anything else is navigated to as a URL. Nothing happens once the activity is gone.
    override fun onButtonClicked(action: TWXAction) {
        if (action == null)
            return

        val activity = activity.get()
        if (activity != null) {
            if (action.actionWidget == "slideshow" && pagesView != null) {
                // action.slideshow is the holder key. Unknown options are ignored, and the method
                // returns even when no holder is found, so a slideshow action never falls through
                // to URL handling.
                val state = pagesView!!.getItemViewHolder(action.slideshow) as TWXMultistateViewHolder?
                if (state != null) {
                    when(action.option) {
                        "go_to_state" -> { state.goTo(action) }
                        "go_to_next_state" -> { state.next(action) }
                        "go_to_previous_state" -> { state.back(action) }
                    }
                }
                return
            }

            if (action.actionWidget == "movie" && pagesView != null) {
                // The movie id is converted through toInt() and back to a string to form the
                // holder key. If no holder has that key, the action is dropped.
                val movie = pagesView!!.getItemViewHolder(action.movie.toInt().toString()) as IVideoViewHolder?
                if (movie != null) {

                    when(action.option) {
                        "play" -> { movie.play() }
                        "resume", "start" -> { movie.resume() }
                        "stop" -> { movie.stop() }
                        "pause" -> { movie.pause() }
                    }
                }

                return
            }

            if (action.actionWidget == "sound" && pagesView != null) {
                val sound = pagesView!!.getItemViewHolder(action.sound.toInt().toString()) as IVideoViewHolder?
                if (sound != null) {

                    when(action.option) {
                        "play" -> { sound.play() }
                        "stop" -> { sound.stop() }
                        "pause" -> { sound.pause() }
                        "resume" -> { sound.resume() }
                        "playResume" -> {
                            if (sound.isPlaying()) {
                                sound.pause()
                            } else {
                                sound.resume()
                            }
                        }
                    }
                }

                return
            }

            // Branch order matters. The connectivity check comes first, then PDFs (tested on the
            // raw action URL), then mp4 overlays, then non-web schemes, and finally a popup web
            // view for www, http and file URLs.
            if (action.actionWidget == "weboverlay") {
                val newUrl = TWXFile.getWebviewUrl(action.url!!, articleFile)

                // Only URLs that need the network are blocked when offline: http, https, or
                // anything containing com.allalin.widget. Local files still open without a
                // connection.
                if (connectionNeededUrl(newUrl) && !TWXUtil.hasNetworkConnection(activity)) {
                    showNoConnectionDialog(activity)
                } else if (action.url!!.endsWith(".pdf")) {
                    TWXPdfUtil.handlePdf(
                        project = project,
                        collection = collection,
                        localFolder = contentItemLocalFolder,
                        activity = activity,
                        item = contentItem,
                        url = action.url!!.replace(" ", "%20"),
                        pageNumber = 0)

                } else if (newUrl.endsWith(".mp4")) {

                    // The overlay player uses the ExoPlayer cached under the action's id, so
                    // reopening the same overlay reuses it. Its fullscreen button and top bar are
                    // hidden because the overlay already fills the fragment.
                    val moviePlayer = TWXMoviePlayer(activity)
                    moviePlayer.setPlayer(getMovieHolderPlayer(action))
                    moviePlayer.loadUrl(
                        url = newUrl,
                        autoPlay = true,
                        repeatMode = 0
                    )

                    moviePlayer.setFullScreenListener(object : TWXMoviePlayer.FullScreenListener {
                        override fun onFullscreenClicked(player: TWXMoviePlayer?) {
                            this@TWXPageCollectionViewController.onFullscreenClicked(
                                player = player,
                                element = action
                            )
                        }
                    })

                    moviePlayer.findViewById<View>(R.id.exo_fullscreen)!!.visibility = View.GONE
                    moviePlayer.topBarMode = TWXMoviePlayer.TOP_BAR_MODE_HIDE

                    helper.showOverLay(
                        view = moviePlayer,
                        childWidth = helper.fragmentWidth,
                        childHeight = helper.fragmentHeight,
                        buttonLocation = IHelper.BUTTON_LOCATION_PARENT_TOP_LEFT,
                        backgroundColor = Color.BLACK,
                        whenClosed = object : TWXCallback {
                            override fun callback() {
                                moviePlayer.pause()
                                // On close, playback is paused and the cached player is offered
                                // for release. unbindMovieHolderPlayer may keep it, depending on
                                // how many players are cached.
                                unbindMovieHolderPlayer(action)
                            }
                        }
                    )
                } else if (!newUrl.startsWith("www") && !newUrl.startsWith("http") && !newUrl.startsWith("file")) {
                    onUrlReceived(newUrl)
                } else {
                    val context: Context = activity

                    val containerParams = RecyclerView.LayoutParams(MATCH_PARENT, MATCH_PARENT)

                    val container = RelativeLayout(context)
                    container.layoutParams = containerParams

                    // popupW and popupH are scaled to device pixels, and the web view is centred
                    // in a full-size container.
                    val width = TWXPixelKit.scaledPixel(action.popupW.toFloat(), context)
                    val height = TWXPixelKit.scaledPixel(action.popupH.toFloat(), context)

                    val webviewParams = RelativeLayout.LayoutParams(width, height)
                    webviewParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1)

                    val webview = TWXWebView(context)
                    webview.loadUrl(newUrl)
                    webview.setBackgroundColor(Color.WHITE)
                    webview.setCustomViewListener(this)
                    webview.layoutParams = webviewParams

                    container.addView(webview)

                    val btn = ImageView(context)
                    btn.setImageResource(R.drawable.close_button)
                    btn.id = R.id.imageView
                    // A 30-unit close button sits 10 units from the top-left corner, with both
                    // values scaled the same way as the popup size.
                    val size = TWXPixelKit.scaledPixel(30f, context)
                    val margin = TWXPixelKit.scaledPixel(10f, context)

                    val btnParams = ConstraintLayout.LayoutParams(size, size)
                    btnParams.leftMargin = margin
                    btnParams.topMargin = margin

                    container.addView(btn, btnParams)

                    // A fullscreen no-title dialog hosts the popup. Its window background carries
                    // the action's colour combined with backgroundOpacity, so the page behind
                    // stays visible through it.
                    val dialog = Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                    dialog.addContentView(container, containerParams)
                    dialog.show()

                    val bgColorOpacity = TWXColorKit.parseColor(action.backgroundColor)
                    val resolvedColor = TWXColorKit.parseColor(bgColorOpacity, action.backgroundOpacity)

                    val bgDrawable = ColorDrawable(resolvedColor)
                    dialog.window!!.setBackgroundDrawable(bgDrawable)

                    btn.setOnClickListener { dialog.dismiss() }

                    // Inside the popup, internal links load in place by returning false. Any other
                    // link closes the dialog and goes through onLoadOverrideWebviewUrl with
                    // shouldOpenExternally false, so PDFs, Facebook and device-info handling still
                    // apply.
                    webview.setWebViewCallback(object : TWXWebView.TWXCallbackWebViewImpl() {
                        override fun shouldOverrideUrlLoading(view: WebView?, newUrl: String?): Boolean {
                            return if (TWXUrlNavigator.isAnInternalLink(newUrl!!)) {
                                false
                            } else {
                                dialog.dismiss()
                                onLoadOverrideWebviewUrl(
                                    newUrl = newUrl,
                                    model = null,
                                    webView = view,
                                    shouldOpenExternally = false
                                )
                            }
                        }

                        // A new-window request never opens a window. The target URL is read from
                        // the focused link's href or, failing that, from the hit-test result, and
                        // it is routed as an external link. Errors are logged, and true is
                        // returned either way.
                        override fun onCreateWindow(view: WebView?, resultMsg: Message?): Boolean {
                            try {
                                val href: Message = view!!.handler.obtainMessage()
                                view.requestFocusNodeHref(href)
                                val url = href.data.getString("url")

                                if (url != null) {
                                    onLoadOverrideWebviewUrl(
                                        newUrl = url,
                                        model = null,
                                        webView = view,
                                        shouldOpenExternally = true
                                    )
                                } else {
                                    val result = view.hitTestResult
                                    onLoadOverrideWebviewUrl(
                                        newUrl = result.extra,
                                        model = null,
                                        webView = view,
                                        shouldOpenExternally = true
                                    )
                                }
                            } catch (ex2: Exception) {
                                TWXLogger.error(ex2)
                            }

                            return true
                        }
                    })

                }
            } else if (action.actionWidget.equals("pagelink", true)) {
                onUrlReceived(newUrl = "tp-pagelink://" + action.article + "/" + action.page)
            } else {
                // Any other widget resolves its URL against the article and navigates to it.
                onUrlReceived(newUrl = TWXFile.getWebviewUrl(action.url!!, articleFile))
            }
        }
    }

    // A URL needs a connection when it starts with http, which also covers https, or when it
    // contains com.allalin.widget.
    private fun connectionNeededUrl(newUrl: String): Boolean {
        return newUrl.startsWith("http") || newUrl.contains("com.allalin.widget")
    }

    // The dialog cannot be cancelled by back or an outside tap; the OK button is the only way to
    // close it.
    private fun showNoConnectionDialog(activity: Activity) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
        builder.setMessage(R.string.error_no_network_connection)
                .setCancelable(false)
                .setPositiveButton("OK") { _, _ -> }
        val alert: AlertDialog = builder.create()
        alert.show()
    }

    // Tries in-article navigation first. If the navigator returns a holder, it replaces pagesView
    // so later actions target the new page set, and the method returns true. Otherwise the
    // helper's onLoadURL result is returned.
    private fun onUrlReceived(newUrl: String): Boolean {
        val url = Uri.parse(newUrl) ?: return false
        val newHolder = TWXUrlNavigator.onLoadArticlePageOrLocation(url, pagesView)
        if (newHolder == null) {
            return helper.onLoadURL(newUrl)
        } else {
            pagesView = newHolder
        }
        return true
    }

    // With a live player, the fullscreen screen resumes from the player's current position with
    // its resize mode and transition name. Without one, a TWXMovie starts at position 0 in fit
    // mode from its resolved URL.
    override fun onFullscreenClicked(player: TWXMoviePlayer?, element: TWXTwixlElement?) {
        val localActivity = activity.get()
        if(localActivity != null) {
            val movie = element as TWXMovie?

            if (player != null) {
                TWXNavigator.navigateToFullscreenMovie(
                    activity = localActivity,
                    mode = player.resizeMode,
                    id = player.videoId,
                    position = player.player.currentPosition,
                    url = player.url,
                    transition = player.transitionName,
                    showControls = movie!!.isShowControls,
                    fallback = movie.isReturnToPosterFrame,
                    loop = movie.isLoop
                )

            } else if (element is TWXMovie) {
                TWXNavigator.navigateToFullscreenMovie(
                    activity = localActivity,
                    mode = AspectRatioFrameLayout.RESIZE_MODE_FIT,
                    id = movie!!.id,
                    position = 0,
                    url = getVideoUrlPlayer(movie),
                    transition = null,
                    showControls = movie.isShowControls,
                    fallback = movie.isReturnToPosterFrame,
                    loop = movie.isLoop
                )
            }
        }
    }

    // Returns the player cached for the element's id, creating one with adaptive track selection
    // on first use. Calls for the same id therefore share one player, and a null element throws.
    override fun getMovieHolderPlayer(element: TWXTwixlElement?): Player {
        return if(element != null) {
            var player = players[element.id]
            if (player == null) {
                val bandwidthMeter = DefaultBandwidthMeter()
                val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory(bandwidthMeter)
                val trackSelector = DefaultTrackSelector(videoTrackSelectionFactory)
                player = ExoPlayerFactory.newSimpleInstance(activity.get(), trackSelector)
                players[element.id] = player
            }
            player
        } else throw NullPointerException("element")
    }

    override fun unbindMovieHolderPlayer(element: TWXTwixlElement?): Boolean {
        // Releases and removes the element's player only when at least two players are cached, and
        // returns true only in that case. With one or no players cached, nothing is released.
        if(element != null && players.size >= 2) {
            val player = players[element.id]
            if(player != null) {
                player.release()
                players.remove(element.id)
                return true
            }
        }
        return false
    }

    // Keeps at most one movie or sound playing. The first player to start claims the slot. If
    // another is already playing, an autoplay element's own player is stopped so autoplay never
    // interrupts. A non-autoplay element pauses the current player and takes over the slot.
    override fun onPlay(player: Player, element: TWXTwixlElement?) {
        val isMovie = element is TWXMovie
        if (isMovie || element is TWXSound) {
            when {
                playerThatIsPlaying == null -> {
                    playerThatIsPlaying = player
                    elementThatIsPlaying = element
                }
                isMovie -> {
                    if ((element as TWXMovie).isAutoplay)
                        player!!.playWhenReady = false
                    else {
                        playerThatIsPlaying!!.playWhenReady = false
                        playerThatIsPlaying = player
                        elementThatIsPlaying = element
                    }
                }
                else -> {
                    if ((element as TWXSound).isAuto)
                        player!!.playWhenReady = false
                    else {
                        playerThatIsPlaying!!.playWhenReady = false
                        playerThatIsPlaying = player
                        elementThatIsPlaying = element
                    }
                }
            }
        }
    }

    override fun onPause(player: Player, element: TWXTwixlElement?) {
        // The slot is cleared only when the pausing player is the tracked one, compared by
        // identity, so pausing some other player leaves the record unchanged.
        if ((element is TWXMovie || element is TWXSound) && playerThatIsPlaying === player) {
            playerThatIsPlaying = null
            elementThatIsPlaying = null
        }
    }

    // Requires pagesView to be set; with a null pages view this call throws.
    fun getCurrentPage(): Int {
        return pagesView!!.currentPage
    }

    //region ========== HELPER ==========
    interface IHelper {
        /**
         * Placement codes for the overlay's close button as passed to showOverLay. This class uses
         * only BUTTON_LOCATION_PARENT_TOP_LEFT.
         */
        companion object {
            const val BUTTON_LOCATION_PARENT_TOP_LEFT = 0
            const val BUTTON_LOCATION_LEFT_OF_VIEW = 1
            const val BUTTON_LOCATION_IN_TOP_OF_VIEW = 2
            const val BUTTON_LOCATION_ABOVE_OF_VIEW = 3
        }

        /**
         * Fallback for URLs that TWXUrlNavigator cannot resolve within the article. Its result
         * becomes onUrlReceived's return value.
         */
        fun onLoadURL(newUrl: String?): Boolean

        /**
         * Fragment size in pixels, used to fit multistate overlays and to size movie overlays.
         */
        val fragmentWidth: Int
        val fragmentHeight: Int

        fun closeOverlay()
        /**
         * Every caller here passes a whenClosed callback that stops or frees the overlay's media,
         * so the implementation is expected to invoke it when the overlay closes.
         */
        fun showOverLay(
            view: View,
            childWidth: Int,
            childHeight: Int,
            buttonLocation: Int,
            backgroundColor: Int,
            whenClosed: TWXCallback)
    }
    //endregion



    fun callOnUrlReceived(url: String) {
        // Posts the navigation to the main thread through Needle, because onUrlReceived can
        // replace pagesView and trigger view changes. This lets callers on other threads use it.
        Needle.onMainThread().execute {
            onUrlReceived(url)
        }
    }
}
