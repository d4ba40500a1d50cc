/*
 * Reports total, free and used byte counts for the storage volume holding the app's external files
 * directory, read through StatFs.
 */
package com.allalin.articlelibrary.kits

import android.content.Context
import android.os.StatFs

object TWXFileSystemKit {
    @JvmStatic
    fun totalDiskSpace(context: Context): Long {
        try {
            val path = context.getExternalFilesDir(null)!!.path
            val stats = StatFs(path)
            return stats.totalBytes
        } catch (ignored: Exception) {
        }
        // Any failure, such as a null external files directory, returns 0 instead of throwing.
        return 0
    }

    private fun freeDiskSpace(context: Context): Long {

        try {
            val path: String =  context.getExternalFilesDir(null)!!.path

            val stats = StatFs(path)

            return stats.availableBytes

        } catch (ignored: Exception) { }

        return 0

    }

    @JvmStatic
    fun usedDiskSpace(context: Context): Long {
        // If both lookups fail, this returns 0.
        return totalDiskSpace(context) - freeDiskSpace(context)
    }
}
