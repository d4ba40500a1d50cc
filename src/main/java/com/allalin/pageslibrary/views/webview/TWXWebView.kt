/*
 * Extends WebView with JavaScript, DOM storage, file access and multiple windows turned on, and
 * routes its client events to one replaceable callback. Page start, finish, title, main-frame
 * errors, link loading and window opening reach the TWXCallbackWebView. Full-screen video goes to
 * the CustomViewListener along with this web view. Geolocation asks the hosting context when it
 * listens and is denied otherwise. Scrolling can be switched off while taps still work.
 */
package com.allalin.pageslibrary.views.webview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.os.Message
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * WebView that reports its loading to a TWXCallbackWebView, hands full-screen video to a
 * CustomViewListener and asks a context that is a TWXGeoPermissionListener for geolocation.
 */
@SuppressLint("SetJavaScriptEnabled")
class TWXWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {

    /**
     * Null until set, and again after setWebViewCallback(null); while null, events are dropped and
     * every url loads in place.
     */
    private var callback: TWXCallbackWebView? = null
    private var customViewListener: CustomViewListener? = null
    /**
     * Read by onTouchEvent on every touch.
     */
    private var allowScroll = true

    interface TWXCallbackWebView {
        fun onStartLoading()
        fun onReceivedTitle(title: String?)
        fun onFinishedLoading()
        fun onError(error: String?)
        fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean
        /**
         * Its return value goes straight back as WebChromeClient.onCreateWindow's result.
         */
        fun onCreateWindow(view: WebView?, resultMsg: Message?): Boolean
        fun onCloseWindow()
    }

    /**
     * Does nothing and lets the web view load every url itself; callers override what they need.
     */
    open class TWXCallbackWebViewImpl : TWXCallbackWebView {
        override fun onStartLoading() {}
        override fun onReceivedTitle(title: String?) {}
        override fun onFinishedLoading() {}
        override fun onError(error: String?) {}
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean = false
        override fun onCreateWindow(view: WebView?, resultMsg: Message?): Boolean = false
        override fun onCloseWindow() {}
    }

    interface CustomViewListener {
        fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?, webView: WebView?)
        fun onHideCustomView(webView: WebView?)
    }

    interface TWXGeoPermissionListener {
        /**
         * Gets the origin and the callback that grants or denies location to it.
         */
        fun GeoPermissionListener(origin: String?, callback: GeolocationPermissions.Callback?)
    }

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.allowFileAccess = true
        // With both window settings on, window.open and links with a target reach onCreateWindow
        // instead of loading in this view.
        settings.setSupportMultipleWindows(true)
        settings.javaScriptCanOpenWindowsAutomatically = true
        webViewClient = object : WebViewClient() {
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // A true result from the callback stops this view from loading the url.
                return callback?.shouldOverrideUrlLoading(view, url) ?: false
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                callback?.onStartLoading()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                callback?.onFinishedLoading()
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                // Only a failure of the page itself is reported, not of one of its resources.
                if (request?.isForMainFrame == true) callback?.onError(error?.description?.toString())
            }
        }
        webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                callback?.onReceivedTitle(title)
            }

            override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
                // Without a callback, no new window is opened.
                return callback?.onCreateWindow(view, resultMsg) ?: false
            }

            override fun onCloseWindow(window: WebView?) {
                callback?.onCloseWindow()
            }

            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                // The parameter named callback shadows the field; this one is WebChromeClient's
                // callback for leaving full screen.
                customViewListener?.onShowCustomView(view, callback, this@TWXWebView)
            }

            override fun onHideCustomView() {
                customViewListener?.onHideCustomView(this@TWXWebView)
            }

            // Without a listening context, the request is denied and the denial is not remembered.
            override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
                (context as? TWXGeoPermissionListener)?.GeoPermissionListener(origin, callback)
                    ?: callback?.invoke(origin, false, false)
            }
        }
    }

    fun setWebViewCallback(callback: TWXCallbackWebView?) {
        this.callback = callback
    }

    fun setCustomViewListener(customViewListener: CustomViewListener?) {
        this.customViewListener = customViewListener
    }

    /**
     * Without scrolling, drags are consumed so the page stays put; taps still reach it.
     */
    fun setAllowScroll(allowScroll: Boolean) {
        // Scrollbars follow the flag, but callers can set them again afterwards.
        this.allowScroll = allowScroll
        isVerticalScrollBarEnabled = allowScroll
        isHorizontalScrollBarEnabled = allowScroll
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only moves are consumed; down and up still reach the view, so links and taps work.
        if (!allowScroll && event.action == MotionEvent.ACTION_MOVE) return true
        return super.onTouchEvent(event)
    }

    /**
     * Stops the page and replaces it with a blank one, so its scripts and media stop.
     */
    fun unloadWebview() {
        stopLoading()
        loadUrl("about:blank")
    }
}
