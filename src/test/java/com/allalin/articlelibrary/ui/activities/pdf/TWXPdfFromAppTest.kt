/*
 * Drives the app's PDF paths under Robolectric: the PDF item through its download screen into the
 * viewer, the paywall check for bought and unbought content, PDF links tapped in a web item, and
 * external PDF links tapped inside the viewer. A loopback HttpServer is started when each test
 * instance is built. It serves the sample guide.pdf for any path, a non-PDF body for broken.pdf
 * and a 404 for missing.pdf. It also counts every request in requests, so a test can tell a
 * download from a reused file. Tests walk screens through the AppRun rule from app.start(), and
 * the server is stopped after each test.
 */
package com.allalin.articlelibrary.ui.activities.pdf

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.ui.AppRun
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPageWebviewer
import com.allalin.pdflibrary.R
import com.allalin.pdflibrary.TWXPdfViewActivity
import com.allalin.pdflibrary.models.TWXPdfReaderOptions
import com.foxit.sdk.PDFViewCtrl
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

/** PDF jobs as the app triggers them: the PDF item, a PDF link in a web item, an external PDF. */
@RunWith(RobolectricTestRunner::class)
class TWXPdfFromAppTest {

    @get:Rule val app = AppRun()

    /**
     * Raised by the server's handler for every request, whatever the path; JUnit builds a fresh
     * instance per test, so each test starts counting from 0.
     */
    private var requests = 0

