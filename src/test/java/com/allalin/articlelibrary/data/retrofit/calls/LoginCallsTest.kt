/*
 * Signs in through a signin link against the rule's local server. A wrong password is refused with
 * the server's message. The right password answers 200, and the returned entitlement token is
 * stored in the project's database row.
 */
package com.allalin.articlelibrary.data.retrofit.calls

import android.net.Uri
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXProject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.Callable
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class LoginCallsTest {

    @get:Rule
    val rule = StandInServerRule()

    @Test
    fun knownUserGetsAndKeepsTheTokenAndAWrongPasswordIsRefused() {
        rule.connectWifi()
        val project = TWXProject(rule.server.appKey())
        // The entitlements URL is this project's path on the local server.
        project.entitlementsUrl = rule.server.baseUrl() + "/entitlements/" + project.id
        project.navBarBackgroundColor = "#224488"
        project.navBarForegroundColor = "#ffffff"
        project.navBarTintColor = "#ffcc00"

        val refused = Outcome<Any>()
        // The action, username and password all come from the link's query parameters.
        LoginCalls.signIn(rule.context, project, null, Uri.parse("tp://x?do=signin&username=reader@example.com&password=wrong"), refused)
        assertEquals("Invalid username or password", refused.await().failure!!.message)

        val signedIn = Outcome<Any>()
        LoginCalls.signIn(rule.context, project, null, Uri.parse("tp://x?do=signin&username=reader@example.com&password=harbour"), signedIn)
        assertEquals(200, signedIn.await().code)
        // The token is read on a pool thread, as the other tests here also do for database reads.
        val stored = Executors.newSingleThreadExecutor().submit(Callable {
            TWXDatabaseHelper.getDatabase(rule.context)!!.projectsDao().getProjectById(project.id)!!.entitlementToken
        }).get()
        assertEquals("members-token-1", stored)
    }
}
