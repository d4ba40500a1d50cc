/*
 * Shows one collection as a grid inside a drawer layout, with an optional hamburger menu and
 * toolbar buttons that depend on the project and collection. onStyleLoaded colours the frame and
 * starts either a server reload or reloadData. reloadData feeds the collection view, builds the
 * menu view once, sets pull-to-refresh and rebuilds the toolbar through invalidateOptionsMenu.
 * Results from child screens come back in onActivityResult, which re-reads the project before
 * choosing a reload, an error alert or finishing. isFullReloadNeeded is set before reloadData and
 * cleared by it, so only the next reload sees a requested full rebuild.
 */
package com.allalin.articlelibrary.ui.activities.collection.browse

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.RelativeLayout
import androidx.drawerlayout.widget.DrawerLayout
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.databinding.ActivityBrowseBinding
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.ui.TWXAlerter
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.TWXUrlNavigator
import com.allalin.articlelibrary.ui.activities.base.TWXBaseCollectionActivity
import com.allalin.articlelibrary.ui.collection.TWXCollectionView
import com.allalin.articlelibrary.ui.menu.TWXMenuView
import com.allalin.articlelibrary.util.analytics.TWXAnalyticsService
import com.allalin.articlelibrary.R

/**
 * Shows a collection's grid (openCollectionAs "browse"); an item opens its collection, detail, PDF
 * or web screen through TWXNavigator.
 */
class TWXBrowseCollectionActivity : TWXBaseCollectionActivity() {

    /**
     * Inflated in onCreate; every other member reads it, so none of them may run before onCreate.
     */
    private lateinit var activityBrowseBinding: ActivityBrowseBinding
    /**
     * Created in onCreate with the tag "browse"; onNewSize sends every tag other than "menu" to
     * this view.
     */
    private lateinit var collectionView: TWXCollectionView
    /**
     * Stays null until reloadData first sees a project with useHamburgerMenu. While it is null,
     * toggleMenu does nothing and onNewSize ignores "menu" sizes.
     */
    private var twxMenuView: TWXMenuView? = null
    /**
     * Makes trackCollectionIdView fire at most once for this activity, although reloadData runs
     * again after every reload and every screen result.
     */
    private var viewTracked = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityBrowseBinding = ActivityBrowseBinding.inflate(layoutInflater)
        setContentView(activityBrowseBinding.root)

        // A pull runs a full reload with the HUD; reloadData sets isRefreshing back to false when
        // it ends.
        activityBrowseBinding.swipeRefreshLayout.setOnRefreshListener { forceFullReloadWithHUD() }

        collectionView = TWXCollectionView("browse", this, R.string.empty, R.string.empty, R.string.reload_button, null)
        activityBrowseBinding.contentFrame.addView(collectionView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        activityBrowseBinding.menuDrawerLayout.addDrawerListener(this)
        // The spinner stays until reloadData has a collection and calls hideLoading.
        collectionView.showLoading()
    }

    /**
     * Back on this screen, the screens its links opened have closed: their link history ends.
     */
    override fun onResume() {
        super.onResume()
        TWXUrlNavigator.cleanHistoryBack()
    }

    /**
     * The root collection asks the server first (licence errors end here); other collections show
     * what is stored.
     */
    override fun onStyleLoaded() {
        if (style != null) {
            // Without a style, the frame keeps the background colour from the layout.
            activityBrowseBinding.contentFrame.setBackgroundColor(TWXColorKit.parseColor(style!!.backgroundColor))
        }
        collectionView.setUpEmptyView(project, style)
        if (collection != null && collection!!.isRoot) fullReload(true) else reloadData()
    }

