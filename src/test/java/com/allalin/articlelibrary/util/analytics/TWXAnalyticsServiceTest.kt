package com.allalin.articlelibrary.util.analytics

import com.allalin.articlelibrary.data.retrofit.calls.StandInServerRule
import com.allalin.articlelibrary.data.room.TWXDatabase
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
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TWXAnalyticsServiceTest {

    @get:Rule
    val rule = StandInServerRule()

    private val project = TWXProject("p1")
    private lateinit var database: TWXDatabase
    private lateinit var service: TWXAnalyticsService

    @Before
    fun setUp() {
        // The service is a process-wide singleton: start each test with a new one over a new database.
        TWXAnalyticsService::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        TWXDatabaseHelper.closeDatabase()
        File(TWXDatabaseHelper.getDatabasePath(rule.context)).delete()
        database = TWXDatabaseHelper.getDatabase(rule.context)!!
        service = TWXAnalyticsService.getInstance(rule.context)!!
        service.addAnalyticsProvider(TWXPlatformAnalyticsProvider(database))
    }

    @After
    fun tearDown() = TWXDatabaseHelper.closeDatabase()

    private fun rows(): Int =
        database.openHelper.readableDatabase.query("SELECT count(*) FROM analytics_data").use { it.moveToFirst(); it.getInt(0) }

    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue("condition not reached", condition())
    }

    @Test
    fun sessionAndViewsReachTheServerAndAreDeleted() {
        service.startSessionForProject(project)
        service.trackCollectionIdView(TWXCollection("c1"), project, "grid")
        waitUntil { rows() == 1 }
        // Ending the session dispatches at once (the 30 s timer does the same for views alone).
        service.stopSessionForProject()
        waitUntil { rule.server.stored("analytics").isNotEmpty() && rows() == 0 }
        val sent = JSONObject(rule.server.stored("analytics").single()["analyticsData"])
        assertEquals("c1", sent.getJSONArray("views").getJSONObject(0).getString("collection_uuid"))
        val session = sent.getJSONArray("sessions").getJSONObject(0)
        assertTrue(session.getLong("end_time") >= session.getLong("start_time"))
    }

    @Test
    fun optedOutRecordsAndSendsNothingAndKeepsWhatIsPending() {
        service.startSessionForProject(project)
        service.trackCollectionIdView(TWXCollection("c1"), project, "grid")
        waitUntil { rows() == 1 }
        TWXPreferences.setSendAnalyticsData(false, rule.context)
        service.trackCollectionIdView(TWXCollection("c2"), project, "grid")
        service.stopSessionForProject()
        Thread.sleep(500)
        assertEquals(1, rows())
        assertTrue(rule.server.stored("analytics").isEmpty())
    }
}
