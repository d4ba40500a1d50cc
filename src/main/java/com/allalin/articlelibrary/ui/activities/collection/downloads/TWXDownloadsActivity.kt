/*
 * Shows the project's downloaded collections in a collection view styled from database rows,
 * inside a layout that can also hold a hamburger menu drawer. onCreate reads the project from the
 * intent, inflates the layout, adds the collection view, calls reloadData and then
 * displayDownloadedCollections, whose database callback loads the collection and cell styles and
 * configures the view in onResult. The style fields are shared state: the query writes them, and
 * onResult, reloadData and the long-click callback read them. The project's useHamburgerMenu flag
 * decides whether reloadData builds the menu view and which buttons the options menu installs.
 */
package com.allalin.articlelibrary.ui.activities.collection.downloads

import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.interfaces.TWXIStyle
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.databinding.ActivityBrowseBinding
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXAlerter
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.activities.base.TWXBaseCollectionActivity
import com.allalin.articlelibrary.ui.collection.TWXCollectionView
import com.allalin.articlelibrary.ui.collection.base.adapter.TWXBaseCollectionAdapter
import com.allalin.articlelibrary.ui.menu.TWXMenuView
import com.allalin.pageslibrary.views.webview.TWXWebView

class TWXDownloadsActivity: TWXBaseCollectionActivity(), TWXBaseCollectionAdapter.CollectionAdapterListener, TWXWebView.CustomViewListener {

    /**
     * Assigned in onCreate before any other use; touching it earlier throws an
     * uninitialized-property exception.
     */
    private lateinit var activityBrowseBinding: ActivityBrowseBinding
    private lateinit var collectionView: TWXCollectionView
    /**
     * Created in reloadData only when the project uses the hamburger menu, so it stays null
     * otherwise; onNewSize dereferences it with !! for the "menu" tag.
     */
    private var twxMenuView: TWXMenuView? = null
    /**
     * Item style for the downloaded cells, written by the query in displayDownloadedCollections
     * and null until that query has run.
     */
    private var cellStyle: TWXIStyle? = null

    //------------------------------------------------------------------------------------------------------------------------------------------------
    // region Activity Lifecycle Methods
    //------------------------------------------------------------------------------------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Data
        project = intent.getParcelableExtra("project")

        // Inflates browse activity layout
        activityBrowseBinding = ActivityBrowseBinding.inflate(layoutInflater)
        setContentView(activityBrowseBinding.root)

        // Swipe to refresh listener
        activityBrowseBinding.swipeRefreshLayout.setOnRefreshListener { displayDownloadedCollections(activityBrowseBinding.contentFrame) }

        // Initializes CollectionView and adds it into the contentFrame
        val rlp = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        configureWithProject(project, true, getString(R.string.action_downloads))
        collectionView = TWXCollectionView("downloads", this@TWXDownloadsActivity, R.string.empty, R.string.empty, R.string.reload_button, null)
        activityBrowseBinding.contentFrame.addView(collectionView, rlp)

        // Listen when drawer is opened/closed
        activityBrowseBinding.menuDrawerLayout.addDrawerListener(this)

        // Retrieving & configuring the collection
        reloadData()

