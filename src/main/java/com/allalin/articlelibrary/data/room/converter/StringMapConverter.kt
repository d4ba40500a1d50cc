/*
 * Lets Room store a string-to-string map as JSON object text; a null map is written as {} and read
 * back as an empty map.
 */
package com.allalin.articlelibrary.data.room.converter

import androidx.room.TypeConverter

import com.allalin.articlelibrary.kits.core.TWXLogger

import java.util.HashMap

import kotlin.jvm.JvmStatic

import org.json.JSONException
import org.json.JSONObject

object StringMapConverter {
    @TypeConverter @JvmStatic
    fun toMap(value: String): Map<String, String> {
        val map = HashMap<String, String>()

        // A parse error is logged, not thrown, and the keys read so far are returned, so bad text
        // yields an empty or partial map.
        try {
            val obj = JSONObject(value)
            val iter = obj.keys()
            iter?.run {
                while (iter.hasNext()) {
                    val key = iter.next()
                    map[key] = obj.getString(key)
                }
            }
        } catch (e: JSONException) {
            TWXLogger.error(e)
        }

        return map
    }

    @TypeConverter @JvmStatic
    fun toString(value: Map<String, String>?): String =
        if (value == null) JSONObject().toString() else JSONObject(value).toString()
}
