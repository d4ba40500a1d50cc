package com.allalin.articlelibrary.ui.detail

import android.os.Looper
import android.widget.ImageView
import com.allalin.articlelibrary.ui.AppRun
import com.allalin.articlelibrary.ui.activities.detail.TWXDetailCollectionActivity
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPage
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPageArticle
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPageWebviewer
import com.allalin.pageslibrary.views.webview.TWXWebView
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The detail screen opened from the root grid of the sample project, from the launcher on. */
@RunWith(RobolectricTestRunner::class)
abstract class TWXDetailFromGrid {

    @get:Rule
    val app = AppRun()

    /** Launcher, root grid, tap on cell [position]: the detail screen it opens. */
    protected fun openFromGrid(position: Int): TWXDetailCollectionActivity {
        val root = app.start()
        app.tapItem(root, position)
        return app.next(root) as TWXDetailCollectionActivity
    }

    protected fun pager(activity: TWXDetailCollectionActivity) =
        activity.findViewById<TWXDetailViewPager>(com.allalin.articlelibrary.R.id.my_viewpager)!!

    /** Runs the main looper until [what] answers (30 s: the machine is shared). */
    protected fun <T> waitFor(what: () -> T?): T {
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            what()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /** Drags the pager leftwards past half a page, then runs a second of frames (Robolectric draws none). */
    protected fun swipe(pager: TWXDetailViewPager) {
        pager.beginFakeDrag()
        repeat(3) { frame(pager); pager.fakeDragBy(-pager.width * 0.2f) }
        pager.endFakeDrag()
        repeat(60) { frame(pager) }
    }

    private fun frame(pager: TWXDetailViewPager) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        pager.computeScroll()
    }

    /** The page the pager shows once its content is on screen: the article, the web view's page, the image. */
    protected fun shownPage(activity: TWXDetailCollectionActivity): TWXDetailPage = waitFor {
        pager(activity).getCurrentDetailPage()?.takeIf { page ->
            when (page) {
                is TWXDetailPageArticle -> page.isArticleDisplayed
                // Robolectric's web view reports no finished page: report it as the engine would
                is TWXDetailPageWebviewer -> webView(page.also { it.onFinishedLoading() })?.url != null
                else -> page.mainLayout?.getChildAt(0) is ImageView
            }
        }
    }

    protected fun webView(page: TWXDetailPage) = app.views(page.requireView()).filterIsInstance<TWXWebView>().firstOrNull()
}

class TWXDetailSwipeTest : TWXDetailFromGrid() {
    @Test
    fun swipingShowsThePageForEachContentTypeInGridOrder() {
        val activity = openFromGrid(0)
        val pager = pager(activity)
        val shown = mutableListOf<String>()
        for (position in 0 until 4) {
            if (position > 0) swipe(pager)
            // onLoad of the page shown hides the bars for articles and images, shows them for web items
            shown += shownPage(activity).javaClass.simpleName + if (activity.supportActionBar!!.isShowing) " + bar" else ""
        }
        assertEquals(listOf("TWXDetailPageArticle", "TWXDetailPageWebviewer + bar", "TWXDetailPageWebviewer + bar", "TWXDetailPageImage"), shown)
        // onUnload of the web item swiped away blanked its web view
        assertEquals("about:blank", webView(pager.adapter!!.getFragmentByPosition(2)!!)!!.url)
    }
}
