/*
 * Runs the download manager under Robolectric against the server that the rule provides. setUp
 * fetches the application answer on a background thread, stores its project, collections and
 * items, and subscribes a recorder that copies every article update and every offline completion.
 * Each test starts jobs through IJobManager, then polls the recorder's lists or waits on latches
 * before checking files and database rows. tearDown removes the recorder and closes the database,
 * and setUp closes it again first, so each test begins with a fresh connection.
 */
package com.allalin.articlelibrary.data.download

import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.download.models.IProjectResourcesDownloadListener
import com.allalin.articlelibrary.data.download.models.TWXArticleUpdate
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.retrofit.calls.StandInServerRule
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.relation.TWXProjectWithRelations
import com.allalin.articlelibrary.kits.TWXFileKit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TWXDownloadManagerTest {

    /**
     * The rule supplies the context, the server's app key and its base URL.
     */
    @get:Rule
    val rule = StandInServerRule()

    private val context get() = rule.context
    /**
     * Holds the server's answer as fetched in setUp. The helpers below read items from it, not
     * from the database.
     */
    private lateinit var data: TWXProjectWithRelations
    private lateinit var jobs: IJobManager
    /**
     * Both lists use copy-on-write because the recorder fills them on pool threads while the test
     * thread filters them in waitFor and stages.
     */
    private val updates = CopyOnWriteArrayList<TWXArticleUpdate>()
    private val completed = CopyOnWriteArrayList<String>()
    private val recorder = object : TWXDownloadSubscribe.TWXDownloaderSubscriber {
        override fun onDownloadOfflineComplete(downloadId: String) { completed.add(downloadId) }
        // The job pushes one update object again as it changes, and subscribers hear it later on
        // a pool thread: the copy holds the state at hearing time, the count one per push.
        override fun onDownloadArticleUpdate(update: TWXArticleUpdate) {
            updates.add(TWXArticleUpdate(update.tag, update.item, update.isOfflineDownload, update.stage).also { it.progress = update.progress })
        }
        // Failures are not recorded here; the error-stage tests rely on updates that carry
        // STAGE_ARTICLE_ERROR.
        override fun onDownloadFailed(update: TWXArticleUpdate) {}
    }

    @Before
    fun setUp() {
        TWXDatabaseHelper.closeDatabase()
        // setUp fails at once if the manager cannot be obtained.
        jobs = TWXDownloadManager.getJobManager(context)!!
        data = bg {
            val key = rule.server.appKey()
            // The call runs synchronously with execute(), inside bg, and its body must not be
            // null.
            val answer = TWXRetrofitBase.getDistributionApi(context, key, false)!!
                .application(key, TWXRetrofitBase.getBaseValues(context), "", 1).execute().body()!!
            val db = TWXDatabaseHelper.getDatabase(context)!!
            // The project, collections and items are stored so that the jobs can find them in the
            // database.
            db.projectsDao().insert(answer.project!!)
            db.collectionsDao().insert(*answer.collections!!.toTypedArray())
            db.itemDao().insert(*answer.items!!.toTypedArray())
            answer
        }
        // Subscribing after the data is stored means no update from setUp reaches the lists.
        TWXDownloadSubscribe.subscribe(recorder)
    }

    @After
    fun tearDown() {
        TWXDownloadSubscribe.remove(recorder)
        TWXDatabaseHelper.closeDatabase()
    }

    private val project get() = data.project!!
    /**
     * first throws if the id is not in the server's answer, so a wrong id fails the test at once.
     */
    private fun collection(id: String) = data.collections!!.first { it.id == id }
    private fun item(id: String) = data.items!!.first { it.id == id }

    /** Item paths may not be worked out on the main thread (the test's thread). */
    private fun <T> bg(block: () -> T): T {
        // Each call gets a new single thread. get throws after 30 s, and shutdown in finally lets
        // the thread end even when the block fails.
        val executor = Executors.newSingleThreadExecutor()
        try {
            return executor.submit(block).get(30, TimeUnit.SECONDS)
        } finally {
            executor.shutdown()
        }
    }

    private fun waitFor(what: String, check: () -> Boolean) {
        // Polls every 20 ms and fails with the message once 90 s have passed.
        val deadline = System.currentTimeMillis() + 90_000
        while (!check()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < deadline)
            Thread.sleep(20)
        }
    }

    /**
     * Gives the stages heard for one tag, in the order the recorder received them.
     */
    private fun stages(tag: String) = updates.filter { it.tag == tag }.map { it.stage }

    /** A PDF item "i-gone" of [collectionId], stored here but unknown to the server (its download URI answers 404). */
    private fun unknownItem(collectionId: String) = TWXContentItem("i-gone").apply {
        projectId = project.id; this.collectionId = collectionId; contentType = "pdf"; hasContent = true
        imageLibrary = mapOf(); textLibrary = mapOf()
    }.also { bg { TWXDatabaseHelper.getDatabase(context)!!.itemDao().insert(it) } }

    private fun download(tag: String, item: TWXContentItem) {
        // Fails through waitFor if the completed stage never arrives for this tag.
        jobs.downloadArticle(tag, project, collection(item.collectionId!!), item, false)
        waitFor("stage 4 of $tag") { TWXArticleUpdate.STAGE_ARTICLE_COMPLETED in stages(tag) }
    }

    @Test
    fun articleZipIsUnzippedWhereTheDetailScreenLooksAndStagesArePushed() {
        val news = item("i-news")
        download("news", news)

        // Created, the URL, download and unzip steps, completed.
        assertTrue(stages("news").size >= 4)
        val folder = bg { news.localFolder(context) }
        // The zip must land under the app's local path, in a folder named by item id and version,
        // which is where localFolder points.
        assertEquals(TWXFileKit.localPath(context) + "/i-news/v2", folder)
        assertTrue(File(folder, "index.json").exists())
        val stored = bg { TWXDatabaseHelper.getDatabase(context)!!.itemDao().getById("i-news")!! }
        assertTrue(stored.diskUsage > 0)
        // The stored content URL must point at the rule's server.
        assertTrue(stored.contentUrlString!!.startsWith(rule.server.baseUrl()))
    }

    @Test
    fun anAlreadyDownloadedItemIsCompletedWithoutAnotherDownload() {
        download("first", item("i-guide"))
        download("again", item("i-guide"))
        // The pause gives any late update for "again" time to arrive before the stages are
        // counted.
        Thread.sleep(300)
        // Created, then completed at once.
        assertEquals(2, stages("again").size)
        assertTrue(File(bg { item("i-guide").localPath(context) }).exists())
    }

    @Test
    fun resourcePackLandsInTheFontImageAndTemplateFolders() {
        val done = CountDownLatch(1)
        // What is in place each time the job reports 100: only the report after the moves says the pack is ready.
        val inPlace = CopyOnWriteArrayList<List<Boolean>>()
        jobs.addResourceJob(project.id, object : IProjectResourcesDownloadListener {
            override fun onProgress(progress: Int) {
                // Only 100 reports are kept, one list entry per report, so a report sent before
                // the files move shows up as a false entry or as an extra entry.
                if (progress != 100) return
                inPlace += listOf(File(TWXFileKit.fontsPath(context), "sample-sans.ttf").exists(),
                    File(TWXFileKit.backgroundImagesPath(context), "paper.png").exists(),
                    File(TWXFileKit.templatesPath(context), "news.html").exists())
                done.countDown()
            }
            override fun onError(responseCode: Int, e: Throwable) { throw AssertionError(e) }
            override fun onNothingChanged() {}
        })
        assertTrue(done.await(20, TimeUnit.SECONDS))
        // Waiting for the job to end makes sure no later 100 report is missed before the
        // comparison.
        waitFor("the resource job to end") { !jobs.isResourceJobRunning() }
        // Exactly one report at 100 is expected, with the font, image and template all in place.
        assertEquals(listOf(listOf(true, true, true)), inPlace)
    }

    @Test
    fun searchDatabaseLandsWhereTheSearchFindsIt() {
        val done = CountDownLatch(1)
        jobs.addSearchDatabaseJob(project.id, object : IProjectResourcesDownloadListener {
            override fun onProgress(progress: Int) { if (progress == 100) done.countDown() }
            override fun onError(responseCode: Int, e: Throwable) { throw AssertionError(e) }
            override fun onNothingChanged() {}
        })
        assertTrue(done.await(20, TimeUnit.SECONDS))
        assertTrue(TWXDatabaseHelper.canSearch(context, project))
        // Both items must be found in this order for the query "lantern".
        assertEquals(listOf("i-news", "i-members-story"), TWXDatabaseHelper.search(context, "lantern", project))
    }

    @Test
    fun offlineCollectionIsDownloadedMarkedOfflineAndRemoved() {
        val archive = collection("c-archive")
        // The offline download id returned is the collection id.
        val id = jobs.startDownloadingCollections(project, archive)
        assertEquals("c-archive", id)
        waitFor("offline completion") { id in completed }

        // Offline article tags take the form "offline_<collection id>_<item id>_<item name>".
        assertTrue(updates.any { it.tag == "offline_c-archive_i-guide_${item("i-guide").name}" && it.stage == TWXArticleUpdate.STAGE_ARTICLE_COMPLETED })
        assertTrue(updates.any { it.tag.startsWith("offline_c-archive_i-clip_") && it.stage == TWXArticleUpdate.STAGE_ARTICLE_COMPLETED })
        val db = TWXDatabaseHelper.getDatabase(context)!!
        assertTrue(bg { db.collectionsDao().getById("c-archive")!!.isOffline })
        assertTrue(bg { item("i-clip").isDownloaded(context) })
        // Once the job has left, the manager holds no status for the id.
        waitFor("the job to leave") { !jobs.isDownloadingProject(id) }
        assertNull(jobs.getDownloadStatus(id))

        // Removal must undo both the offline flag and the files of the downloaded items.
        bg { jobs.removeCollectionFromOffline(project.id, archive, null) }
        assertFalse(bg { db.collectionsDao().getById("c-archive")!!.isOffline })
        assertFalse(bg { db.itemDao().getById("i-clip")!!.isDownloaded(context) })
    }

    /** An item that fails to download ends the offline download without marking the collection offline. */
    @Test
    fun anOfflineDownloadWithAnItemTheServerDoesNotKnowEndsNotOffline() {
        // The unknown item is stored before the download starts, so the collection's offline
        // download includes an item whose download fails.
        unknownItem("c-archive")
        val id = jobs.startDownloadingCollections(project, collection("c-archive"))
        waitFor("the failure of i-gone") { updates.any { it.tag.startsWith("offline_c-archive_i-gone") && it.stage == TWXArticleUpdate.STAGE_ARTICLE_ERROR } }
        waitFor("the job to leave") { !jobs.isDownloadingProject(id) }
        // A failed item means no completion is reported and the flag stays off.
        assertFalse(id in completed)
        assertFalse(bg { TWXDatabaseHelper.getDatabase(context)!!.collectionsDao().getById("c-archive")!!.isOffline })
    }

    /** Stopping one collection's offline download, while another one's articles wait in the shared pool, leaves that one to finish. */
    @Test
    fun stoppingOneOfflineDownloadLeavesAnotherToFinish() {
        // The cast to the manager's class gives access to its thread pool.
        val pool = (jobs as TWXDownloadManager.TWXJobManager).threadPoolExecutor
        val release = CountDownLatch(1)
        // Every pool thread is filled with a blocking task, so the articles of both collections
        // wait in the queue until release or until 20 s pass.
        repeat(pool.maximumPoolSize) { pool.execute { release.await(20, TimeUnit.SECONDS) } }
        jobs.startDownloadingCollections(project, collection("c-archive"))
        jobs.startDownloadingCollections(project, collection("c-lounge"))
        // Both downloads must have pushed an update for an article before one of them is stopped.
        waitFor("both downloads to queue their articles") { listOf("offline_c-archive_i-clip_", "offline_c-lounge_i-lounge-notes_").all { tag -> updates.any { it.tag.startsWith(tag) } } }
        // The lounge is stopped while its articles still wait in the queue; only then is the pool
        // freed.
        bg { jobs.stopDownloadingCollections(project, collection("c-lounge")) }
        release.countDown()
        waitFor("the archive's offline completion") { "c-archive" in completed }
        assertTrue(bg { TWXDatabaseHelper.getDatabase(context)!!.collectionsDao().getById("c-archive")!!.isOffline })
    }

    /** An update heard late, after the job closed as done, closes it no second time: a copy removed since stays removed. */
    @Test
    fun aLateUpdateDoesNotMarkARemovedCopyOfflineAgain() {
        val archive = collection("c-archive")
        // A job built directly, outside the manager, so the test can hand it an update itself
        // after it has finished.
        val job = TWXDownloadOfflineJob(context)
        bg { job.start("c-archive", project, arrayOf(archive), object : TWXCallback { override fun callback() {} }) }
        waitFor("offline completion") { "c-archive" in completed }

        bg { jobs.removeCollectionFromOffline(project.id, archive, null) }
        // Replays the archive's last completed update after the copy was removed; the flag must
        // stay off.
        bg { job.onDownloadArticleUpdate(updates.last { it.tag.startsWith("offline_c-archive_") && it.stage == TWXArticleUpdate.STAGE_ARTICLE_COMPLETED }) }
        assertFalse(bg { TWXDatabaseHelper.getDatabase(context)!!.collectionsDao().getById("c-archive")!!.isOffline })
    }

    /** Holds the manager's download thread until the returned latch is released. */
    private fun holdDownloadThread(): CountDownLatch {
        val release = CountDownLatch(1)
        (jobs as TWXDownloadManager.TWXJobManager).handler.post { release.await(20, TimeUnit.SECONDS) }
        return release
    }

    @Test
    fun stoppedArticlesAreNeverDownloaded() {
        val release = holdDownloadThread()
        // The article is stopped while the download thread is still held, before any download step
        // can run.
        jobs.downloadArticle("stopped", project, collection("c-root"), item("i-photo"), false)
        jobs.stopArticle("stopped")
        assertFalse(jobs.isDownloadingArticle("stopped"))
        for (id in listOf("i-map", "i-welcome", "i-news")) {
            jobs.downloadArticle(id, project, collection("c-root"), item(id), false)
        }
        // Stops every queued article of the root collection at once, again before the thread is
        // freed.
        jobs.stopArticles(collection("c-root"))
        release.countDown()
        // Gives the freed thread time to handle any messages left over.
        Thread.sleep(500)
        for (tag in listOf("stopped", "i-map", "i-welcome", "i-news")) {
            // Each tag must have heard exactly one stage, so none of them went past creation.
            assertEquals(tag, 1, stages(tag).size)
        }
        assertFalse(bg { item("i-photo").isDownloaded(context) })
    }

    @Test
    fun theCleanupKeepsAJobPausedJustNow() {
        val release = holdDownloadThread()
        // Makes the five-minute cleanup due before the download message sent below.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5))
        jobs.downloadArticle("paused", project, collection("c-root"), item("i-photo"), false)
        // The pause comes right after the request, so the cleanup that became due runs while the
        // job is paused. Completion then shows the cleanup kept the job.
        jobs.pauseArticle("paused")
        release.countDown()
        waitFor("the resumed download") { TWXArticleUpdate.STAGE_ARTICLE_COMPLETED in stages("paused") }
    }

    @Test
    fun anItemTheServerDoesNotKnowReachesTheErrorStage() {
        val gone = unknownItem("c-root")
        jobs.downloadArticle("gone", project, collection("c-root"), gone, false)
        waitFor("stage 112") { TWXArticleUpdate.STAGE_ARTICLE_ERROR in stages("gone") }
        // An error must not be followed by a completion for the same tag.
        assertFalse(TWXArticleUpdate.STAGE_ARTICLE_COMPLETED in stages("gone"))
    }
}
