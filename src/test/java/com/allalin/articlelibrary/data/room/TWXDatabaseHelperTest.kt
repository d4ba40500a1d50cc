/*
 * Tests TWXDatabaseHelper and its Room database: the schema version, storing and reading back
 * projects, collections, items and styles, deletion per project, the tagging of analytics rows per
 * dispatch, the upgrade of a version 22 file, and how errors are reported. Each test starts with
 * the helper's database closed and its file deleted. Every query goes through executeTask, which
 * runs it off the main thread and answers on the main looper. The query helper drives that looper
 * until the answer arrives and asserts that it came on the main thread.
 */
package com.allalin.articlelibrary.data.room

import android.content.ContextWrapper
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.allalin.articlelibrary.data.room.models.TWXAnalyticsData
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXCustomFont
import com.allalin.articlelibrary.data.room.models.TWXDuration
import com.allalin.articlelibrary.data.room.models.TWXItemStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.room.models.style.TWXColor
import com.allalin.articlelibrary.data.room.models.style.TWXImageLayer
import com.allalin.articlelibrary.data.room.models.style.TWXTextLayer
import com.allalin.articlelibrary.data.room.models.style.TWXTextLine
import com.allalin.articlelibrary.data.room.models.style.TWXTocStyle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TWXDatabaseHelperTest {

    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // What the app's Application does before anything reads the settings.
        TWXReaderSettings.init(context)
        // Closed before the file is deleted, so no open connection keeps the old database alive
        // into this test.
        TWXDatabaseHelper.closeDatabase()
        val file = File(TWXDatabaseHelper.getDatabasePath(context))
        // mkdirs first, so the first open finds the folder; delete just returns false when no file
        // exists yet.
        file.parentFile!!.mkdirs()
        file.delete()
    }

    @After
    fun tearDown() {
        TWXDatabaseHelper.closeDatabase()
    }

    /** Runs the query through executeTask and waits for onResult on the main looper. */
    private fun <T> query(block: (TWXDatabase) -> T): T? {
        // These locals are written by onResult and read by the loop below on the same thread,
        // because Robolectric's idle() runs the posted callback on the test thread.
        var answered = false
        var answer: Any? = null
        var answeredOnMain = false
        TWXDatabaseHelper.executeTask(context, object : RoomCallback<T> {
            override fun executeQuery(database: TWXDatabase): T? = block(database)

            override fun onResult(result: Any?) {
                // Compares loopers, not threads: the answer must come through the main looper's
                // queue.
                answeredOnMain = Looper.myLooper() == Looper.getMainLooper()
                answer = result
                answered = true
            }
        })
        // Sleeping 5 ms between idles gives the background query time to finish and post; after 60
        // s the assertion below fails.
        val deadline = System.currentTimeMillis() + 60_000
        while (!answered && System.currentTimeMillis() < deadline) {
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue("no answer from executeTask", answered)
        assertTrue("onResult off the main thread", answeredOnMain)
        @Suppress("UNCHECKED_CAST")
        return answer as T?
    }

    /**
     * owner defaults to null; the title is built from the id, so project("p") is titled "Title p".
     */
    private fun project(id: String, owner: String? = null) = TWXProject(id).apply { this.owner = owner; title = "Title $id" }

    @Test
    fun opensTheVersion23SchemaAndAnswersOnTheMainThread() {
        // Reads the version from the opened SQLite file, so the check covers the schema the helper
        // actually created.
        val version = query { db -> db.openHelper.readableDatabase.version }
        assertEquals(23, version)
    }

    @Test
    fun storesAProjectWithCollectionsItemsAndStyles() {
        val style = TWXItemStyle().apply {
            id = "cell"
            projectId = "p"
            colSpan = 2.0
            rowHeight = 120.0
            backgroundColor = TWXColor("ff0000", 0.5)
            imageLayers = mutableListOf(TWXImageLayer(position = "top", relativeSize = 0.5, image = "cover"))
            textLayers = mutableListOf(TWXTextLayer(textLines = mutableListOf(TWXTextLine(text = "title"))))
            // A null layer list reads back as an empty one.
            lineLayers = mutableListOf()
            tocStyle = TWXTocStyle(id = "toc", tocTitleText = "title", tocTitleTextTransform = "uppercase")
        }
        // root holds the item; target is the collection the item links to through
        // targetCollectionId.
        val root = TWXCollection("root").apply { projectId = "p"; isRoot = true; collectionStyleId = "cs" }
        val target = TWXCollection("target").apply { projectId = "p"; isAtomic = true }
        val item = TWXContentItem("i1").apply {
            projectId = "p"; collectionId = "root"; cellStyleId = "cell"; targetCollectionId = "target"
            textLibrary = mapOf("title" to "Hello")
        }
        // All writes and reads run in one background task; the list mixes types, so each entry is
        // cast back below.
        val read = query { db ->
            db.projectsDao().insert(project("p", "me"))
            db.collectionStyleDao().insert(TWXCollectionStyle("cs").apply { projectId = "p"; numberOfColumns = 3 })
            db.collectionsDao().insert(root, target)
            db.itemStyleDao().insert(style)
            db.itemDao().insert(item)
            // The flag is changed only after the insert and is written with update, so the
            // read-back below proves that update reaches the stored row.
            target.isOffline = true
            db.collectionsDao().update(target)
            listOf(
                db.projectsDao().getProjectById("p"),
                db.collectionsDao().getRoot("p"),
                db.collectionsDao().getById("target"),
                db.itemStyleDao().getById("p", "cell"),
                db.browseDao().getItemss("root"),
                db.collectionStyleDao().getFromCollectionStyleId("p", "cs"),
            )
        }!!
        assertEquals("me", (read[0] as TWXProject).owner)
        assertEquals("root", (read[1] as TWXCollection).id)
        assertTrue((read[2] as TWXCollection).isOffline)
        // assertEquals uses the style's equals, so every field it compares, including the layers
        // and the TOC style, must read back unchanged.
        assertEquals(style, read[3])
        // The transform name read back from storage is applied to "title"; "uppercase" turns it
        // into "TITLE".
        assertEquals("TITLE", style.transformString("title", (read[3] as TWXItemStyle).tocStyle!!.tocTitleTextTransform!!))
        @Suppress("UNCHECKED_CAST")
        val browse = read[4] as List<com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation>
        // The single item of root is expected to carry exactly one style, the one its cellStyleId
        // names, and one collection, the one its targetCollectionId names.
        assertEquals(1, browse.size)
        assertEquals("Hello", browse[0].item!!.textLibrary!!["title"])
        assertEquals(style, browse[0].itemStyle!!.single())
        assertEquals("target", browse[0].collections!!.single().id)
        assertEquals(3, (read[5] as TWXCollectionStyle).numberOfColumns)
    }

    @Test
    fun fontsDurationsAndCollectionStylesAreKeptPerProject() {
        // Both projects get one font, one duration and one collection style each; deleting p1's
        // rows must leave p2's rows in place.
        val left = query { db ->
            db.projectsDao().insert(project("p1"), project("p2"))
            for (p in listOf("p1", "p2")) {
                db.fontsDao().insert(TWXCustomFont("font-$p", "ttf", "sum", p))
                db.durationDao().insert(TWXDuration("d-$p", p, "Month", null, "sku.$p"))
                db.collectionStyleDao().insert(TWXCollectionStyle("cs-$p").apply { projectId = p })
            }
            db.fontsDao().deleteAllByProjectId("p1")
            db.durationDao().deleteAllByProjectId("p1")
            db.collectionStyleDao().deleteAllByProjectId("p1")
            listOf(
                db.fontsDao().all.map { it.id },
                db.fontsDao().getById("font-p2")?.fontType,
                db.durationDao().getByProjectId("p1")!!.size,
                db.durationDao().getByProductIdentifier("sku.p2")?.id,
                db.collectionStyleDao().getFromCollectionStyleId("p1", "cs-p1"),
                db.collectionStyleDao().getFromCollectionStyleId("p2", "cs-p2")?.id,
            )
        }!!
        assertEquals(listOf("font-p2"), left[0])
        assertEquals("ttf", left[1])
        assertEquals(0, left[2])
        assertEquals("d-p2", left[3])
        assertNull(left[4])
        assertEquals("cs-p2", left[5])
    }

    @Test
    fun analyticsRowsAreTaggedPerDispatchAndClearedAgainOnFailure() {
        fun event(name: String) = TWXAnalyticsData().apply { event = name; json = "{}"; provider = "test" }
        val counts = query { db ->
            val dao = db.analyticsData()
            // Three pending rows: two "view" and one "session".
            dao.insert(event("view"), event("view"), event("session"))
            // toSet ignores order and any repeats, so the check is only that both event names are
            // listed.
            val keys = dao.eventKeys!!.toSet()
            // Tags the rows present now with s1; the count of 3 below shows that the row inserted
            // afterwards is left out.
            dao.updateSessionId("s1")
            // Logged after the dispatch started: stays pending.
            dao.insert(event("view"))
            val tagged = dao.getCountTHatHaveSessionId("s1")
            // Of the rows tagged s1, two are views; the later view has no tag, so it is not
            // counted.
            val views = dao.getAnalyticsDataByEvent("view", "s1")!!.size
            // Clearing s1 puts its rows back among the pending ones, so tagging again with s2
            // collects all 4 rows.
            dao.clearSessionId("s1")
            dao.updateSessionId("s2")
            val retagged = dao.getCountTHatHaveSessionId("s2")
            // Deletes every row tagged s2; with all 4 rows tagged, eventKeys is empty afterwards.
            dao.deleteBySessionId("s2")
            listOf(keys, tagged, views, retagged, dao.eventKeys!!.size)
        }!!
        assertEquals(setOf("view", "session"), counts[0])
        assertEquals(3, counts[1])
        assertEquals(2, counts[2])
        assertEquals(4, counts[3])
        assertEquals(0, counts[4])
    }

    @Test
    fun aVersion22DatabaseEndsAtVersion23() {
        // Plain SQLite writes the file before Room opens it, at the same path the helper uses.
        val old = SQLiteDatabase.openOrCreateDatabase(File(TWXDatabaseHelper.getDatabasePath(context)), null)
        // Objects named contentItem and collection exist under version 22; after the upgrade
        // neither name may be left in sqlite_master.
        old.execSQL("CREATE TABLE contentItem (id TEXT PRIMARY KEY, origialId TEXT)")
        old.execSQL("CREATE VIEW collection AS SELECT id FROM contentItem")
        old.execSQL("INSERT INTO contentItem VALUES ('old', 'c')")
        // Room then treats the file as version 22, so opening it at 23 goes through the upgrade.
        old.version = 22
        old.close()

        val result = query { db ->
            db.projectsDao().insert(project("p"))
            val sqlite = db.openHelper.writableDatabase
            // Counts schema objects with either old name; 0 means neither name is left.
            val leftovers = sqlite.query("SELECT name FROM sqlite_master WHERE name IN ('contentItem', 'collection')").use { it.count }
            listOf(sqlite.version, leftovers, db.projectsDao().getAll().size)
        }!!
        // Version 23, no old objects, and the project inserted after the upgrade reads back.
        assertEquals(listOf(23, 0, 1), result)
    }

    @Test
    fun aFailingQueryIsReportedToTheContextInsteadOfOnResult() {
        var called = false
        var error: Exception? = null
        // The context given to executeTask also implements RoomExceptionListener; the test expects
        // the helper to hand the exception to it.
        val listeningContext = object : ContextWrapper(context), RoomExceptionListener {
            override fun onDatabaseError(e: Exception?) { error = e }
        }
        TWXDatabaseHelper.executeTask(listeningContext, object : RoomCallback<Unit> {
            // The exception is thrown inside the background query.
            override fun executeQuery(database: TWXDatabase): Unit? = throw IllegalStateException("boom")
            override fun onResult(result: Any?) { called = true }
        })
        val deadline = System.currentTimeMillis() + 60_000
        // Loops until onDatabaseError has stored the exception, or for 60 s; idle() runs what the
        // helper posts to the main looper.
        while (error == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals("boom", error?.message)
        // onResult must not be called for a query that threw.
        assertFalse(called)
    }
}
