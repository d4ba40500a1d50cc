/*
 * Uses the menu project to drive the downloads screen, reached through the hamburger menu's
 * Downloads entry. storedOffline reads the m-offline collection's flag from Room. One test opens
 * the edition so it is stored offline, lists it in downloads, taps it to open it, then
 * long-presses to remove it and waits for the empty text. The other checks the empty text on a
 * fresh start.
 */
package com.allalin.articlelibrary.ui.activities.collection

import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.find
import com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.open
import com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.start
import com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.tap
import com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.waitFor
import com.allalin.articlelibrary.ui.activities.collection.downloads.TWXDownloadsActivity
import com.allalin.articlelibrary.ui.menu.TWXMenuView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.PublisherServer
import java.nio.file.Paths

/** Downloads: the offline collections listed; a tap opens one, a long press removes its copy; the empty view. */
@RunWith(RobolectricTestRunner::class)
class TWXDownloadsActivityTest {

    private lateinit var server: PublisherServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        TWXReaderSettings.init(app)
        // The server serves the sample project with menu-project.json as its project file.
        server = PublisherServer(Paths.get("stubs", "server", "project"), "menu-project.json").start()
    }

    @After
    fun stopServer() {
        TWXRetrofitBase.setEnvironment(null)
        server.stop()
    }

    private fun storedOffline() = CollectionScreens.query { it.collectionsDao()!!.getById("m-offline")!!.isOffline }

    private fun openDownloads(root: android.app.Activity): TWXDownloadsActivity {
        // Opens the hamburger menu. Its entries live in a TWXMenuView that is not shown, so tap
        // searches inside it.
        shadowOf(root).clickMenuItem(TWXActivityKit.kHamburgerMenuId)
        val menu = waitFor { CollectionScreens.views(root).filterIsInstance<TWXMenuView>().firstOrNull() }
        tap(root, "Downloads", root = menu)
        return open(root) as TWXDownloadsActivity
    }

    @Test
    fun theDownloadedEditionIsListedOpensAndALongPressRemovesIt() {
        val root = start(server.baseUrl(), server.appKey())
        tap(root, "Weekend edition")
        // Opening the edition is what leads to its collection being stored offline.
        open(root)
        // The boolean is mapped to true or null, because waitFor keeps polling only on null.
        waitFor { if (storedOffline()) true else null }

        val downloads = openDownloads(root)
        tap(downloads, "Weekend edition")
        // A tap in the list must start that same collection, by its id.
        assertEquals("m-offline", waitFor { shadowOf(downloads).nextStartedActivity }.getParcelableExtra<TWXCollection>("collection")!!.id)

        tap(downloads, "Weekend edition", long = true)
        // The long press must clear the offline flag in the database before the list empties.
        waitFor { if (!storedOffline()) true else null }
        waitFor(shows = downloads) { find(downloads, app.getString(R.string.contentitems_nothing_downloaded)) }
        // Also checks the edition is no longer shown.
        assertNull(find(downloads, "Weekend edition"))
    }

    @Test
    fun nothingDownloadedShowsTheEmptyList() {
        val downloads = openDownloads(start(server.baseUrl(), server.appKey()))
        waitFor(shows = downloads) { find(downloads, app.getString(R.string.contentitems_nothing_downloaded)) }
    }
}
