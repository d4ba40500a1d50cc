/*
 * onResult takes Any?, so implementers cast the answer of executeQuery back to T.
 */
package com.allalin.articlelibrary.data.room

/**
 * A query for TWXDatabaseHelper.executeTask: executeQuery runs off the main thread, onResult
 * receives its answer on the main thread.
 */
interface RoomCallback<T> {

    fun executeQuery(database: TWXDatabase): T?

    fun onResult(result: Any?)
}
