/*
 * Saves a list of TWXLineLayer in one text column as Gson JSON, so a stored null list comes back
 * as an empty list and never as null.
 */
package com.allalin.articlelibrary.data.room.converter

import androidx.room.TypeConverter

import com.google.gson.reflect.TypeToken
import com.allalin.articlelibrary.data.room.models.style.TWXLineLayer
import com.allalin.articlelibrary.kits.TWXGsonKit

import kotlin.jvm.JvmStatic

object ListLineLayerConverter {
    @TypeConverter
    @JvmStatic
    fun toJsonString(lineLayers: List<TWXLineLayer>?): String {
        return TWXGsonKit.getGson().toJson(lineLayers)
    }

    @TypeConverter
    @JvmStatic
    fun toList(json: String?): List<TWXLineLayer> {
        // Without the generic TypeToken, Gson would read each element as a map instead of a
        // TWXLineLayer.
        val lineLayerArrayListType = object : TypeToken<List<TWXLineLayer>>() {

        }.type
        // The text "null" (a null list written by Gson) and a SQL NULL both read back as an empty
        // list.
        return if (json != null && json != "null") {
            TWXGsonKit.getGson().fromJson<List<TWXLineLayer>>(
                json,
                lineLayerArrayListType
            )
        } else {
            emptyList()
        }
    }
}
