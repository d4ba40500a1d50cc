/*
 * Declares the Room database schema: the eight entity tables at schema version 23 and one accessor
 * per DAO. Room generates the concrete class. TWXDatabaseHelper builds that class with its
 * migration list and caches one shared instance, so DAOs should be reached through
 * TWXDatabaseHelper.getDatabase rather than by building a second database.
 */
package com.allalin.articlelibrary.data.room

import androidx.room.Database
import androidx.room.RoomDatabase
import com.allalin.articlelibrary.data.room.dao.TWXAnalyticsDataDao
import com.allalin.articlelibrary.data.room.dao.TWXCollectionStyleDao
import com.allalin.articlelibrary.data.room.dao.TWXCollectionsDao
import com.allalin.articlelibrary.data.room.dao.TWXContentItemDao
import com.allalin.articlelibrary.data.room.dao.TWXDurationDao
import com.allalin.articlelibrary.data.room.dao.TWXFontsDao
import com.allalin.articlelibrary.data.room.dao.TWXNewItemStyleDao
import com.allalin.articlelibrary.data.room.dao.TWXProjectsDao
import com.allalin.articlelibrary.data.room.dao.items.TWXBrowseDao
import com.allalin.articlelibrary.data.room.dao.items.TWXDetailDao
import com.allalin.articlelibrary.data.room.dao.items.TWXSearchDao
import com.allalin.articlelibrary.data.room.models.TWXAnalyticsData
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXCustomFont
import com.allalin.articlelibrary.data.room.models.TWXDuration
import com.allalin.articlelibrary.data.room.models.TWXItemStyle
import com.allalin.articlelibrary.data.room.models.TWXProject

/**
 * Changing any entity requires raising version and adding a matching entry to
 * TWXDatabaseHelper.migrations. Without one, release builds drop and recreate the data, because
 * the helper enables destructive fallback there, and debug builds fail to open the database.
 */
@Database(
    entities = [
        TWXProject::class,
        TWXContentItem::class,
        TWXItemStyle::class,
        TWXCollectionStyle::class,
        TWXDuration::class,
        TWXCustomFont::class,
        TWXAnalyticsData::class,
        TWXCollection::class,
    ],
    version = 23
)

abstract class TWXDatabase : RoomDatabase() {

    companion object {
        const val TABLE_PREFIX = ""
    }

    /**
     * Each accessor returns a Room-generated DAO bound to this database instance. The DAOs
     * therefore share its connection and its open or closed state.
     */
    abstract fun projectsDao(): TWXProjectsDao

    abstract fun itemDao(): TWXContentItemDao

    abstract fun itemStyleDao(): TWXNewItemStyleDao

    abstract fun collectionStyleDao(): TWXCollectionStyleDao

    abstract fun durationDao(): TWXDurationDao

    abstract fun fontsDao(): TWXFontsDao

    abstract fun analyticsData(): TWXAnalyticsDataDao

    abstract fun collectionsDao(): TWXCollectionsDao

    abstract fun browseDao(): TWXBrowseDao

    abstract fun detailDao(): TWXDetailDao

    abstract fun searchDao(): TWXSearchDao
}
