/*
 * Tests TWXPicassoHandler on three kinds of request. A path with page and password query
 * parameters gives a whole rendered page, and a path with tile parameters gives one tile of the
 * page. A bare image path gives that image. Each test that renders a page calls destroyLast
 * afterwards.
 */
package com.allalin.pdflibrary.handler

import android.app.Application
import android.graphics.Color
import android.net.Uri
import com.allalin.pdflibrary.TestPdf
import com.squareup.picasso.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TWXPicassoHandlerTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val handler = TWXPicassoHandler.getInstance(app)

    @Test
    fun pageRequestGivesTheRenderedPage() {
        val pdf = TestPdf.write(File(app.cacheDir, "picasso.pdf"))
        // The request is the PDF's path with the page and an empty password as query parameters.
        val uri = Uri.Builder().path(pdf.path).appendQueryParameter("page", "1").appendQueryParameter("password", "").build()
        val request = Request.Builder(uri).build()
        assertTrue(handler.canHandleRequest(request))

        val bitmap = handler.load(request, 0).bitmap!!
        // At scale 1 a LETTER page renders at its 612 by 792 point size.
        assertEquals(612, bitmap.width)
        assertEquals(792, bitmap.height)
        // the filled box drawn at 72,72 (from the bottom) is dark
        assertTrue(Color.red(bitmap.getPixel(100, 792 - 100)) < 50)
        // Releases what the handler kept from the last render.
        handler.destroyLast()
    }

    @Test
    fun tileRequestGivesItsPartOfThePage() {
        val pdf = TestPdf.write(File(app.cacheDir, "tiles.pdf"))
        // a 612 x 792 page cut into 250 x 300 tiles; the last column is 112 wide
        val url = pdf.path + "?handle_by_twixl=true&page=0&splitwidth=250&splitheight=300&parentWidth=612&parentHeight=792" +
                "&x=2&y=0&horizontalTimes=3&verticalTimes=3&scale=1.0"
        val bitmap = handler.load(Request.Builder(Uri.parse(url)).build(), 0).bitmap!!
        assertEquals(112, bitmap.width)
        assertEquals(300, bitmap.height)
        handler.destroyLast()
    }

    @Test
    fun anImageFileByItsPathGivesTheImage() {
        // as a page's button asks for its image: the bare path
        val request = Request.Builder(Uri.parse(File("stubs/server/project/content/welcome/page1.png").absolutePath)).build()
        assertTrue(handler.canHandleRequest(request))
        val bitmap = handler.load(request, 0).bitmap!!
        // The result keeps the size of the image file.
        assertEquals(24, bitmap.width)
        assertEquals(32, bitmap.height)
    }
}
