/*
 * Room DAO for the collection table: lookups by project, id, name and flag columns, inserts that
 * replace on key conflict, deletes, and a content-size total over a collection subtree.
 */
package com.allalin.articlelibrary.data.room.dao

import android.database.Cursor

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.allalin.articlelibrary.data.room.models.TWXCollection

@Dao
interface TWXCollectionsDao {
    @Query("SELECT * FROM collection")
    fun getAll(): MutableList<TWXCollection>

    @Query("SELECT * FROM collection WHERE projectId = :projectId")
    fun getByProjectId(projectId: String): MutableList<TWXCollection>

    @Query("SELECT * FROM collection WHERE projectId = :id")
    fun getCursorAllByProjectId(id: String): Cursor

    /**
     * Picks the project's collection with shouldShowInFront set and sortKey 0; null when none
     * matches, and only the first row when several do.
     */
    @Query("SELECT * FROM collection WHERE projectId = :projectId AND shouldShowInFront = 1 AND sortKey = 0")
    fun getHamburgerMenuCollection(projectId: String): TWXCollection?

    @Query("SELECT * FROM collection WHERE projectId = :projectId AND isRoot = 1")
    fun getRoot(projectId: String): TWXCollection?

    @Query("SELECT * FROM collection WHERE name = :collectionName LIMIT 1")
    fun find(collectionName: String): TWXCollection?

    @Query("SELECT * FROM collection WHERE id = :id LIMIT 1")
    fun getById(id: String): TWXCollection?

    @Query("SELECT EXISTS (SELECT  * from collection where id =:collectionId)")
    fun hasCollection(collectionId: String): Boolean

    /**
     * REPLACE deletes any row with the same primary key before inserting, so this call also works
     * as an upsert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg items: TWXCollection)

    @Update
    fun update(collection: TWXCollection?)

    @Delete
    fun delete(vararg collection: TWXCollection)

    @Query("DELETE FROM collection WHERE id = :collectionId")
    fun delete(collectionId: String)

    @Query("DELETE FROM collection")
    fun clearAll()

    /**
     * The recursive CTE starts at collectionId within projectId and keeps adding collections whose
     * parentId is already in the set, so every descendant counts; e.g. A with child B, holding
     * items of 10 and 5, gives 15. SUM over no items yields null.
     */
    @Query("with RECURSIVE getContent as ( select id from collection where projectId = :projectId AND id =:collectionId Union all select col.id from collection col inner join getContent c on col.parentId = c.id) select sum(content_size) AS projectFileSize from contentItem where containingCollections in (select id from getContent)")
    fun getCollectionSize(projectId:String,collectionId: String): Long?

}