        // Start query
        collectionView.showLoading()
        displayDownloadedCollections(activityBrowseBinding.contentFrame)

    }

    public override fun onResume() {
        super.onResume()
        // Runs on every resume as well as from onCreate, so the first start configures the menu
        // view twice and the refresh indicator is reset on each return.
        reloadData()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when {
            // The Up button goes back and still returns the superclass result.
            item.itemId == android.R.id.home -> { onBackPressed(); super.onOptionsItemSelected(item) } // Up button
            item.itemId == TWXActivityKit.kHamburgerMenuId -> { toggleMenu(); true } // Hamburger menu button
            else -> super.onOptionsItemSelected(item)
        }
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------
    // region TWXCollectionAdapterListener & TWXContentItemCallback Methods
    //------------------------------------------------------------------------------------------------------------------------------------------------

    override fun onContentItemClicked(contentItem: TWXContentItem) {
        // The drawer is closed before navigating so it is not left open behind the next screen.
        if (isDrawerOpen) { activityBrowseBinding.menuDrawerLayout.closeDrawers() }

        TWXDatabaseHelper.executeTask(this, object : RoomCallback<TWXCollection> {

            override fun executeQuery(database: TWXDatabase): TWXCollection {
                // Both the item's collectionId and the looked-up row are forced with !!, so an
                // item without a collection or a missing row throws inside the query.
                return database.collectionsDao()!!.getById(contentItem.collectionId!!)!!
            }

            override fun onResult(result: Any?) {
                val foundCollection = result as TWXCollection

                // Navigation exceptions are only logged; the user stays on this screen with no
                // message.
                try {
                    TWXNavigator.navigateToContentItem(contentItem, foundCollection, project!!, 0, this@TWXDownloadsActivity)
                } catch (e: Exception) {
                    TWXLogger.error(e)
                }
            }
        })
    }

    override fun onContentItemLongClicked(item: TWXContentItem) {
        if (item == null) {
            TWXAlerter.showError("Content item is null", this)
        } else {
            // Once the base class has toggled the offline option, the callback rebuilds the list
            // from the current downloaded collections with the current style and cellStyle so the
            // change becomes visible.
            super.toggleRemoveOfflineCollectionOption(item, object : TWXCallback {
                override fun callback() {
                    collectionView.configureWithDownloadedCollections(
                        this@TWXDownloadsActivity,
                        project!!,
                        style,
                        cellStyle,
                        this@TWXDownloadsActivity
                    )
                }
            })
        }
    }

    //=====================================
    // region Listener Methods
    //=====================================

    override fun onNewSize(count: Int, listLoaded: Boolean, tag: String) {
        // Used for resizing menuView
        if (tag == "menu") { twxMenuView!!.onSizeResize(count, listLoaded) }
    }

    /**
     * These callbacks do nothing here; the implemented listener interfaces still require them.
     */
    override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?, webView: WebView?) { }
    /**
     * The exception is forced with !! and its localized message is shown as the error text.
     */
    override fun onDatabaseError(e: Exception?) { TWXAlerter.showError(e!!.localizedMessage, this) }
    override fun onDetailPageToggleTOC() { }
    override fun onDetailPageHideTOC() { }
    override fun onStyleLoaded() { }
    override fun onHideCustomView(webView: WebView?) { }

    //------------------------------------------------------------------------------------------------------------------------------------------------
    // region Menu Button Methods
    //------------------------------------------------------------------------------------------------------------------------------------------------

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // Style M: the loading button is shown while background loading runs, otherwise the
        // hamburger button.
        if (project != null && project!!.useHamburgerMenu) { // Style M
            if (isLoadingBackground) installLoadingButton(menu) else installMenuButton(menu, project)
        } else { // Style S
            // Style S: the drawer is locked closed so it cannot be swiped open.
            activityBrowseBinding.menuDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            if (isLoadingBackground) installLoadingButton(menu)
            else if (!TWXPreferences.isTwixlPreviewPublication(this)) {
                installReloadButton(menu, project)
            }

            // The settings button is added only when the current collection is the root.
            if (collection != null && collection!!.isRoot) {
                installSettingsButton(menu, project)
            }
        }
        // Returning true makes the menu visible.
        return true
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------
    // region Menu View Methods
    //------------------------------------------------------------------------------------------------------------------------------------------------

    override fun reloadData() {
        super.reloadData()

        // Style M only properties
        if (project != null && project!!.useHamburgerMenu) {

            // The menu view is built only once; later calls only reconfigure it.
            if (twxMenuView == null) {
                // Initializing Menu and adding it into the hamburger container
                twxMenuView = TWXMenuView(this, "browse", project!!)
                // The width is hamburgerMenuWidth times the screen density, truncated by toInt;
                // for example, 300 at density 2.0 gives 600 pixels.
                val params =
                    RelativeLayout.LayoutParams((project!!.hamburgerMenuWidth * TWXDeviceKit.getDensity(this)).toInt(), ViewGroup.LayoutParams.MATCH_PARENT)
                // The container is given the same pixel width so that the drawer matches the menu.
                activityBrowseBinding.hamburgerContainer.addView(twxMenuView, params)
                (activityBrowseBinding.hamburgerContainer.layoutParams as DrawerLayout.LayoutParams).width =
                    (project!!.hamburgerMenuWidth * TWXDeviceKit.getDensity(this)).toInt()
            }
            twxMenuView!!.configureMenuView(this, project, this)
        }

        // Prevents early loading of this section
        if (style != null && style != null && style!!.scrollDirection != null) {
            // Swipe-to-refresh is switched off for horizontally scrolling styles, matched
            // case-insensitively, so "Horizontal" also disables it.
            activityBrowseBinding.swipeRefreshLayout.isEnabled =
                !style!!.scrollDirection.equals("horizontal", ignoreCase = true)
        }
        // Runs on every call, so a pending refresh indicator always stops here.
        activityBrowseBinding.swipeRefreshLayout.isRefreshing = false
    }

    /**
     * Dismisses the menu view, and triggers the action chosen.
     * @param type    String       request to trigger ("offline", "reload", "contentItem", "debug" or "settings")
     */
    fun dismissAction(type: String?) {
        // The menu closes before any action, and an unknown or null type does nothing further.
        closeMenu()

        when (type) {
            "offline" -> { toggleOfflineOption() }
            "reload" -> { forceFullReloadWithHUD() }
            "contentItem" -> { contentItem?.let { onContentItemClicked(it) } }
            "debug" -> { toggleDebugOption() }
            "settings" -> { TWXNavigator.navigateToSettingsForProject(project, collection,null, this) }
        }
    }

    private fun openMenu() {
        // Does nothing when no menu view exists, for example when the project does not use the
        // hamburger menu.
        if (twxMenuView == null) return
        // The container is emptied and refilled so that the menu view is its first child, which is
        // the check toggleMenu relies on.
        activityBrowseBinding.hamburgerContainer.removeAllViews()
        (activityBrowseBinding.hamburgerContainer.layoutParams as DrawerLayout.LayoutParams).width =
            (project!!.hamburgerMenuWidth * TWXDeviceKit.getDensity(this)).toInt()
        activityBrowseBinding.hamburgerContainer.addView(twxMenuView)

        // Opening is posted to the UI thread's queue so it runs after the container change has
        // been applied.
        activityBrowseBinding.hamburgerContainer.post(object : Runnable {
            override fun run() {
                activityBrowseBinding.menuDrawerLayout.openDrawer(Gravity.END)
            }
        })
    }

    private fun closeMenu() {
        activityBrowseBinding.menuDrawerLayout.closeDrawers()
    }

    private fun toggleMenu() {
        // There are three cases: if the drawer shows the menu, it closes; if it shows another
        // view, the menu is swapped in and onPreDrawerOpen runs; if it is hidden, the menu opens.
        if (activityBrowseBinding.menuDrawerLayout.isDrawerVisible(activityBrowseBinding.hamburgerContainer)) {
            if (activityBrowseBinding.hamburgerContainer.getChildAt(0) === twxMenuView) {
                closeMenu()
            } else {
                openMenu()
                onPreDrawerOpen()
            }
        } else {
            openMenu()
        }
    }
    //------------------------------------------------------------------------------------------------------------------------------------------------
    // region Utility Methods
    //------------------------------------------------------------------------------------------------------------------------------------------------

    private fun displayDownloadedCollections(contentFrame: FrameLayout) {
        TWXDatabaseHelper.executeTask(this, object : RoomCallback<Any> {

            // The query writes both style fields directly and returns nothing; onResult reads the
            // fields afterwards.
            override fun executeQuery(database: TWXDatabase): Any? {
                // A null project passes null ids here and below, which leaves the styles missing.
                style = database.collectionStyleDao()!!.getFromCollectionStyleId(
                        project?.id,
                        project?.downloadsCollectionStyleId
                    )

                cellStyle = database.itemStyleDao()!!.getById(project?.id, project?.downloadsCellStyleId) as TWXIStyle?

                return null
            }

            override fun onResult(result: Any?) {
                // If either style is missing, the activity finishes with an error and nothing is
                // retried.
                if (style == null || cellStyle == null) {
                    TWXActivityKit.finishWithError("No download style defined!", this@TWXDownloadsActivity)
                    return
                } else {
                    // The style's background colour fills the whole content frame behind the list.
                    contentFrame.setBackgroundColor(TWXColorKit.parseColor(style!!.backgroundColor))
                    collectionView.setUpEmptyView(project, style)
                    collectionView.configureWithDownloadedCollections(
                        this@TWXDownloadsActivity,
                        project!!,
                        style,
                        cellStyle,
                        this@TWXDownloadsActivity
                    )
                    // Stops the pull-to-refresh indicator once the list has been reconfigured.
                    activityBrowseBinding.swipeRefreshLayout.isRefreshing = false
                }
            }
        })
    }

}
