package com.allalin.articlelibrary.ui.activities.base

import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.models.TWXContentItem

internal class ToggleOfflineQuery(val toggleResult: CollectionOfflineDeleteConfirmCallback) : RoomCallback<List<TWXContentItem>> {

    override fun executeQuery(database: TWXDatabase): List<TWXContentItem>? {
        val projectId = toggleResult.owner.project.id
        val collectionId = toggleResult.owner.collection.id

        // Items are fetched by project and collection id to find the files downloaded for offline
        // use. They are cleared while the collection is still offline, so that each item counts
        // itself among the offline items that share its target.
        val itemsForOfflineContent = database.itemDao()!!.getAllFromCollectionId(projectId, collectionId)
        database.runInTransaction(ToggleOfflineItemsRunnable(this, itemsForOfflineContent, database))

        // Turning offline off is saved after the items are cleared, each in its own transaction.
        toggleResult.owner.collection.isOffline = false
        database.runInTransaction(ToggleOfflineCollectionRunnable(this, database))

        toggleResult.owner.activity.reloadContentItem(toggleResult.owner.contentItem)

        return null
    }

    /**
     * Runs after the query, so reloadData sees the updated rows before the optional callback is
     * called.
     */
    override fun onResult(result: Any?) {
        toggleResult.owner.activity.reloadData()

        if (toggleResult.owner.callback != null) {
            toggleResult.owner.callback!!.callback()
        }
    }
}
