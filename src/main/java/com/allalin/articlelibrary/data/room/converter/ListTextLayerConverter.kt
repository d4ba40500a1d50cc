/*
 * Lets Room store a list of TWXTextLayer as JSON text using the Gson instance from TWXGsonKit.
 */
package com.allalin.articlelibrary.data.room.converter

import androidx.room.TypeConverter

import com.google.gson.reflect.TypeToken
import com.allalin.articlelibrary.data.room.models.style.TWXTextLayer
import com.allalin.articlelibrary.kits.TWXGsonKit

import kotlin.jvm.JvmStatic

object ListTextLayerConverter {
    @TypeConverter
    @JvmStatic
    fun toJsonString(imageLayers: List<TWXTextLayer>?): String {
        return TWXGsonKit.getGson().toJson(imageLayers)
    }

    @TypeConverter
    @JvmStatic
    fun toList(json: String?): List<TWXTextLayer> {

        // The anonymous TypeToken subclass keeps the element type at runtime, so Gson builds
        // TWXTextLayer objects.
        val imageLayerArrayListType = object : TypeToken<List<TWXTextLayer>>() {

        }.type
        // Gson writes a null list as the text "null", so a null list reads back as an empty list.
        return if (json != null && json != "null") {
            TWXGsonKit.getGson().fromJson<List<TWXTextLayer>>(
                json,
                imageLayerArrayListType
            )
        } else {
            emptyList()
        }
    }
}
