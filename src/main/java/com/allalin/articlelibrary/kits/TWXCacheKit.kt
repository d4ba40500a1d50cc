/*
 * Clears the app's on-disk caches: the directories given by TWXFileKit, the Room database file,
 * the Picasso cache and WebView cookies. fullCleanupCache wipes everything on the caller's thread,
 * and cleanupProjectDirectory frees the disk cache of one project's items inside a database task.
 * cleanupCache trims the repository directory toward the size limit from settings, on a separate
 * low-priority thread. cleanUpThread and lastRun are shared between calls and throttle that trim.
 * Item rows record diskUsage, and each eviction subtracts it from a running total, sets it to zero
 * and saves the row.
 */
package com.allalin.articlelibrary.kits

import android.content.Context
import android.database.Cursor
import android.os.Process
import android.webkit.CookieManager

import com.squareup.picasso.TWXPicassoTools
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.kits.TWXFileKit.backgroundImagesPath
import com.allalin.articlelibrary.kits.TWXFileKit.cachePath
import com.allalin.articlelibrary.kits.TWXFileKit.createDirectory
import com.allalin.articlelibrary.kits.TWXFileKit.deleteItem
import com.allalin.articlelibrary.kits.TWXFileKit.deleteRecursive
import com.allalin.articlelibrary.kits.TWXFileKit.fileSize
import com.allalin.articlelibrary.kits.TWXFileKit.fontsPath
import com.allalin.articlelibrary.kits.TWXFileKit.formattedFileSize
import com.allalin.articlelibrary.kits.TWXFileKit.listContentsOfPath
import com.allalin.articlelibrary.kits.TWXFileKit.localPath
import com.allalin.articlelibrary.kits.TWXFileKit.recreateDirectory

import java.io.File

import needle.Needle

object TWXCacheKit {

    /**
     * Holds the trim thread while a pass runs; while it is alive, new trim requests are skipped.
     * It is set back to null when the pass ends or fails.
     */
    private var cleanUpThread: Thread? = null
    /**
     * Time of the last successful trim pass in epoch milliseconds. It starts at 0, so the first
     * request always passes the 15-minute check.
     */
    private var lastRun: Long = 0

    /**
     * Each directory is deleted and then created again, so all four exist and are empty
     * afterwards. A null context throws at the first cachePath call.
     */
    @JvmStatic
    fun fullCleanupCache(context: Context?, callback: TWXCallback?) {

        TWXLogger.info("Full Cleaning up the cache after change settings file")
        val database = File(TWXDatabaseHelper.getDatabasePath(context))
        database.delete()
        var directoryPath = cachePath(context!!)
        deleteRecursive(directoryPath)
        createDirectory(directoryPath)

        directoryPath = localPath(context)
        deleteRecursive(directoryPath)
        createDirectory(directoryPath)

        directoryPath = fontsPath(context)
        deleteRecursive(directoryPath)
        createDirectory(directoryPath)

        //Make sure to clear custom background images as well
        directoryPath = backgroundImagesPath(context)
        deleteRecursive(directoryPath)
        createDirectory(directoryPath)

        TWXPicassoTools.clearCache()
        // The callback runs on the caller's thread, only when every step before it succeeded.
        callback?.callback()
    }

    /**
     * Only the cache directory is recreated here; the other directories are just made sure to
     * exist before the database task starts.
     */
    @JvmStatic
    fun cleanupProjectDirectory(
        context: Context?,
        project: TWXProject,
        completionCallback: TWXCallback?
    ) {
        TWXLogger.info("Cleaning up the cache..")

        recreateDirectory(cachePath(context!!))
        val repositoryPath = localPath(context)
        createDirectory(repositoryPath)
        createDirectory(fontsPath(context))
        createDirectory(backgroundImagesPath(context))

        TWXPicassoTools.clearCache()
        TWXDatabaseHelper.executeTask(context, object : RoomCallback<Any?> {
            override fun executeQuery(database: TWXDatabase): Any? {
                // Any entry in the repository directory whose name is not an item id in the
                // database is deleted as an orphan.
                val itemList = listContentsOfPath(repositoryPath)
                if (itemList.size > 0) {
                    for (item in itemList) {
                        val itemEntity = item
                        val i = database.itemDao()!!.getById(itemEntity)
                        if (i == null) {
                            deleteItem(repositoryPath + File.separator + item)
                        }
                    }
                }

                // The size is kept in a one-element array that the transaction lambda updates.
                val filesize = longArrayOf(fileSize(repositoryPath))
                TWXLogger.info("Cache size before project cleanup: " + filesize[0], context)

                val listItems = database.itemDao()!!.getAllFromProjectId(project.id)
                database.runInTransaction {
                    for (item in listItems!!) {
                        // Only items that use disk space are cleared, and each one is saved again
                        // with diskUsage 0. For example, 50 MB minus a 12 MB item leaves 38 MB.
                        if (item!!.diskUsage > 0) {
                            item.clearDiskCache(context)
                            filesize[0] = filesize[0] - item.diskUsage
                            item.diskUsage = 0
                            val itemEntity = item
                            database.itemDao()!!.insert(itemEntity)
                        }
                    }
                }
                // This logs the size measured again on disk, not the running total.
                TWXLogger.info("Cache size after project cleanup: " + fileSize(repositoryPath), context)

                return null
            }

            override fun onResult(result: Any?) {
                completionCallback?.callback()

            }
        })
    }

