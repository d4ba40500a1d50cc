/*
 * Lets Room store Date columns as epoch milliseconds in a Long, passing null through unchanged
 * both ways.
 */
package com.allalin.articlelibrary.data.room.converter

import androidx.room.TypeConverter

import java.util.Date

import kotlin.jvm.JvmStatic

object DateTypeConverter {
    @TypeConverter
    @JvmStatic
    fun toDate(value: Long?): Date? = value?.let { Date(it) }

    @TypeConverter
    @JvmStatic
    fun toLong(value: Date?): Long? = value?.time
}
