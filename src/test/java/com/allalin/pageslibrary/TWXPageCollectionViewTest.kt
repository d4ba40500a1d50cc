/*
 * Tests that a TWXPageCollectionView shows a parsed page with one holder per element, placed at
 * half scale. It also checks that buttons, multistates, image sequences, movies and webviewers
 * behave. setUp parses the landscape page and sizes the view to the page's scaled width and height
 * inside a FrameLayout. It then sets a TWXArticleRecyclerPageAdapter and idles the main looper so
 * layout runs. The inner Listener answers the adapter's resource questions with paths under
 * build/none, where no file exists. It also records clicks, errors and requested image-sequence
 * frames for the tests to check.
 */
package com.allalin.pageslibrary

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import com.allalin.articlelibrary.ui.detail.handler.TWXPublicationXmlHandlerTest
import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter
import com.allalin.pageslibrary.models.TWXAction
import com.allalin.pageslibrary.models.TWXButton
import com.allalin.pageslibrary.models.TWXImageSequence
import com.allalin.pageslibrary.models.TWXMovie
import com.allalin.pageslibrary.models.TWXMultistate
import com.allalin.pageslibrary.models.TWXPage
import com.allalin.pageslibrary.models.TWXSound
import com.allalin.pageslibrary.models.TWXState
import com.allalin.pageslibrary.models.TWXTwixlElement
import com.allalin.pageslibrary.models.TWXWebviewer
import com.allalin.pageslibrary.models.background.TWXBackgroundImage
import com.allalin.pageslibrary.models.background.TWXTumb
import com.allalin.pageslibrary.viewholders.base.TWXBaseArticleViewHolder
import com.allalin.pageslibrary.viewholders.button.TWXButtonViewHolder
import com.allalin.pageslibrary.viewholders.imageSequence.TWXImageSequenceViewHolder
import com.allalin.pageslibrary.viewholders.movie.TWXMovieViewHolder
import com.allalin.pageslibrary.viewholders.multistate.TWXMultistateViewHolder
import com.allalin.pageslibrary.viewholders.scrollable.TWXScrollableHolder
import com.allalin.pageslibrary.viewholders.webview.TWXWebViewHolder
import com.allalin.pageslibrary.views.movie.TWXMoviePlayer
import com.allalin.pageslibrary.views.multistate.TWXMultistateView
import com.allalin.pageslibrary.views.recyclerview.TWXPageCollectionView
import com.allalin.pdflibrary.handler.TWXPdfIHandler
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.squareup.picasso.Picasso
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileNotFoundException
import java.time.Duration

/**
 * The landscape page of the hand-made publication.xml (one element of each kind), shown by a
 * TWXPageCollectionView at half scale.
 */
@RunWith(RobolectricTestRunner::class)
class TWXPageCollectionViewTest {

    /**
     * The same scale is given to the view and used to compute each element's expected geometry.
     */
    private val scale = 0.5
    private lateinit var activity: Activity
    private lateinit var page: TWXPage
    private lateinit var view: TWXPageCollectionView
    private val listener = Listener()