    @JvmStatic
    fun cleanupCache(context: Context?, completionCallback: TWXCallback?) {
        // The whole preparation runs as a Needle background task, so the method returns at once.
        Needle.onBackgroundThread().execute {
            try {
                recreateDirectory(cachePath(context!!))
                val repositoryPath = localPath(context)
                createDirectory(repositoryPath)
                createDirectory(fontsPath(context))
                createDirectory(backgroundImagesPath(context))

                TWXPicassoTools.clearCache()

                val maxCacheSize = TWXReaderSettings.maxCacheSize(context)
                val filesize = longArrayOf(fileSize(repositoryPath))
                // The check is skipped while a pass is alive. Otherwise a pass starts when 900000
                // ms (15 minutes) have passed since lastRun, or when the cache is at or above the
                // limit.
                if (cleanUpThread != null && cleanUpThread!!.isAlive()) {
                    //Do nothing
                } else if ((lastRun + 15 * 60 * 1000) < System.currentTimeMillis() || filesize[0] >= maxCacheSize) {

                    cleanUpThread = Thread(Runnable {
                        var cursor: Cursor? = null
                        try {
                            Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST)
                            val database = TWXDatabaseHelper.getDatabase(context)

                            val itemList = listContentsOfPath(repositoryPath)
                            if (itemList.size > 0) {
                                for (item in itemList) {
                                    val itemEntity = item
                                    val i = database!!.itemDao()!!.getById(itemEntity)
                                    if (i == null) {
                                        deleteItem(repositoryPath + File.separator + item)
                                    }
                                }
                            }

                            // Rows are handled in the order the cursor returns them.
                            cursor = database!!.itemDao()!!.getItemsByLastVisited()

                            // Eviction stops once the running total falls below the limit. For
                            // example, with a 100 MB limit and 130 MB in use, evicting 20 MB and
                            // then 15 MB stops at 95 MB.
                            if (cursor!!.getCount() > 0 && filesize[0] >= maxCacheSize) {

                                while (cursor!!.moveToNext() && filesize[0] >= maxCacheSize) {
                                    // Items that are kept offline are never evicted
                                    if (cursor!!.getInt(cursor!!.getColumnIndex("is_collection_offline")) != 0 || cursor!!.getInt(
                                            cursor!!.getColumnIndex("is_project_offline")
                                        ) != 0
                                    ) continue
                                    // The item is reloaded by the cursor's id column; a missing
                                    // row throws, and the catch below handles it.
                                    val item = database.itemDao()!!
                                        .getById(cursor!!.getString(cursor!!.getColumnIndex("id")))!!
                                    item.clearDiskCache(context)
                                    filesize[0] = filesize[0] - item.diskUsage
                                    item.diskUsage = 0
                                    val itemEntity = item
                                    database.itemDao()!!.insert(itemEntity)
                                }
                            }

                            val filesizeStr = fileSize(repositoryPath)
                            if (filesizeStr > 0) TWXLogger.info("Cache clean: " + formattedFileSize(filesizeStr), context)
                            // The thread field and lastRun are updated only on success, so a
                            // failed pass leaves lastRun as it was.
                            cleanUpThread = null
                            lastRun = System.currentTimeMillis()
                            // The callback is posted as a new background task. It is not called
                            // when the pass is skipped or fails.
                            Needle.onBackgroundThread().execute {
                                completionCallback?.callback()
                            }
                        }
                        catch (ex: Exception) {
                            TWXLogger.error("CACHE CLEANUP FAIL", ex)
                            cleanUpThread = null
                        }
                        finally {
                            // The cursor is closed whether the pass succeeds or fails.
                            cursor?.close()
                        }

                    }, "cache-cleanup-thread")

                    cleanUpThread?.start()
                }

            }
            catch (e: Exception) {
                // Setup errors are swallowed, and no callback is sent.
                cleanUpThread = null
            }
        }
    }

    /**
     * Removes all cookies without waiting for removal to finish, then writes the cookie store to
     * persistent storage.
     */
    fun clearWebCache() {
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
    }
}
