/*
 * A Room converter for a TWXTocStyle column that keeps the whole style object as one Gson JSON
 * string.
 */
package com.allalin.articlelibrary.data.room.converter

import androidx.room.TypeConverter

import com.allalin.articlelibrary.data.room.models.style.TWXTocStyle
import com.allalin.articlelibrary.kits.TWXGsonKit

import kotlin.jvm.JvmStatic

object TocStyleConverter {
    @TypeConverter
    @JvmStatic
    fun toJsonString(tocStyle: TWXTocStyle?): String {
        // Returns text even for a null style, so this converter never gives the column SQL NULL.
        return TWXGsonKit.getGson().toJson(tocStyle)
    }

    @TypeConverter
    @JvmStatic
    fun toTocStyle(json: String?): TWXTocStyle? {
        // The text "null" is what Gson writes for a null style; it reads back as null.
        return if (json != null && json != "null") {
            TWXGsonKit.getGson().fromJson(json, TWXTocStyle::class.java)
        } else {
            null
        }
    }
}
