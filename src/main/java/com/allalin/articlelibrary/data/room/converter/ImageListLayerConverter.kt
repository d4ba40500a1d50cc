/*
 * A Room converter that stores a list of TWXImageLayer as a JSON array in one text column. A
 * stored null list and an empty list both read back as an empty list, never null.
 */
package com.allalin.articlelibrary.data.room.converter

import androidx.room.TypeConverter

import com.google.gson.reflect.TypeToken
import com.allalin.articlelibrary.data.room.models.style.TWXImageLayer
import com.allalin.articlelibrary.kits.TWXGsonKit

import kotlin.jvm.JvmStatic

object ImageListLayerConverter {
    @TypeConverter
    @JvmStatic
    fun toJsonString(imageLayers: List<TWXImageLayer>?): String {
        return TWXGsonKit.getGson().toJson(imageLayers)
    }

    @TypeConverter
    @JvmStatic
    fun toList(json: String?): List<TWXImageLayer> {
        // The anonymous TypeToken subclass keeps the element type, which Gson needs to build
        // TWXImageLayer objects rather than maps.
        val imageLayerArrayListType = object : TypeToken<List<TWXImageLayer>>() {

        }.type
        // The text "null" (a null list written by Gson) and a SQL NULL both read back as an empty
        // list.
        return if (json != null && json != "null") {
            TWXGsonKit.getGson().fromJson<List<TWXImageLayer>>(
                json,
                imageLayerArrayListType
            )
        } else {
            emptyList()
        }
    }
}
