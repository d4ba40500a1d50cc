/*
 * Transaction body that clears offline files: each item that mayBeDeleted allows gets its disk
 * cache cleared and diskUsage reset to 0, and is then saved.
 */
package com.allalin.articlelibrary.ui.activities.base

import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.models.TWXContentItem

internal class ToggleOfflineItemsRunnable(
        private val query: ToggleOfflineQuery,
        private val items: List<TWXContentItem?>?,
        private val database: TWXDatabase)
    : Runnable {

    override fun run() {
        // items must not be null, and an empty list does nothing.
        if (!items!!.isEmpty()) {
            for (itemForOfflineContent in items) {
                // A null entry throws, and items refused by mayBeDeleted stay untouched.
                if (itemForOfflineContent!!.mayBeDeleted(database)) {
                    itemForOfflineContent.clearDiskCache(query.toggleResult.owner.activity.context)
                    itemForOfflineContent.diskUsage = 0

                    database.itemDao()!!.insert(itemForOfflineContent)
                }
            }
        }
    }
}
