package com.allalin.articlelibrary.ui.activities.collection

import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.ui.activities.base.TWXBaseCollectionActivity
import com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.open
import com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.start
import com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.tap
import com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.waitFor
import com.allalin.articlelibrary.ui.activities.loading.fragment.TWXDownloadProgressFragment
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.PublisherServer
import java.nio.file.Paths

/** Offline copy of a collection: the atomic collection downloads with its progress, then menu id 5 removes the copy. */
@RunWith(RobolectricTestRunner::class)
class TWXOfflineCollectionTest {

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
        server.stop()
    }

    private fun storedOffline() = CollectionScreens.query { it.collectionsDao()!!.getById("m-offline")!!.isOffline }

    @Test
    fun openingTheOfflineEditionDownloadsItAndMenuFiveRemovesTheCopy() {
        val root = start(server.baseUrl(), server.appKey())
        tap(root, "Weekend edition")
        val edition = open(root) as TWXBaseCollectionActivity
        val progress = waitFor { edition.supportFragmentManager.findFragmentByTag("m-offline") as TWXDownloadProgressFragment? }
        assertTrue(progress.view!!.parent === edition.findViewById(com.allalin.articlelibrary.R.id.content_frame))
        waitFor { if (storedOffline() && edition.supportFragmentManager.findFragmentByTag("m-offline") == null) true else null }

        shadowOf(edition).clickMenuItem(5)
        waitFor { if (!storedOffline()) true else null }
        assertFalse(edition.collection!!.isOffline)
    }
}
