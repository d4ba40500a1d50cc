/*
 * Shows one content item in a web view inside a detail pager page. onCreateContentCompleteView
 * builds the TWXWebView, then startLoading reloads the item from the database on a background
 * thread and renders its mustache template. It then either opens PDF items elsewhere or loads the
 * item's URL on the main thread; onFinishedLoading swaps the loading view for the web view. Link
 * taps flow through shouldOverrideUrlLoading and onCreateWindow into doLoadUrl, which dispatches
 * on custom tp-* schemes, PDFs and http(s) flags. webView and contentUrl are shared across
 * lifecycle callbacks, and onCreateLoadView resets webView so the next load cycle builds a fresh
 * one.
 */
package com.allalin.articlelibrary.ui.detail.fragment

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.RelativeLayout

import com.github.mustachejava.DefaultMustacheFactory
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXFileKit
import com.allalin.articlelibrary.kits.TWXJavaScriptKit
import com.allalin.articlelibrary.kits.TWXPixelKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXAlerter
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.TWXUrlNavigator
import com.allalin.articlelibrary.ui.detail.article.util.TWXPdfUtil
import com.allalin.articlelibrary.util.analytics.TWXAnalyticsService
import com.allalin.pageslibrary.views.webview.TWXWebView

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.io.OutputStreamWriter
import java.util.HashMap
import java.util.Locale

import needle.Needle

import org.json.JSONException

/**
 * Implements TWXCallbackWebView so the web view reports load completion, errors, link taps and
 * window requests back to this page.
 */
class TWXDetailPageWebviewer : TWXDetailPage(), TWXWebView.TWXCallbackWebView {

    companion object {
        @JvmStatic
        fun newInstance(position: Int, project: TWXProject, collection: TWXCollection, style: TWXCollectionStyle, contentItemId: String): TWXDetailPageWebviewer {
            // Inputs go into the arguments Bundle rather than constructor parameters because
            // Android recreates fragments through the no-argument constructor and restores only
            // the arguments.
            val page = TWXDetailPageWebviewer()
            val args = Bundle()
            args.putParcelable("project", project)
            args.putParcelable("collection", collection)
            args.putParcelable("style", style)
            args.putString("contentItemId", contentItemId)
            args.putInt("position", position)
            page.arguments = args
            return page
        }
    }

    /**
     * Null until onCreateContentCompleteView creates it, and reset to null by onCreateLoadView;
     * every callback checks it before use.
     */
    private var webView: TWXWebView? = null
    private var contentUrl: String? = null

    override fun onLoad() {
        super.onLoad()

        // Reload only when the web view is not already showing the content URL
        if (webView != null
            && (webView!!.url == null ||
                    !webView!!.url!!.contains(contentUrl!!))
        ) {
            if (contentUrl != null) {

                if (contentUrl!!.startsWith("http") || contentUrl!!.startsWith("https")) {
                    webView!!.loadUrl(contentUrl!!)
                } else {
                    webView!!.loadUrl("file://$contentUrl")
                }
            } else {
                webView!!.loadUrl("file://$contentUrl")
            }
        }

        // Navigation tools are shown only when the pager reports this page as visible.
        changeToCorrectNavigation()

        // The view is tracked with page index 0.
        TWXAnalyticsService.getInstance(activityContext!!)!!.trackContentItemIdView(project!!, collection, contentItem, 0)
    }

