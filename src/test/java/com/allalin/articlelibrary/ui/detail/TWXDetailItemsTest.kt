/*
 * Opens each item of the sample project from the start screen and checks what its detail page
 * shows: the article's page-link button, the page layout over its thumbnail and background, the
 * movie going full screen, the web item's rendered template, the photo and the clip.
 * DetailFromStart carries the shared walk. open taps grid cells screen by screen, and waitFor
 * pumps the main looper in small clock steps, polling a probe until it gives a value or 90 seconds
 * pass. page, article and holder are all built on waitFor, so every lookup tolerates asynchronous
 * loading. Native graphics mode gives bitmaps real pixels, which the colour check needs.
 */
package com.allalin.articlelibrary.ui.detail

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.ui.AppRun
import com.allalin.articlelibrary.ui.activities.detail.TWXDetailCollectionActivity
import com.allalin.articlelibrary.ui.activities.movie.TWXFullScreenMovieActivity
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPageArticle
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPageImage
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPageMovie
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPageWebviewer
import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter
import com.allalin.pageslibrary.models.TWXPage
import com.allalin.pageslibrary.viewholders.background.TWXBackgroundViewHolder
import com.allalin.pageslibrary.viewholders.background.TWXTumbnailHolder
import com.allalin.pageslibrary.viewholders.button.TWXButtonViewHolder
import com.allalin.pageslibrary.views.movie.TWXMoviePlayer
import com.allalin.pageslibrary.views.recyclerview.TWXPageCollectionView
import com.allalin.pageslibrary.views.webview.TWXWebView
import com.google.android.exoplayer2.Player
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Items of the sample project opened from the app's start: the launcher, the root grid, a tap on
 * the item. One test per class, as each class runs in its own JVM.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class DetailFromStart {

    /**
     * Inherited by every subclass, so each one-test class gets the same app setup.
     */
    @get:Rule
    val app = AppRun()

    /** Taps cell [taps] of each screen in turn; the last tap opens the detail screen. */
    protected fun open(vararg taps: Int): TWXDetailCollectionActivity {
        // Starts from the launcher; each value in taps is the cell to tap on the current screen,
        // e.g. open(4, 1) taps cell 4 of the root grid, then cell 1 of the screen it opens.
        var screen = app.start()
        for (n in taps) {
            // A val copy fixes the screen the probe looks at, because screen is reassigned at the
            // end of the round.
            val shown = screen
            // Tapping cell n needs a list holding more than n items, e.g. a tap on cell 4 waits
            // for at least 5; a list with no adapter counts as 0.
            waitFor { app.views(shown.window.decorView).firstOrNull { it is RecyclerView && (it.adapter?.itemCount ?: 0) > n } }
            app.tapItem(screen, n)
            screen = app.next(screen)
        }
        // Throws ClassCastException if the last tap opened any other kind of screen.
        return screen as TWXDetailCollectionActivity
    }

    /** Runs the main looper, its clock moving a little each round (Picasso waits for it). */
    protected fun <T> waitFor(what: () -> T?): T {
        // The limit is wall-clock time, 90 seconds, while the looper's clock moves only 10 ms per
        // round.
        val end = System.currentTimeMillis() + 90_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            // A null result means not ready yet; the first non-null one is returned at once.
            what()?.let { return it }
            // The real sleep gives background threads, such as image loading, time to deliver
            // before the next round.
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /**
     * Inline and reified so F can be filtered at run time; returns the first fragment of type F
     * the activity's fragment manager holds.
     */
    protected inline fun <reified F> page(activity: TWXDetailCollectionActivity): F =
        waitFor { activity.supportFragmentManager.fragments.filterIsInstance<F>().firstOrNull() }

    /**
     * An attached article fragment is not enough: it must report its article as displayed.
     */
    protected fun article(activity: TWXDetailCollectionActivity): TWXDetailPageArticle =
        waitFor { page<TWXDetailPageArticle>(activity).takeIf { it.isArticleDisplayed } }

    /** The item views of the first page of the article, by their holder. */
    protected inline fun <reified H : RecyclerView.ViewHolder> holder(page: TWXDetailPageArticle): H = waitFor {
        // Only children currently laid out are searched, so H must be among the views of the page
        // on screen.
        val pageView = app.views(page.requireView()).filterIsInstance<TWXPageCollectionView>().firstOrNull()
        pageView?.let { v -> (0 until v.childCount).map { v.getChildViewHolder(v.getChildAt(it)) }.filterIsInstance<H>().firstOrNull() }
    }
}

class TWXArticleButtonTest : DetailFromStart() {
    @Test
    fun aTapOnThePageLinkButtonShowsItsPage() {
        // Cell 0 of the root grid is the article, which opens on page 0.
        val page = article(open(0))
        assertEquals(0, page.currentPageNumber)
        // A click on the page-link button's item view should move the article to page 1.
        holder<TWXButtonViewHolder>(page).itemView.performClick()
        // The page change is polled, as it may be posted or animated rather than immediate.
        waitFor { page.currentPageNumber.takeIf { it == 1 } }
    }
}

class TWXArticlePageTest : DetailFromStart() {
    @Test
    fun thePageFitsTheScreenOverItsThumbnailWithItsElements() {
        val page = article(open(0))
        // Waits for a page view that has been laid out, since its height is 0 before layout.
        val pageView = waitFor { app.views(page.requireView()).filterIsInstance<TWXPageCollectionView>().firstOrNull { it.height > 0 } }
        val adapter = pageView.adapter as TWXArticleRecyclerPageAdapter
        // the phone layout (667x375) has no bars to allow for: its whole height is shown
        val height = (adapter.mediaHolder as TWXPage).getHeight(adapter.scale)
        // The message shows both heights, e.g. "700 > 667", when the page overflows.
        assertTrue("$height > ${pageView.height}", height <= pageView.height)
        val thumbnail = holder<TWXTumbnailHolder>(page).itemView as ImageView
        // Waits until the thumbnail has been given a bitmap.
        waitFor { (thumbnail.drawable as BitmapDrawable?)?.bitmap }
        // its background tile is drawn from page1.png (light blue, #EEEEFF) by the app's Picasso
        val tile = waitFor { ((holder<TWXBackgroundViewHolder>(page).itemView as ImageView).drawable as? BitmapDrawable)?.bitmap }
        // The centre pixel avoids the tile's edges; 0xFFEEEEFF is a Long in Kotlin, hence toInt()
        // to compare with getPixel's Int.
        assertEquals(0xFFEEEEFF.toInt(), tile.getPixel(tile.width / 2, tile.height / 2))
        // the page's web viewer element is laid over its background
        assertEquals(1, app.views(page.requireView()).count { it is TWXWebView })
    }
}

class TWXFullScreenMovieTest : DetailFromStart() {
    @Test
    fun theMovieElementGoesFullScreenAtItsPosition() {
        val activity = open(0)
        val page = article(activity)
        val movie = waitFor { app.views(page.requireView()).filterIsInstance<TWXMoviePlayer>().firstOrNull() }
        // Seeks the page's player to 400 ms before the full-screen button is pressed.
        movie.goTo(400)
        movie.findViewById<View>(R.id.exo_fullscreen)!!.performClick()
        // Full screen is a separate activity holding its own player, started from the detail
        // screen.
        val full = app.next(activity) as TWXFullScreenMovieActivity
        // single() fails unless exactly one player is on the full-screen view tree.
        val player = app.views(full.window.decorView).filterIsInstance<TWXMoviePlayer>().single()
        assertEquals(movie.url, player.url)
        assertTrue(player.url!!.endsWith("/clip.mp4"))
        // it plays on from where the page's player was (the clock may have moved a little)
        val position = player.player.currentPosition
        // Allows up to a second of drift past 400 ms: 650 passes, while 399 or 1400 fails.
        assertTrue("$position", position in 400L until 1400L)
        player.findViewById<View>(R.id.exo_fullscreen)!!.performClick()
        // Pressing the same button on the full-screen player closes that screen.
        assertTrue(full.isFinishing)
    }
}

class TWXWebItemTest : DetailFromStart() {
    @Test
    fun theNewsItemIsRenderedFromItsTemplateAndShown() {
        // Cell 1 of the root grid is the web item.
        val page = page<TWXDetailPageWebviewer>(open(1))
        // The webView field is read by reflection and polled until it is set; the cast fails if it
        // holds anything but a TWXWebView.
        val web = TWXDetailPageWebviewer::class.java.getDeclaredField("webView").run { isAccessible = true; waitFor { get(page) } } as TWXWebView
        val url = waitFor { shadowOf(web).lastLoadedUrl }
        // Stripping the scheme leaves the file path, so the rendered page is read straight from
        // disk.
        val html = File(url.removePrefix("file://")).readText()
        // The whole HTML is the failure message, so a mismatch shows what was rendered.
        assertTrue(html, html.contains("<h1>Harbour festival opens</h1><p><em>Sample newsroom</em></p><img src=\"cover.png\">"))
        // Robolectric never finishes a page by itself, so the client is told directly; after that
        // the web view must sit in the page's main layout.
        shadowOf(web).webViewClient.onPageFinished(web, url)
        assertSame(page.mainLayout, web.parent)
    }
}

class TWXImageItemTest : DetailFromStart() {
    @Test
    fun thePhotoIsShown() {
        // Cell 3 of the root grid is the photo.
        val page = page<TWXDetailPageImage>(open(3))
        waitFor { (page.imageView?.drawable as BitmapDrawable?)?.bitmap }
    }
}

class TWXMovieItemTest : DetailFromStart() {
    @Test
    fun theClipIsLoadedIntoThePlayer() {
        // Cell 4 of the root grid, then cell 1 of the screen it opens, is the movie item.
        val page = page<TWXDetailPageMovie>(open(4, 1))
        // STATE_READY means the player has prepared the clip and can play it.
        val player = waitFor { page.moviePlayer?.takeIf { it.player?.playbackState == Player.STATE_READY } }
        // a movie streams from its download address unless saved for offline reading
        assertTrue(player.url, player.url!!.endsWith("/i-clip/v1"))
    }
}
