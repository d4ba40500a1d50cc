/*
 * Downloads one content item for a project and collection, and reports its progress, completion
 * and failure as TWXArticleUpdate events through TWXDownloadSubscribe. run() first asks the API
 * for a download URL. It then either records a remote URL directly or streams the file to a temp
 * path, resuming with a Range header after a pause. Articles are then unzipped into their local
 * folder, while pdf, image and movie files are moved into place, and the finished item is saved to
 * the Room database. Errors that pass through update() lead to up to five retries, counted per tag
 * in a map shared by all jobs, and pause() or close() cancel the running HTTP call.
 */
package com.allalin.articlelibrary.data.download.jobs

import android.content.Context

import com.allalin.articlelibrary.data.download.TWXDownloadSubscribe
import com.allalin.articlelibrary.data.download.models.TWXArticleUpdate
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.retrofit.calls.ApplicationCalls
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.TWXFileKit
import com.allalin.articlelibrary.kits.TWXHttpKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.allalin.ZipArchive
import com.allalin.allalin.ZipArchiveDelegate

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InterruptedIOException
import java.net.SocketException
import java.util.Collections
import java.util.Date
import java.util.HashMap

import okhttp3.Call

import org.json.JSONObject

/**
 * tag and item must be non-null, because the init block dereferences both with !! and throws
 * NullPointerException at construction otherwise.
 */
