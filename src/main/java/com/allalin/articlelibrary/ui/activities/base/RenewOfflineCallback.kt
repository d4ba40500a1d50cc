/*
 * Sets the collection's offline flag, saves it in a transaction through RenewOfflineRunnable, then
 * refreshes the options menu.
 */
package com.allalin.articlelibrary.ui.activities.base

import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase

internal class RenewOfflineCallback(val activity: TWXBaseCollectionActivity, val newOffline: Boolean) : RoomCallback<Any> {

    override fun executeQuery(database: TWXDatabase): Any? {
        // This is set before the transaction because the runnable saves this same collection
        // object.
        activity.collection!!.isOffline = newOffline

        database.runInTransaction(RenewOfflineRunnable(this, database))

        return null
    }

    override fun onResult(result: Any?) {
        activity.invalidateOptionsMenu()
    }
}
