/*
 * Shows a web viewer element in a TWXWebView whose url and link handling come from the adapter's
 * listener. Each bind refreshes elevation, scrolling, scaling and the callback, but loads the url
 * only when a different element is bound. Pause and resume go straight to the web view.
 */
package com.allalin.pageslibrary.viewholders.webview

import android.content.Context
import android.graphics.Color
import android.os.Message
import android.webkit.WebView
import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter
import com.allalin.pageslibrary.models.TWXWebviewer
import com.allalin.pageslibrary.viewholders.base.TWXBaseArticleViewHolder
import com.allalin.pageslibrary.views.webview.TWXWebView

/**
 * A web viewer on a page. Links the page opens go to the listener, which decides whether the web
 * view loads them itself.
 */
class TWXWebViewHolder(context: Context) : TWXBaseArticleViewHolder<TWXWebView, TWXWebviewer>(context, TWXWebView(context)) {

    private var webviewer: TWXWebviewer? = null
    private var adapter: TWXArticleRecyclerPageAdapter? = null

    /**
     * Supplies the url to load and decides on each link; returning true keeps the web view from
     * loading the link itself.
     */
    interface Listener : TWXWebView.CustomViewListener {
        fun getWebviewUrl(model: TWXWebviewer?): String
        fun onLoadOverrideWebviewUrl(newUrl: String?, model: TWXWebviewer?, webView: WebView?, shouldOpenExternally: Boolean): Boolean
    }

    init {
        // Bound to one web viewer, so its page is not reloaded for another element.
        setIsRecyclable(false)
    }

    override fun getId(): String {
        return webviewer!!.id
    }

    override fun onBind(element: TWXWebviewer?, adapter: TWXArticleRecyclerPageAdapter?, showDebugInfo: Boolean) {
        super.onBind(element, adapter, showDebugInfo)
        this.adapter = adapter
        val listener = adapter!!.listener
        baseView!!.elevation = element!!.getElevation(adapter.mediaHolder!!).toFloat()
        baseView.setCustomViewListener(listener)
        // Runs before the scrollbar lines, so the element's scrollbar setting overrides the one
        // setAllowScroll applied.
        baseView.setAllowScroll(element.isUserInteractionAllowed)
        baseView.isVerticalScrollBarEnabled = element.isShowScrollbars
        baseView.isHorizontalScrollBarEnabled = element.isShowScrollbars
        // Both settings follow scale to fit, letting the page use its viewport width and zoom out
        // to fit the view.
        baseView.settings.loadWithOverviewMode = element.isScaleToFit
        baseView.settings.useWideViewPort = element.isScaleToFit
        // Only a transparent element changes the background; otherwise the web view keeps its
        // default.
        if (element.isTransparent) baseView.setBackgroundColor(Color.TRANSPARENT)
        baseView.setWebViewCallback(object : TWXWebView.TWXCallbackWebViewImpl() {
            // Links load inline only when the web viewer asks for it and the listener leaves them.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return listener.onLoadOverrideWebviewUrl(url, webviewer, view, !webviewer!!.isOpenLinksInline)
            }

            override fun onCreateWindow(view: WebView?, resultMsg: Message?): Boolean {
                // requestFocusNodeHref fills the message data with the focused link's url, and the
                // hit test result is the fallback; with neither, false is returned and no window
                // opens.
                val href = view!!.handler.obtainMessage()
                view.requestFocusNodeHref(href)
                listener.onLoadOverrideWebviewUrl(href.data.getString("url") ?: view.hitTestResult.extra ?: return false, webviewer, view, true)
                // No new window is created; the url goes to the listener, always as an external
                // link.
                return true
            }
        })
        if (webviewer !== element) {
            webviewer = element
            baseView.loadUrl(listener.getWebviewUrl(element))
        }
    }

    override fun onUnBind() {
        // Unbinding only pauses the web view, so binding again can resume the page that is already
        // loaded.
        baseView?.onPause()
    }

    override fun onDestroy() {
        // The callback is cleared first, so nothing reaches this holder from the destroyed web
        // view.
        baseView?.setWebViewCallback(null)
        baseView?.destroy()
    }

    override fun onPause() {
        baseView?.onPause()
    }

    override fun onResume() {
        baseView?.onResume()
    }

    override fun onReset(animated: Boolean, sender: Any?) {}

    override fun onStartRescale() {}

    override fun onEndRescale() {}

    override fun onBackgroundIsLoaded() {}
}
