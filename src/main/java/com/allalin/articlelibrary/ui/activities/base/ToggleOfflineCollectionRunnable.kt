/*
 * Transaction body that saves the owner's collection after ToggleOfflineQuery has set its offline
 * flag to false.
 */
package com.allalin.articlelibrary.ui.activities.base

import com.allalin.articlelibrary.data.room.TWXDatabase

internal class ToggleOfflineCollectionRunnable(private val query: ToggleOfflineQuery, private val database: TWXDatabase)
    : Runnable {

    override fun run() {
        database.collectionsDao()!!.insert(query.toggleResult.owner.collection)
    }
}
