/*
 * Exercises the application call against the rule's local server. It covers storing the project, a
 * 304 on an unchanged repeat, unlocking a collection with an entitlement token, refusing an
 * unknown key, and answering the caller once when project and pack end together. A last test
 * checks the content download address. Database reads go through a single-thread executor, off the
 * test's main thread. The second test holds the download manager's handler thread with a latch,
 * which fixes the order in which the project part and the pack part finish.
 */
package com.allalin.articlelibrary.data.retrofit.calls

import android.app.Activity
import android.os.Looper
import com.allalin.articlelibrary.data.download.TWXDownloadManager
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.kits.TWXFileKit
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import okhttp3.OkHttpClient
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.Callable
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ApplicationCallsTest {

    @get:Rule
    val rule = StandInServerRule()

    @Test
    fun projectIsStoredUnchangedAnswers304TokenUnlocksAndAnUnknownKeyFails() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        rule.connectWifi()
        val key = rule.server.appKey()

        val first = Outcome<Void>()
        ApplicationCalls.application(activity, key, "", true, first)
        assertEquals(200, first.await().code)
        // All four values are read in one pool-thread task.
        val stored = Executors.newSingleThreadExecutor().submit(Callable {
            val db = TWXDatabaseHelper.getDatabase(activity)!!
            listOf(db.projectsDao().getProjectById(key)!!.title, db.collectionsDao().getById("c-members")!!.isFree,
                db.itemDao().getById("i-welcome")!!.contentType, db.itemDao().getById("i-draft"))
        }).get()
        // The project title is stored, c-members starts paid, i-welcome's content type is stored,
        // and i-draft has no row at all.
        assertEquals(listOf("Sample Reader", false, "indesign-article", null), stored)
        // The pack's font and template files are in place by the time the first call has answered.
        assertTrue(File(TWXFileKit.fontsPath(activity), "sample-sans.ttf").exists())
        assertTrue(File(TWXFileKit.templatesPath(activity), "news.html").exists())

        val again = Outcome<Void>()
        ApplicationCalls.application(activity, key, "", true, again)
        // Nothing changed on the server, so the repeat answers 304.
        assertEquals(304, again.await().code)

        val granted = Outcome<Void>()
        // The same key with a token answers 200 again. The token is stored, and c-members, which
        // was paid before, becomes free.
        ApplicationCalls.application(activity, key, "members-token-1", true, granted)
        assertEquals(200, granted.await().code)
        val unlocked = Executors.newSingleThreadExecutor().submit(Callable {
            val db = TWXDatabaseHelper.getDatabase(activity)!!
            listOf(db.projectsDao().getProjectById(key)!!.entitlementToken, db.collectionsDao().getById("c-members")!!.isFree)
        }).get()
        assertEquals(listOf("members-token-1", true), unlocked)

        val unknown = Outcome<Void>()
        ApplicationCalls.application(activity, "no-such-app", "", true, unknown)
        // An unknown key ends in a failure whose message carries the server's error text.
        assertTrue(unknown.await().failure!!.message!!.contains("Invalid app key"))
    }

    /** The project loads while the pack waits; the pack then ends before the main thread hears either part. */
    @Test
    fun projectAndPackEndingInOneTurnOfTheMainThreadAnswerTheCallerOnce() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        rule.connectWifi()
        val main = shadowOf(Looper.getMainLooper())
        // The cast exposes the manager's handler, so the test can hold its thread.
        val jobs = TWXDownloadManager.getJobManager(activity) as TWXDownloadManager.TWXJobManager
        // The pack waits on the download thread until the project has loaded.
        val release = CountDownLatch(1)
        jobs.handler.post { release.await(20, TimeUnit.SECONDS) }
        val answers = CopyOnWriteArrayList<Int>()
        ApplicationCalls.application(activity, rule.server.appKey(), "", true, object : TWXRetroCallback<Void>() {
            override fun onResponse(code: Int, obj: Void?) { answers += code }
            override fun onFailure(t: Throwable?) { throw AssertionError(t) }
        })
        // This lambda runs again on every loop turn and reads the project row on a fresh pool
        // thread.
        val stored = { Executors.newSingleThreadExecutor().submit(Callable {
            TWXDatabaseHelper.getDatabase(activity)!!.projectsDao().getProjectById(rule.server.appKey()) != null }).get() }
        val end = System.currentTimeMillis() + 20_000
        // Idling the main looper lets the project answer be handled until its row exists. The held
        // thread keeps the pack from ending meanwhile.
        while (!stored()) {
            main.idle()
            Thread.sleep(20)
            check(System.currentTimeMillis() < end) { "the project did not load" }
        }
        // The project part's arrival is posted now; the main thread runs nothing more until the pack has ended.
        Thread.sleep(200)
        release.countDown()
        val packEnded = CountDownLatch(1)
        // Handler messages run in order, so this block runs only after everything queued before
        // it, and its latch marks that point.
        jobs.handler.post { packEnded.countDown() }
        assertTrue(packEnded.await(20, TimeUnit.SECONDS))
        // A single idle now delivers both the project part and the pack part.
        main.idle()
        // The pack's files are in place at its 100 (TWXDownloadManagerTest); here the caller hears the project's 200 once.
        assertEquals(listOf(200), answers)
    }

    @Test
    fun downloadAddressLeadsToTheContentWithRangesAndAnUnknownItemIs404() {
        val key = rule.server.appKey()
        val base = TWXRetrofitBase.getBaseValues(rule.context)
        // The answer body is JSON, and its url field is the content's address.
        val found = ApplicationCalls.uriForDownload(rule.context, key, "i-guide", base)
        val url = JSONObject(found.body()!!.string()).getString("url")
        // The range bytes=9- asks for everything from byte 9 on, so the server must answer 206
        // Partial Content.
        val request = TWXRetrofitBase.getRequest(url, null).header("Range", "bytes=9-").build()
        OkHttpClient().newCall(request).execute().use { rest ->
            assertEquals(206, rest.code())
            // The partial body must begin with 1 0 obj, which shows the server honoured the offset
            // and did not send the whole file.
            assertEquals("1 0 obj", rest.body()!!.string().substring(0, 7))
        }
        // The same call for an item the server does not know answers 404.
        assertEquals(404, ApplicationCalls.uriForDownload(rule.context, key, "no-such-item", base).code())
    }
}