    override fun reloadData() {
        super.reloadData()
        // the view is recorded once the collection shows past its paywall
        if (!viewTracked && collection != null && !isCollectionGated()) {
            viewTracked = true
            TWXAnalyticsService.getInstance(this)!!.trackCollectionIdView(collection, project, "browse")
        }
        if (collection != null) {
            // The view receives isFullReloadNeeded before it is cleared below, so only the first
            // reloadData after reloadFromDatabase(true) passes true.
            collectionView.configureWithCollection(this, project, collection, style, this, isFullReloadNeeded)
            collectionView.hideLoading()
            isFullReloadNeeded = false
        }

        if (project != null && project!!.useHamburgerMenu) {
            if (twxMenuView == null) {
                twxMenuView = TWXMenuView(this, "browse", project!!)
                // The width is stored in dp and converted to pixels, e.g. 280 × density 2.0 = 560
                // px.
                val width = (project!!.hamburgerMenuWidth * TWXDeviceKit.getDensity(this)).toInt()
                // The drawer container gets the same width below, so the drawer is as wide as the
                // menu inside it.
                activityBrowseBinding.hamburgerContainer.addView(twxMenuView, RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT))
                (activityBrowseBinding.hamburgerContainer.layoutParams as DrawerLayout.LayoutParams).width = width
            }
            // Runs on every reload, so the menu follows the project as it was last read.
            twxMenuView!!.configureMenuView(this, project, this)
        }

