/*
 * Database step of a full reload. executeQuery re-reads the visible collection and the project,
 * moves the project's nextFullReload five minutes ahead and saves it, and loads the matching
 * collection style onto the activity. onResult casts its result back to a collection. If the open
 * mode is unchanged, it swaps that collection into the activity and reloads. Otherwise it
 * navigates to the screen for the new mode and finishes this activity.
 */
package com.allalin.articlelibrary.ui.activities.base

import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXNavigator
import java.util.Date
import java.util.Locale

internal class FullReloadQueryCallback(val parent: FullReloadCallback) : RoomCallback<TWXCollection> {

    override fun executeQuery(database: TWXDatabase): TWXCollection? {
        // This is null if the collection is no longer stored, and onResult's !! then ends in the
        // caught NullPointerException.
        val collectionCurrentlyVisible = database.collectionsDao()!!.find(parent.activity.collection!!.id)

        // The project becomes null if it no longer exists, which is why the next two steps check
        // for null.
        parent.activity.project = database.projectsDao()!!.getProjectById(parent.activity.project!!.id)

        if (parent.activity.project != null) {
            val calendar = Date()
            // 1000 * 60 * 5 = 300000 ms.
            calendar.time = calendar.time + 1000 * 60 * 5 //we add 5 minutes to the current time, and make sure this will be the new next full reload date
            parent.activity.project!!.nextFullReload = calendar

            database.projectsDao()!!.insert(parent.activity.project!!)
        }

        if (parent.activity.project != null && parent.activity.collection != null) {
            parent.activity.style = database.collectionStyleDao()!!.getFromCollectionStyleId(parent.activity.project!!.id, parent.activity.collection!!.collectionStyleId)
        }

        return collectionCurrentlyVisible
    }

    override fun onResult(result: Any?) {
        val activeCollectionResult = result as TWXCollection?

        try {
            // The flag is set first, so it is true even when a null below aborts the rest.
            parent.projectReloadDone[0] = true

            //we use equals() with ignoreCase instead of == because we don't want case sensitivity.
            if (parent.activity.collection!!.openCollectionAs.equals(activeCollectionResult!!.openCollectionAs!!.lowercase(Locale.getDefault()), ignoreCase = true)) {
                parent.activity.collection = activeCollectionResult

                parent.activity.reloadData()
            } else {
                // The open mode differs, so a new screen for the fresh collection is opened and
                // this one is finished.
                TWXNavigator.navigateToViewControllerForCollection(activeCollectionResult, null, parent.activity.project!!, parent.activity, true, 0)
                parent.activity.finish()
            }

            // This is only reached when no null was hit, so a caught exception leaves
            // isFullReloadNeeded unchanged.
            parent.activity.isFullReloadNeeded = false
        } catch (NullPointerException: NullPointerException) {
            // A null collection, result, openCollectionAs or project ends here and is only logged.
            TWXLogger.error(NullPointerException)
        }
    }
}
