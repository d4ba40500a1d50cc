/*
 * Parses the publication XML of the first content item with a SAX handler and keeps the article,
 * publication settings and article file it produces until loadArticleAndPublication passes them to
 * the listener. Callers must run call first, off the main thread, and only then
 * loadArticleAndPublication, which reports whatever call stored, including nulls after a failure.
 * The activity is held weakly. If it has been collected, call does nothing and returns false. Any
 * exception during parsing goes to the listener on the activity's UI thread, not to the caller.
 */
package com.allalin.articlelibrary.ui.detail.tasks

import android.app.Activity
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.detail.article.model.TWXPublication
import com.allalin.articlelibrary.ui.detail.article.util.TWXPublicationUtil
import com.allalin.articlelibrary.ui.detail.handler.TWXPublicationXmlHandler
import com.allalin.pageslibrary.models.TWXArticle
import java.io.File
import java.io.FileInputStream
import java.lang.ref.WeakReference
import javax.xml.parsers.SAXParserFactory
import org.xml.sax.InputSource

class TWXArticleXmlProcessTask(
    context: Activity?,
    private val listener: TWXArticleXmlProcessTaskListener?,
    private vararg val contentItems: TWXContentItem
) {

    private val context = WeakReference(context)

    private var article: TWXArticle? = null
    private var publicationsettings: TWXPublication? = null
    private var articleFile: File? = null

    /**
     * Should never be called on the main thread!
     */
    fun call(): Boolean {
        var success = false
        try {
            // When the activity is gone, the whole block is skipped and success stays false.
            context.get()?.let { context ->
                val deviceType = TWXDeviceKit.twxDeviceType(context)
                val localPath = contentItems[0].localPath(context)
                var articleUrl: String? = contentItems[0].localPath(context)
                // In preview mode the article file comes from the item's articleUrl instead of its
                // local path. A null URL makes the !! below throw, and that is reported through
                // the error callback.
                if (TWXPreferences.isTwixlPreviewPublication(context)) {
                    articleUrl = contentItems[0].articleUrl
                }
                articleFile = File(articleUrl!!)
                val defaultXmlPath = TWXPublicationUtil.getXmlFileForDevice(articleUrl, deviceType)

                // Extract the device dimensions from the xml file name.
                var dimensions = arrayOf<String>()
                try {
                    // If the device file name were "publication_1024x768.xml", this gives
                    // "1024x768", and splitting on "x" gives ["1024", "768"] for the handler.
                    val dimensionString = defaultXmlPath.replace("publication_", "").replace(".xml", "")
                    dimensions = dimensionString.split(Regex("x")).toTypedArray()
                } catch (e: Exception) {
                    // Do nothing
                }

                var xmlPath = "$localPath/$defaultXmlPath"

                // Preview mode always reads publication.xml, but the dimensions above still come
                // from the device-specific file name.
                if (TWXPreferences.isTwixlPreviewPublication(context)) {
                    xmlPath = "$localPath/publication.xml"
                }
                TWXLogger.info("Parsing XML: %s", xmlPath)

                // parse xml
                val spf = SAXParserFactory.newInstance()
                // The handler matches local names, which SAX reports only with namespace processing
                spf.isNamespaceAware = true
                val sp = spf.newSAXParser()
                val xr = sp.xmlReader
                // Do not resolve external entities, where the parser supports it
                try {
                    xr.setFeature("http://xml.org/sax/features/external-general-entities", false)
                    xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
                } catch (e: Exception) {
                    // Feature not supported by this parser
                }
                val publicationXmlHandler = TWXPublicationXmlHandler(
                    dimensions,
                    articleFile!!,
                    listener!!
                )
                xr.contentHandler = publicationXmlHandler

                val xmlFile = File(xmlPath)
                val inputStream = FileInputStream(xmlFile)
                xr.parse(InputSource(inputStream).apply { encoding = "UTF-8" })
                // Only the first article the handler collected is kept. An empty list throws and
                // is reported as an error.
                article = publicationXmlHandler.getArticle()[0]
                publicationsettings = publicationXmlHandler.publicationSettings
                inputStream.close()
                success = true
            }
        } catch (e: Exception) {
            // Notify the listener that an error happened while loading the articles
            context.get()?.let { context ->
                listener?.let {
                    // Posted to the UI thread because call runs on a background thread and
                    // listeners usually touch views.
                    context.runOnUiThread { listener.onArticleAndPublicationError(e) }
                }
            }

        }
        return success
    }

    fun loadArticleAndPublication() {
        // Must follow a call to call. After a failed call, all three values may be null.
        listener!!.onArticleAndPublicationLoaded(article, publicationsettings, articleFile)
    }

    interface TWXArticleXmlProcessTaskListener {
        fun onArticleAndPublicationLoaded(article: TWXArticle?, publication: TWXPublication?, articlefile: File?)
        fun onArticleAndPublicationError(e: Exception)
        fun setDimensions(xmlWidth: Int, xmlHeight: Int)
    }
}
