/*
 * Tests the analytics service end to end against the rule's local server. In the first test, a
 * session with a collection view is stored in the Room database through
 * TWXPlatformAnalyticsProvider. The session is uploaded when it stops, and the stored rows are
 * then removed. In the second, sending is switched off and nothing further is stored or uploaded.
 * Database work runs on a background thread through bg. waitFor keeps polling while idling the
 * main looper, so that work posted there can finish.
 */
package com.allalin.articlelibrary.util.analytics

import android.os.Looper
import com.allalin.articlelibrary.data.retrofit.calls.StandInServerRule
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.util.analytics.providers.TWXPlatformAnalyticsProvider
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TWXAnalyticsServiceTest {

    @get:Rule
    val rule = StandInServerRule()

    @Before
    fun setUp() {
        // The service is a process-wide singleton: each test starts with a new one.
        TWXAnalyticsService::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun tearDown() = TWXDatabaseHelper.closeDatabase()

    /** Room refuses the test's (main) thread. */
    private fun <T> bg(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

    /**
     * Polls for up to 90 seconds, running the main looper's pending work between checks. It fails
     * with the given name once the deadline passes.
     */
    private fun waitFor(what: String, check: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 90_000
        while (!check()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun aSessionWithAViewIsSentToTheServerAndDeleted() {
        val context = rule.context
        // Any database left open is closed first, so the one used here is opened with this rule's
        // context.
        TWXDatabaseHelper.closeDatabase()
        val db = TWXDatabaseHelper.getDatabase(context)!!
        val service = TWXAnalyticsService.getInstance(context)!!
        service.addAnalyticsProvider(TWXPlatformAnalyticsProvider(db))
        val project = TWXProject(rule.server.appKey())

        service.startSessionForProject(project)
        service.trackCollectionIdView(TWXCollection("c-root"), project, "browse")
        // Tracking is asynchronous; a non-empty key list shows the view has been stored.
        waitFor("the view row") { bg { db.analyticsData().eventKeys!!.isNotEmpty() } }
        // Stopping the session logs it and dispatches at once.
        service.stopSessionForProject()
        waitFor("the upload") { rule.server.stored("analytics").isNotEmpty() }

        // The upload's analyticsData field is a JSON string holding the views and sessions arrays.
        val sent = JSONObject(rule.server.stored("analytics")[0]["analyticsData"]!!)
        assertEquals("c-root", sent.getJSONArray("views").getJSONObject(0).getString("collection_uuid"))
        val session = sent.getJSONArray("sessions").getJSONObject(0)
        assertTrue(session.toString(), session.has("start_time") && session.has("end_time"))
        // Removal also happens asynchronously after a successful upload.
        waitFor("the sent rows to go") { bg { db.analyticsData().eventKeys!!.isEmpty() } }
    }

    @Test
    fun optedOutNothingIsRecordedOrSentAndPendingRowsStay() {
        val context = rule.context
        TWXDatabaseHelper.closeDatabase()
        val db = TWXDatabaseHelper.getDatabase(context)!!
        val service = TWXAnalyticsService.getInstance(context)!!
        service.addAnalyticsProvider(TWXPlatformAnalyticsProvider(db))
        val project = TWXProject(rule.server.appKey())
        service.startSessionForProject(project)
        service.trackCollectionIdView(TWXCollection("c-root"), project, "browse")
        waitFor("the view row") { bg { db.analyticsData().eventKeys!!.isNotEmpty() } }

        // From here on nothing new should be stored or sent.
        TWXPreferences.setSendAnalyticsData(false, context)
        service.trackCollectionIdView(TWXCollection("c-other"), project, "browse")
        service.stopSessionForProject()
        // This checks that nothing happens, so there is no event to wait for and a fixed pause is
        // used instead.
        Thread.sleep(500)
        // Only the views row from before the opt-out remains; no sessions row was added by
        // stopping.
        assertEquals(listOf("views"), bg { db.analyticsData().eventKeys })
        assertTrue(rule.server.stored("analytics").isEmpty())
    }
}
