/*
 * Measures the on-disk size of the fonts folder, the local content folder, the shared cache folder
 * and the app's cache directory by summing file lengths recursively, then turns each total into a
 * readable string. Both public entry points compute all four sizes through the private getters.
 * One writes each size to the log; the other joins them into newline-separated text for a
 * completion callback. No state is kept between calls.
 */
package com.allalin.articlelibrary.kits

import android.content.Context
import android.text.TextUtils
import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion
import com.allalin.articlelibrary.kits.core.TWXLogger
import java.io.File
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.log10
import kotlin.math.pow

@Suppress("unused")
object TWXDiskUsageKit {
    /**
     * Each size getter returns null when its folder is missing, so callers can skip it, while an
     * existing empty folder yields "0".
     */
    private fun getFontSize(context: Context): String? {
        val fontsPath = TWXFileKit.fontsPath(context)
        val file = File(fontsPath)
        return if (file.exists()) readableFileSize(getFolderSize(file)) else null
    }

    private fun getLocalSize(context: Context): String? {
        val localPath = TWXFileKit.localPath(context)
        val file = File(localPath)
        return if (file.exists()) readableFileSize(getFolderSize(file)) else null
    }

    private fun getCacheSize(context: Context): String? {
        val cachePath = TWXFileKit.cachePath(context)
        val file = File(cachePath)
        return if (file.exists()) readableFileSize(getFolderSize(file)) else null
    }

    private fun getPicassoSize(context: Context): String? {
        val appContext = context.applicationContext!!
        // The path is built from the package name, pointing at the app's own cache folder under
        // /data/data.
        val picassoCachePath = "/data/data/" + appContext.packageName + "/cache"
        val file = File(picassoCachePath)
        return if (file.exists()) readableFileSize(getFolderSize(file)) else null
    }

    @JvmStatic
    fun logDiskUsage(context: Context) {
        val fontSize = getFontSize(context)
        val localSize = getLocalSize(context)
        val cacheSize = getCacheSize(context)
        val picassoSize = getPicassoSize(context)
        // Only null or empty sizes are skipped here, so a "0" size is still logged, unlike in
        // diskUsageInfo.
        if (!TextUtils.isEmpty(fontSize)) {
            TWXLogger.info("AllalinCustomFonts: $fontSize")
        }
        if (!TextUtils.isEmpty(localSize)) {
            TWXLogger.info("TwixlContentRepository: $localSize")
        }
        if (!TextUtils.isEmpty(cacheSize)) {
            TWXLogger.info("AllalinCache: $cacheSize")
        }
        if (!TextUtils.isEmpty(picassoSize)) {
            TWXLogger.info("Image Cache: $picassoSize")
        }
    }

    @JvmStatic
    fun diskUsageInfo(context: Context, completionCallback: TWXCallbackCompletion) {
        val fontSize = getFontSize(context)
        val localSize = getLocalSize(context)
        val cacheSize = getCacheSize(context)
        val picassoSize = getPicassoSize(context)
        val builder = StringBuilder()

        // check if resulting strings are "0"
        if (!TextUtils.isEmpty(fontSize) && !fontSize.equals("0", true)) {
            builder.append("AllalinCustomFonts: $fontSize").append("\n")
        }
        if (!TextUtils.isEmpty(localSize) && !localSize.equals("0", true)) {
            builder.append("TwixlContentRepository: $localSize").append("\n")
        }
        if (!TextUtils.isEmpty(cacheSize) && !cacheSize.equals("0", true)) {
            builder.append("AllalinCache: $cacheSize").append("\n")
        }
        if (!TextUtils.isEmpty(picassoSize) && !picassoSize.equals("0", true)) {
            builder.append("Image Cache: $picassoSize").append("\n")
        }

        // Trimming drops the final newline; if every size was skipped, the callback receives an
        // empty string.
        completionCallback.complete(builder.toString().trim { it <= ' ' })
    }

    @JvmStatic
    fun readableFileSize(size: Long): String {
        return try {
            if (size <= 0) "0" else {
                val units = arrayOf("B", "kB", "MB", "GB", "TB")
                // The unit comes from log base 1024, truncated: 1536 bytes gives 1.06, so 1, and
                // 1536 / 1024 = 1.5 formats as "1.5 kB"; 500 bytes gives 0 and "500 B".
                val digitGroups = (log10(size.toDouble()) / log10(1024.0)).toInt()
                // Locale.ENGLISH keeps a dot for decimals and commas for grouping on any device
                // locale, e.g. 1023 bytes becomes "1,023 B".
                val decimalFormat = NumberFormat.getNumberInstance(Locale.ENGLISH) as DecimalFormat
                decimalFormat.applyPattern("#,##0.#")
                decimalFormat.format(size / 1024.0.pow(digitGroups.toDouble())) + " " + units[digitGroups]
            }
        } catch (e: Exception) {
            TWXLogger.error(e)
            "Failed"
        }
    }

    // region Folder/File Size Helpers
    // ----------------------------------------------------------------------------------------------------
    // region Folder/File Size Helpers | Get Folder Size
    // ----------------------------------------------------------------------------------------------------
    private fun getFolderSize(f: File): Long {
        // A directory whose listing returns null counts as 0, and a plain file adds its length.
        var size = 0L
        if (f.isDirectory) {
            val files = f.listFiles()
            if (files != null && files.size > 0) {
                for (file in files) {
                    size += getFolderSize(file)
                }
            }
        } else {
            size = f.length()
        }
        return size
    }
    // endregion Folder/File Size Helpers
    // ----------------------------------------------------------------------------------------------------
}
