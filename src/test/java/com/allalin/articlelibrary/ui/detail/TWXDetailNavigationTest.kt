/*
 * Navigates the detail screen opened from the root grid: swiping through the item types, the
 * table-of-contents drawer, and a photo whose download fails and is retried. TWXDetailFromGrid
 * supplies the tools. serveVariant swaps the publisher server for one serving an edited copy of
 * the sample, and openFromGrid taps a root cell. swipe and frames drive the pager and drawer by
 * moving the main looper 16 ms per frame and calling computeScroll. shownPage waits until the
 * pager's current page shows its content. Tests set up a variant before opening the grid, so the
 * app loads the edited project.
 */
package com.allalin.articlelibrary.ui.detail

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.ui.AppRun
import com.allalin.articlelibrary.ui.activities.collection.browse.TWXBrowseCollectionActivity
import com.allalin.articlelibrary.ui.activities.detail.TWXDetailCollectionActivity
import com.allalin.articlelibrary.ui.activities.dialog.TWXDialogActivity
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPage
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPageArticle
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPageImage
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPageWebviewer
import com.allalin.articlelibrary.ui.detail.toc.TWXTOCMenuAdapter
import com.allalin.articlelibrary.util.TWXAppIntentExtra
import com.allalin.pageslibrary.views.webview.TWXWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.PublisherServer
import java.io.File
import java.time.Duration

/** The detail screen opened from the root grid of the sample project, from the launcher on. */
@RunWith(RobolectricTestRunner::class)
abstract class TWXDetailFromGrid {

    @get:Rule
    val app = AppRun()

    /**
     * The copy of the sample lives in this folder, which JUnit deletes after each test.
     */
    @get:Rule
    val folder = TemporaryFolder()

    /** Serves, in place of the sample, a copy of it whose project.json [edit] changes. */
    protected fun serveVariant(edit: (String) -> String) {
        // newFolder throws if "project" already exists, so serveVariant can run only once per
        // test.
        val copy = folder.newFolder("project")
        File("stubs/server/project").copyRecursively(copy)
        // edit receives project.json as plain text; a replacement pattern that does not match
        // leaves the file unchanged and the test sees the plain sample.
        copy.resolve("project.json").apply { writeText(edit(readText())) }
        // The running server is stopped before its replacement starts on the copy.
        app.server.stop()
        app.server = PublisherServer(copy.toPath()).start()
    }

    /** Launcher, root grid, tap on cell [position]: the detail screen it opens. */
    protected fun openFromGrid(position: Int): TWXDetailCollectionActivity {
        val root = app.start()
        app.tapItem(root, position)
        return app.next(root) as TWXDetailCollectionActivity
    }

    /**
     * Throws if the screen has no pager with that id.
     */
    protected fun pager(activity: TWXDetailCollectionActivity) =
        activity.findViewById<TWXDetailViewPager>(R.id.my_viewpager)!!

    /** Drags the pager leftwards past half a page, then lets it settle. */
    protected fun swipe(pager: TWXDetailViewPager) {
        // Three steps of 20% move the pager 60% of its width leftwards, past half, e.g. width 375
        // gives -75 px per step and -225 in all, so it settles on the next page.
        pager.beginFakeDrag()
        repeat(3) { frame(pager); pager.fakeDragBy(-pager.width * 0.2f) }
        pager.endFakeDrag()
        // A second of frames lets the pager's settle scroll finish.
        frames(pager)
    }

    /** A second of frames for [view]'s scroller to run (Robolectric draws none). */
    protected fun frames(view: View) = repeat(60) { frame(view) }

    private fun frame(view: View) {
        // Moves the looper clock 16 ms and runs what is due; computeScroll then advances the
        // view's scroller as a draw pass would.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        view.computeScroll()
    }