    // Renders the content item's mustache template into index.html using the values from index.json
    fun createTemplate(context: Context?) {
        // Without a content item there is nothing to render, so the method returns quietly.
        val item = contentItem ?: return

        val jsonPath = item.localFolderPath("index.json", context)
        // The template is chosen by the item's contentTemplate, e.g. "article" resolves to
        // <templates>/article.html.
        val templateFilePath = TWXFileKit.templatesPath(context!!) + "/" + item.contentTemplate + ".html"

        val templateFile = File(templateFilePath)

        // If either the data file or the template is missing, any existing index.html is left
        // untouched.
        if (!TWXFileKit.fileExists(jsonPath) || !TWXFileKit.fileExists(templateFile.toString())) {
            return
        }

        val outPutFilePath = item.localFolderPath("index.html", context)

        try {
            val json = TWXFileKit.readJsonObjectFromFile(jsonPath)
            val jsonIterator = json.keys()

            // Opening a FileOutputStream without append truncates the existing index.html before
            // rendering starts.
            val fileWriter = OutputStreamWriter(FileOutputStream(File(outPutFilePath)))

            val mappedData = HashMap<String, Any?>()

            while (jsonIterator.hasNext()) {
                val key = jsonIterator.next()
                val obj = json[key]

                // Only string values become template variables; numbers, arrays and nested objects
                // are skipped unless handled below.
                if (obj is String) {
                    mappedData[key] = obj
                }

                // The first entry of image_urls becomes cover_image_url, e.g. ["a.jpg","b.jpg"]
                // gives "a.jpg"; an empty array adds nothing.
                if (key.equals("image_urls", ignoreCase = true)) {
                    val imageArray = json.getJSONArray("image_urls")
                    if (imageArray.length() > 0) {
                        mappedData["cover_image_url"] = imageArray.getString(0)
                    }
                }
            }

            // Set after the JSON loop, so it replaces any article_url value taken from index.json.
            mappedData["article_url"] = item.articleUrl

            // Later putAll calls overwrite earlier keys: textLibrary wins over imageLibrary, and
            // both win over index.json values.
            mappedData.putAll(item.imageLibrary!!)
            mappedData.putAll(item.textLibrary!!)

            // The template is compiled under the item's name and executed into the writer, which
            // is flushed and closed once output is complete.
            DefaultMustacheFactory()
                .compile(FileReader(templateFile), item.name)
                .execute(fileWriter, mappedData)
                .also {
                    fileWriter.flush()
                    fileWriter.close()
                }


        } catch (e: FileNotFoundException) {
            TWXLogger.error(e)
        } catch (e: JSONException) {
            TWXLogger.error(e)
        } catch (e: IOException) {
            TWXLogger.error(e)
        }
    }

    override fun onPause() {
        super.onPause()

        // Forwards fragment pause and resume to the web view so page scripts and media follow the
        // fragment lifecycle.
        if (webView != null) {
            webView!!.onPause()
        }
    }

    override fun onResume() {
        super.onResume()

        if (webView != null) {
            webView!!.onResume()
        }
    }

    override fun onUnload() {
        super.onUnload()
        if (webView != null) {
            webView!!.unloadWebview()
        }
    }

    private fun changeToCorrectNavigation() {
        if (detailViewPager!!.isFragmentVisible(this)) {
            onDetailPageShowNavigationTools()
        }
    }

    override fun onCreateLoadView() {
        // Clearing webView before the base builds the loading view makes the webView == null guard
        // in onCreateContentCompleteView pass again.
        webView = null

        super.onCreateLoadView()
    }

    override fun onCreateContentCompleteView() {
        if (mainLayout != null && loadingLayout != null) {
            mainLayout!!.removeView(loadingLayout)
        }

        // Builds the web view at most once per load cycle and only while attached to an activity.
        if (webView == null && activity != null) {
            super.onCreateContentCompleteView()

            changeToCorrectNavigation()

            webView = TWXWebView(activity!!)
            webView!!.setWebViewCallback(this)
            // The hosting activity must implement CustomViewListener; otherwise this cast throws.
            webView!!.setCustomViewListener(activity as TWXWebView.CustomViewListener?)

            startLoading()
        }
    }

