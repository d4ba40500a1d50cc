/*
 * Tests TWXString's helpers: placeholder remapping, adding query parameters, trimming, title case
 * and null handling.
 */
package com.allalin.articlelibrary.util.categories

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TWXStringTest {

    @Test
    fun remapStringReplacesKnownKeysAndKeepsOthers() {
        val texts = mapOf("title" to "Spring", "issue" to "No. 4")
        assertEquals("Spring - No. 4", TWXString.remapString("{title} - {issue}", texts))
        // A placeholder with no entry in the map is left as it is.
        assertEquals("{icon-download-status}", TWXString.remapString("{icon-download-status}", texts))
        // A null template gives an empty string.
        assertEquals("", TWXString.remapString(null, texts))
    }

    @Test
    fun addQueryParameterStartsOrExtendsTheQueryAndEncodes() {
        val url = TWXString.addQueryParameter("https://host/auth", "do", "signin")
        assertEquals("https://host/auth?do=signin", url)
        // An existing query is extended with &, and the value is encoded, with a space as %20 and
        // & as %26.
        assertEquals("https://host/auth?do=signin&name=a%20b%26c", TWXString.addQueryParameter(url, "name", "a b&c"))
    }

    @Test
    fun trimAndTitleCase() {
        // Every leading and trailing "/" is removed, not just one.
        assertEquals("12", TWXString.trimStringByString("//12/", "/"))
        // Each word gets an upper-case first letter and lower-case rest, so wORLD becomes World.
        assertEquals("Hello World Again", TWXString.toTitleCase("hello wORLD again"))
        assertEquals("", TWXString.safeEmptyString(null))
    }
}
