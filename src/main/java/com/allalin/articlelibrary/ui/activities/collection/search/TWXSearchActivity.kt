/*
 * Runs the search screen: a search field sits above a results collection view, and the activity
 * listens for result counts and item clicks from that view. onCreate builds the layout, calls
 * reloadData, then loads the search collection style and cell style from the Room database; only
 * once both exist does it apply colours and run the first search. Each text change calls search,
 * which picks between an offline error, a delayed placeholder message and a real collection
 * search. It records the choice in canSearch, which onNewSize reads to report zero results for
 * queries that are too short. When the project uses a hamburger menu, reloadData builds a menu
 * view once and toggleMenu opens it in an end-side drawer.
 */
package com.allalin.articlelibrary.ui.activities.collection.search

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.RelativeLayout
import androidx.drawerlayout.widget.DrawerLayout
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.interfaces.TWXIStyle
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.databinding.ActivityBrowseBinding
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXHttpKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXAlerter
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.activities.base.TWXBaseCollectionActivity
import com.allalin.articlelibrary.ui.base.TWXSearchView
import com.allalin.articlelibrary.ui.collection.TWXCollectionView
import com.allalin.articlelibrary.ui.collection.base.adapter.TWXBaseCollectionAdapter
import com.allalin.articlelibrary.ui.menu.TWXMenuView
import com.allalin.pageslibrary.views.webview.TWXWebView

class TWXSearchActivity : TWXBaseCollectionActivity(), TWXBaseCollectionAdapter.CollectionAdapterListener, TWXWebView.CustomViewListener {
    private lateinit var activityBrowseBinding: ActivityBrowseBinding
    /**
     * Loaded by the background query in onCreate and passed to every collection search; it stays
     * null until that query returns.
     */
    internal var cellStyle: TWXIStyle? = null
    /**
     * Set by search on every call; onNewSize reads it so a count that arrives after the query
     * dropped below two characters is shown as zero.
     */
    internal var canSearch = true
    internal var collectionView: TWXCollectionView? = null
    private var searchView: TWXSearchView? = null
    /**
     * Main-looper handler for the placeholder messages that search posts 500 ms after each call.
     */
    internal val handler = Handler(Looper.getMainLooper())
    /**
     * Created only in reloadData and only for projects with a hamburger menu; openMenu does
     * nothing while it is null.
     */
    private var twxMenuView: TWXMenuView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Later steps such as search and navigation dereference project with !!, so this extra
        // must be present for them.
        project = intent.getParcelableExtra("project")

        activityBrowseBinding = ActivityBrowseBinding.inflate(layoutInflater)
        setContentView(activityBrowseBinding.root)

        // reloadData ends by clearing the refreshing flag, so the pull-to-refresh spinner stops
        // after each pull.
        activityBrowseBinding.swipeRefreshLayout.setOnRefreshListener { reloadData() }

        // Toolbar
        configureWithProject(project, true, getString(R.string.action_search))

        // Search view containers
        val mainSearchLayout = RelativeLayout(this)

        searchView = TWXSearchView(this)
        // Every edit passes the full current text to search, not just the changed part.
        searchView?.onTextChangedListener = object : TWXSearchView.OnTextChangedListener {
            override fun onTextChanged(searchView: TWXSearchView, s: CharSequence) {
                search(s.toString())
            }
        }
        searchView?.setBackgroundColor(Color.GRAY)
        searchView?.setForegroundColor(Color.WHITE)

        val searchParams =
            RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        // The id is required because the results view is placed with RelativeLayout.BELOW this id;
        // without it both views would start at the top and overlap.
        searchView!!.id = R.id.my_search_view

        mainSearchLayout.addView(searchView, searchParams)

        // The "search" tag is what onNewSize matches to route result counts here; the reload
        // button runs search(""), which clears the results.
        collectionView =
            TWXCollectionView("search", this, R.string.empty, R.string.empty, R.string.reload_button,
                object : TWXCallback {
                    override fun callback() {
                        search("")
                    }
                })
        // Results view container
        val collectionViewParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        collectionViewParams.addRule(RelativeLayout.BELOW, R.id.my_search_view)
        mainSearchLayout.addView(collectionView, collectionViewParams)

        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        activityBrowseBinding.contentFrame.addView(mainSearchLayout, params)
        activityBrowseBinding.menuDrawerLayout.addDrawerListener(this)

        // This first reload runs before the styles are queried, so style is still null and the
        // swipe-refresh enable rule is skipped.
        reloadData()

