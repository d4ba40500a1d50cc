/*
 * Room query callback that replaces the stored content with the given project, items, collections
 * and styles in one executeQuery call. It clears item styles, collection styles, items and
 * collections, inserts the project, then inserts each list in order. Any exception is logged and
 * reported as false, and onResult ignores the outcome.
 */
package com.allalin.articlelibrary.ui.activities

import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXItemStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.core.TWXLogger

internal class ProjectMockDataCallback(val twxProject: TWXProject,
                                       val twxContentItemList: List<TWXContentItem>,
                                       val twxCollectionList: List<TWXCollection>,
                                       val twxCollectionStyleList: List<TWXCollectionStyle>,
                                       val twxItemStyleList: List<TWXItemStyle>) : RoomCallback<Boolean> {

    override fun executeQuery(database: TWXDatabase): Boolean {
        return try {
            // Styles are cleared before items and collections; the projects table is not cleared
            // here, only inserted into.
            database.itemStyleDao()!!.clearAll()
            database.collectionStyleDao()!!.clearAll()
            database.itemDao()!!.clearAll()
            database.collectionsDao()!!.clearAll()
            // The project is inserted before the rows that follow, and an empty list simply
            // inserts nothing.
            database.projectsDao()!!.insert(this.twxProject)
            for (i in 0 until this.twxContentItemList.size) {
                database.itemDao()!!.insert(this.twxContentItemList[i])
            }
            for (i in 0 until this.twxCollectionList.size) {
                database.collectionsDao()!!.insert(this.twxCollectionList[i])
            }

            for (i in 0 until this.twxCollectionStyleList.size) {
                database.collectionStyleDao()!!.insert(this.twxCollectionStyleList[i])
            }


            for (i in 0 until this.twxItemStyleList.size) {
                database.itemStyleDao()!!.insert(this.twxItemStyleList[i])
            }
            true
        } catch (e: Exception) {
            // Logs the exception and returns false rather than throwing, so the caller only sees
            // the Boolean.
            TWXLogger.error(e)
            false
        }
    }

    override fun onResult(result: Any?) {
        // Do nothing
    }
}
