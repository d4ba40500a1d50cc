/*
 * Drives the offline copy of a collection end to end under Robolectric, against a PublisherServer
 * started for each test from the menu-project stubs. Each test starts the root screen with
 * CollectionScreens.start and taps into the edition. It then polls with waitFor until two things
 * reach the expected state: the database flag read by storedOffline, and the fragment tagged
 * m-offline. The first test follows a download to the end and then through menu item 5. The second
 * stops the server first, so the copy is never made. startServer must run TWXReaderSettings.init
 * before any screen is built.
 */
package com.allalin.articlelibrary.ui.activities.collection

import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.ui.activities.base.TWXBaseCollectionActivity
import com.allalin.articlelibrary.ui.activities.collection.browse.TWXBrowseCollectionActivity
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.find
import com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.open
import com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.start
import com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.tap
import com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.waitFor
import com.allalin.articlelibrary.ui.activities.loading.fragment.TWXDownloadProgressFragment
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.allalin.articlelibrary.data.download.TWXDownloadManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.PublisherServer
import java.nio.file.Paths

/** Offline copy of a collection: the atomic collection downloads with its progress; menu id 5 removes the copy. */
@RunWith(RobolectricTestRunner::class)
class TWXOfflineCollectionTest {

    private lateinit var server: PublisherServer
    /**
     * A getter, read anew on each use, because Robolectric gives every test its own application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        TWXReaderSettings.init(app)
        server = PublisherServer(Paths.get("stubs", "server", "project"), "menu-project.json").start()
    }

    @After
    fun stopServer() {
        TWXRetrofitBase.setEnvironment(null)
        runCatching { server.stop() } // a test may have stopped it
    }

    /**
     * Reads the m-offline row's isOffline flag through CollectionScreens.query; the !! make a
     * missing row fail the test instead of counting as not offline.
     */
    private fun storedOffline() = CollectionScreens.query { it.collectionsDao()!!.getById("m-offline")!!.isOffline }

    @Test
    fun openingTheOfflineEditionDownloadsItAndMenuFiveRemovesTheCopy() {
        // The edition must not be stored offline before the tap, so a later true can only come
        // from this test's download.
        val root = start(server.baseUrl(), server.appKey())
        assertFalse(storedOffline())
        tap(root, "Weekend edition")
        // Filled from the progress fragment's view by the callbacks below, so its text can still
        // be checked after the fragment is gone.
        var title: TextView? = null
        // Counts every attach of a TWXDownloadProgressFragment; the menu step compares it with its
        // value before the click to see a new download begin.
        var progresses = 0
        // Registered with recursive false, so only fragments of the activity's own manager are
        // seen, not those of child managers.
        val callbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: Context) {
                if (f is TWXDownloadProgressFragment) progresses++
            }

            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
                if (f is TWXDownloadProgressFragment) title = v.findViewById(R.id.txtTitle)
            }
        }
        // Watched from its creation: the small copy may be done while the screen is set up.
        val edition = Robolectric.buildActivity(TWXBrowseCollectionActivity::class.java, waitFor(shows = root) { shadowOf(root).nextStartedActivity })
            .apply { get().supportFragmentManager.registerFragmentLifecycleCallbacks(callbacks, false) }.setup().get()
        waitFor(shows = edition) { if (storedOffline()) true else null }
        // The progress fragment is looked up by the collection id as its tag; null means it has
        // been taken down again.
        waitFor(shows = edition) { if (edition.supportFragmentManager.findFragmentByTag("m-offline") == null) true else null }
        // The progress showed the sizes: "<done> of <total>".
        assertTrue("${title?.text}", title!!.text.contains(" of "))

        // Menu 5 on the open atomic collection removes the copy; the screen, which needs it, fetches it again.
        waitFor { edition.collection!!.isOffline.takeIf { it } } // menu 5 removes only a copy the screen knows of
        // Snapshot taken before the click, so the next wait passes only on a progress fragment
        // attached after menu 5.
        val before = progresses
        shadowOf(edition).clickMenuItem(5)
        waitFor(shows = edition) { if (progresses > before) true else null }
        // Both must hold in the same check: the copy is stored again and its progress is gone.
        waitFor(shows = edition) { if (storedOffline() && edition.supportFragmentManager.findFragmentByTag("m-offline") == null) true else null }
    }

    /**
     * The server gone once the project is loaded: the copy is not made and the progress stays, offering Stop from its
     * start while it retries (a refused connection comes as a stage-112 update, not as a failure, so the Retry state
     * does not come). Stop leaves the screen and its download.
     */
    @Test
    fun aFailedDownloadIsNotMarkedOfflineAndStopLeaves() {
        val root = start(server.baseUrl(), server.appKey())
        // Stopped after start, so the project is already loaded but the edition's download can no
        // longer reach the server.
        server.stop()
        tap(root, "Weekend edition")
        // Cast so the screen's supportFragmentManager can be read.
        val edition = open(root) as TWXBaseCollectionActivity
        // Null until the m-offline progress fragment has its view, so waitFor keeps polling until
        // the cancel button exists.
        val button = waitFor(shows = edition) { edition.supportFragmentManager.findFragmentByTag("m-offline")?.view?.findViewById<TextView>(R.id.cancelButton) }
        assertEquals(app.getString(R.string.offline_button_stop), button.text.toString())
        // Eight seconds of real time pass before the button is looked for again by its Stop text,
        // so a later change of state would make the wait fail.
        Thread.sleep(8000)
        waitFor(shows = edition) { find(edition, app.getString(R.string.offline_button_stop)) }
        assertFalse(storedOffline())
        // The button found earlier is clicked; finishing and the end of the m-offline download are
        // checked straight after, without waiting.
        button.performClick()
        assertTrue(edition.isFinishing)
        assertFalse(TWXDownloadManager.getJobManager(app)!!.isDownloadingProject("m-offline"))
    }
}
