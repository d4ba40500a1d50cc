/*
 * Transaction body that writes the activity's collection, with its updated offline flag, through
 * the collections DAO.
 */
package com.allalin.articlelibrary.ui.activities.base

import com.allalin.articlelibrary.data.room.TWXDatabase

internal class RenewOfflineRunnable (private val callback: RenewOfflineCallback, private val database: TWXDatabase) : Runnable {
    override fun run() {
        database.collectionsDao()!!.insert(callback.activity.collection!!)
    }
}
