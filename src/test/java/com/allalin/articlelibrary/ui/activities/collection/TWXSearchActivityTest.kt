/*
 * Exercises the search screen reached from the hamburger menu, against a PublisherServer started
 * from the menu-project stubs. openSearch opens the root screen, the menu and its search link.
 * type enters a query and then sleeps, and each test polls with waitFor until an expected text
 * appears or goes away. Deleting the file at TWXDatabaseHelper.getSearchDBPath sends the next
 * query to the server. With the connectivity shadow also turned off, that query ends on the
 * no-network message.
 */
package com.allalin.articlelibrary.ui.activities.collection

import android.content.Context
import android.net.ConnectivityManager
import android.widget.EditText
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.find
import com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.open
import com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.start
import com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.tap
import com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.waitFor
import com.allalin.articlelibrary.ui.activities.collection.search.TWXSearchActivity
import com.allalin.articlelibrary.ui.menu.TWXMenuView
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.PublisherServer
import java.nio.file.Paths

/** Search: the hamburger menu's search link opens it; local database or the server's search; short and empty queries; offline. */
@RunWith(RobolectricTestRunner::class)
class TWXSearchActivityTest {

    private lateinit var server: PublisherServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        TWXReaderSettings.init(app)
        server = PublisherServer(Paths.get("stubs", "server", "project"), "menu-project.json").start()
    }

    @After
    fun stopServer() {
        TWXRetrofitBase.setEnvironment(null)
        // Stopped without runCatching, since no test here stops the server itself.
        server.stop()
    }

    private fun openSearch(): TWXSearchActivity {
        val root = start(server.baseUrl(), server.appKey())
        // The click opens the menu view, which appears afterwards and so is polled for.
        shadowOf(root).clickMenuItem(TWXActivityKit.kHamburgerMenuId)
        val menu = waitFor { CollectionScreens.views(root).filterIsInstance<TWXMenuView>().firstOrNull() }
        // The search link is looked up under the menu view found above.
        tap(root, "Search harbour", root = menu)
        return open(root) as TWXSearchActivity
    }

    private fun type(search: TWXSearchActivity, query: String) {
        // The !! fails the test if the search field is missing.
        search.findViewById<EditText>(R.id.search_txt)!!.setText(query)
        // 600 ms of real time pass after the text is set, before the caller starts polling.
        Thread.sleep(600)
    }

    @Test
    fun theMenuSearchLinkListsWhatMatches() {
        val search = openSearch()
        // Nothing is typed: the screen opened from the link must already list the match.
        waitFor { find(search, "Harbour at dusk") }
    }

    @Test
    fun withoutTheLocalDatabaseTheServerSearches() {
        val search = openSearch()
        waitFor { find(search, "Harbour at dusk") }
        // The local search database is deleted only after the first results, so the next query has
        // to be answered by the server.
        TWXDatabaseHelper.getSearchDBPath(app, server.appKey()).delete()
        type(search, "weekend guide")
        waitFor { find(search, "Weekend guide") }
    }

    @Test
    fun aShortQueryIsIgnoredAndNoMatchSaysNothingFound() {
        val search = openSearch()
        waitFor { find(search, "Harbour at dusk") }
        // A one-letter query clears the earlier list; the wait passes once the match is gone.
        type(search, "h")
        waitFor { if (find(search, "Harbour at dusk") == null) true else null }
        type(search, "zzzq")
        // A query with no match shows the nothing-found string.
        waitFor { find(search, app.getString(R.string.contentitems_nothing_found)) }
    }

    @Test
    fun offlineWithoutADatabaseShowsTheNoNetworkMessage() {
        val search = openSearch()
        waitFor { find(search, "Harbour at dusk") }
        TWXDatabaseHelper.getSearchDBPath(app, server.appKey()).delete()
        // Both the default network and the active network info are switched off, so either
        // connectivity check the screen makes finds no connection.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setDefaultNetworkActive(false)
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        type(search, "harbour")
        waitFor { find(search, app.getString(R.string.error_no_network_connection)) }
    }
}
