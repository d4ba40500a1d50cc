/*
 * Small static string helpers for trimming, adding query parameters, filling {key} placeholders
 * and title casing, callable from Java.
 */
package com.allalin.articlelibrary.util.categories

import android.net.Uri
import java.util.Locale

object TWXString {

    /** Removes [trim] from both ends, as often as it stands there: ("/a/b/", "/") gives "a/b". */
    @JvmStatic
    fun trimStringByString(string: String, trim: String): String {
        // An empty trim would match at both ends forever without shortening the string.
        if (trim.isEmpty()) return string
        var result = string
        while (result.startsWith(trim)) result = result.substring(trim.length)
        while (result.endsWith(trim)) result = result.substring(0, result.length - trim.length)
        return result
    }

    /** Appends key=value (both encoded) to the query of [url]. */
    @JvmStatic
    fun addQueryParameter(url: String, key: String, value: String): String {
        // Example: ("a?x=1", "b", "c d") gives "a?x=1&b=c%20d".
        val separator = if (url.contains("?")) "&" else "?"
        return url + separator + Uri.encode(key) + "=" + Uri.encode(value)
    }

    /**
     * Replaces each {key} in [string] by its text in [texts]; a key that has no text stays as it is,
     * e.g. "{icon-download-status}".
     */
    @JvmStatic
    fun remapString(string: String?, texts: Map<String, String>?): String {
        // A null string gives the empty string, and a null or empty map returns the string
        // untouched.
        if (string == null) return ""
        if (texts.isNullOrEmpty()) return string
        // A key cannot contain braces, so "{{a}}" with a mapped to x becomes "{x}".
        return Regex("\\{([^{}]+)\\}").replace(string) { match -> texts[match.groupValues[1]] ?: match.value }
    }

    /** Upper-cases the first letter of each word and lower-cases the rest: "hello wORLD" gives "Hello World". */
    @JvmStatic
    fun toTitleCase(string: String): String {
        val result = StringBuilder(string.length)
        var startOfWord = true
        for (c in string) {
            result.append(if (startOfWord) c.titlecaseChar() else c.lowercase(Locale.getDefault()))
            // Only whitespace starts a new word, so "a-b" becomes "A-b", not "A-B".
            startOfWord = c.isWhitespace()
        }
        return result.toString()
    }

    @JvmStatic
    fun safeEmptyString(string: String?): String {
        return string ?: ""
    }
}
