/*
 * Registers a push token and a test device against the rule's local server, checking what the
 * server stores or refuses.
 */
package com.allalin.articlelibrary.data.retrofit.calls

import com.allalin.articlelibrary.data.retrofit.model.RegisterModel
import com.allalin.articlelibrary.data.room.models.TWXProject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RegisterCallsTest {

    @get:Rule
    val rule = StandInServerRule()

    @Test
    fun pushTokenIsRegisteredWithTheServer() {
        val outcome = Outcome<RegisterModel>()
        RegisterCalls.register(rule.context, rule.server.appKey(), "push-123", outcome)
        assertEquals("ok", outcome.await().body!!.result)
        // The token is stored under push_token.
        assertEquals("push-123", rule.server.stored("push-tokens").single()["push_token"])
    }

    @Test
    fun testDeviceOfAnUnknownProjectIsRefusedWithTheServersError() {
        val outcome = Outcome<RegisterModel>()
        RegisterCalls.registerTestDevice(rule.context, TWXProject("no-such-app"), outcome)
        assertEquals("Invalid app key", outcome.await().failure!!.message)
        // A refusal leaves no body, and no test device row is stored.
        assertNull(outcome.body)
        assertEquals(0, rule.server.stored("test-devices").size)
    }
}
