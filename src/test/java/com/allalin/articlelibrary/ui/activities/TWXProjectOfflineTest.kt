/*
 * Copies the sample project into a temporary folder, flips its keepAllDataOffline flag and serves
 * that copy. It then opens the launcher by deep link. The launcher should first show a download
 * popup. Tapping its button downloads everything, then opens the root collection. The test ends by
 * checking the database and files for the downloaded state. waitFor advances the looper clock by
 * 20 ms on each pass, alongside a real 20 ms sleep, so delayed posts fire.
 */
package com.allalin.articlelibrary.ui.activities

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.ui.activities.collection.CollectionScreens.query
import com.allalin.articlelibrary.ui.activities.collection.browse.TWXBrowseCollectionActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.PublisherServer
import java.io.File
import java.time.Duration

/** A project that keeps all its data offline: the launcher's download popup, the download, then the root collection. */
@RunWith(RobolectricTestRunner::class)
class TWXProjectOfflineTest {

    /**
     * A fresh folder for each test, removed afterwards, so the edited project.json never touches
     * the shared sample.
     */
    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var server: PublisherServer
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun stopServer() {
        TWXRetrofitBase.setEnvironment(null)
        server.stop()
    }

    /** Runs the main looper, its clock moving with real time (Picasso's batches wait on it), until [what] answers. */
    private fun <T> waitFor(what: () -> T?): T {
        val end = System.currentTimeMillis() + 90_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            what()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    private fun texts(v: View): List<String> =
        (if (v is TextView) listOf(v.text.toString()) else emptyList()) +
            if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else emptyList()

    @Test
    fun thePopupDownloadsTheWholeProjectThenTheRootCollectionOpens() {
        val project = folder.newFolder("project")
        // The source path is relative to the working directory of the test run.
        File("stubs/server/project").copyRecursively(project)
        val json = File(project, "project.json")
        // The replacement matches exactly one space after the colon. With other formatting the
        // file stays unchanged and the flag stays false.
        json.writeText(json.readText().replace("\"keepAllDataOffline\": false", "\"keepAllDataOffline\": true"))
        // The server is started only after the edit, so it serves the flipped flag.
        server = PublisherServer(project.toPath()).start()
        TWXReaderSettings.init(app)

        val link = Intent(Intent.ACTION_VIEW, Uri.parse("twxreader://" + server.appKey() + "?env=" + Uri.encode(server.baseUrl())))
        val launcher = Robolectric.buildActivity(TWXProjectActivity::class.java, link).setup().get()
        val download = app.getString(R.string.offline_button_download)
        // takeIf yields the text list only once it contains the download label, which ends the
        // wait.
        waitFor { texts(launcher.window.decorView).takeIf { download in it } }
        // The popup text starts with this sentence. Further text follows the opening parenthesis.
        assertTrue(texts(launcher.window.decorView).any { it.startsWith("This publication keeps all its content offline (") })

        launcher.findViewById<View>(R.id.button)!!.performClick()
        // Checked without waiting: the click itself has to switch the button to its stop label.
        assertTrue(app.getString(R.string.offline_button_stop) in texts(launcher.window.decorView))
        // The root collection opens only after the download has finished.
        val started = waitFor { shadowOf(launcher).nextStartedActivity }
        assertEquals(TWXBrowseCollectionActivity::class.java.name, started.component!!.className)
        assertTrue(started.getParcelableExtra<TWXCollection>("collection")!!.isRoot)

        // every collection of the project is marked offline, every item with content and the search database are on disk
        val collections = query { it.collectionsDao().getByProjectId(server.appKey()) }
        // More than one collection is required, so a project with only its root marked offline
        // does not pass.
        assertTrue(collections.size > 1 && collections.all { it.isOffline })
        // Only items with content are expected on disk, and at least one such item must exist.
        val onDisk = query { db -> collections.flatMap { db.itemDao().getAllFromCollectionId(server.appKey(), it.id) }.filter { it.hasContent }.map { it.isDownloaded(app) } }
        assertTrue(onDisk.isNotEmpty() && onDisk.all { it })
        // A search database file of length zero, or a missing one, fails the check.
        assertTrue(TWXDatabaseHelper.getSearchDBPath(app, server.appKey()).length() > 0)
    }
}
