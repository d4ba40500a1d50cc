/*
 * Receives the exception, possibly null, raised by a database task.
 */
package com.allalin.articlelibrary.data.room

/**
 * A context implementing this is told, on the main thread, of a failed database task.
 */
interface RoomExceptionListener {

    fun onDatabaseError(e: Exception?)
}