class TWXDownloadArticleJob(
    private val context: Context,
    tag: String?,
    val project: TWXProject,
    val collection: TWXCollection,
    val item: TWXContentItem?,
    private val isDownloadOffline: Boolean
) {

    companion object {
        /**
         * Retry counts keyed by update tag and shared by every instance through the companion. An
         * entry is removed when that tag reaches progress 100, and close() swaps in an empty map,
         * which clears the counts of all jobs.
         */
        private var retryArticles: MutableMap<String, Int> = Collections.synchronizedMap(HashMap())

        const val ERROR_NO_CONNECTION = "ERROR_NO_CONNECTION"
        const val ERROR_FAILED_TO_CREATE_FILE = "FAILED_TO_CREATE_FILE"
        const val ERROR_FAILED_NO_DOWNLOAD_URI = "FAILED_NO_DOWNLOAD_URI"
        const val ERROR_CONTENT_ITEM_FAILED = "CONTENT_ITEM_FAILED"

    }

    /**
     * Progress is split into 5 points for the URL request and the rest for the file. When
     * needsProcessing() is true, init takes 50 of that for unzipping, leaving 45 for an article
     * download and 95 for other types.
     */
    private val progressDownloadChunk = 5
    private val progressProcessChunk = 50
    private var progressDownloadContentItemChunk = 100 - progressDownloadChunk
    /**
     * Stays -1 until the first successful response and is set only once. A resumed Range request
     * would report only the remaining bytes, so later percentages still divide by the first
     * length.
     */
    private var initialContentLengthDownload: Long = -1
    private val maxDownloadRetries = 5

    /**
     * Volatile because pause() and close() set it while the read loop in download() checks it on
     * each chunk.
     */
    @Volatile
    private var isPaused = false
    private var lastPauseTime: Date? = null
    private var isFinished = false
    private val update: TWXArticleUpdate
    /**
     * The in-flight OkHttp call, kept so pause() and close() can cancel it and unblock a waiting
     * read.
     */
    private var downloadCall: Call? = null
    /**
     * Null until the URL request succeeds. Once it is set, run() and retries skip the URL request
     * and go straight to download().
     */
    private var contentUri: String? = null

    init {
        update = TWXArticleUpdate(tag!!, item!!, isDownloadOffline, TWXArticleUpdate.STAGE_ARTICLE_CREATED)

        if (needsProcessing()) {
            progressDownloadContentItemChunk -= progressProcessChunk
        }

        // Pushes the CREATED stage at progress 0, so subscribers see the job before run() is
        // called.
        update(0)
    }

    fun run() {
        try {
            // startDownload:
            isPaused = false
            update.stage = TWXArticleUpdate.STAGE_ARTICLE_PROGRESS
            val nullContentURI = contentUri == null
            // With a known URL the download resumes: startFromScratch is false, so an existing
            // temp file is kept and continued through a Range request.
            when (nullContentURI) {
                true -> getUriForDownload(context)
                else -> download(context, contentUri!!, false, true)
            }

        } catch (e: SocketException) {
            // Cancelling the call in pause() makes the blocked read fail with a SocketException,
            // which is expected while paused and is not reported.
            if (!isPaused) onError(e)
        } catch (e: Exception) {
            onError(e)
        }
    }

    fun isFinished(): Boolean {
        return isFinished
    }

    fun isPaused(): Boolean {
        return isPaused
    }

    fun pause() {
        // set values first, so the download thread that the cancel wakes sees a pause:
        lastPauseTime = Date()
        isPaused = true

        // cancel download:
        downloadCall?.cancel()
        downloadCall = null
    }

    fun close() {
        // set values:
        isPaused = true

        // cancel download:
        downloadCall?.cancel()
        downloadCall = null

        retryArticles = Collections.synchronizedMap(HashMap())
    }

    fun getLastPauseTime(): Date? = lastPauseTime

    /**
     * The ERROR stage makes update(0) start retryDownloadArticle before isFinished is set. The
     * exception is still rethrown to the caller of run(), even when a retry succeeded.
     */
    private fun onError(e: Exception) {
        update.throwable = e
        update.stage = TWXArticleUpdate.STAGE_ARTICLE_ERROR
        update(0)
        isFinished = true
        throw e
    }

    private fun getUriForDownload(context: Context) {
        // check if is reachable connection:
        if (!TWXHttpKit.isReachable(context)) {
            // Going through update(0) with the ERROR stage starts a retry, which calls this method
            // again while the URL is still null. An unreachable network is therefore retried until
            // the count passes the limit.
            update.stage = TWXArticleUpdate.STAGE_ARTICLE_ERROR
            update(0)
            return
        }

        // check if the item is already downloaded:
        if (this.item!!.isDownloaded(context)) {
            // todo check if the content url is available or just a package is
            if (this.item.isPackaged()) {
                // Already downloaded items are marked complete without a new download.
                processDownloadComplete(context, item.localURL(context))
            } else {
                // Items that are not packaged are not stored locally, so the saved content URL is
                // kept as it is.
                processDownloadComplete(context, item.contentUrlString)
            }
            return
        } else if (!this.item.hasContent) {
            // Thrown outside the try below, so it reaches run(), which reports it through onError
            // and the retry path.
            throw RuntimeException(ERROR_CONTENT_ITEM_FAILED)
        }

        // request the download url:
        val base = TWXRetrofitBase.getBaseValues(context)
        try {
            val response = ApplicationCalls.uriForDownload(context, this.item.projectId, this.item.id, base)

            // error handling:
            if (response.code() ==404 || response.code() == 500){
                // 404 and 500 push the failed update, and this call then throws
                // ERROR_CONTENT_ITEM_FAILED. That exception is caught below and reported with
                // stage 112, so the return is not reached.
                pushDownloadArticleFailed(update)
                TWXLogger.error(
                    "${item.id} FAILED TO DOWNLOAD WITH " +
                            "CODE: ${response.code()} - ${response.message()}"
                )
                return
            }

            // get responseData:
            val rawContentBody = response.body()!!.string()
            // The body is parsed as JSON before the success check, so an "error" field can become
            // the exception message.
            val data = JSONObject(rawContentBody)

            // startProcess:
            update(progressDownloadChunk)

            // check if successful:
            if (!response.isSuccessful) {
                if (data.has("error")) {
                    throw RuntimeException(data.getString("error"))
                }

                throw RuntimeException("${response.body()}")
            }

            // start download:
            contentUri = data.getString("url")

            val isMovieForOfflineDownload = isDownloadOffline && item.contentType == "movie"
            // Packaged items and movies saved for offline use are written to files. Any other type
            // completes at once with the remote URL, and nothing is written to disk.
            when (this.item.isPackaged() || isMovieForOfflineDownload) {
                true -> download(context, contentUri!!, false, true)
                else -> processDownloadComplete(context, contentUri)
            }

            response.body()!!.close()
        } catch (e: InterruptedIOException) {

        } catch (e: Exception) {
            // Errors from this block, including those thrown by download() and process(), are
            // pushed directly with the ERROR stage rather than through update(). They therefore
            // end the job without a retry.
            update.throwable = e
            update.stage = TWXArticleUpdate.STAGE_ARTICLE_ERROR
            pushDownloadArticleUpdate(update)
            isFinished = true
        }
    }

    /**
     * Streams contentUri into the item's temp file. With startFromScratch false, an existing
     * partial file is continued; retry allows one fresh download when processing fails.
     */
    private fun download(context: Context, contentUri: String?, startFromScratch: Boolean, retry: Boolean) {
        // A paused job starts no request; run() clears the flag before calling this again.
        if (isPaused) return

        // Check if a content URI has been set:
        if (contentUri == null) {
            throw RuntimeException(ERROR_FAILED_NO_DOWNLOAD_URI)
        }

        // Check if root folder exists and if not, create a new root directory:
        TWXFileKit.createDirectory(item!!.localFolder(context))

        // declare file:
        val file = File(item.localTempPath(context))

        // Check if file exists and delete old file if needed:
        if (startFromScratch && file.exists()) {
            file.delete()
        }

        // Create call and get response from API:
        val client = TWXHttpKit.getOkHttpClient(context, true, true).build()
        val requestBuilder = TWXRetrofitBase.getRequest(contentUri, null)

        if (file.exists())
            // Example: a 400-byte temp file sends "bytes=400-", so the server returns only the
            // rest, and the append-mode stream below adds it to the file.
            requestBuilder.header("Range", "bytes=" + file.length() + "-")

        val request = requestBuilder.build()
        val call = client.newCall(request)
        // Published before execute() so that pause() can cancel this exact call.
        downloadCall = call

        try {
            // execute call:
            val response = call.execute()

            // Save download file:
            if (response.isSuccessful) {
                val body = response.body()!!
                if (initialContentLengthDownload < 0) {
                    initialContentLengthDownload = body.contentLength()
                }
                val source = body.source()

                var totalReadBytes: Long = 0
                // Bytes already on disk from an earlier attempt, counted together with the bytes
                // read in this call.
                val initalDownloadOffset = file.length()

                val buffered = BufferedInputStream(body.byteStream())

                // Output stream:
                val output = if (file.exists()) FileOutputStream(file, true) else FileOutputStream(file, false)

                val buffer = ByteArray(1024)
                var readBytes = 0
                var currentPercent = 0.0
                // Ends at end of stream or when pause() sets isPaused. A paused exit leaves the
                // partial file in place for the next Range request.
                while (!isPaused) {
                    readBytes = buffered.read(buffer)
                    if (readBytes == -1) break

                    output.write(buffer, 0, readBytes)
                    totalReadBytes += readBytes.toLong()

                    // Percent of the whole file, counting bytes already on disk from a resumed
                    // download. Example: offset 400, read 100, length 1000 gives 50.0.
                    val newPercentage = (totalReadBytes + initalDownloadOffset).toDouble() / initialContentLengthDownload.toDouble() * 100.0
                    // The first chunk always reports, and after that currentPercent rises by 5 per
                    // report, so updates come about every 5 percent. After a jump, every chunk
                    // reports until currentPercent catches up. Example: an article (chunk 45) at
                    // 50 percent gives 5 + 0.5 * 45 = 27.
                    if (currentPercent == 0.0 || newPercentage > currentPercent) {
                        val percent = newPercentage / 100.0
                        val progress = (progressDownloadChunk + percent * progressDownloadContentItemChunk).toInt()
                        update(progress)

                        currentPercent += 5.0
                    }
                }

                output.close()
                source.close()
                response.body()!!.close()

                // Check if process is finished:
                if (readBytes == -1) {
                    // Reports 50 for types that are unzipped next and 100 for all other types.
                    // Progress 100 also clears this tag's retry count.
                    update(progressDownloadChunk + progressDownloadContentItemChunk)

                    // Process article:
                    try {
                        process(context, contentUri)
                    } catch (e: Exception) {

                        // Stop without retrying when the disk is full:
                        if (e.cause != null && e.cause!!.message != null && e.cause!!.message!!.contains("no space left")) {
                            return
                        }

                        if (e.message != null && e.message!!.contains("no space left")) {
                            return
                        }

                        // The nested fresh download runs with retry false, so processing is tried
                        // at most twice in one call chain.
                        if (!retry) {
                            throw e
                        }

                        // try again doing a fresh download:
                        download(context, contentUri, true, false)
                    }

                }

            } else if (response.code() !in arrayOf(404, 500)) {
                if (request.body() != null)
                    throw RuntimeException(request.body().toString())

                TWXLogger.error(
                    "${this.item.id} FAILED TO DOWNLOAD WITH CODE: ${response.code()} - " +
                            "${response.message()}"
                )
                // Other non-success codes throw, and the caller's catch decides whether the error
                // is retried.
                throw RuntimeException(ERROR_CONTENT_ITEM_FAILED)

            } else {
                // pushDownloadArticleFailed throws ERROR_CONTENT_ITEM_FAILED after pushing, so
                // this branch also ends in an exception.
                pushDownloadArticleFailed(update)
                TWXLogger.error(
                    "${this.item.id} FAILED TO DOWNLOAD WITH CODE: ${response.code()} - ${response.message()}"
                )
            }

        } catch (e: InterruptedIOException) {
        }

    }

    private fun needsProcessing(): Boolean {
        // The types that arrive as a zip and are extracted; their progress range reserves 50
        // points for extraction.
        return item!!.contentType == "article" || item.contentType == "indesign-article" || item.contentType == "embedded-webviewer"
    }

    private fun process(context: Context, contentUrlString: String?) {
        val zipFilePath = item!!.localTempPath(context)
        val folderPath = item.localPath(context)
        val contentZipPath = item.zipPath(context)

        // pdf, image and movie files are used as downloaded, and are only moved from the temp path
        // to the item's zip path.
        when (item.contentType in arrayOf("pdf", "image", "movie")) {
            true -> {
                TWXFileKit.moveItemFromPath(zipFilePath, contentZipPath)
                processDownloadComplete(context, contentUrlString)
            }
            false -> {
                // Other types that are not unzipped end here without a completion update.
                if (!needsProcessing()) return

                // unzip article:
                try {
                    val zipArchive = ZipArchive(zipFilePath)
                    // Extracting into a "_preload" sibling keeps the old folder intact until the
                    // archive is fully unpacked, and only then replaces it.
                    zipArchive.extractAll(folderPath + "_preload", true, "",
                        object : ZipArchiveDelegate {
                            override fun percentDone(percent: Long) {
                                // Maps extraction onto the last 50 points as 45 + 5 + percent /
                                // 100 * 50. For example, 40 percent gives 70 and 100 percent gives
                                // 100.
                                update((progressDownloadContentItemChunk + progressDownloadChunk + percent / 100.0 * progressProcessChunk).toInt())
                            }
                        })

                    // unzip completed:
                    TWXFileKit.deleteRecursive(folderPath)
                    TWXFileKit.moveItemFromPath(folderPath + "_preload", folderPath)
                    TWXFileKit.deleteRecursive(File(zipFilePath))

                    // mark download complete
                    processDownloadComplete(context, contentUrlString)
                } catch (e: Exception) {
                    // The temp zip is removed on failure as well, so the next request has no
                    // partial file to resume from.
                    TWXFileKit.deleteRecursive(File(zipFilePath))
                    throw e
                }

            }
        }
    }

    /**
     * Saves the item with its content URL and disk usage to the database, then pushes COMPLETED at
     * 100.
     */
    private fun processDownloadComplete(context: Context, contentUrlString: String?) {
        update.stage = TWXArticleUpdate.STAGE_ARTICLE_COMPLETED

        if (item != null) {
            item.contentUrlString = contentUrlString
            item.updateDiskUsage(context)
            val db = TWXDatabaseHelper.getDatabase(context)!!
            db.itemDao()!!.insert(item)
        }

        isFinished = true
        update(100)
    }

    /**
     * An ERROR stage is not pushed here but handed to retryDownloadArticle. The stage is checked
     * again afterwards, so a retry that changed it is pushed once more, while an exhausted retry
     * has already pushed the error itself.
     */
    private fun update(progress: Int) {
        update.progress = progress

        if (progress == 100 && retryArticles[update.tag] != null) {
            retryArticles.remove(update.tag)
        }

        if (update.stage == TWXArticleUpdate.STAGE_ARTICLE_ERROR) {
            retryDownloadArticle(update)
        }

        if (update.stage != TWXArticleUpdate.STAGE_ARTICLE_ERROR) {
            pushDownloadArticleUpdate(update)
        }
    }

    /**
     * Retries a failed download up to maxDownloadRetries times before pushing the failed update.
     */
    private fun retryDownloadArticle(update: TWXArticleUpdate) {
        // The count starts at 0 and is raised before the check, so errors with counts 1 to 5 retry
        // and the sixth is pushed as final.
        if (retryArticles[update.tag] == null) {
            retryArticles[update.tag] = 0
        }

        retryArticles[update.tag]?.let {
            retryArticles[update.tag] = retryArticles[update.tag]!! + 1

            if (retryArticles[update.tag]!! > maxDownloadRetries) {
                pushDownloadArticleUpdate(update)
                isFinished = true
            } else {
                try {
                    update.stage = TWXArticleUpdate.STAGE_ARTICLE_PROGRESS
                    // Without a URL the request starts over; with one, the file is downloaded from
                    // scratch with retry off.
                    when (contentUri == null) {
                        true -> getUriForDownload(context)
                        else -> download(context, contentUri!!, true, false)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    update.throwable = e
                    update.stage = TWXArticleUpdate.STAGE_ARTICLE_ERROR
                    // A failing retry recurses through update(0), which raises the shared count
                    // again until the limit ends the chain.
                    update(0)
                    isFinished = true
                }
            }

        }
    }

    private fun pushDownloadArticleUpdate(update: TWXArticleUpdate) {
        TWXDownloadSubscribe.pushDownloadArticleUpdate(update)
    }

    private fun pushDownloadArticleFailed(update: TWXArticleUpdate) {
        TWXDownloadSubscribe.pushDownloadArticleFailed(update)
        // Throws after every push, so callers never continue past this call.
        throw RuntimeException(ERROR_CONTENT_ITEM_FAILED)
    }

}
