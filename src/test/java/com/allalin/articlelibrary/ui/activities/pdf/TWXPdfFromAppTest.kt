package com.allalin.articlelibrary.ui.activities.pdf

import android.content.Intent
import android.widget.TextView
import com.allalin.articlelibrary.ui.AppRun
import com.allalin.pdflibrary.R
import com.allalin.pdflibrary.TWXPdfViewActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** PDF jobs as the app triggers them: the PDF item, an external PDF link, a PDF link in an article. */
@RunWith(RobolectricTestRunner::class)
class TWXPdfFromAppTest {

    @get:Rule val app = AppRun()

    @Test
    fun thePdfItemDownloadsOpensInTheViewerAndShares() {
        val root = app.start()
        app.tapItem(root, 4)
        val archive = app.next(root)
        app.tapItem(archive, 0)
        val progress = app.next(archive)
        assertEquals(TWXPDFDownloadProgressActivity::class.java, progress.javaClass)
        val viewer = app.next(progress) as TWXPdfViewActivity
        assertEquals("Reader guide", viewer.supportActionBar!!.title.toString())
        assertEquals("1 of 1", viewer.findViewById<TextView>(R.id.page_numbering)!!.text.toString())

        shadowOf(viewer).clickMenuItem(R.id.action_share)
        val share = shadowOf(viewer).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Reader guide", share.getStringExtra(Intent.EXTRA_TEXT))
    }
}
