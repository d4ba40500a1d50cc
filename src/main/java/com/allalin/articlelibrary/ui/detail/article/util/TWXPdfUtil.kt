/*
 * Opens a PDF linked from article content, either from a local copy or after downloading it first.
 * Both overloads follow the same path: checks run on a Needle background thread, then navigation
 * or a download is posted to the main thread. A remote URL whose file is missing starts a
 * TWXDownloadPdfTask on a coroutine, and the PDF opens only after that task's call() returns.
 * Local, file or webresource URLs are resolved through TWXFile and opened directly. The second
 * overload reads the project, collection, item and folder from a TWXDetailPage.
 */
package com.allalin.articlelibrary.ui.detail.article.util

import android.app.Activity
import android.net.Uri
import android.widget.Toast

import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.TWXTranslationKit
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPage
import com.allalin.articlelibrary.ui.detail.tasks.TWXDownloadPdfTask
import com.allalin.pageslibrary.models.TWXTwixlElement
import com.allalin.allalin.Allalin

import java.io.File
import java.net.URI

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import needle.Needle

object TWXPdfUtil {

    /**
     * The project, collection and item are passed in. localFolder must be non-null, and project,
     * collection and item must be non-null whenever a download starts.
     */
    @JvmStatic
    fun handlePdf( project: TWXProject?, collection: TWXCollection?, localFolder: String?, activity: Activity?, item: TWXContentItem?, url: String?, pageNumber: Int) {
        // File lookups and URL parsing run off the main thread. Anything that touches the UI is
        // posted back through Needle.onMainThread.
        Needle.onBackgroundThread().execute {
                val file = File(localFolder!!)
                // A relative URL has a null scheme, so both scheme checks pass and isValidWebUrl
                // alone decides the branch.
                val uri  = URI.create(url)

                // This will initiate a download if the file does not exist
                if (TWXTwixlElement.isValidWebUrl(url) && !uri.scheme.equals("file", true) && !uri.scheme.equals("webresource", true)) {
                    // The URL's base file name sets where the downloaded copy lives inside the
                    // content item's folder.
                    val pdfFileName       = Allalin.fileBaseName(url!!)
                    val downloadPathForPDF = TWXFileLocator.getDownloadPathForPDF(pdfFileName, file)
                    val downloadTaskIsRunning = TWXDownloadPdfTask.tasksRunning(url!!)

                    // Nothing opens yet if the file is missing or a task for this URL is still
                    // running. A running task leaves nothing to start here, so only a missing file
                    // with no running task creates a new download.
                    if (!downloadPathForPDF!!.exists() || downloadTaskIsRunning) {
                        Needle.onMainThread().execute {
                            if (!downloadTaskIsRunning) {
                                val task = TWXDownloadPdfTask(activity, project!!, collection!!, item!!, url, pageNumber)

                                // call() runs on the IO dispatcher. The toast and navigateToPdf
                                // follow on Main only if it returns without throwing; an exception
                                // is printed and nothing opens.
                                CoroutineScope(Dispatchers.IO).launch {
                                    try {
                                        task.call()
                                        withContext(Dispatchers.Main) {
                                            Toast.makeText(
                                                activity,
                                                TWXTranslationKit.translate(activity!!, R.string.pdf_download_started),
                                                Toast.LENGTH_SHORT
                                            ).show()
                                            task.navigateToPdf()
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                        }

                        // Leaves the background lambda, so the direct navigation below is skipped
                        // while a download is pending.
                        return@execute
                    }

                    // The file already exists and no task is running, so the cached copy opens
                    // with its file name as the title.
                    Needle.onMainThread().execute {
                        val pdfPath = downloadPathForPDF.absolutePath
                        val pdfTitle = downloadPathForPDF.name
                        TWXNavigator.navigateToPDFController(pdfPath, project!!, collection, activity!!, item, pdfTitle, pageNumber)
                    }

                } else {
                    // Non-web, file and webresource URLs are resolved against the local folder.
                    // The last path segment becomes the title, for example a path ending in
                    // docs/guide.pdf gives "guide.pdf", so the resolved URL needs at least one
                    // segment.
                    val webviewUrl = TWXFile.getWebviewUrl(url!!, file)
                    val segments = Uri.parse(webviewUrl).pathSegments
                    val path = Uri.parse(webviewUrl).path
                    val title = segments[segments.size - 1]

                    Needle.onMainThread().execute { TWXNavigator.navigateToPDFController(path!!, project!!, collection, activity!!, item, title, pageNumber) }
                }
            }
    }

    /**
     * Same flow as the overload above, with project, collection, item and local folder taken from
     * the detail page. contentItemLocalFolder must be non-null.
     */
    @JvmStatic
    fun handlePdf(twxDetailPageArticleActivity: Activity,  twxDetailPageArticle :TWXDetailPage, url: String?, pageNumber: Int) {
        Needle.onBackgroundThread().execute {
            val file = File(twxDetailPageArticle.contentItemLocalFolder!!)
            val uri  = URI.create(url)

            // This will initiate a download if the file does not exist
            if (TWXTwixlElement.isValidWebUrl(url) && !uri.scheme.equals("file", true) && !uri.scheme.equals("webresource", true)) {
                val pdfFileName       = Allalin.fileBaseName(url!!)
                val downloadPathForPDF = TWXFileLocator.getDownloadPathForPDF(pdfFileName, file)
                val downloadTaskIsRunning = TWXDownloadPdfTask.tasksRunning(url!!)

                if (!downloadPathForPDF!!.exists() || downloadTaskIsRunning) {
                    Needle.onMainThread().execute {
                            // The page's activityContext is read on the main thread and later used
                            // for the toast. The task itself receives the Activity argument.
                            val activityContext = twxDetailPageArticle.activityContext
                            if (!downloadTaskIsRunning) {
                                // project, collection and contentItem must be non-null here or the
                                // main-thread block throws before any download starts.
                                val task = TWXDownloadPdfTask(twxDetailPageArticleActivity, twxDetailPageArticle.project!!, twxDetailPageArticle.collection!!, twxDetailPageArticle.contentItem!!, url, pageNumber)
                                CoroutineScope(Dispatchers.IO).launch {
                                    try {
                                        task.call()
                                        withContext(Dispatchers.Main) {
                                            Toast.makeText(
                                                activityContext!!,
                                                TWXTranslationKit.translate(activityContext, R.string.pdf_download_started),
                                                Toast.LENGTH_SHORT
                                            ).show()
                                            task.navigateToPdf()
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                        }
                    // Skips direct navigation; the coroutine above opens the PDF once its download
                    // finishes.
                    return@execute
                }

                // Cached copy present and no download running, so the PDF opens immediately from
                // its absolute path.
                Needle.onMainThread().execute {
                    val pdfPath = downloadPathForPDF.absolutePath
                    val pdfTitle = downloadPathForPDF.name
                    TWXNavigator.navigateToPDFController(pdfPath, twxDetailPageArticle.project!!, twxDetailPageArticle.collection, twxDetailPageArticleActivity, twxDetailPageArticle.contentItem, pdfTitle, pageNumber)
                }

            } else {
                // Local and in-app resources open straight away from the resolved path, titled by
                // its last segment.
                val webviewUrl = TWXFile.getWebviewUrl(url!!, file)
                val segments = Uri.parse(webviewUrl).pathSegments
                val path = Uri.parse(webviewUrl).path
                val title = segments[segments.size - 1]

                Needle.onMainThread().execute { TWXNavigator.navigateToPDFController(path!!, twxDetailPageArticle.project!!, twxDetailPageArticle.collection, twxDetailPageArticleActivity, twxDetailPageArticle.contentItem, title, pageNumber) }
            }
        }
    }
}
