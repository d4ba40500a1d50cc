/*
 * A Room type converter that stores a TWXColor column as Gson JSON text and reads it back.
 */
package com.allalin.articlelibrary.data.room.converter

import androidx.room.TypeConverter

import com.allalin.articlelibrary.data.room.models.style.TWXColor
import com.allalin.articlelibrary.kits.TWXGsonKit

import kotlin.jvm.JvmStatic

object ColorStyleConverter {
    @TypeConverter
    @JvmStatic
    fun toJsonString(color: TWXColor?): String {
        // Gson writes a null colour as the text "null", so this converter never hands SQL NULL to
        // the column.
        return TWXGsonKit.getGson().toJson(color)
    }

    @TypeConverter
    @JvmStatic
    fun toTWXColor(json: String?): TWXColor? {
        // Gson writes a null colour as the text "null", which reads back as null like SQL NULL.
        return if (json != null && json != "null") {
            TWXGsonKit.getGson().fromJson(json, TWXColor::class.java)
        } else {
            null
        }
    }
}