    /** The page the pager shows once its content is on screen: the article, the web view's page, the image. */
    protected fun shownPage(activity: TWXDetailCollectionActivity): TWXDetailPage = app.waitFor {
        // The pager may not have a current page yet; an article counts once displayed, a web page
        // once told it finished and its web view has a URL, any other page once its main layout's
        // first child is an ImageView.
        pager(activity).getCurrentDetailPage()?.takeIf { page ->
            when (page) {
                is TWXDetailPageArticle -> page.isArticleDisplayed
                // Robolectric's web view reports no finished page: report it as the engine would
                is TWXDetailPageWebviewer -> webView(page.also { it.onFinishedLoading() })?.url != null
                else -> page.mainLayout?.getChildAt(0) is ImageView
            }
        }
    }

    /**
     * The first TWXWebView in the page's view tree, or null if it has none.
     */
    protected fun webView(page: TWXDetailPage) = app.views(page.requireView()).filterIsInstance<TWXWebView>().firstOrNull()
}

class TWXDetailSwipeTest : TWXDetailFromGrid() {
    @Test
    fun swipingShowsThePageForEachContentTypeInGridOrder() {
        // Cell 0 of the root grid opens on the article, the first of four items.
        val activity = openFromGrid(0)
        val pager = pager(activity)
        val shown = mutableListOf<String>()
        for (position in 0 until 4) {
            // The first item is read without a swipe; each later one needs a swipe.
            if (position > 0) swipe(pager)
            // onLoad of the page shown hides the bars for articles and images, shows them for web items
            shown += shownPage(activity).javaClass.simpleName + if (activity.supportActionBar!!.isShowing) " + bar" else ""
        }
        // Only the two web items leave the action bar showing.
        assertEquals(listOf("TWXDetailPageArticle", "TWXDetailPageWebviewer + bar", "TWXDetailPageWebviewer + bar", "TWXDetailPageImage"), shown)
        // onUnload of the web item swiped away blanked its web view
        assertEquals("about:blank", webView(pager.adapter!!.getFragmentByPosition(2)!!)!!.url)
    }
}

class TWXDetailTocTest : TWXDetailFromGrid() {
    @Test
    fun theTocMenuOpensTheListAndATapJumpsToTheItem() {
        // Inserts a tocStyle after the is-tile entry's id in project.json: titles uppercase,
        // subtitles unchanged.
        serveVariant { it.replace("\"id\": \"is-tile\",", "\"id\": \"is-tile\", \"tocStyle\": { \"tocTitleText\": \"{title}\", " +
            "\"tocTitleTextTransform\": \"uppercase\", \"tocSubtitleText\": \"{summary}\", \"tocSubtitleTextTransform\": \"none\" },") }
        val activity = openFromGrid(0)
        shownPage(activity)
        val drawer = activity.findViewById<DrawerLayout>(R.id.menu_drawer_layout)!!
        // The TOC item shows up only once the options menu is built, so the menu is polled until
        // it has it.
        val menu = app.waitFor { shadowOf(activity).optionsMenu?.takeIf { it.findItem(TWXActivityKit.kTocMenuId) != null } }
        menu.performIdentifierAction(TWXActivityKit.kTocMenuId, 0)
        // Frames let the drawer's opening animation run to its end.
        frames(drawer)
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))

        val toc = activity.findViewById<RecyclerView>(R.id.toc_list)!!
        // The probe returns null as soon as one of rows 0 to 3 is not laid out yet, so it waits
        // for all four.
        val rows = app.waitFor { (0 until 4).map { toc.findViewHolderForAdapterPosition(it) as TWXTOCMenuAdapter.MenuViewHolder? ?: return@waitFor null } }
        // All four titles come out uppercase, as the style asks.
        assertEquals(listOf("WELCOME TO THE SAMPLE READER", "HARBOUR FESTIVAL OPENS", "FESTIVAL MAP", "HARBOUR AT DUSK"), rows.map { it.textView.text.toString() })
        assertEquals("A photograph of the harbour lights", rows[3].subtitleView.text.toString())

        // Tapping the fourth row must close the drawer and show the photo page.
        rows[3].itemView.performClick()
        frames(drawer)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertTrue(shownPage(activity) is TWXDetailPageImage)

        // the row of the collection link "Archive" opens that collection as a tap in the grid does
        menu.performIdentifierAction(TWXActivityKit.kTocMenuId, 0)
        frames(drawer)
        // Row 4, after the four items, is the link to the Archive collection.
        app.waitFor { toc.findViewHolderForAdapterPosition(4) }.itemView.performClick()
        val archive = app.started(activity)
        assertEquals(TWXBrowseCollectionActivity::class.java.name, archive.component!!.className)
        // The collection intent extra carries the Archive collection, whose id is c-archive.
        assertEquals("c-archive", archive.getParcelableExtra<TWXCollection>(TWXAppIntentExtra.TWX_COLLECTION_INTENT_EXTRA)!!.id)
    }

    /** A TOC style without text transforms lists the titles as they are. */
    @Test
    fun aTocStyleWithoutTextTransformsListsTheTitlesAsTheyAre() {
        // The same tocStyle with no transform keys.
        serveVariant { it.replace("\"id\": \"is-tile\",", "\"id\": \"is-tile\", \"tocStyle\": { \"tocTitleText\": \"{title}\", \"tocSubtitleText\": \"{summary}\" },") }
        val activity = openFromGrid(0)
        shownPage(activity)
        val menu = app.waitFor { shadowOf(activity).optionsMenu?.takeIf { it.findItem(TWXActivityKit.kTocMenuId) != null } }
        menu.performIdentifierAction(TWXActivityKit.kTocMenuId, 0)
        frames(activity.findViewById<DrawerLayout>(R.id.menu_drawer_layout)!!)
        val toc = activity.findViewById<RecyclerView>(R.id.toc_list)!!
        val row = app.waitFor { toc.findViewHolderForAdapterPosition(0) as TWXTOCMenuAdapter.MenuViewHolder? }
        // With no transform, the title keeps its own case.
        assertEquals("Welcome to the sample reader", row.textView.text.toString())
    }
}

