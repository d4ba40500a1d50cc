/*
 * Downloads a project's resource bundle as a ZIP, unpacks it, and moves its fonts, background
 * images and content templates into the app's folders, reporting progress and the outcome through
 * the listener. run wraps download. download checks the network, then sends the checksums of fonts
 * already on the device together with the base request values. It stops early with
 * onNothingChanged when the server answered 304. On a 200 the body is streamed to a temp ZIP,
 * which covers the first half of progress, then extracted for the second half, and the temp
 * folders are removed before 100 is reported.
 */
package com.allalin.articlelibrary.data.download.jobs

import android.content.Context
import android.text.TextUtils
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.download.models.IProjectResourcesDownloadListener
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.retrofit.calls.ApplicationCalls
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.kits.TWXFileKit
import com.allalin.articlelibrary.kits.TWXHttpKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.allalin.ZipArchive
import com.allalin.allalin.ZipArchiveDelegate
import java.io.File
import okio.buffer
import okio.sink

/**
 * The job holds no state besides isRunning, and run does the whole download and extraction on the
 * calling thread before returning.
 */
class TWXDownloadProjectResourceJob(
    private val context: Context,
    private val listener: IProjectResourcesDownloadListener
) {

    /**
     * This is true only while run is executing, and only run changes it.
     */
    var isRunning: Boolean = false
        private set

    /**
     * Any exception from the download is reported as error code 404 with the exception's cause,
     * or the exception itself when it has none. isRunning is cleared in finally, so it resets on
     * both success and failure.
     */
    fun run(projectId: String) {
        try {
            isRunning = true
            download(projectId)
        } catch (e: Exception) {
            listener.onError(404, e.cause ?: e)
        } finally {
            isRunning = false
        }
    }

    private fun download(projectId: String) {
        // If the helper returns null, the !! throws, and run reports that through onError.
        val database = TWXDatabaseHelper.getDatabase(context)!!
        val dao = database.fontsDao()
        val installedFonts = dao.getAll()

        // The thrown message is a localized string with no cause, so run passes this exception
        // itself to onError with code 404.
        if(!TWXHttpKit.isReachable(context)) {
            throw RuntimeException(context.resources.getString(R.string.error_no_network_connection))
        }

        val map = TWXRetrofitBase.getBaseValues(context)
        val checksums = arrayListOf<String>()

        if(installedFonts.isNotEmpty()) {
            for (i in installedFonts.indices) {
                val installedFont = installedFonts[i]
                val checksum = installedFont.checksum

                // A font is listed only when it has a checksum and its file is downloaded on this
                // device.
                if(checksum != null && installedFont.isDownloaded(context)) {
                    checksums.add(checksum)
                }
            }
        }

        // For example, two such fonts with checksums a1 and b2 give installed_fonts = "a1,b2".
        map["installed_fonts"] = TextUtils.join(",", checksums)

        val response = ApplicationCalls.resources(context, projectId, map as Map<String, String>)

        // A failed response is logged with its body and rethrown with its message, which ends in
        // onError with code 404.
        if(!response.isSuccessful) {
            TWXLogger.error("${response.message()} ${response.body()}")
            throw Exception(response.message())
        }

        if (response.isSuccessful) {
            val networkResponse = response.raw().networkResponse()

            // With OkHttp's cache, a conditional request that the server answers with 304 still
            // arrives here as a successful response, so the raw network response is checked
            // instead.
            if(networkResponse != null && networkResponse.code() == 304) {
                listener.onNothingChanged()
                return
            }

            with(response) {
                when (code()) {
                    200 -> {

                        val cachesPath = TWXFileKit.cachesPath("", context)
                        // The temp folders are named per project ID inside the caches folder.
                        val zipTempPath = "${cachesPath}ziptemp-$projectId"
                        val filesTempPath = "${cachesPath}filestemp-$projectId"
                        val templatesPath = TWXFileKit.templatesPath(context)
                        val fontsPath = TWXFileKit.fontsPath(context)
                        val backgroundImagesPath = TWXFileKit.backgroundImagesPath(context)

                        if (!TWXFileKit.isDirectory(zipTempPath)) {
                            TWXFileKit.createDirectory(zipTempPath)
                        }

                        if (!TWXFileKit.isDirectory(filesTempPath)) {
                            TWXFileKit.createDirectory(filesTempPath)
                        }

                        if (!TWXFileKit.isDirectory(templatesPath)) {
                            TWXFileKit.createDirectory(templatesPath)
                        }

                        if (!TWXFileKit.isDirectory(fontsPath)) {
                            TWXFileKit.createDirectory(fontsPath)
                        }

                        if (!TWXFileKit.isDirectory(backgroundImagesPath)) {
                            TWXFileKit.createDirectory(backgroundImagesPath)
                        }

                        val file = File("$zipTempPath/temp.zip")

                        // An old temp.zip is removed first; otherwise createNewFile returns false
                        // and the job fails with "FILE NOT CREATED".
                        if (file.exists()) {
                            file.delete()
                        }

                        if (file.createNewFile()) {
                            val source = response.body()!!.source()
                            val sink = file.sink().buffer()
                            var read: Long
                            var total: Long = 0
                            val bufferSize = 8 * 1024
                            val fileSize = response.body()!!.contentLength()
                            // Starting at -10 makes the first chunk's value of 0 differ, so 0 is
                            // reported.
                            var currentValue = -10

                            while (source.read(sink.buffer, bufferSize.toLong()).also { read = it } != -1L) {

                                total += read
                                // The download maps onto 0 to 50. For example, 400,000 of
                                // 1,000,000 bytes gives 20. Only multiples of 20 are reported,
                                // each once, so listeners see 0, 20 and 40 here.
                                val percentDone = 50 * total / fileSize

                                if (percentDone % 20 == 0.toLong() && currentValue.toDouble() != percentDone.toDouble()) {
                                    currentValue = percentDone.toInt()
                                    listener.onProgress(currentValue)
                                }

                                // emit pushes each chunk to the file, so the ZIP is complete on
                                // disk before extraction even though the sink is closed only
                                // later.
                                sink.emit()
                            }

                            val zipArchive = ZipArchive(file.absolutePath)

                            zipArchive.extractAll(
                                filesTempPath,
                                true,
                                "",
                                object : ZipArchiveDelegate {
                                    override fun percentDone(percent: Long) {
                                        // Extraction maps onto the range above 50. For example, a
                                        // delegate value of 1000 gives 50 + 20 = 70.
                                        val percent = 50 + (percent / 50)
                                        listener.onProgress(percent.toInt())
                                    }
                                })

                            // Delete the ZIP file
                            TWXFileKit.deleteRecursive(zipTempPath)

                            var dir = File("$filesTempPath/custom-fonts")

                            // listFiles returns null when the folder is missing, so a bundle
                            // without custom fonts skips this loop.
                            if (dir.listFiles() != null) {
                                for (f in dir.listFiles()!!) {
                                    val newPath = "$fontsPath/${f.name}"
                                    f.renameTo(File(newPath))
                                }
                            }

                            dir = File("$filesTempPath/images")

                            if (dir.listFiles() != null) {
                                for (f in dir.listFiles()!!) {
                                    val newPath = "$backgroundImagesPath/${f.name}"
                                    f.renameTo(File(newPath))
                                }
                            }

                            dir = File("$filesTempPath/content-templates")

                            if (dir.listFiles() != null) {
                                for (f in dir.listFiles()!!) {
                                    val newPath = "$templatesPath/${f.name}"
                                    // An existing template with the same name is deleted
                                    // recursively first, so the incoming one can take its name.
                                    if (File(newPath).exists()) {
                                        TWXFileKit.deleteRecursive(newPath)
                                    }
                                    f.renameTo(File(newPath))
                                }
                            }

                            // Anything unpacked outside the three known folders is discarded here.
                            TWXFileKit.deleteRecursive(filesTempPath)

                            // The sink and source are closed only after extraction and the moves,
                            // and only on this success path.
                            sink.flush()
                            sink.close()
                            source.close()

                            response.body()!!.close()

                            // The job signals completion as progress 100; there is no separate
                            // success callback.
                            listener.onProgress(100)
                        } else throw RuntimeException("FILE NOT CREATED")
                    }
                    else -> {
                        // Any other success code, for example 204, is thrown and reaches onError
                        // as code 404.
                        throw RuntimeException("ERROR:(${code()})")
                    }
                }
            }
        }
    }
}
