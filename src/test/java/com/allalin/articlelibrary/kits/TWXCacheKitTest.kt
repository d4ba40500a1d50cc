package com.allalin.articlelibrary.kits

import com.allalin.articlelibrary.data.callbacks.TWXCallback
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
        var result: Result<T>? = null
        Thread { result = runCatching(block) }.apply { start(); join() }
        return result!!.getOrThrow()
    }

    /** Over the maximum size, the least recently visited item is evicted first, and only as much as needed. */
    @Test
    fun evictsTheOldestVisitedItemFirst() {
        TWXReaderSettings.init(context)
        try {
            Picasso.setSingletonInstance(Picasso.Builder(context).build())
        } catch (e: IllegalStateException) {
            // set by an earlier test in this sandbox
        }
        val db = TWXDatabaseHelper.getDatabase(context)!!
        val oldBytes = TWXReaderSettings.maxCacheSize(context) + 1
        offMain {
            db.projectsDao().insert(TWXProject("p"))
            db.collectionsDao().insert(TWXCollection("c").apply { projectId = "p" })
        }
        for ((id, visit, size) in listOf(Triple("old", 1L, oldBytes), Triple("new", 2L, 10L))) {
            offMain {
                db.itemDao().insert(TWXContentItem(id).apply {
                    projectId = "p"; collectionId = "c"; lastVisit = Date(visit); diskUsage = size
                })
            }
            // A sparse file: its length counts, no disk space is taken.
            val folder = File(TWXFileKit.localPath(context) + "/" + id + "/v0").apply { mkdirs() }
            RandomAccessFile(File(folder, "data"), "rw").use { it.setLength(size) }
        }
        val done = CountDownLatch(1)
        TWXCacheKit.cleanupCache(context, object : TWXCallback {
            override fun callback() = done.countDown()
        })
        assertTrue(done.await(20, TimeUnit.SECONDS))
        assertFalse(File(TWXFileKit.localPath(context) + "/old/v0/data").exists())
        assertTrue(File(TWXFileKit.localPath(context) + "/new/v0/data").exists())
        assertEquals(0L, offMain { db.itemDao().getById("old")!!.diskUsage })
    }

    /** An item kept offline through its collection alone is not evicted, however old. */
    @Test
    fun anItemOfAnOfflineCollectionIsNotEvicted() {
        TWXReaderSettings.init(context)
        try {
            Picasso.setSingletonInstance(Picasso.Builder(context).build())
        } catch (e: IllegalStateException) {
            // set by an earlier test in this sandbox
        }
        val db = TWXDatabaseHelper.getDatabase(context)!!
        val size = TWXReaderSettings.maxCacheSize(context) + 1
        offMain {
            db.projectsDao().insert(TWXProject("p"))
            db.collectionsDao().insert(TWXCollection("c").apply { projectId = "p"; isOffline = true })
            db.itemDao().insert(TWXContentItem("kept").apply { projectId = "p"; collectionId = "c"; lastVisit = Date(1); diskUsage = size })
        }
        val folder = File(TWXFileKit.localPath(context) + "/kept/v0").apply { mkdirs() }
        RandomAccessFile(File(folder, "data"), "rw").use { it.setLength(size) }
        val done = CountDownLatch(1)
        TWXCacheKit.cleanupCache(context, object : TWXCallback {
            override fun callback() = done.countDown()
        })
        assertTrue(done.await(20, TimeUnit.SECONDS))
        assertTrue(File(folder, "data").exists())
    }
}
