/*
 * Shows a web page in a TWXWebView, with the URL taken from the "custom" argument bundle under
 * URL_WEBVIEW. Links that TWXUrlNavigator calls internal load inside the view. Other links go to a
 * navigator, whose start result decides whether the WebView's own load is overridden. Page titles
 * are passed to the switcher. Requests for a new window are turned into a URL and sent through the
 * same link check in the current view. When the custom bundle is missing, an empty View is shown
 * instead.
 */
package com.allalin.articlelibrary.ui.activities.dialog.fragment

import android.content.Context
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.RelativeLayout

import com.allalin.articlelibrary.ui.TWXUrlNavigator
import com.allalin.pageslibrary.views.webview.TWXWebView

class TWXWebsiteFragment : TWXBaseFragment() {

    private var webView : TWXWebView? = null

    override fun onCreateView (inflater : LayoutInflater, container : ViewGroup?, savedInstanceState : Bundle?) : View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The web view is created before the arguments are read. So when arguments are null, it is
        // still sized and returned below.
        webView = TWXWebView(requireContext())
        if (arguments != null) {
            val bundle = requireArguments().getBundle("custom")
            if (bundle != null) {
                // The URL key must be present, or the non-null assertion throws.
                webView!!.loadUrl(bundle.getString(URL_WEBVIEW)!!)
                webView!!.setWebViewCallback(object : TWXWebView.TWXCallbackWebViewImpl() {
                    override fun shouldOverrideUrlLoading (view : WebView?, url : String?) : Boolean {
                        // Returning false lets the WebView load an internal link itself.
                        return if (TWXUrlNavigator.isAnInternalLink(url!!))
                            false
                        else
                            TWXUrlNavigator(url, activity, project!!, null, null, webView).start()
                    }

                    override fun onReceivedTitle (title : String?) {
                        super.onReceivedTitle(title)
                        switcher!!.updateTitle(title)
                    }

                    override fun onCreateWindow(view: WebView?, resultMsg: Message?): Boolean {
                        val webView = view!!
                        // requestFocusNodeHref fills this message's data with the focused anchor's
                        // "url", when there is one.
                        val href: Message = webView.handler.obtainMessage()
                        webView.requestFocusNodeHref(href)
                        val url = href.data.getString("url")
                        if (url != null) {
                            if (!shouldOverrideUrlLoading(webView, url)) webView.loadUrl(url)
                        } else {
                            // The fallback uses the hit-test result's extra, such as a link or
                            // image URL under the touch point.
                            val result = webView.hitTestResult
                            val data = result.extra
                            if (data != null && !shouldOverrideUrlLoading(webView, data)) webView.loadUrl(data)
                        }
                        // The request is always reported as handled, and any page loads in this
                        // same view.
                        return true
                    }
                })
            } else {
                // webView stays assigned, so onAttach can still read its title later.
                return View(context)
            }
        }

        val lp = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        webView!!.layoutParams = lp
        // An all-zero ARGB value gives a fully transparent background.
        webView!!.setBackgroundColor(0x00000000)
        return webView
    }

    override fun onBackPressed() : Boolean {
        return false
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The title is taken from the web view only once it exists, for example when the fragment
        // is attached again.
        if (switcher != null && webView != null) {
            switcher!!.updateTitle(webView!!.title)
        }
    }

    companion object {
        const val URL_WEBVIEW = "url.webview"
    }
}
