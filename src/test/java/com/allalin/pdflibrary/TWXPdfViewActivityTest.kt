/*
 * Tests the PDF reader activity on the three-page PDF written by TestPdf. It covers the title and
 * page label, search, bookmarks, the overview grid, and a file that fails to load. setUp writes
 * the PDF to the cache directory and prepares ML Kit and a Picasso instance that has
 * TWXPicassoHandler. open passes the path in TWXPdfReaderOptions with a QuietHandler and runs the
 * activity through setup. Tests read the page label and check list rows by binding them into fresh
 * holders and clicking them.
 */
package com.allalin.pdflibrary

import android.app.Application
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allalin.pdflibrary.handler.TWXPicassoHandler
import com.allalin.pdflibrary.list.TWXPageViewAdapter
import com.allalin.pdflibrary.list.TWXPdfSearchItemRecyclerViewAdapter
import com.allalin.pdflibrary.list.TWXTocRecyclerViewAdapter
import com.allalin.pdflibrary.models.TWXPdfReaderOptions
import com.foxit.sdk.PDFViewCtrl
import com.google.mlkit.common.sdkinternal.MlKitContext
import com.squareup.picasso.Picasso
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TWXPdfViewActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var pdf: File

    @Before
    fun setUp() {
        // activities get a real activity context, so the reader can ask it for its display
        System.setProperty("robolectric.createActivityContexts", "true")
        // Robolectric runs no content providers, so ML Kit's init provider from the manifest does not run
        MlKitContext.initializeIfNeeded(app)
        // The file is rewritten before every test.
        pdf = TestPdf.write(File(app.cacheDir, "sample.pdf"))
        try {
            // Picasso gets TWXPicassoHandler so it can render PDF page requests.
            Picasso.setSingletonInstance(Picasso.Builder(app).addRequestHandler(TWXPicassoHandler.getInstance(app)).build())
        } catch (e: IllegalStateException) {
            // set by an earlier test in this sandbox
        }
    }

    @After
    fun tearDown() {
        // The property is system-wide, so it is cleared to keep it out of later tests in the same
        // JVM.
        System.clearProperty("robolectric.createActivityContexts")
    }

    private fun open(path: String): TWXPdfViewActivity {
        val options = TWXPdfReaderOptions(app, path, null, "")
        // The reader needs a handler; this one ignores every event.
        options.handler = QuietHandler()
        val intent = Intent(app, TWXPdfViewActivity::class.java).putExtra(TWXPdfViewActivity.EXTRA_PDF_OPTIONS, options)
        // setup brings the activity to resumed, so the document is open when the test reads it.
        return Robolectric.buildActivity(TWXPdfViewActivity::class.java, intent).setup().get()
    }

    /**
     * The label reads "n of total", with n counted from 1.
     */
    private fun pageLabel(activity: TWXPdfViewActivity) = activity.findViewById<TextView>(R.id.page_numbering)!!.text.toString()

    /**
     * The same list panel shows either search results or bookmarks, depending on which was opened
     * last.
     */
    private fun panel(activity: TWXPdfViewActivity) = activity.findViewById<RecyclerView>(R.id.list)!!

    // binds row `position` of an adapter into a fresh holder
    private fun <VH : RecyclerView.ViewHolder> bind(list: RecyclerView, adapter: RecyclerView.Adapter<VH>, position: Int): VH {
        // Creating and binding directly gives a row to check without the list laying it out.
        val holder = adapter.createViewHolder(list, adapter.getItemViewType(position))
        adapter.bindViewHolder(holder, position)
        return holder
    }

    @Test
    fun opensThePdfWithTitleAndPageNumber() {
        val activity = open(pdf.path)
        assertEquals("Sample Guide", activity.supportActionBar!!.title.toString())
        // The reader opens on the first of the three pages.
        assertEquals("1 of 3", pageLabel(activity))
        // the page is shown on white where it has no fill of its own
        fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()
        // The viewer's first child is an ImageView holding the rendered page bitmap.
        val page = (views(activity.window.decorView).filterIsInstance<PDFViewCtrl>().single().getChildAt(0) as ImageView).drawable as BitmapDrawable
        // 10,10 is near the top-left corner, far from the filled box near the bottom, so it shows
        // the background.
        assertEquals(Color.WHITE, page.bitmap.getPixel(10, 10))
    }

    @Test
    fun searchListsPageAndSentenceAndJumpsThere() {
        val activity = open(pdf.path)
        // "brown" is only on the third page, so one result is expected.
        activity.onQueryTextChange("brown")
        Thread.sleep(600) // the search waits for a pause in typing
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val list = panel(activity)
        var waited = 0
        // Polls up to 100 times at 50 ms, about five seconds. The as? cast gives null while the
        // panel holds another adapter.
        while ((list.adapter as? TWXPdfSearchItemRecyclerViewAdapter)?.itemCount != 1 && waited++ < 100) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val adapter = list.adapter as TWXPdfSearchItemRecyclerViewAdapter
        assertEquals(1, adapter.itemCount)
        val hit = bind(list, adapter, 0)
        // mContentView holds the page number, counted from 1, and mIdView holds the sentence.
        assertEquals("3", hit.mContentView.text.toString())
        // The hit shows only the sentence containing the match, not the page's following "The
        // end."
        assertEquals("The quick brown fox jumps over the lazy dog.", hit.mIdView.text.toString())

        hit.mView.performClick()
        // Clicking the hit moves the reader to that page.
        assertEquals("3 of 3", pageLabel(activity))
    }

    @Test
    fun bookmarksAreListedAndJumpToTheirPage() {
        val activity = open(pdf.path)
        // Opening the table of contents fills the panel with the outline.
        shadowOf(activity).clickMenuItem(R.id.action_toc)
        val list = panel(activity)
        val adapter = list.adapter as TWXTocRecyclerViewAdapter
        // TestPdf adds two outline items, for its first and third pages.
        assertEquals(2, adapter.itemCount)
        val second = bind(list, adapter, 1)
        assertEquals("Chapter Three", second.mTitle.text.toString())
        // The label counts from 1, so the outline's page index 2 shows as Page 3.
        assertEquals("Page 3", second.mPage.text.toString())

        second.mView.performClick()
        assertEquals("3 of 3", pageLabel(activity))
    }

    @Test
    fun overviewShowsEveryPageAndOpensTheOnePressed() {
        val activity = open(pdf.path)
        shadowOf(activity).clickMenuItem(R.id.action_overview)
        shadowOf(Looper.getMainLooper()).idle()
        // The overview is a TWXPageFragment whose root view is the grid.
        val grid = activity.supportFragmentManager.fragments.filterIsInstance<TWXPageFragment>().single().view as RecyclerView
        assertEquals(2, (grid.layoutManager as GridLayoutManager).spanCount)
        val adapter = grid.adapter as TWXPageViewAdapter
        assertEquals(3, adapter.itemCount)
        val page2 = bind(grid, adapter, 1)
        // Position 1 is the second page, labelled from 1.
        assertEquals("2", page2.numberText!!.text.toString())

        page2.view.performClick()
        // The jump is posted, so the looper runs before the label is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("2 of 3", pageLabel(activity))
    }

    @Test
    fun aPdfThatFailsToLoadEndsWithResultCode101() {
        // Text that is not a PDF makes loading fail.
        val broken = File(app.cacheDir, "broken.pdf").apply { writeText("not a pdf") }
        val activity = open(broken.path)
        assertTrue(activity.isFinishing)
        // The activity finishes with result code 101.
        assertEquals(101, shadowOf(activity).resultCode)
    }
}
