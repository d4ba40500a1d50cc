/*
 * Stores the query parameters of a URL as per-project custom variables, in a private
 * SharedPreferences file named after the project id. process replaces the stored values with the
 * URL's parameters, and all reads them back as a string map.
 */
package com.allalin.articlelibrary.data.userSettings

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import com.allalin.articlelibrary.kits.core.TWXLogger
import java.util.Locale
import kotlin.jvm.JvmStatic

class TWXCustomVars {
    fun process(ctx: Context, uri: Uri, projectID: String) {
        TWXLogger.debug("\uD83D\uDC23 Processing URL: $uri projectId: $projectID")
        val prefs = getPreferencesForProjectID(ctx, projectID)
        val edit = prefs.edit()
        // The editor applies clear before its puts, so parameters left from an earlier URL and
        // absent now are dropped.
        edit.clear()
        for (key in uri.queryParameterNames) {
            // Keys are lowercased, so "Theme" and "theme" collide and the one iterated later wins.
            // getQueryParameter gives the first value of a repeated parameter.
            val keyCast = key.lowercase(Locale.getDefault())
            edit.putString(keyCast, uri.getQueryParameter(key))
        }
        edit.apply()
    }

    fun all(ctx: Context, projectID: String): Map<String, String> {
        val result: MutableMap<String, String> = HashMap()
        val rawValues = getPreferencesForProjectID(ctx, projectID).all
        for ((key, value) in rawValues) {
            // The cast holds because process writes only strings into this file.
            result[key] = value as String
        }
        return result
    }

    companion object {
        private fun getPreferencesForProjectID(ctx: Context, projectID: String): SharedPreferences {
            val prefName = "CustomVars_$projectID"
            return ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE)
        }

        @JvmStatic
        val instance: TWXCustomVars
            get() = TWXCustomVars()
    }
}