    /** A web site on 127.0.0.1 with PDFs of no given length (chunked); broken.pdf is no PDF, missing.pdf answers 404. */
    private val site = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        // One context for "/" catches every path, so any name under /docs/ is answered and only
        // the ending of the path chooses the body and status.
        createContext("/") { ex ->
            requests++
            val missing = ex.requestURI.path.endsWith("missing.pdf")
            // broken.pdf and missing.pdf both get the same few text bytes; any other name gets the
            // sample guide.pdf, read relative to the test's working directory.
            val body = if (ex.requestURI.path.endsWith("broken.pdf") || missing) "not a pdf".toByteArray()
                else File("stubs/server/project/content/guide.pdf").readBytes()
            // A response length of 0 makes HttpServer send the body chunked, with no
            // Content-Length; missing.pdf still sends its short body, but under status 404.
            ex.sendResponseHeaders(if (missing) 404 else 200, 0)
            // Closing the body stream ends the chunked response; until then the client keeps
            // waiting for more data.
            ex.responseBody.use { it.write(body) }
        }
        // Port 0 on the loopback address lets the system pick a free port; siteUrl reads the bound
        // port back from site.address.
        start()
    }
    private fun siteUrl(name: String) = "http://127.0.0.1:${site.address.port}/docs/$name"

    /**
     * Frees the port after every test; a delay of 0 stops at once without waiting for open
     * exchanges.
     */
    @After
    fun stopSite() = site.stop(0)

    /** Root collection > Archive > Reader guide: the PDF item's download screen. */
    private fun openGuide(): Activity {
        val root = app.start()
        // In the sample project, cell 4 of the root grid is Archive and cell 0 of Archive is the
        // Reader guide; the Archive screen is returned so callers can fetch what its tap started.
        app.tapItem(root, 4)
        val archive = app.next(root)
        app.tapItem(archive, 0)
        return archive
    }

    @Test
    fun thePdfItemDownloadsOpensInTheViewerAndShares() {
        // The screen after Archive must be the download progress screen, and the one after that
        // the viewer itself.
        val progress = app.next(openGuide())
        assertEquals(TWXPDFDownloadProgressActivity::class.java, progress.javaClass)
        val viewer = app.next(progress) as TWXPdfViewActivity
        assertEquals("Reader guide", viewer.supportActionBar!!.title.toString())
        // The sample guide has a single page, so the counter reads "1 of 1".
        assertEquals("1 of 1", viewer.findViewById<TextView>(R.id.page_numbering)!!.text.toString())

        shadowOf(viewer).clickMenuItem(R.id.action_share)
        // Sharing goes through a chooser whose wrapped intent sits in EXTRA_INTENT; the item's
        // title is the text shared.
        val share = shadowOf(viewer).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Reader guide", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    /** The paywall asks whether the item or collection is bought: a bought item opens; a collection's paywall is type 0. */
    @Test
    fun aBoughtItemOpensAndAnUnboughtCollectionShowsItsPaywall() {
        val archive = openGuide()
        val intent = app.started(archive)
        // The item is made non-free with a product id, so it should open only because that
        // purchase is registered on the next line.
        val item = intent.getParcelableExtra<TWXContentItem>("contentItem")!!.apply { isFree = false; productIdentifier = "com.sample.guide" }
        TWXPreferences.registerPurchase("com.sample.guide", archive)
        // Reopening the intent with the changed item must lead straight to the viewer, not to a
        // paywall.
        assertEquals(TWXPdfViewActivity::class.java.name, app.started(app.open(Intent(intent).putExtra("contentItem", item as android.os.Parcelable))).component!!.className)

        // The collection gets a product id with no purchase registered, so the paywall starts; the
        // default -1 makes a missing paywall_type extra fail.
        val collection = intent.getParcelableExtra<TWXCollection>("collection")!!.apply { isFree = false; productIdentifier = "com.sample.members" }
        val paywall = app.started(app.open(Intent(intent).putExtra("collection", collection)))
        assertEquals(0, paywall.getIntExtra("paywall_type", -1))
    }

    /** A PDF link tapped in the web item opens the viewer only; it is downloaded into the item's folder once, a failed one every time. */
    @Test
    fun aPdfLinkInTheWebItemOpensTheViewerAndIsDownloadedOnce() {
        val root = app.start()
        app.tapItem(root, 2)
        val detail = app.next(root) as FragmentActivity
        // Waits for the web item's page fragment once its local folder is set, since downloaded
        // PDFs are kept under that folder.
        val page = app.waitFor { detail.supportFragmentManager.fragments.filterIsInstance<TWXDetailPageWebviewer>().firstOrNull { it.contentItemLocalFolder != null } }
        // Each of the two taps must start the viewer directly, with no download screen after it.
        repeat(2) {
            page.shouldOverrideUrlLoading(null, siteUrl("guide.pdf"))
            val viewer = app.started(detail)
            assertEquals(TWXPdfViewActivity::class.java.name, viewer.component!!.className)
            assertEquals(null, shadowOf(detail).nextStartedActivity)
        }
        // One request for two taps: the second tap reuses external/pdf/guide.pdf under the item's
        // folder.
        assertEquals(1, requests)
        assertTrue(File(page.contentItemLocalFolder, "external/pdf/guide.pdf").exists())

        // a link whose download fails leaves no file behind, so each tap asks the site again
        repeat(2) {
            page.shouldOverrideUrlLoading(null, siteUrl("missing.pdf"))
            app.started(detail)
            assertFalse(File(page.contentItemLocalFolder, "external/pdf/missing.pdf").exists())
        }
        // The 1 earlier request plus 2 failed attempts gives 3, so a failed download is never
        // reused.
        assertEquals(3, requests)
    }

    /** A link tapped in the viewer to an external PDF: downloaded (length unknown here), then shown; a broken one ends in the viewer's error result. */
    @Test
    fun anExternalPdfLinkInTheViewerOpensItAndABrokenOneFails() {
        // As in the first test, the second screen after Archive is the viewer for the guide.
        val viewer = app.next(app.next(openGuide())) as TWXPdfViewActivity
        val pdfView = app.views(viewer.window.decorView).filterIsInstance<PDFViewCtrl>().first()
        // The link handler travels in the viewer's intent inside its TWXPdfReaderOptions; the
        // casts fail the test if either is missing.
        val handler = TWXPdfReaderOptions::class.java.cast(viewer.intent.getParcelableExtra(TWXPdfViewActivity.EXTRA_PDF_OPTIONS))!!.handler!!

        handler.onLinkClicked(siteUrl("guide.pdf"), viewer, pdfView)
        val download = app.next(viewer)
        // An external link goes through its own download screen before a second viewer opens.
        assertEquals(TWXExternalPDFDownloadProgressActivity::class.java, download.javaClass)
        val external = app.next(download) as TWXPdfViewActivity
        assertEquals("1 of 1", external.findViewById<TextView>(R.id.page_numbering)!!.text.toString())

        handler.onLinkClicked(siteUrl("broken.pdf"), viewer, pdfView)
        // broken.pdf gets a download screen and then a screen that cannot show the bytes; that
        // last screen finishes with result code 101.
        val broken = app.next(app.next(viewer))
        assertTrue(broken.isFinishing)
        assertEquals(101, shadowOf(broken).resultCode)
    }
}
