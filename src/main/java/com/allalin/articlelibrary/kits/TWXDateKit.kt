/*
 * Small time helpers that read the system clock on each call: a future-date check, the current
 * calendar year, and the current Unix time in whole seconds.
 */
package com.allalin.articlelibrary.kits

import java.util.Calendar
import java.util.Date
import kotlin.jvm.JvmStatic

object TWXDateKit {
    @JvmStatic
	fun isDatetimeGreaterThanCurrentDatetime(date: Date): Boolean {
        val currentDate = Calendar.getInstance()
        return date.time > currentDate.timeInMillis
    }

    @JvmStatic
    val currentYear: Int
        get() {
            val currentDate = Calendar.getInstance()
            return currentDate.get(Calendar.YEAR)
        }

    @JvmStatic
    val unixTimestamp: Long
        get() = Date().time / 1000
}