    private fun startLoading() {
        // Database access and template file writing run off the main thread.
        Needle.onBackgroundThread().execute {
            // The item is re-read by id so the page renders the stored version rather than the one
            // passed in arguments.
            contentItem = TWXDatabaseHelper.getDatabase(context)!!.itemDao()!!.getById(contentItem!!.id)

            createTemplate(context)

            val validationError = contentItem!!.validationErrors(activityContext)

            // PDF items are not shown here: the navigator opens them and this activity finishes
            // before any URL is loaded.
            if (contentItem!!.contentType == "pdf") {
                TWXNavigator.navigateToContentItem(contentItem, collection, project!!, 0, (activityContext as Activity?)!!)
                (activityContext as Activity).finish()
                return@execute
            }

            contentUrl = contentItem!!.contentUrlString
            // Packaged items load from their local copy instead of contentUrlString.
            if (contentItem!!.isPackaged()) {
                contentUrl = contentItem!!.localURL(activityContext)
            }

            // The web view may only be touched on the main thread, so loading and error display
            // hop back there.
            Needle.onMainThread().execute {
                if (validationError == null) {
                    if (contentUrl != null) {
                        when {
                            contentUrl!!.startsWith("http") -> webView!!.loadUrl(contentUrl!!)
                            contentUrl!!.startsWith("https") -> webView!!.loadUrl(contentUrl!!)
                            else -> webView!!.loadUrl("file://$contentUrl")
                        }
                    }
                } else {
                    onContentItemError(validationError)
                }
            }
        }
    }

    override fun onStartLoading() {

    }

    override fun onReceivedTitle(title: String?) {

    }

    override fun onFinishedLoading() {
        // The web view is attached only after its first load finishes, so the loading layout stays
        // visible until then.
        if (webView == null) return

        val webParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )

        // The top margin equals the action bar height so content starts below the bar.
        TWXPixelKit.setScaledMargins(
            webParams,
            0.0f, TWXDeviceKit.getActionBarHeight(activityContext!!).toFloat(),
            0.0f, 0.0f,
            activityContext!!
        )

        mainLayout!!.removeAllViews()

        // addView throws if the view already has a parent, so it is detached from any previous
        // parent first.
        if (webView!!.parent != null) {
            try {
                (webView!!.parent as ViewGroup).removeView(webView)
            } catch (ignored: Exception) {
            }
        }

