/*
 * Tests two parts of SearchCalls against the PublisherServer: the synchronous remote search and
 * the download of a project's search database. searchSync returns ranked item ids, or throws an
 * IOException for a key the server does not know. downloadSearchDb returns a database that the
 * test writes to TWXDatabaseHelper.getSearchDBPath, where TWXDatabaseHelper.search queries it
 * locally. A second, unchanged download is answered by the server with 304.
 */
package com.allalin.articlelibrary.data.retrofit.calls

import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXProject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class SearchCallsTest {

    @get:Rule
    val rule = StandInServerRule()

    @Test
    fun remoteSearchReturnsRankedIdsAndRefusesAnUnknownKey() {
        val result = SearchCalls.searchSync(rule.context, rule.server.appKey(), "harbour", "phone_m")!!
        // Only the first rank is fixed; the other ids are checked as a set, so their order may
        // vary.
        assertEquals("i-news", result.items[0])
        assertTrue(result.items.containsAll(listOf("i-photo", "i-clip")))
        try {
            SearchCalls.searchSync(rule.context, "no-such-app", "harbour", "phone_m")
            // Reached only if searchSync returned instead of throwing; AssertionError is not an
            // IOException, so the catch below does not swallow it.
            throw AssertionError("an unknown key must fail")
        } catch (e: IOException) {
            assertTrue(e.message!!.contains("Invalid app key"))
        }
    }

    @Test
    fun searchDatabaseIsSearchedByTheAppAndAnUnchangedOneAnswers304() {
        val project = TWXProject(rule.server.appKey())
        val first = SearchCalls.downloadSearchDb(rule.context, project.id, HashMap())
        val file = TWXDatabaseHelper.getSearchDBPath(rule.context, project.id)
        // The folder of the search database may not exist yet in a new sandbox, and outputStream
        // would fail without it.
        file.parentFile!!.mkdirs()
        first.body()!!.byteStream().use { input -> file.outputStream().use { input.copyTo(it) } }
        assertEquals(listOf("i-news", "i-members-story"), TWXDatabaseHelper.search(rule.context, "lantern", project))

        val second = SearchCalls.downloadSearchDb(rule.context, project.id, HashMap())
        // networkResponse holds what the server itself answered, which is what the 304 check
        // needs.
        assertEquals(304, second.raw().networkResponse()!!.code())
        // The body is still closed, so the connection of this response is released.
        second.body()!!.close()
    }
}