        if (style != null && style!!.scrollDirection != null) {
            // A horizontal grid turns pull-to-refresh off, matched without regard to case. Any
            // other value turns it on, and a null direction leaves the setting as it was.
            activityBrowseBinding.swipeRefreshLayout.isEnabled = !style!!.scrollDirection.equals("horizontal", ignoreCase = true)
        }
        // Stops the refresh spinner even when no collection was available to show.
        activityBrowseBinding.swipeRefreshLayout.isRefreshing = false
        // onCreateOptionsMenu reads project, collection and isLoadingBackground, so the toolbar is
        // rebuilt after each reload.
        invalidateOptionsMenu()
    }

    /**
     * Shows the project and collection that onActivityResult read again after a reload, a purchase or a sign-in.
     */
    private fun reloadFromDatabase(fullReload: Boolean) {
        // Must be set before reloadData, which reads it and then clears it.
        isFullReloadNeeded = fullReload
        paywallActivityCalled = false
        reloadData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val message = getResultMessage(data)
        // Each branch runs inside this callback, so it sees the project as stored after the child
        // screen closed.
        readProjectAgain(message) {
            when (requestCode) {
                TWXActivityKit.kDownloadActivityStackCode -> {
                    if (message == TWXActivityKit.MESSAGE_RELOAD_DATA) reloadFromDatabase(true)
                    else if (data?.getStringExtra("error") != null) TWXAlerter.showError(data.getStringExtra("error"), this)
                    // Stops the spinner whether the download ended in a reload, an error or
                    // neither.
                    activityBrowseBinding.swipeRefreshLayout.isRefreshing = false
                }
                TWXActivityKit.kPaywallRequestCode, TWXActivityKit.kEntitlementsRequestCode -> {
                    // A purchase or sign-in reloads the project from the server; without one a collection
                    // other than the root is left when it is gated as reloadData gates it.
                    if (message == TWXActivityKit.MESSAGE_REFRESH) forceFullReloadWithHUD()
                    else if (collection != null && !collection!!.isRoot && isCollectionGated()) TWXActivityKit.finishWithMessage(message, this)
                }
                TWXActivityKit.kSettingsRequestCode -> if (message == TWXActivityKit.MESSAGE_REFRESH) forceFullReloadWithHUD()
                TWXActivityKit.kNavigationStackCode -> onNavigationResult(message, data)
            }
        }
    }

    private fun onNavigationResult(message: Int, data: Intent?) {
        // onStackResult gets the first chance at the result. The cases below run only when it
        // returns false: a refresh reloads from the server, reload-data reads the database again,
        // and anything else shows an "error" extra if one is present.
        if (!onStackResult(message, data)) when (message) {
            TWXActivityKit.MESSAGE_REFRESH -> forceFullReloadWithHUD()
            TWXActivityKit.MESSAGE_RELOAD_DATA -> reloadFromDatabase(true)
            else -> data?.getStringExtra("error")?.let { TWXAlerter.showError(it, this) }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the hamburger item is consumed here; every other item goes to the base class.
        if (item.itemId == TWXActivityKit.kHamburgerMenuId) {
            toggleMenu()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        if (project != null && project!!.useHamburgerMenu) {
            // With a hamburger menu, the toolbar shows only a loading button or the menu button;
            // the other actions are reached through the drawer.
            if (isLoadingBackground) installLoadingButton(menu) else installMenuButton(menu, project)
        } else {
            // Without a hamburger menu, the drawer is locked closed so that a swipe cannot open
            // it.
            activityBrowseBinding.menuDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            if (isLoadingBackground) installLoadingButton(menu)
            else if (!TWXPreferences.isTwixlPreviewPublication(this)) installReloadButton(menu, project)
            // The offline button shows for a collection that is offline already or that may be
            // switched to offline.
            if (collection != null && (isToggleOfflineCollection || collection!!.isOffline)) {
                installOfflineButton(menu, project, collection!!.isOffline)
            }
            // Settings are offered only on the root collection.
            if (collection != null && collection!!.isRoot) installSettingsButton(menu, project)
        }
        return true
    }

    // region Collection adapter listener

    override fun onContentItemClicked(item: TWXContentItem) {
        // Closes the drawer first, so it is not left open behind the next screen.
        if (isDrawerOpen) activityBrowseBinding.menuDrawerLayout.closeDrawers()
        // Throws if project is still null.
        TWXNavigator.navigateToContentItem(item, collection, project!!, 0, this)
    }

    override fun onContentItemLongClicked(item: TWXContentItem) {
        toggleRemoveOfflineCollectionOption(item, null)
    }

    override fun onNewSize(count: Int, listLoaded: Boolean, tag: String) {
        // "menu" sizes go to the menu view, and are dropped while it does not exist yet; every
        // other tag goes to the grid.
        if (tag == "menu") twxMenuView?.onSizeResize(count, listLoaded) else collectionView.onSizeResize(count, listLoaded)
    }

    // endregion

    override fun onDatabaseError(e: Exception?) {
        // A null exception passes a null message on to the alert.
        TWXAlerter.showError(e?.localizedMessage, this)
    }

    fun logoutDone() {
        forceFullReloadWithHUD()
    }

    /**
     * Dismisses the hamburger menu and runs the action picked in it.
     */
    fun dismissAction(type: String?) {
        // The drawer always closes first; an unknown or null type only closes it.
        activityBrowseBinding.menuDrawerLayout.closeDrawers()
        when (type) {
            "offline" -> toggleOfflineOption()
            "reload" -> forceFullReloadWithHUD()
            "contentItem" -> contentItem?.let { onContentItemClicked(it) }
            "debug" -> toggleDebugOption()
            "settings" -> TWXNavigator.navigateToSettingsForProject(project, collection, null, this)
        }
    }

    private fun toggleMenu() {
        val container = activityBrowseBinding.hamburgerContainer
        // Closes the drawer only when it is visible and the menu view is the child it shows.
        // Otherwise the menu view is put back as the only child and the drawer is opened.
        if (activityBrowseBinding.menuDrawerLayout.isDrawerVisible(container) && container.getChildAt(0) === twxMenuView) {
            activityBrowseBinding.menuDrawerLayout.closeDrawers()
        } else if (twxMenuView != null) {
            // The container may hold another view, which is replaced by the menu view.
            if (container.getChildAt(0) !== twxMenuView) {
                container.removeAllViews()
                container.addView(twxMenuView)
            }
            // Posted, so the drawer opens after the change of child has been handled on the main
            // thread's queue.
            container.post { activityBrowseBinding.menuDrawerLayout.openDrawer(Gravity.END) }
        }
    }

    /**
     * This screen has no table of contents, page custom views or full-screen web views, so these
     * callbacks do nothing.
     */
    override fun onDetailPageHideTOC() {}

    override fun onDetailPageToggleTOC() {}

    override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?, webView: WebView?) {}

    override fun onHideCustomView(webView: WebView?) {}
}