        mainLayout!!.addView(webView, webParams)
    }

    override fun onError(error: String?) {
        TWXLogger.error(error)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // Trimming drops leading and trailing spaces and control characters, all codes at or below
        // ' '.
        val uri = Uri.parse(url!!.trim { it <= ' ' })

        // Internal file links return false so the web view loads them itself; other internal links
        // go to doLoadUrl with extern set.
        if (uri.scheme != null && TWXUrlNavigator.isAnInternalLink(url)) {
            return !url.startsWith("file") && doLoadUrl(view, url, true)
        }

        // A PDF link goes to TWXPdfUtil.handlePdf only; the navigator would open it a second time
        if (url.lowercase(Locale.getDefault()).endsWith(".pdf")) return doLoadUrl(view, url, false)

        // On a same-collection match the callback opens the target item, or the collection when no
        // item is given, then finishes this activity with no transition animation.
        TWXUrlNavigator(url, activity, project!!, collection, contentItem, webView).start(object : TWXUrlNavigator.TpCollectionCallback {
            override fun onUrlLoadIsSameCollection(contentItem: TWXContentItem?, pageNr: Int) {
                if (contentItem != null) {
                    TWXNavigator.navigateToContentItem(contentItem, collection, project!!, pageNr, activity!!)
                } else {
                    TWXNavigator.navigateToViewControllerForCollection(
                        collection, null, project!!, activity!!, true, pageNr
                    )
                }

                activity!!.overridePendingTransition(0, 0)
                activity!!.finish()
            }

            // A link to the same content item needs no navigation.
            override fun onUrlLoadIsSameContentItem(pageNr: Int) {
            }
        })

        // The link is still passed to doLoadUrl, whose result decides whether the web view loads
        // it.
        return doLoadUrl(view, url, false)
    }

    override fun onCreateWindow(view: WebView?, nav: Message?): Boolean {
        // Starts as an empty string so the error message below has a value even if resolving the
        // link fails.
        var url: String? = ""
        try {
            // The href of the focused link is fetched through a handler message; when none is
            // found, the hit-test result's extra is used instead.
            val message: Message = view!!.handler.obtainMessage()
            view.requestFocusNodeHref(message)
            url = message.data.getString("url")
            if (url != null) {
                doLoadUrl(webView, url, true)
            } else {
                val result = view.hitTestResult
                url = result.extra
                doLoadUrl(webView, url, true)
            }
        } catch (e: Exception) {
            val message = context!!.resources.getString(R.string.error_could_not_open, url)
            TWXLogger.error(message, e)
            TWXAlerter.showError(message, context)
        }

        // Always false, so no new window is created; the link was already handled in this page's
        // web view.
        return false
    }

    override fun onCloseWindow() {

    }

    override fun onBackPressed(): Boolean {
        return false
    }

    /**
     * Returns true when the URL was handled here and false to let the web view load it; checks run
     * in order, so earlier matches win.
     */
    private fun doLoadUrl(view: WebView?, url: String?, extern: Boolean): Boolean {
        val uri = Uri.parse(url)

        // With extern set, the URL navigator gets the first chance to consume the link.
        if (extern && TWXUrlNavigator.onLoadUrlOnLoadUri(url!!, project!!, collection, getActivity(), null)) {
            return true
        }

        // The tp-get-custom-vars, tp-entitlements-get-token and tp-device-info schemes are
        // requests from page JavaScript, answered through TWXJavaScriptKit.
        if (uri.scheme != null && uri.scheme.equals("tp-get-custom-vars", ignoreCase = true)) {
            TWXJavaScriptKit.runGetCustomVars(activity, uri, view!!, project!!)
            return true
        }

        if (uri.scheme != null && uri.scheme.equals("tp-entitlements-get-token", ignoreCase = true)) {
            TWXJavaScriptKit.runGetEntitlementToken(uri, view!!, project!!.entitlementToken)
            return true
        }

        if (uri.scheme != null && uri.scheme.equals("tp-device-info", ignoreCase = true)) {
            val device = TWXDeviceKit.getUUID(activityContext!!)
            val appVersion = TWXReaderSettings.appVersion(activityContext!!)
            val appIdentifier = TWXReaderSettings.appIdentifier(activityContext!!)

            TWXJavaScriptKit.runGetDeviceInfo(uri, webView!!, device!!, appVersion, appIdentifier, project!!.entitlementToken)

            return true
        }

        // The .pdf match is on the lowercased URL, e.g. DOC.PDF also matches, and it runs before
        // the http branch.
        if (url!!.lowercase(Locale.getDefault()).endsWith(".pdf")) {
            TWXPdfUtil.handlePdf(activity!!, this, url, 0)
            return true
        }

        // tp-article-top and tp-article-bottom scroll the web view to the start or to its
        // contentHeight.
        if (uri.scheme != null && uri.scheme.equals("tp-article-top", ignoreCase = true)) {
            view!!.scrollTo(0, 0)
            return true
        }

        if (uri.scheme != null && uri.scheme.equals("tp-article-bottom", ignoreCase = true)) {
            view!!.scrollTo(0, view.contentHeight)
            return true
        }

        // For http(s) links, query flags choose the device browser or the URL navigator; plain
        // links return false so they load in place.
        if (uri.scheme != null && (uri.scheme.equals("http", ignoreCase = true) || uri.scheme.equals("https", ignoreCase = true))) {
            if (uri.toString().endsWith(".pdf")) {

                TWXNavigator.navigateToExternalPdfController(project, uri.toString().replace(" ", "%20"), activityContext!!)

            } else if (uri.toString().contains("tp-open-in-device-browser=1")) {
                TWXNavigator.navigateToBrowser(uri.toString(), activityContext!!)
            } else if (uri.toString().contains("tp-open-in-web-browser=1")) {

                TWXUrlNavigator.onLoadUrlOnLoadUri(url, project!!, collection, getActivity(), null)

            } else {
                return false
            }

            return true
        }

        // Any URL not matched above is passed to onLoadURL.
        return onLoadURL(url)
    }

}
