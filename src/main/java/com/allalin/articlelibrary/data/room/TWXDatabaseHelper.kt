/*
 * Owns the on-disk database files: the per-application Room database and a separate per-project
 * full-text search file. getDatabase lazily builds and caches one Room instance, closeDatabase
 * drops it, and the executeTask overloads run work against that instance on a Needle background
 * thread. Errors are reported on the main thread. search opens the search file directly with
 * SQLiteDatabase and never goes through Room.
 */
package com.allalin.articlelibrary.data.room

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import androidx.room.migration.Migration
import com.allalin.articlelibrary.data.room.migrations.TWXMigration12To16
import com.allalin.articlelibrary.data.room.migrations.TWXMigration16To17
import com.allalin.articlelibrary.data.room.migrations.TWXMigration17To18
import com.allalin.articlelibrary.data.room.migrations.TWXMigration18To19
import com.allalin.articlelibrary.data.room.migrations.TWXMigration19To20
import com.allalin.articlelibrary.data.room.migrations.TWXMigration20To21
import com.allalin.articlelibrary.data.room.migrations.TWXMigration21To22
import com.allalin.articlelibrary.data.room.migrations.TWXMigration22To23
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXDebugKit
import com.allalin.articlelibrary.kits.TWXFileKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import java.io.File
import needle.Needle
import kotlin.jvm.JvmStatic

object TWXDatabaseHelper {

    const val EXTENSION = ".sqlite"

    @JvmStatic
    fun getSearchDBPath(context: Context?, projectId: String): File {
        return if (TWXDebugKit.isDebugMode()) {
            File(TWXFileKit.databasePath(context!!) + "debug.search." + projectId + EXTENSION)
        } else {
            File(TWXFileKit.databasePath(context!!) + "release.search." + projectId + EXTENSION)
        }
    }

    @JvmStatic
    fun getDatabasePath(context: Context?): String {
        return when {
            TWXDebugKit.isDebugMode() -> {
                when {
                    TWXReaderSettings.isReviewerMode() -> TWXFileKit.databasePath(context!!) + "debug.reviewer" + EXTENSION
                    else -> TWXFileKit.databasePath(context!!) + "debug." + TWXReaderSettings.applicationId() + EXTENSION
                }
            }

            else -> when {
                TWXReaderSettings.isReviewerMode() -> TWXFileKit.databasePath(context!!) + "release.reviewer" + "com.allalin.articlelibrary" + EXTENSION
                else -> TWXFileKit.databasePath(context!!) + "release." + TWXReaderSettings.applicationId() + "com.allalin.articlelibrary" + EXTENSION
            }
        }
    }

    /**
     * Cached instance returned by getDatabase and cleared by closeDatabase.
     */
    private var db: TWXDatabase? = null

    @JvmStatic
    fun closeDatabase() {
        // Closing and dropping the cached instance; the next getDatabase call builds a new one.
        if (db != null && db?.isOpen == true) {
            db!!.close()
        }
        db = null
    }

    @JvmStatic
    fun canSearch(context: Context?, project: TWXProject) = getSearchDBPath(context, project.id).exists()

    @JvmStatic
    fun search(context: Context?, query: String, project: TWXProject): ArrayList<String?> {
        val list = ArrayList<String?>()
        try {
            // Flag 0 is SQLiteDatabase.OPEN_READWRITE, so a missing file throws instead of being
            // created.
            val sqLiteDatabase = SQLiteDatabase.openDatabase(getSearchDBPath(context, project.id).path, null, 0)
            // This is a full-text MATCH query. The query "cat" is bound as "cat*", matching tokens
            // that start with cat. DISTINCT keeps an item with several hits once, and at most 100
            // ids come back.
            val sqlQuery = "SELECT DISTINCT ContentItemUUID\n" +
                    "FROM search_index \n" +
                    "WHERE search_index MATCH ?\n" +
                    "LIMIT 100"
            val cursor = sqLiteDatabase.rawQuery(sqlQuery, arrayOf("$query*"))
            // An empty result leaves the list empty.
            if (cursor.count > 0) {
                cursor.moveToFirst()
                list.add(cursor.getString(cursor.getColumnIndex("ContentItemUUID")))
                while (cursor.moveToNext()) {
                    list.add(cursor.getString(cursor.getColumnIndex("ContentItemUUID")))
                }
            }
            cursor.close()
            sqLiteDatabase.close()
        } catch (e: Exception) {
            // Any failure, such as a missing file or invalid MATCH syntax, is only logged. Ids
            // read before the error stay in the returned list.
            TWXLogger.error(e)
        }
        return list
    }

    @JvmStatic
    @Synchronized
    fun getDatabase(context: Context?): TWXDatabase? {
        // One instance for all threads: Room opens it on its first query, so one not open yet is
        // kept too (two instances on one file lock each other out: SQLITE_BUSY).
        if (db != null) {
            return db
        }
        // The !! throws on a null context.
        val databaseBuilder = Room.databaseBuilder(context!!, TWXDatabase::class.java, getDatabasePath(context))
            .addMigrations(*migrations)

        if (!TWXDebugKit.isDebugMode()) {
            // In release a missing migration path wipes and recreates the database. In debug Room
            // throws instead, exposing the gap.
            databaseBuilder.fallbackToDestructiveMigration()
        }

        db = databaseBuilder.build()
        return db
    }

    @JvmStatic
    fun executeTask(context: Context?, callback: RoomExecutor) {

        // Looks for the first library frame outside this helper; the result is not used
        for (el in Thread.currentThread().stackTrace) {
            if (el.className.contains("com.allalin.articlelibrary.") &&
                !el.className.contains(TWXDatabaseHelper::class.java.simpleName)
            ) {
                break
            }
        }

        Needle.onBackgroundThread().withTaskType("database-thread").execute {
            try {
                // A null context or a failed build throws here and is reported like a query error.
                val db = getDatabase(context)!!
                callback.execute(db)
            } catch (e: Exception) {
                // Errors are posted to the main thread so the listener can touch UI.
                Needle.onMainThread().execute {
                    TWXLogger.error("ROOM ERROR", e)
                    if (context is RoomExceptionListener) {
                        context.onDatabaseError(e)
                    }
                }
            }
        }
    }

    @JvmStatic
    fun <T> executeTask(context: Context?, callback: RoomCallback<T>) {
        Needle.onBackgroundThread().withTaskType("database-thread").execute {
            try {
                val db = getDatabase(context)!!
                val answer = callback.executeQuery(db)
                Needle.onMainThread().execute {
                    callback.onResult(answer)
                }
            } catch (e: Exception) {
                Needle.onMainThread().execute {
                    TWXLogger.error("ROOM ERROR", e)
                    if (context is RoomExceptionListener) {
                        context.onDatabaseError(e)
                    }
                }
            }
        }
    }

    @JvmStatic
    val migrations: Array<Migration>
        get() = arrayOf(
            TWXMigration12To16(),
            TWXMigration16To17(),
            TWXMigration17To18(),
            TWXMigration18To19(),
            TWXMigration19To20(),
            TWXMigration20To21(),
            TWXMigration21To22(),
            TWXMigration22To23(),
        )
}
