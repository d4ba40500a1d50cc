/*
 * Plain mutable holder whose five fields line up with the analytics_data columns in the version 23
 * schema; only id is non-nullable.
 */
package com.allalin.articlelibrary.data.room.models

/**
 * One logged analytics event waiting to be dispatched. sessionId stays null until a dispatch tags
 * the row; id is assigned by the database on insert.
 */
class TWXAnalyticsData {
    var id: Long = 0
    var json: String? = null
    var provider: String? = null
    var event: String? = null
    var sessionId: String? = null
}