        // Both styles are looked up by the project's search style ids in executeQuery; onResult
        // then applies them, or finishes the activity with an error if either is missing.
        TWXDatabaseHelper.executeTask(this, object : RoomCallback<Any> {
            override fun executeQuery(database: TWXDatabase): Any? {
                style = database.collectionStyleDao()!!.getFromCollectionStyleId(project?.id, project?.searchCollectionStyleId)
                cellStyle = database.itemStyleDao()!!.getById(project?.id, project?.searchCellStyleId)
                return null
            }

            override fun onResult(result: Any?) {
                if (style != null && cellStyle != null) {
                    val backgroundColor = TWXColorKit.parseColor(style!!.backgroundColor)
                    activityBrowseBinding.contentFrame.setBackgroundColor(backgroundColor)

                    collectionView!!.setUpEmptyView(project, style)
                    collectionView!!.configureWithError(R.string.empty, R.string.empty, R.string.empty)

                    // Light backgrounds get a light gray field and dark ones a white field; the
                    // text is black in both cases.
                    if (TWXColorKit.colorIsLight(backgroundColor)) {
                        searchView!!.setForegroundColor(Color.BLACK)
                        searchView!!.setBackgroundColor(Color.LTGRAY)
                    } else {
                        searchView!!.setForegroundColor(Color.BLACK)
                        searchView!!.setBackgroundColor(Color.WHITE)
                    }

                    // A missing query becomes "", which opens the keyboard; otherwise the text is
                    // put into the field. search runs in both cases, so "" leaves canSearch false
                    // and an empty result list.
                    var searchQuery = intent.getStringExtra("searchQuery")
                    if (searchQuery == null) {
                        searchQuery = ""
                    }
                    if (searchQuery == "") {
                        TWXActivityKit.showKeyboard(this@TWXSearchActivity)
                    }
                    else {
                        searchView!!.setEditText(searchQuery)
                    }
                    search(searchQuery)
                } else {
                    TWXActivityKit.finishWithError("No search style defined!", this@TWXSearchActivity)
                }
            }
        })
    }

    /**
     * Posts the whole check to the UI thread, because it touches views and the handler.
     */
    private fun search(query: String) {
        runOnUiThread {
            // Show the network error when offline and no local search is possible
            if (!TWXHttpKit.isReachable(this@TWXSearchActivity) && !TWXDatabaseHelper.canSearch(this@TWXSearchActivity, project!!)) {
                collectionView!!.configureWithError(R.string.error_no_network_connection, R.string.empty, R.string.empty)
                collectionView!!.onSizeResize(0, true)
                return@runOnUiThread
            }
            else if (TextUtils.isEmpty(query) || query.trim { it <= ' ' }.length < 2) {
                handler.postDelayed({ collectionView!!.configureWithError(R.string.empty, R.string.empty, R.string.empty) }, 500)
            } else {
                handler.postDelayed({ collectionView!!.configureWithErrorTopMessage(R.string.contentitems_nothing_found) }, 500)
            }

            // Uses the same trim: "ab" starts a collection search, while "a" sets canSearch false
            // and resizes the list to zero.
            if (query.trim { it <= ' ' }.length > 1) {
                canSearch = true
                collectionView!!.search(this@TWXSearchActivity, style, this@TWXSearchActivity.project, cellStyle, query, this@TWXSearchActivity)
            } else {
                canSearch = false
                collectionView!!.onSizeResize(0, true)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on each resume reconfigures the menu and resets the refresh state after
        // returning from another screen.
        reloadData()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            onBackPressed()
        } else if (item.itemId == TWXActivityKit.kHamburgerMenuId) {
            toggleMenu()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onContentItemClicked(item: TWXContentItem) {
        // The drawer is closed first so navigation does not leave it open behind the next screen.
        if (isDrawerOpen) {
            activityBrowseBinding.menuDrawerLayout.closeDrawers()
        }

        TWXDatabaseHelper.executeTask(this, object : RoomCallback<TWXCollection> {
            override fun executeQuery(database: TWXDatabase): TWXCollection? {
                // Requires item.collectionId to be non-null and a matching collection to exist;
                // the !! calls throw otherwise.
                return database.collectionsDao()!!.getById(item.collectionId!!)!!
            }

            override fun onResult(result: Any?) {
                val collection = result as TWXCollection
                // Navigation failures are only logged, so a failed open leaves the user on the
                // search screen.
                try {
                    TWXNavigator.navigateToContentItem(item, collection, project!!, 0, this@TWXSearchActivity)
                } catch (e: Exception) {
                    TWXLogger.error(e)
                }
            }
        })
    }

    override fun onContentItemLongClicked(item: TWXContentItem) {

    }

    override fun onStyleLoaded() {

    }

    // region Collection Adapter Listener - Data

    override fun onNewSize(count: Int, listLoaded: Boolean, tag: String) {
        // Counts for "search" go to the results view and counts for "menu" go to the menu view;
        // any other tag is ignored.
        if (tag == "search") {
            if (canSearch) {
                collectionView!!.onSizeResize(count, listLoaded)
            } else {
                collectionView!!.onSizeResize(0, listLoaded)
            }
        } else if (tag == "menu") {
            twxMenuView!!.onSizeResize(count, listLoaded)
        }
    }

    override fun onDatabaseError(e: Exception?) {
        // Expects a non-null exception, because it reads localizedMessage through !!.
        TWXAlerter.showError(e!!.localizedMessage, this@TWXSearchActivity)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)

        // Hamburger projects show a loading button while background loading runs, otherwise the
        // menu button. Other projects lock the drawer closed and show either the loading button or
        // a reload button, and preview publications get no reload button.
        if (project != null && project!!.useHamburgerMenu) {
            if (isLoadingBackground) {
                installLoadingButton(menu)
            } else {
                installMenuButton(menu, project)
            }
        } else {
            activityBrowseBinding.menuDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

            if (isLoadingBackground) {
                installLoadingButton(menu)
            } else if (!TWXPreferences.isTwixlPreviewPublication(this)) {
                installReloadButton(menu, project)
            }
        }

        return true
    }

    /**
     * The menu view is created and added only once. Its width is hamburgerMenuWidth times density,
     * for example 300 × 2.0 = 600 px, and it is reconfigured on every call.
     */
    override fun reloadData() {
        super.reloadData()

        if (project != null && project!!.useHamburgerMenu) {
            if (twxMenuView == null) {
                twxMenuView = TWXMenuView(this, "browse", project!!)
                activityBrowseBinding.hamburgerContainer.addView(twxMenuView, RelativeLayout.LayoutParams((this.project!!.hamburgerMenuWidth * TWXDeviceKit.getDensity(this)).toInt(), RelativeLayout.LayoutParams.MATCH_PARENT))
                val params = activityBrowseBinding.hamburgerContainer.layoutParams as DrawerLayout.LayoutParams
                // The container's own drawer layout width is set to the same pixel value as the
                // menu view.
                params.width = (project!!.hamburgerMenuWidth * TWXDeviceKit.getDensity(this)).toInt()
            }
            twxMenuView!!.configureMenuView(this, project, this)
        }

        // Swipe refresh is off for a horizontal scroll direction, compared case-insensitively, and
        // on for any other direction; a null style or direction leaves the current setting
        // unchanged.
        if (style != null && style != null && style!!.scrollDirection != null) {
            activityBrowseBinding.swipeRefreshLayout.isEnabled = !style!!.scrollDirection.equals("horizontal", ignoreCase = true)
        }
        activityBrowseBinding.swipeRefreshLayout.isRefreshing = false
    }

    // region TWXHamburgerMenuListener

    fun dismissAction(type: String?) {
        // The drawer closes before any action runs. A null type does only this, and unknown type
        // strings are ignored.
        closeMenu()

        if (type != null) {
            when (type) {
                "settings" -> TWXNavigator.navigateToSettingsForProject(project, collection, null, this)
                "contentItem" -> contentItem?.let { onContentItemClicked(it) }
                "reload" -> forceFullReloadWithHUD()
                "offline" -> toggleOfflineOption()
                "debug" -> toggleDebugOption()
            }
        }
    }

    /**
     * The container is emptied, resized and given the menu view again, because toggleMenu calls
     * this when other content is showing in the drawer.
     */
    private fun openMenu() {
        if (twxMenuView != null) {
            activityBrowseBinding.hamburgerContainer.removeAllViews()
            val params = activityBrowseBinding.hamburgerContainer.layoutParams as DrawerLayout.LayoutParams
            params.width = (project!!.hamburgerMenuWidth * TWXDeviceKit.getDensity(this)).toInt()
            activityBrowseBinding.hamburgerContainer.addView(twxMenuView)

            // Opening is posted to the container's queue, so it runs after the view and width
            // changes above.
            activityBrowseBinding.hamburgerContainer.post { activityBrowseBinding.menuDrawerLayout.openDrawer(Gravity.END) }
        }
    }

    private fun closeMenu() {
        activityBrowseBinding.menuDrawerLayout.closeDrawers()
    }

    /**
     * If the drawer is visible and already showing the menu, it closes. If it is visible with
     * other content, the menu is swapped in and onPreDrawerOpen runs. If it is hidden, the menu
     * opens.
     */
    private fun toggleMenu() {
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

    /**
     * The table-of-contents and web custom-view callbacks below do nothing on this screen.
     */
    override fun onDetailPageToggleTOC() {

    }

    override fun onDetailPageHideTOC() {

    }

    override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?, webView: WebView?) {

    }

    override fun onHideCustomView(webView: WebView?) {

    }

    // endregion

    // endregion
}
