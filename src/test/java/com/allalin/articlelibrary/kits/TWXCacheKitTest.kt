/*
 * Tests TWXCacheKit.cleanupCache, which removes downloaded item folders when their total size
 * passes TWXReaderSettings.maxCacheSize. Each test sets up a project "p" with a collection "c" and
 * stores items with a visit time and a disk usage. For each item it writes a sparse file of that
 * size into the item's folder under TWXFileKit.localPath. Cleanup reports that it is done through
 * a TWXCallback, which the test awaits for up to 20 s, and then checks which files remain and what
 * diskUsage the database holds.
 */
package com.allalin.articlelibrary.kits

import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.squareup.picasso.Picasso
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import java.io.RandomAccessFile
import java.util.Date
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TWXCacheKitTest {

    private val context = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = TWXDatabaseHelper.closeDatabase()

    /** Room refuses the main thread. */
    private fun <T> offMain(block: () -> T): T {
        // runCatching keeps any exception thrown on the worker thread, and getOrThrow rethrows it
        // here, so a failing query fails the test.
        var result: Result<T>? = null
        // join blocks until the thread ends, which also makes its write to result visible to this
        // thread.
        Thread { result = runCatching(block) }.apply { start(); join() }
        return result!!.getOrThrow()
    }

    /** Settings and Picasso as the app sets them up, and a project "p" with its collection "c". */
    private fun database(collectionOffline: Boolean): TWXDatabase {
        TWXReaderSettings.init(context)
        // Picasso allows one singleton per process; a second setSingletonInstance throws
        // IllegalStateException, which is caught below.
        try {
            Picasso.setSingletonInstance(Picasso.Builder(context).build())
        } catch (e: IllegalStateException) {
            // set by an earlier test in this sandbox
        }
        // !! fails the test at once if the helper returns no database.
        val db = TWXDatabaseHelper.getDatabase(context)!!
        offMain {
            db.projectsDao().insert(TWXProject("p"))
            // The isOffline flag of "c" is what the second test turns on to keep its item.
            db.collectionsDao().insert(TWXCollection("c").apply { projectId = "p"; isOffline = collectionOffline })
        }
        return db
    }

    /** An item of "c" last visited at [visit], whose folder holds [size] bytes. */
    private fun cachedItem(db: TWXDatabase, id: String, visit: Long, size: Long) {
        offMain {
            db.itemDao().insert(TWXContentItem(id).apply {
                // diskUsage is set equal to the length of the sparse file below, so the database
                // and the folder agree on the size.
                projectId = "p"; collectionId = "c"; lastVisit = Date(visit); diskUsage = size
            })
        }
        // A sparse file: its length counts, no disk space is taken.
        val folder = File(TWXFileKit.localPath(context) + "/" + id + "/v0").apply { mkdirs() }
        RandomAccessFile(File(folder, "data"), "rw").use { it.setLength(size) }
    }

    private fun cleanupCache() {
        val done = CountDownLatch(1)
        TWXCacheKit.cleanupCache(context, object : TWXCallback {
            override fun callback() = done.countDown()
        })
        // await returns false after 20 s without the callback, which makes assertTrue fail.
        assertTrue(done.await(20, TimeUnit.SECONDS))
    }

    /** Over the maximum size, the least recently visited item is evicted first, and only as much as needed. */
    @Test
    fun evictsTheOldestVisitedItemFirst() {
        val db = database(false)
        // "old" alone is 1 byte over the maximum, so the total of max + 1 + 10 can only fall back
        // within the limit if "old" goes; its visit at 1 is older than new's at 2.
        cachedItem(db, "old", 1L, TWXReaderSettings.maxCacheSize(context) + 1)
        cachedItem(db, "new", 2L, 10L)
        cleanupCache()
        assertFalse(File(TWXFileKit.localPath(context) + "/old/v0/data").exists())
        assertTrue(File(TWXFileKit.localPath(context) + "/new/v0/data").exists())
        // Evicting an item also sets its stored diskUsage to 0.
        assertEquals(0L, offMain { db.itemDao().getById("old")!!.diskUsage })
    }

    /** An item kept offline through its collection alone is not evicted, however old. */
    @Test
    fun anItemOfAnOfflineCollectionIsNotEvicted() {
        // The same oversized, oldest item as above, but in a collection marked offline.
        cachedItem(database(true), "kept", 1L, TWXReaderSettings.maxCacheSize(context) + 1)
        cleanupCache()
        assertTrue(File(TWXFileKit.localPath(context) + "/kept/v0/data").exists())
    }
}
