/*
 * Posts one analytics event to the rule's local server. It checks for a 200 answer and that the
 * server stored the JSON text unchanged under analyticsData.
 */
package com.allalin.articlelibrary.data.retrofit.calls

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalyticsCallsTest {

    @get:Rule
    val rule = StandInServerRule()

    @Test
    fun analyticsAreUploaded() {
        val events = JSONObject().put("events", JSONArray().put(JSONObject().put("name", "open")))
        // The call's code or failure is collected here, and await blocks the test until the call
        // has answered.
        val outcome = Outcome<Any>()
        AnalyticsCalls.analyticsCall(rule.context, rule.server.appKey(), events, outcome)
        assertEquals(200, outcome.await().code)
        assertEquals(events.toString(), rule.server.stored("analytics").single()["analyticsData"])
    }
}
