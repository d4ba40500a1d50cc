/*
 * Checks ReportProblemCalls.reportAProblem against the PublisherServer that StandInServerRule
 * starts. A filled report is answered with 200 and is stored on the server under "problem-reports"
 * with the project's support address, the message and the app key. A report with neither a message
 * nor the last text is answered through the callback's failure, with a message saying it is empty.
 */
package com.allalin.articlelibrary.data.retrofit.calls

import com.allalin.articlelibrary.data.room.models.TWXProject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReportProblemCallsTest {

    @get:Rule
    val rule = StandInServerRule()

    @Test
    fun reportReachesTheServerAndAnEmptyOneIsRefused() {
        val project = TWXProject(rule.server.appKey())
        project.supportEmail = "help@publisher.example"
        val sent = Outcome<Void>()
        ReportProblemCalls.reportAProblem(rule.context, project, "me@example.com", "Page 2 is blank", "T-7", sent)
        assertEquals(200, sent.await().code)
        // single() fails unless exactly one report reached the server, so a report that was sent
        // twice also fails the test.
        val report = rule.server.stored("problem-reports").single()
        assertEquals("help@publisher.example", report["to"])
        assertEquals("Page 2 is blank", report["message"])
        assertEquals(project.id, report["app_key"])

        val empty = Outcome<Void>()
        ReportProblemCalls.reportAProblem(rule.context, project, "me@example.com", null, null, empty)
        // Outcome.await also returns after onFailure; failure!! fails the test if the empty report
        // got a response instead.
        assertTrue(empty.await().failure!!.message!!.contains("The report is empty"))
    }
}