class TWXDetailDownloadErrorTest : TWXDetailFromGrid() {
    @Test
    fun anItemWhoseContentIsMissingOffersRetryAndReportAProblem() {
        // the server knows no content for the photo: its download URI answers 404
        serveVariant { it.replace("\"content\": \"photo.png\", ", "") }
        // Cell 3 of the root grid is the photo, now without content.
        val activity = openFromGrid(3)
        // Waits until the current page has built its error layout.
        val page = app.waitFor { pager(activity).getCurrentDetailPage()?.takeIf { it.errorLayout != null } }
        // The loading layout's only button is Retry; single() fails if there is none or more than
        // one.
        val retry = app.views(page.loadingLayout!!).filterIsInstance<Button>().single()
        assertEquals(activity.getString(R.string.retry_button), retry.text.toString())
        // The error text is the error_could_not_open string formatted with "url".
        assertTrue(app.texts(activity).contains(activity.getString(R.string.error_could_not_open, "url")))
        // The error layout's only button is the report button.
        val report = app.views(page.errorLayout!!).filterIsInstance<Button>().single()
        assertEquals(activity.getString(R.string.report_a_problem_report_button_title), report.text.toString())

        report.performClick()
        val dialog = app.started(activity)
        // Report opens the dialog activity on its report-a-problem fragment; the default -1 fails
        // if the extra is missing.
        assertEquals(TWXDialogActivity.TWX_REPORT_A_PROBLEM_FRAGMENT, dialog.getIntExtra(TWXDialogActivity.ARG_START_FRAGMENT_ID, -1))

        // once the server has the file (the sample as it is), Retry downloads it and the page shows the image in place of the error
        app.server.stop()
        // A new server on the unedited sample, which has the photo's content.
        app.server = PublisherServer().start()
        // The new server's base URL is given to TWXRetrofitBase before Retry is pressed.
        TWXRetrofitBase.setEnvironment(app.server.baseUrl())
        retry.performClick()
        assertTrue(shownPage(activity) is TWXDetailPageImage)
        // Once the image shows, the error layout has been taken out of the view tree.
        assertEquals(null, page.errorLayout!!.parent)
    }
}
