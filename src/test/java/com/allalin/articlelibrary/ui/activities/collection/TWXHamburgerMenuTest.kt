/*
 * Starts the menu project, whose root is a TWXBrowseCollectionActivity with a hamburger menu. It
 * opens the menu through TWXActivityKit's menu id and finds entries by text inside the
 * TWXMenuView. Picks from the menu are checked by the intents the root starts: the settings
 * dialog, the offline edition collection and the downloads screen. Downloads is picked twice, with
 * the root paused and resumed between picks.
 */
package com.allalin.articlelibrary.ui.activities.collection

import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.start
import com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.tap
import com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.waitFor
import com.allalin.articlelibrary.ui.activities.collection.browse.TWXBrowseCollectionActivity
import com.allalin.articlelibrary.ui.activities.collection.downloads.TWXDownloadsActivity
import com.allalin.articlelibrary.ui.activities.dialog.TWXDialogActivity
import com.allalin.articlelibrary.ui.menu.TWXMenuView
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.PublisherServer
import java.nio.file.Paths

/** The hamburger menu of a project with useHamburgerMenu: its entries and the actions it hands to dismissAction. */
@RunWith(RobolectricTestRunner::class)
class TWXHamburgerMenuTest {

    private lateinit var server: PublisherServer

    @Before
    fun startServer() {
        TWXReaderSettings.init(RuntimeEnvironment.getApplication())
        server = PublisherServer(Paths.get("stubs", "server", "project"), "menu-project.json").start()
    }

    @After
    fun stopServer() {
        TWXRetrofitBase.setEnvironment(null)
        server.stop()
    }

    @Test
    fun theMenuListsItsEntriesOpensOneAndItsSettings() {
        val root = start(server.baseUrl(), server.appKey()) as TWXBrowseCollectionActivity
        // The menu view is added on this click. Later lookups must pass it as root, because it is
        // never shown.
        shadowOf(root).clickMenuItem(TWXActivityKit.kHamburgerMenuId)
        val menu = waitFor { CollectionScreens.views(root).filterIsInstance<TWXMenuView>().firstOrNull() }
        // Waits for an entry to render before the list is read.
        waitFor { CollectionScreens.find(root, "Search harbour", menu) }
        val entries = CollectionScreens.views(menu).filterIsInstance<android.widget.TextView>().map { it.text.toString() }
        assert(entries.containsAll(listOf("Weekend edition", "Search harbour", "Downloads", "Settings", "Reload", "Offline"))) { entries.toString() }

        tap(root, "Settings", root = menu)
        val settings = waitFor { shadowOf(root).nextStartedActivity }
        // Settings is the dialog activity opened on its settings fragment, with -1 meaning the
        // extra is missing.
        assertEquals(TWXDialogActivity.TWX_SETTINGS_FRAGMENT, settings.getIntExtra(TWXDialogActivity.ARG_START_FRAGMENT_ID, -1))

        shadowOf(root).clickMenuItem(TWXActivityKit.kHamburgerMenuId)
                // The tap searches within the menu view that was found on the first opening.
                tap(root, "Weekend edition", root = menu)
        val edition = waitFor { shadowOf(root).nextStartedActivity }
        assertEquals("m-offline", edition.getParcelableExtra<TWXCollection>("collection")!!.id)
    }

    /** Downloads opens its screen each time it is picked, once the screen before has closed. */
    @Test
    fun theDownloadsEntryOpensTheDownloadsScreenAgain() {
        val root = start(server.baseUrl(), server.appKey()) as TWXBrowseCollectionActivity
        // Each round reopens the menu and looks the menu view up again before tapping.
        repeat(2) {
            shadowOf(root).clickMenuItem(TWXActivityKit.kHamburgerMenuId)
            val menu = waitFor { CollectionScreens.views(root).filterIsInstance<TWXMenuView>().firstOrNull() }
            tap(root, "Downloads", root = menu)
            // In both rounds the root must start the downloads screen.
            assertEquals(TWXDownloadsActivity::class.java.name, waitFor { shadowOf(root).nextStartedActivity }.component!!.className)
            // back from the downloads screen
            InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(root); callActivityOnResume(root) }
        }
    }
}
