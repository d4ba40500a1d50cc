/*
 * Downloads a project's search database and writes it to the path the database helper gives for
 * that project, reporting progress and the outcome through the listener. run wraps download.
 * download checks the network and requests the file with the base request values. It returns
 * through onNothingChanged on a server 304, and on a 200 it streams the body straight into the
 * database file. There is no temp file or extraction, so progress goes from at most 40 to 100.
 */
package com.allalin.articlelibrary.data.download.jobs

import android.content.Context
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.download.models.IProjectResourcesDownloadListener
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.retrofit.calls.SearchCalls
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.kits.TWXFileKit
import com.allalin.articlelibrary.kits.TWXHttpKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import okio.buffer
import okio.sink

class TWXSearchDBDownloadJob(
    private val context: Context,
    private val listener: IProjectResourcesDownloadListener
) {

    /**
     * This is true only while run is executing, and only run changes it.
     */
    var isRunning: Boolean = false
        private set

    /**
     * Any exception is reported as error code 404 with its cause, or itself when it has none.
     * isRunning always resets.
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
        if(!TWXHttpKit.isReachable(context)) {
            throw RuntimeException(context.resources.getString(R.string.error_no_network_connection))
        }

        val response = SearchCalls.downloadSearchDb(context, projectId, TWXRetrofitBase.getBaseValues(context))

        // A failed response is logged and rethrown, so run reports it with code 404.
        if(!response.isSuccessful) {
            TWXLogger.error("${response.message()} ${response.body()}")
            throw Exception(response.message())
        }

        if (response.isSuccessful) {
            val networkResponse = response.raw().networkResponse()

            // A 304 from the server can still arrive as a successful cached response, so the raw
            // network response is checked instead.
            if(networkResponse != null && networkResponse.code() == 304) {
                listener.onNothingChanged()
                return
            }

            with(response) {
                when (code()) {
                    200 -> {
                        val file = TWXDatabaseHelper.getSearchDBPath(context, projectId)

                        val parentDir = file.parentFile

                        // The parent folder is created when missing so that creating the file and
                        // opening the sink can succeed.
                        if (!parentDir.exists()) {
                            TWXFileKit.createDirectory(parentDir.absolutePath)
                        }

                        if (!file.exists()) {
                            file.createNewFile()
                        }

                        val source = response.body()!!.source()
                        // Okio's File.sink opens without append, so an existing database file is
                        // truncated and overwritten in place.
                        val sink = file.sink().buffer()
                        var read: Long
                        var total: Long = 0
                        val bufferSize = 8 * 1024
                        val fileSize = response.body()!!.contentLength()
                        var currentValue = -10

                        while (source.read(sink.buffer, bufferSize.toLong()).also { read = it } != -1L) {

                            total += read
                            // The same 0 to 50 mapping as the resource job. For example, 600 of
                            // 1,500 bytes gives 20, and only 0, 20 and 40 are reported before the
                            // final 100.
                            val percentDone = 50 * total / fileSize

                            if (percentDone % 20 == 0.toLong() && currentValue.toDouble() != percentDone.toDouble()) {
                                currentValue = percentDone.toInt()
                                listener.onProgress(currentValue)
                            }

                            sink.emit()
                        }

                        sink.flush()
                        sink.close()
                        source.close()

                        response.body()!!.close()

                        listener.onProgress(100)
                    }
                    else -> {
                        // Other success codes go to onError directly with the real code instead of
                        // 404, because nothing is thrown here.
                        listener.onError(code(), RuntimeException("ERROR:(${code()})"))
                    }
                }
            }
        }
    }
}
