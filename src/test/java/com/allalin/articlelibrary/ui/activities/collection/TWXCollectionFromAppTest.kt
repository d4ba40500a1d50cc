/*
 * Starts the sample project through AppRun and inspects the collection screens it opens. One test
 * reads the root bar's title span and compares the scaled text with the bar's height. The other
 * opens two collections, the second left at its paywall, then signals the app going to the
 * background. It waits until the server has stored analytics naming both collections that were
 * shown.
 */
package com.allalin.articlelibrary.ui.activities.collection

import android.content.ComponentCallbacks2
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.allalin.articlelibrary.ui.AppRun
import com.allalin.articlelibrary.ui.TWXReaderApplication
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The collection screens the launcher opens on the sample project: their title bar and the views they record. */
@RunWith(RobolectricTestRunner::class)
class TWXCollectionFromAppTest {

    @get:Rule val app = AppRun()

    /** The project's titleFontSize scales the bar's title: it fits the bar. */
    @Test
    fun theRootTitleFitsTheBar() {
        val root = app.start() as AppCompatActivity
        // Waits for the title to become a Spanned carrying a RelativeSizeSpan, since the sized
        // title is applied after the screen first shows.
        val title = app.waitFor(root) { (root.supportActionBar!!.title as? Spanned)?.takeIf { it.getSpans(0, it.length, RelativeSizeSpan::class.java).isNotEmpty() } }
        val scale = title.getSpans(0, title.length, RelativeSizeSpan::class.java).single().sizeChange
        val view = app.views(root.window.decorView).filterIsInstance<TextView>().first { it.text.toString() == title.toString() }
        // textSize is in pixels. For example, 20 × 1.5 = 30 fits a 56-pixel bar, while a scale of
        // 3 would not.
        assertTrue("${view.textSize} x $scale in ${root.supportActionBar!!.height}", view.textSize * scale <= root.supportActionBar!!.height)
    }

    /** Two collections opened and one left at its paywall, the app left: the analytics upload holds the view of each shown one. */
    @Test
    fun collectionViewsAreUploadedWhenTheAppIsLeft() {
        val root = app.start()
        app.tapItem(root, 4) // i-to-archive
        val archive = app.next(root)
        app.waitFor(archive) { app.texts(archive).firstOrNull { it.contains("Reader guide") } }
        app.tapItem(root, 5) // i-to-members, not purchased
        app.started(app.next(root))
        (RuntimeEnvironment.getApplication() as TWXReaderApplication).onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
        val viewed = app.waitFor(archive) {
            // Each stored analytics request holds an analyticsData JSON string. A request without
            // a views array contributes nothing.
            val views = app.server.stored("analytics").flatMap {
                val list = JSONObject(it["analyticsData"]!!).optJSONArray("views")
                (0 until (list?.length() ?: 0)).map { i -> list!!.getJSONObject(i) }
            }
            views.filter { it.getString("view_type") == "collection" }.map { it.getString("collection_uuid") }.toSet()
                .takeIf { it.containsAll(listOf("c-root", "c-archive")) }
        }
        // Exactly two ids, so the members collection left at its paywall must not be recorded as
        // viewed.
        assertTrue(viewed.toString(), viewed.size == 2)
    }
}
