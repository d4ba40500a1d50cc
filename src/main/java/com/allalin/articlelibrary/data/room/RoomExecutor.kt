/*
 * Database work that is handed the TWXDatabase and returns nothing to its caller.
 */
package com.allalin.articlelibrary.data.room

/**
 * Work for TWXDatabaseHelper.executeTask that needs no answer on the main thread.
 */
interface RoomExecutor {

    fun execute(database: TWXDatabase)
}
