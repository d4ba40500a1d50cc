/*
 * Tests that TWXPublicationXmlHandler turns publication XML into an article and its publication
 * settings. The companion parse drives the handler with a namespace-aware SAX reader. It captures
 * any size the handler reports through the listener's setDimensions and returns the first article
 * with the settings. The page and publication helpers build XML from strings, so tests can vary
 * the layout attribute and page heights. TWXPageCollectionViewTest reuses parse to get its page.
 */
package com.allalin.articlelibrary.ui.detail.handler

import com.allalin.articlelibrary.ui.detail.article.model.TWXPublication
import com.allalin.articlelibrary.ui.detail.article.util.TWXFile
import com.allalin.articlelibrary.ui.detail.article.util.TWXPublicationUtil
import com.allalin.articlelibrary.ui.detail.tasks.TWXArticleXmlProcessTask
import com.allalin.pageslibrary.models.TWXAction
import com.allalin.pageslibrary.models.TWXArticle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.xml.sax.InputSource
import java.io.File
import java.io.InputStream
import javax.xml.parsers.SAXParserFactory

@RunWith(RobolectricTestRunner::class)
class TWXPublicationXmlHandlerTest {

    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun handMadePublicationParsesIntoTheArticle() {
        val result = parse(javaClass.getResourceAsStream("/publication/publication.xml")!!)
        assertTrue(result.publication.isValidPublication)
        // The hand-made file is read as the iPad tablet type; the layout tests below see a null
        // type without a layout attribute and the Android type with one.
        assertEquals(TWXPublicationUtil.XmlTypes.TABLET_IPAD, result.publication.publicationXml)
        assertEquals("First-Story", result.article.getName())
        val page = result.article.landscapePages!!.single()
        assertEquals("First", page.title)
        assertEquals("page1.jpg", page.url)
        assertEquals(1024.0, page.width, 0.0)
        assertFalse(page.isLongPage)
        val button = page.buttons.single()
        assertEquals(50.0, button.left, 0.0)
        assertEquals(TWXAction.WEBLINK, button.actions.single().actionWidget)
        assertEquals("http://example.com", button.actions.single().url)
        val multistate = page.multistates.single()
        assertEquals(listOf("one", "two"), multistate.states.map { it.name })
        assertEquals(5, page.imagessequences.single().count)
        assertEquals("mv1", page.movies.single().id)
        // -100 is the scrollable's content offset as getContentY returns it at scale 1.0.
        assertEquals(-100, page.scrollables.single().getContentY(1.0))
        assertEquals("webresource://w.html", page.webviewers.single().url)
    }

    @Test
    fun withoutLayoutAttributeTheDefaultSizeStandsAndNoPageIsLong() {
        // A 2000-high page would be long against an 800-high screen, yet it stays short because
        // the size passed in only takes effect once a layout attribute is present.
        val result = parse(publication("", page(768) + page(2000)), arrayOf("1280", "800"))
        assertNull(result.publication.publicationXml)
        // setDimensions is never called here, so the captured size stays null.
        assertNull(result.dimensions)
        assertEquals(listOf(false, false), result.article.landscapePages!!.map { it.isLongPage })
    }

    @Test
    fun pagesTallerThanTheLayoutLessItsBarsAreLong() {
        // 1280x800 less 48 for the bars gives 752; two pixels more still count as one screen.
        val result = parse(publication("layout=\"x\"", page(754) + page(755)), arrayOf("1280", "800"))
        assertEquals(TWXPublicationUtil.XmlTypes.TABLET_ANDROID10, result.publication.publicationXml)
        assertEquals(1280 to 800, result.dimensions)
        // With a 752 limit, 754 stays within the allowance and 755 is the first height that counts
        // as long.
        assertEquals(listOf(false, true), result.article.landscapePages!!.map { it.isLongPage })
    }

    @Test
    fun webResourceUrlsPointIntoTheArticlesWebResources() {
        val articleFolder = folder.newFolder("article")
        File(articleFolder, "WebResources").mkdir()
        File(articleFolder, "WebResources/w@2x.html").writeText("<html/>")
        val webviewer = parse(javaClass.getResourceAsStream("/publication/publication.xml")!!).article.landscapePages!![0].webviewers[0]
        assertEquals("file://" + File(articleFolder, "WebResources/w@2x.html").absolutePath, TWXFile.getWebviewUrl(webviewer.url!!, articleFolder))
        // Any other URL is returned unchanged.
        assertEquals("http://example.com/x", TWXFile.getWebviewUrl("http://example.com/x", articleFolder))
    }

    @Test
    fun aMovieFileOfTheArticleIsKept() {
        val movies = "<movies><movie id=\"1\" x=\"0\" y=\"0\" w=\"50\" h=\"50\" movie=\"clip.mp4\"/></movies>"
        // The movies block is spliced in just before the page's closing tag.
        val page = parse(publication("", page(768).replace("</page>", "$movies</page>"))).article.landscapePages!![0]
        // The movie attribute becomes the movie's url.
        assertEquals("clip.mp4", page.movies.single().url)
    }

    /**
     * A single page numbered 1, 1280 wide, of the given height, whose full image is p.jpg.
     */
    private fun page(height: Int) = "<page number=\"1\" w=\"1280\" h=\"$height\"><full>p.jpg</full></page>"

    /**
     * layout is inserted raw into the publication tag, so an empty string means no layout
     * attribute at all.
     */
    private fun publication(layout: String, pages: String) =
        "<publication orientations=\"landscape\" $layout><article><name>A</name><landscape><pages>$pages</pages></landscape></article></publication>"
            .byteInputStream()

    /**
     * dimensions is null unless the handler reported a size through setDimensions.
     */
    class Result(val article: TWXArticle, val publication: TWXPublication, val dimensions: Pair<Int, Int>?)

    companion object {
        /** Parses as TWXArticleXmlProcessTask does, for the first article. */
        fun parse(xml: InputStream, dimensions: Array<String> = arrayOf("1024", "768")): Result {
            // Written by the listener below while the parse runs, then read after it returns.
            var size: Pair<Int, Int>? = null
            // The load and error callbacks stay empty because results are read straight from the
            // handler after parsing.
            val handler = TWXPublicationXmlHandler(dimensions, File("article"), object : TWXArticleXmlProcessTask.TWXArticleXmlProcessTaskListener {
                override fun onArticleAndPublicationLoaded(article: TWXArticle?, publication: TWXPublication?, articlefile: File?) {}
                override fun onArticleAndPublicationError(e: Exception) {}
                override fun setDimensions(xmlWidth: Int, xmlHeight: Int) {
                    size = xmlWidth to xmlHeight
                }
            })
            val reader = SAXParserFactory.newInstance().apply { isNamespaceAware = true }.newSAXParser().xmlReader
            reader.contentHandler = handler
            reader.parse(InputSource(xml).apply { encoding = "UTF-8" })
            // Indexing [0] fails if the XML held no article.
            return Result(handler.getArticle()[0], handler.publicationSettings, size)
        }
    }
}
