/*
 * Checks the browse screen the launcher opens for the sample project: cell geometry, a missing
 * cell style, scrolling, a nested collection, the menu reload and an unknown app key. rootIntent
 * runs TWXProjectActivity on a twxreader link aimed at this test's server and takes the intent it
 * starts; rootScreen builds the browse screen from that intent. The file's own waitFor moves the
 * main looper on in 20 ms steps alongside real time. grid finds the first RecyclerView and waits
 * for the expected number of children. The class's Config fixes the screen size so the pixel
 * checks hold.
 */
package com.allalin.articlelibrary.ui.activities.collection.browse

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.allalin.articlelibrary.data.download.TWXDownloadManager
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.ui.activities.TWXProjectActivity
import com.allalin.articlelibrary.ui.activities.error.TWXErrorActivity
import com.allalin.articlelibrary.ui.activities.loading.TWXDownloadingActivity
import com.allalin.articlelibrary.util.TWXAppIntentExtra
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.PublisherServer
import java.io.File
import java.nio.file.Paths
import java.time.Duration

/** The browse screen the launcher opens on the sample project: its grid, a nested collection, reload. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h1000dp")
class TWXBrowseCollectionActivityTest {

    /**
     * Holds edited copies of the project stubs; JUnit deletes it after each test.
     */
    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var server: PublisherServer

    @Before
    fun startServer() {
        TWXReaderSettings.init(RuntimeEnvironment.getApplication())
        // Robolectric closes SQLite between tests while the helper keeps the earlier test's database.
        TWXDatabaseHelper.closeDatabase()
        server = PublisherServer().start()
    }

    @After
    fun stopServer() {
        // The resource job manager outlives the test: the next test starts after it is idle.
        waitFor { true.takeUnless { TWXDownloadManager.getJobManager(RuntimeEnvironment.getApplication())!!.isResourceJobRunning() } }
        TWXRetrofitBase.setEnvironment(null)
        server.stop()
    }

    /** Runs the main looper, its clock moving with real time, until [what] answers. */
    private fun <T> waitFor(what: () -> T?): T {
        // A 90-second deadline, after which the test fails with timed out.
        val end = System.currentTimeMillis() + 90_000
        while (System.currentTimeMillis() < end) {
            // idleFor moves the looper clock 20 ms and runs whatever falls due, so delayed posts
            // fire; the sleep below lets background threads move on in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // Null means keep waiting and any other value is returned, so a false Boolean would
            // end the wait; callers therefore use takeIf { it }.
            what()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /**
     * Takes the next started intent, fails unless it targets [type], then builds and sets up that
     * activity, returning both so the intent can serve as a result request.
     */
    private fun <A : Activity> next(from: Activity, type: Class<A>): Pair<Intent, A> {
        val intent = waitFor { shadowOf(from).nextStartedActivity }
        assertEquals(type.name, intent.component!!.className)
        return intent to Robolectric.buildActivity(type, intent).setup().get()
    }

    /** What the launcher starts for the root collection once the project is loaded. */
    private fun rootIntent(): Intent {
        // The env query parameter carries the encoded base URL of this test's server.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("twxreader://" + server.appKey() + "?env=" + Uri.encode(server.baseUrl())))
        val launcher = Robolectric.buildActivity(TWXProjectActivity::class.java, link).setup().get()
        return waitFor { shadowOf(launcher).nextStartedActivity }
    }

    private fun rootScreen() = Robolectric.buildActivity(TWXBrowseCollectionActivity::class.java, rootIntent()).setup().get()

    /**
     * A depth-first search of the decor view returns the first RecyclerView; waiting on childCount
     * means that many cells are laid out, not only present in the adapter.
     */
    private fun grid(activity: Activity, cells: Int): RecyclerView {
        fun find(v: View): RecyclerView? = v as? RecyclerView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return waitFor { find(activity.window.decorView)?.takeIf { it.childCount == cells } }
    }

    /**
     * Only laid-out positions have a view holder, so !! fails for a cell that is off screen.
     */
    private fun cell(grid: RecyclerView, position: Int) = grid.findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun theGridFollowsTheCollectionStyle() {
        // cs-grid: 2 columns, padding 8, spacing 8; seven published items of row height 240
        val grid = grid(rootScreen(), 7)
        // With 2 columns, padding 8 and spacing 8, cell 0 sits at left 8 and top 8. Cell 1 starts
        // 8 past cell 0's right edge and ends 8 before the grid's right edge. Cell 2 wraps to the
        // second row, at left 8 and 8 below cell 0.
        val (a, b, c) = listOf(cell(grid, 0), cell(grid, 1), cell(grid, 2))
        assertEquals(listOf(8, 8, 8), listOf(a.left, a.top, c.left))
        assertEquals(8, b.left - a.right)
        assertEquals(8, c.top - a.bottom)
        assertEquals(grid.width - 8, b.right)
        // Every row is 240 high and both columns share cell 0's width.
        assertEquals(listOf(240, a.width, a.width), listOf(a.height, b.width, c.width))
    }

    @Test
    fun anItemWithoutACellStyleTakesNoSpaceAndTheOthersStayInPlace() {
        val sample = folder.newFolder()
        File("stubs/server/project").copyRecursively(sample, true)
        val json = File(sample, "project.json")
        // The copy drops i-news's cellStyleId; the match must be exact, or nothing changes and the
        // assertions below fail.
        json.writeText(json.readText().replace("\"id\": \"i-news\", \"collectionId\": \"c-root\", \"cellStyleId\": \"is-tile\",",
            "\"id\": \"i-news\", \"collectionId\": \"c-root\","))
        server.stop()
        // The server is restarted on the edited copy after the old one is stopped.
        server = PublisherServer(sample.toPath()).start()
        val grid = grid(rootScreen(), 7)
        // i-news, at position 1, gets no width, and cell 2 moves up into the first row to the
        // right of cell 0 instead of wrapping.
        assertTrue(cell(grid, 1).width <= 0)
        assertTrue(cell(grid, 2).top < cell(grid, 0).bottom)
        assertTrue(cell(grid, 2).left > cell(grid, 0).right)
    }

    /** A scroll lays out at once the cells it brings into view. */
    @Test
    @Config(qualifiers = "w320dp-h500dp")
    fun aScrollLaysOutTheCellsItBringsIntoView() {
        // At 500 dp high only four cells are laid out at first, so position 4 has no holder.
        val grid = grid(rootScreen(), 4)
        assertNull(grid.findViewHolderForAdapterPosition(4))
        // 248 is one 240 row plus the 8 spacing, which brings the next row into view.
        grid.scrollBy(0, 248)
        // Checked straight after scrollBy, with no looper run, so the layout must happen during
        // the scroll itself.
        assertNotNull(grid.findViewHolderForAdapterPosition(4))
    }

    @Test
    fun aCollectionLinkOpensTheNestedCollectionAndBackReturns() {
        val root = rootScreen()
        cell(grid(root, 7), 4).performClick() // i-to-archive
        val (intent, archive) = next(root, TWXBrowseCollectionActivity::class.java)
        // The started intent carries the nested collection as its collection extra.
        assertEquals("c-archive", intent.getParcelableExtra<TWXCollection>("collection")!!.id)
        // The archive shows three cells.
        grid(archive, 3)
        archive.onBackPressed()
        // isFinishing right after onBackPressed shows that back finishes the screen itself.
        assertTrue(archive.isFinishing)
    }

    @Test
    fun theMenuReloadFetchesTheProjectAndAnswersReloadData() {
        val root = rootScreen()
        grid(root, 7)
        shadowOf(root).clickMenuItem(3) // reload
        val (intent, downloading) = next(root, TWXDownloadingActivity::class.java)
        // The downloading screen runs to its end; its result must carry MESSAGE_RELOAD_DATA and is
        // handed to the root, whose grid must then show all seven cells again.
        waitFor { downloading.isFinishing.takeIf { it } }
        val result = shadowOf(downloading).resultIntent
        assertEquals(TWXActivityKit.MESSAGE_RELOAD_DATA, result.getIntExtra(TWXActivityKit.MESSAGE_TAG, 0))
        shadowOf(root).receiveResult(intent, shadowOf(downloading).resultCode, result)
        grid(root, 7)
    }

    @Test
    fun anInvalidAppKeyOnTheRootsReloadShowsTheErrorView() {
        // The intent is taken while the server still knows the key; only the reload afterwards
        // meets the other server.
        val intent = rootIntent()
        // The publisher's server no longer knows the app's key.
        val other = folder.newFolder().toPath()
        File(other.toFile(), "project.json").writeText(
            Paths.get("stubs/server/project/project.json").toFile().readText().replace("\"YOUR_PROJECT_ID\"", "\"another-app\""))
        val gone = PublisherServer(other).start()
        try {
            TWXRetrofitBase.setEnvironment(gone.baseUrl())
            val root = Robolectric.buildActivity(TWXBrowseCollectionActivity::class.java, intent).setup().get()
            val error = waitFor { shadowOf(root).nextStartedActivity }
            assertEquals(TWXErrorActivity::class.java.name, error.component!!.className)
            // The error message must name the invalid key, and the root screen finishes behind the
            // error screen.
            assertTrue(error.getStringExtra(TWXAppIntentExtra.TWX_ERROR_MESSAGE_INTENT_EXTRA)!!.contains("Invalid app key"))
            assertTrue(root.isFinishing)
        } finally {
            // The extra server is stopped even when an assertion fails, because @After stops only
            // server.
            gone.stop()
        }
    }
}
