/*
 * Registers itself in a URL-keyed map when constructed, then call performs a blocking GET and
 * streams the response into a file, and navigateToPdf removes the registration and opens that
 * file. Expected order is construct, call off the main thread, then navigateToPdf. The map is a
 * plain HashMap shared by all instances, so an entry stays until navigateToPdf runs for that URL.
 */
package com.allalin.articlelibrary.ui.detail.tasks

import android.app.Activity
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.detail.article.util.TWXFileLocator
import com.allalin.allalin.Allalin
import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads a PDF into the item's folder and opens it in the PDF viewer; tasks are registered by URL
 * so duplicates can be detected.
 */
class TWXDownloadPdfTask(
    activity: Activity?,
    private val project: TWXProject,
    private val collection: TWXCollection,
    private val item: TWXContentItem,
    private val urlString: String,
    private val pageNumber: Int
) {

    private val activity = WeakReference<Activity>(activity)
    private var destinationFile: File? = null

    init {
        // From construction on, tasksRunning(urlString) returns true. A second task for the same
        // URL replaces this one in the map.
        runningTasks[urlString] = this
    }

    /**
     * The result is always null. Download failures are logged and never thrown to the caller.
     */
    fun call(): Any? {

        try {
            // Open connection
            val url = URL(this.urlString)
            val urlConnection = url.openConnection() as HttpURLConnection
            urlConnection.requestMethod = "GET"
            urlConnection.doOutput = false

            urlConnection.setRequestProperty("Accept", "*/*")
            urlConnection.connect()

            // Create the file
            val filename = Allalin.fileBaseName(urlString)

            // If the activity is gone, the connection is opened but nothing is written, and
            // destinationFile stays null, so navigateToPdf opens nothing.
            activity.get()?.let { activity ->

                // Saved in the item's folder, where TWXPdfUtil.handlePdf looks for it before downloading
                destinationFile = TWXFileLocator.getDownloadPathForPDF(filename, File(item.localFolder(activity)))
                if (destinationFile?.parentFile!!.exists().not()) {
                    destinationFile?.parentFile?.mkdirs()
                }

                val file = FileOutputStream(destinationFile)
                val inputStream = urlConnection.inputStream
                val buffer = ByteArray(1024)

                var bufferLength: Int
                // read returns -1 at end of stream. Only the bytes actually read are written, so a
                // last chunk of 300 bytes writes 300, not 1024.
                while (inputStream.read(buffer).also { r ->  bufferLength = r} > 0) {
                    file.write(buffer, 0, bufferLength)

                    updateProgress()
                }

                file.close()
            }
        } catch (e: Exception) {
            // A failed download leaves no file behind, so a later tap asks the site again;
            // destinationFile then points to a missing file.
            TWXLogger.error("Error while downloading the PDF file: $urlString, error: $e")
            destinationFile?.delete()
        }

        return null
    }

    fun navigateToPdf() {
        // The entry is removed before the activity check, so the URL is cleared from the map even
        // when no viewer opens.
        runningTasks.remove(urlString)

        if (activity.get() != null) {
            destinationFile?.let { destination ->
                TWXNavigator.navigateToPDFController(
                    destinationFile = destination.absolutePath,
                    project = project,
                    collection = collection,
                    activity = activity.get()!!,
                    item = item,
                    fileName = destination.name,
                    pageNumber = pageNumber
                )
            }
        }
    }

    private fun updateProgress() {
    }

    companion object {

        /**
         * Lookups need an exact string match, so URLs that differ only in form count as separate
         * tasks.
         */
        private val runningTasks = hashMapOf<String, TWXDownloadPdfTask>()

        fun tasksRunning(url: String): Boolean = runningTasks.containsKey(url)
    }
}