    @Before
    fun setUp() {
        // setup takes the activity through create, start and resume, so content can be shown.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        try {
            Picasso.setSingletonInstance(Picasso.Builder(activity).build())
        } catch (e: IllegalStateException) {
            // set by an earlier test in this sandbox
        }
        // Uses the XML handler test's parser, so this page matches what that test checks.
        page = TWXPublicationXmlHandlerTest.parse(javaClass.getResourceAsStream("/publication/publication.xml")!!)
            .article.landscapePages!![0]
        view = TWXPageCollectionView(activity)
        view.setScale(scale)
        activity.setContentView(FrameLayout(activity).apply {
            // The view is exactly the page's scaled size, so every element fits and all holders
            // are bound at once.
            addView(view, FrameLayout.LayoutParams(page.getWidth(scale), page.getHeight(scale)))
        })
        view.setAdapter(TWXArticleRecyclerPageAdapter(activity, page, listener, 0))
        // Runs the posted layout and binding so children exist before any test looks.
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls for up to 30 seconds, moving the main looper's clock 50 ms each round. The final
     * assertion reports a timeout as a failure.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition() && System.currentTimeMillis() < end) {
            // Picasso batches its results on its own looper, which waits for the clock to move.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        assertTrue("condition not reached", condition())
    }

    /**
     * single() fails if no child, or more than one child, has a holder of type H.
     */
    private inline fun <reified H> holder(): H =
        (0 until view.childCount).map { view.getChildViewHolder(view.getChildAt(it)) }.filterIsInstance<H>().single()

    @Test
    fun laysOutOneHolderPerElementAtScaledPositions() {
        val elements = page.elements
        // One child per element shows nothing was left unbound or recycled.
        assertEquals(elements.size, view.childCount)
        val positions = (0 until view.childCount).map { i ->
            val child = view.getChildAt(i)
            val holder = view.getChildViewHolder(child) as TWXBaseArticleViewHolder<*, *>
            // bindingAdapterPosition indexes page.elements, tying each child to the element it
            // shows.
            val element = elements[holder.bindingAdapterPosition]
            if (child is WebView) {
                // Robolectric's WebView keeps no frame, so only the size it was given is checked.
                assertEquals(element.id, element.getWidth(scale), child.layoutParams.width)
                assertEquals(element.id, element.getHeight(scale), child.layoutParams.height)
            } else {
                assertEquals(element.id, element.getLeft(scale), child.left)
                assertEquals(element.id, element.getTop(scale), child.top)
                assertEquals(element.id, element.getRight(scale), child.right)
                assertEquals(element.id, element.getBottom(scale), child.bottom)
            }
            holder.bindingAdapterPosition
        }
        // Every element index was bound exactly once.
        assertEquals(elements.indices.toSet(), positions.toSet())
        holder<TWXButtonViewHolder>()
        holder<TWXMultistateViewHolder>()
        holder<TWXImageSequenceViewHolder>()
        holder<TWXMovieViewHolder>()
        holder<TWXScrollableHolder>()
        val web = holder<TWXWebViewHolder>().itemView as WebView
        assertEquals("webresource://w.html", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun theMovieWithoutItsFileReportsItsError() {
        // the listener gives the movie a path under build/none, where no file is; no other element fails
        val error = listener.errors.single() as ExoPlaybackException
        // The cause's text is the failure message.
        assertTrue(error.cause.toString(), error.cause is FileNotFoundException)
    }

    @Test
    fun buttonTapSendsItsActions() {
        holder<TWXButtonViewHolder>().itemView.performClick()
        // Every action of the button reaches onButtonClicked, in the parsed order.
        assertEquals(page.buttons[0].actions, listener.clicked)
    }

    @Test
    fun multistateGoesToItsNextState() {
        // The multistate view is the first child of the holder's item view.
        val multistateView = (holder<TWXMultistateViewHolder>().itemView as ViewGroup).getChildAt(0) as TWXMultistateView
        // The first state shows only after its content loads, hence the wait.
        waitUntil { multistateView.currentSlide == 0 && multistateView.currentView.visibility == View.VISIBLE }
        holder<TWXMultistateViewHolder>().next(null)
        waitUntil { multistateView.currentSlide == 1 }
        // Each state is shown as its own page collection view, whose adapter holds the state as
        // mediaHolder.
        val shown = multistateView.currentView as TWXPageCollectionView
        // States were parsed as one, two, so slide 1 is "two".
        assertEquals("two", ((shown.adapter as TWXArticleRecyclerPageAdapter).mediaHolder as TWXState).name)
    }

    @Test
    fun imageSequenceStepsFrames() {
        // Drops the frames requested while setUp bound the sequence.
        listener.frames.clear()
        // the interval is in seconds (0.1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
        // 150 ms passes one 100 ms step, so only frame 1 is asked for.
        assertEquals(listOf(1), listener.frames)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // At 450 ms in total, four steps have passed, asking for frames 1 to 4.
        assertEquals(listOf(1, 2, 3, 4), listener.frames)
    }

    /**
     * Records clicks, errors and frame requests in lists the tests read.
     */
    private inner class Listener : TWXArticleRecyclerPageAdapter.AdapterListener {
        val clicked = ArrayList<TWXAction>()
        val errors = ArrayList<Exception?>()
        val frames = ArrayList<Int>()
        /**
         * Relative to the working directory; nothing is written there.
         */
        private val missing = File("build/none")

        override fun getButtonNormalUrl(button: TWXButton) = File(missing, button.normal).toURI().toString()
        /**
         * The click URL is also built from button.normal.
         */
        override fun getButtonClickUrl(button: TWXButton) = File(missing, button.normal).toURI().toString()
        override fun onButtonClicked(action: TWXAction) { clicked.add(action) }
        override fun getBackgroundUrl(backgroundImage: TWXBackgroundImage, scale: Double) =
            File(missing, backgroundImage.parent!!.url).toURI().toString()
        override fun getVideoUrlPlayer(movie: TWXMovie) = File(missing, movie.url!!).toURI().toString()
        /**
         * Each call builds a new ExoPlayer with adaptive track selection.
         */
        override fun getMovieHolderPlayer(movie: TWXTwixlElement?): Player =
            ExoPlayerFactory.newSimpleInstance(activity, DefaultTrackSelector(AdaptiveTrackSelection.Factory(DefaultBandwidthMeter())))
        override fun unbindMovieHolderPlayer(movie: TWXTwixlElement?) = false
        override fun onPlay(player: Player, element: TWXTwixlElement?) {}
        override fun onPause(player: Player, element: TWXTwixlElement?) {}
        override fun getSoundUrlPlayer(sound: TWXSound) = sound.url!!
        override fun onFullscreenClicked(player: TWXMoviePlayer?, element: TWXTwixlElement?) {}
        override fun onMultistateDoubleTap(view: TWXMultistateView?, multistate: TWXMultistate?) {}
        /**
         * Returns the model's own URL, which the webviewer test checks.
         */
        override fun getWebviewUrl(model: TWXWebviewer?) = model!!.url!!
        override fun onLoadOverrideWebviewUrl(newUrl: String?, model: TWXWebviewer?, webView: WebView?, shouldOpenExternally: Boolean) = false
        override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?, webView: WebView?) {}
        override fun onHideCustomView(webView: WebView?) {}
        /**
         * Records each frame number asked for and returns a file that does not exist.
         */
        override fun getImageSequenceUrl(sequence: TWXImageSequence?, number: Int): File? {
            frames.add(number)
            return File(missing, "seq_$number.png")
        }
        override fun getTumbUrl(tumb: TWXTumb): File? = null
        override fun getPdfFile(webviewer: TWXWebviewer?): File? = null
        override fun getPdfHandler(): TWXPdfIHandler? = null
        /**
         * Keeps every page exception so tests can check which elements failed.
         */
        override fun onArticlePageException(e: Exception?) { errors.add(e) }
        override fun isPageVisible(pageNumber: Int) = true
    }
}
