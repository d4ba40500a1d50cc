/*
 * Hosts an in-app browser that loads the URL passed in its launch intent into a TWXWebView and
 * shows the page's loading state through back, forward, reload and stop action bar items. The web
 * view reports back through callbacks: start, finish and error events set isLoading and invalidate
 * the menu so onPrepareOptionsMenu recomputes which items show, and title events refresh the
 * action bar. Link taps go through shouldOverrideUrlLoading, which keeps web links in the view and
 * sends mail, phone and other links to app navigation via TWXUrlNavigator or to an external app.
 * Fullscreen custom views are swapped into a container laid over the web view, and
 * onHideCustomView restores them; a back press leaves fullscreen before it leaves the activity.
 */
package com.allalin.articlelibrary.ui.activities.webbrowser

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.webkit.WebChromeClient.CustomViewCallback
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXDrawableKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXAlerter
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.TWXUrlNavigator
import com.allalin.articlelibrary.ui.activities.base.TWXBaseActivity
import com.allalin.pageslibrary.views.webview.TWXWebView
import java.util.Locale

class TWXWebBrowserViewController : TWXBaseActivity(),
	TWXWebView.TWXCallbackWebView, TWXWebView.CustomViewListener {

	private var mWebView: TWXWebView? = null

	private var mContext: Context? = null

	private var mMenuBack: MenuItem? = null
	private var mMenuForward: MenuItem? = null
	private var mMenuStop: MenuItem? = null
	private var mMenuReload: MenuItem? = null

	/**
	 * Item ids 0 to 3, matched in onOptionsItemSelected; android.R.id.home is handled there
	 * separately.
	 */
	private val kPreviousMenuId = 0
	private val kNextMenuId = 1
	private val kReloadMenuId = 2
	private val kStopMenuId = 3

	/**
	 * Set by onStartLoading and cleared by onFinishedLoading and onError; onPrepareOptionsMenu
	 * reads it to choose which items show.
	 */
	private var isLoading: Boolean = false
	private var fullScreenWebview: Boolean = false
	/**
	 * Records whether the action bar was visible when a custom view appeared, so onHideCustomView
	 * shows it again only in that case.
	 */
	private var actionBarShowing: Boolean = false

	/*
		Fullscreen plugin vars
	 */
	private var mCustomView: View? = null
	/**
	 * Added after the web view in onCreate, so it draws on top of it and can cover it with a
	 * custom view.
	 */
	private var mCustomViewContainer: RelativeLayout? = null
	private var mCustomViewCallback: CustomViewCallback? = null
	/**
	 * The web view that requested the custom view; onHideCustomView makes it visible again.
	 */
	private var mCustomWebview: WebView? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		this.mContext = this

		// The intent must carry a "url" extra, since loadUrl(url!!) throws without it.
		val url = intent.getStringExtra("url")
		this.project = intent.extras?.getParcelable("project")

		/*
			Configure basic elements and and default webview UI
		 */
		configureWithProject(project, true, getString(R.string.loading))

		val mContentView = RelativeLayout(mContext)
		val params = RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT,
			RelativeLayout.LayoutParams.MATCH_PARENT)

		mContentView.setBackgroundColor(Color.WHITE)
		mWebView = TWXWebView(this)

		// Both listeners are set before loadUrl, so events from the first load reach this
		// activity.
		mWebView!!.setWebViewCallback(this)

		mWebView!!.setCustomViewListener(this)

		val p = RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT,
			RelativeLayout.LayoutParams.MATCH_PARENT)
		mContentView.addView(mWebView, p)
		mWebView!!.loadUrl(url!!)

		// Stays empty until onShowCustomView adds a view to it.
		mCustomViewContainer = RelativeLayout(mContext)
		mContentView.addView(mCustomViewContainer)
		setContentView(mContentView, params)
	}

	override fun onCreateOptionsMenu(menu: Menu) : Boolean {
	
		// Falls back to the reader settings tint, then uses the project's own nav bar tint when a
		// project was passed in.
		var navigationColor = TWXReaderSettings.navBarTintColor()

		project?.let {
			navigationColor = TWXColorKit.parseColor(it.navBarTintColor)
		}

		mMenuBack = menu.add(0, kPreviousMenuId, 0, translate(R.string.back_button))
		mMenuBack!!.setIcon(R.drawable.ic_arrow_back)
		TWXDrawableKit.setTintColorSrcIn(mMenuBack!!.icon!!, navigationColor)
		mMenuBack!!.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

		mMenuForward = menu.add(0, kNextMenuId, 0, translate(R.string.forward_button))
		mMenuForward!!.setIcon(R.drawable.ic_arrow_forward)
		TWXDrawableKit.setTintColorSrcIn(mMenuForward!!.icon!!, navigationColor)
		mMenuForward!!.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

		mMenuReload = menu.add(0, kReloadMenuId, 0, translate(R.string.reload_button))
		mMenuReload!!.setIcon(R.drawable.ic_refresh)
		TWXDrawableKit.setTintColorSrcIn(mMenuReload!!.icon!!, navigationColor)
		mMenuReload!!.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

		// This item carries the close label and icon, but selecting it calls stopLoading, and it
		// only shows while a page loads.
		mMenuStop = menu.add(0, kStopMenuId, 0, translate(R.string.close_button))
		mMenuStop!!.setIcon(R.drawable.ic_close)
		TWXDrawableKit.setTintColorSrcIn(mMenuStop!!.icon!!, navigationColor)
		mMenuStop!!.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

		super.onCreateOptionsMenu(menu)

		return super.onCreateOptionsMenu(menu)
	}

	override fun onPrepareOptionsMenu(menu: Menu): Boolean {
		// While loading, only stop shows. Otherwise back and forward follow the web view history.
		// For example, a first page that has finished loading, with no history, shows reload
		// alone.
		if (isLoading) {
			mMenuBack!!.isVisible = false
			mMenuForward!!.isVisible = false
			mMenuStop!!.isVisible = true
			mMenuReload!!.isVisible = false
		} else {
			mMenuBack!!.isVisible = mWebView!!.canGoBack()
			mMenuForward!!.isVisible = mWebView!!.canGoForward()
			mMenuStop!!.isVisible = false
			mMenuReload!!.isVisible = true
		}

		return true
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		if (item.itemId == kPreviousMenuId) {
			mWebView!!.goBack()
			return true
		} else if (item.itemId == kNextMenuId) {
			mWebView!!.goForward()
			return true
		} else if (item.itemId == kReloadMenuId) {
			mWebView!!.reload()
			return true
		} else if (item.itemId == kStopMenuId) {
			mWebView!!.stopLoading()
			return true
		} else if (item.itemId == android.R.id.home) {
			// Going through onBackPressed means the up arrow leaves fullscreen first when a custom
			// view is shown; the method then returns false.
			onBackPressed()
		}

		return false
	}

	override fun onReceivedTitle(title: String?) {
		// Replaces the loading placeholder title set in onCreate; title must be non-null here.
		configureWithProject(project, true, title!!)
	}

	override fun onResume() {
		if (mWebView != null) {
			try {
				mWebView!!.onResume()
				mWebView!!.resumeTimers()
			} catch (e: Exception) {
				TWXLogger.error(e)
			}

		}
		super.onResume()
	}

	override fun onPause() {
		if (mWebView != null) {
			try {
				mWebView!!.onPause()
				// pauseTimers applies to all WebViews in the process, so onResume must call
				// resumeTimers to restart them. Exceptions are only logged, so the lifecycle call
				// still reaches super.
				mWebView!!.pauseTimers()
			} catch (e: Exception) {
				TWXLogger.error(e)
			}

		}
		super.onPause()
	}

	override fun onStartLoading() {
		isLoading = true
		// invalidateOptionsMenu makes the system call onPrepareOptionsMenu again with the new
		// isLoading value.
		invalidateOptionsMenu()
	}

	override fun onFinishedLoading() {
		isLoading = false
		invalidateOptionsMenu()
	}

	override fun onError(error: String?) {
		isLoading = false
		invalidateOptionsMenu()
	}

	override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
		val uri = Uri.parse(url)

		// http, https and file links return false so the web view loads them itself. A URL
		// containing the tp-open-in-device-browser=1 marker skips this branch and falls through to
		// the later handling.
		if (uri.scheme != null && (uri.scheme.equals("http", ignoreCase = true) || uri.scheme.equals("https", ignoreCase = true) || uri.scheme.equals("file", ignoreCase = true)) && !uri.toString().contains("tp-open-in-device-browser=1")) {
			// On this host, a path containing dialog/return/close finishes the activity, and the
			// web view is still allowed to load the URL.
			if (uri.host != null && uri.host.equals("www.facebook.com", ignoreCase = true)) {
				if (uri.path != null && uri.path!!.lowercase(Locale.getDefault()).contains("dialog/return/close")) {
					onCloseWindow()
				}
			}
			return false
		}

		if (uri.scheme != null && uri.scheme.equals("mailto", ignoreCase = true)) {
			TWXNavigator.navigateToEmailSheet(uri, mContext!!)
			return true
		}

		// Unlike the scheme checks above, these prefixes are matched case-sensitively on the raw
		// string.
		if (url!!.startsWith("tel:") || url.startsWith("callto:")) {
			TWXNavigator.navigateToCall(mContext!!, url)
			return true
		}

		// Remaining links go to TWXUrlNavigator, which requires a non-null project. When start
		// returns false, the URL is handed to an external app. Either way true is returned, so the
		// web view does not load it.
		if (!TWXUrlNavigator(
				url,
				this@TWXWebBrowserViewController,
				project!!,
				collection,
				null,
				mWebView
		).start(object : TWXUrlNavigator.TpCollectionCallback {
			// The link resolves to the current collection, so the content item opens at
			// pageNumber, or the collection view opens when there is no item. The browser then
			// finishes.
			override fun onUrlLoadIsSameCollection(contentItem: TWXContentItem?, pageNumber: Int) {
				if (contentItem != null) {
					TWXNavigator.navigateToContentItem(contentItem, collection, project!!, pageNumber, this@TWXWebBrowserViewController)
				} else {
					TWXNavigator.navigateToViewControllerForCollection(collection, null, project!!, this@TWXWebBrowserViewController, true, pageNumber)
				}

				this@TWXWebBrowserViewController.finish()
			}

			override fun onUrlLoadIsSameContentItem(pageNumber: Int) {}
		})) {
			try {
				val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
				// If no app can handle the intent, the exception is logged and the tap does
				// nothing.
				browserIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
				mContext!!.startActivity(browserIntent)
			} catch (e: Exception) {
				TWXLogger.error(e)
			}

		}

		return true
	}

	override fun onCreateWindow(view: WebView?, resultMsg: Message?): Boolean {
		// Popups get a plain WebView that is never added to the layout. Only the first page start
		// is routed through TWXUrlNavigator.onLoadUrlOnLoadUri, because hasLoaded makes later
		// starts return early.
		val newWebView = WebView(mContext!!)
		newWebView.webViewClient = object : WebViewClient() {
			var hasLoaded = false
			override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
				if (hasLoaded) {
					return
				}
				hasLoaded = true

				TWXLogger.info("Loading popup view: $url")
				TWXUrlNavigator.onLoadUrlOnLoadUri(url, this@TWXWebBrowserViewController.project!!, collection, this@TWXWebBrowserViewController, null)

				super.onPageStarted(view, url, favicon)
			}
		}

		// The transport hands the new view to the requesting WebView, and sendToTarget completes
		// the window creation.
		val transport = resultMsg!!.obj as WebView.WebViewTransport
		transport.webView = newWebView

		resultMsg.sendToTarget()
		return true
	}

	override fun configureWithProject(project: TWXProject?, showBackButton: Boolean, title: String?) {
		TWXActivityKit.configureWithProject(this@TWXWebBrowserViewController, supportActionBar, optionsMenu, project, showBackButton, title)
	}

	override fun onCloseWindow() {
		this.finish()
	}

	override fun onBackPressed() {
		// A back press while a custom view is shown only leaves fullscreen.
		if (fullScreenWebview) {
			onHideCustomView(mCustomWebview)
			return
		}

		super.onBackPressed()
	}

	override fun onDatabaseError(e: Exception?) {
		TWXAlerter.showError(e!!.localizedMessage, this)
	}

	override fun onShowCustomView(view: View?, callback: CustomViewCallback?, webView: WebView?) {
		// Lets the system choose the orientation while the custom view is shown.
		requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

		// On API 30 and later, status bars are hidden through the insets controller; earlier
		// versions use FLAG_FULLSCREEN. onHideCustomView reverses whichever path was taken here.
		if (Build.VERSION.SDK_INT >= 30) {
			window.insetsController?.hide(WindowInsets.Type.statusBars())
		} else {
			window.setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN)
		}

		if (supportActionBar!!.isShowing) {
			actionBarShowing = true
			TWXActivityKit.hideNavigationTools(this@TWXWebBrowserViewController)
		} else {
			actionBarShowing = false
		}

		mCustomWebview = webView

		// if a view already exists then immediately terminate the new one
		if (mCustomView != null) {
			// The window is already hidden and mCustomWebview already replaced at this point; the
			// new view is rejected and the existing one stays shown.
			callback!!.onCustomViewHidden()
			return
		}

		mCustomView = view
		// Hiding the web view leaves only the container's content visible.
		webView!!.visibility = View.GONE
		mCustomViewContainer!!.addView(view, RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT,
			RelativeLayout.LayoutParams.MATCH_PARENT))
		mCustomViewCallback = callback
		// This flag is cleared when the custom view is hidden again, so a later back press only
		// leaves fullscreen while a custom view is shown.
		fullScreenWebview = true
	}

	override fun onHideCustomView(webView: WebView?) {
		// Resets the title to the loading placeholder, because the page title is not reapplied
		// here.
		configureWithProject(project, true, getString(R.string.loading))

		if (Build.VERSION.SDK_INT >= 30) {
			window.insetsController?.show(WindowInsets.Type.statusBars())
		} else {
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
		}

		if (actionBarShowing) {
			TWXActivityKit.showNavigationTools(this@TWXWebBrowserViewController)
		}

		// The window and action bar are restored even when no custom view is active; only the
		// teardown below is skipped.
		if (mCustomView == null) {
			return
		}

		mCustomWebview!!.visibility = View.VISIBLE
		mCustomView!!.visibility = View.GONE

		// Hide the custom view.
		// Remove the custom view from its custom_view_container.
		mCustomViewContainer!!.removeView(mCustomView)
		// Tells the web view its custom view is gone so it can leave fullscreen.
		mCustomViewCallback!!.onCustomViewHidden()

		mCustomView = null
		fullScreenWebview = false
	}
}
