/*
 * Room DAO for the contentItem table, used both for plain lookups and for table-of-contents
 * queries that select items by origialId, sort them by sortKey and often leave out the
 * 'application/digitalpublication+xml' format. Results come back as entity lists, single nullable
 * rows, counts, Cursors or a paging DataSource.Factory; inserts replace rows on key conflict.
 */
package com.allalin.articlelibrary.data.room.dao

import android.database.Cursor

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation

import java.util.Date

@Dao
interface TWXContentItemDao {

    @Query("SELECT * FROM contentItem")
    fun getAll(): MutableList<TWXContentItem>

    @Query("SELECT * FROM contentItem WHERE projectId = :projectId")
    fun getAllFromProjectId(projectId: String): MutableList<TWXContentItem>

    /**
     * Both conditions must hold, so an item in the right collection but with another projectId is
     * left out.
     */
    @Query("SELECT * FROM contentItem WHERE projectId = :projectId AND containingCollections = :collectionId")
    fun getAllFromCollectionId(projectId: String, collectionId: String): MutableList<TWXContentItem>

    @Query("SELECT * FROM contentItem WHERE projectId = :projectId")
    fun getCursorAllByProjectId(projectId: String): Cursor

    @Query("SELECT * FROM contentItem WHERE id = :id LIMIT 1")
    fun getById(id: String?): TWXContentItem?
    
    @Query("Select count(*) from contentItem where contentItem.id=:targetId")
    fun getByCountOfTarget(targetId: String):Int?

    @Query("SELECT contentItem.* FROM contentItem LEFT JOIN collection ON contentItem.containingCollections = collection.id WHERE contentItem.projectId = :projectId AND contentItem.name = :contentItemName AND collection.id = :collectionId")
    fun findByCollection(projectId: String, collectionId: String, contentItemName: String): TWXContentItem?

    @Query("Select count(*) from contentItem where contentItem.projectId=:projectId AND contentItem.origialId=:collectionId")
    fun getCount(projectId:String,collectionId:String):Int

    /**
     * Counts the same rows as getCount minus those with format
     * 'application/digitalpublication+xml'.
     */
    @Query("Select count(*) from contentItem where contentItem.projectId=:projectId AND contentItem.format!='application/digitalpublication+xml' AND contentItem.origialId=:collectionId")
    fun getCountToc(projectId:String,collectionId:String):Int

    /**
     * A null targetCollectionId matches no row, since SQL equality with NULL is never true; the
     * result is then empty.
     */
    @Query("SELECT * FROM contentItem WHERE contentItem.projectId=:projectId AND contentItem.format!='application/digitalpublication+xml' AND contentItem.origialId=:targetCollectionId")
    fun getByTargetCollectionId(projectId:String,targetCollectionId:String?):List<TWXContentItem>

    /**
     * The WHERE test on collection.sortKey drops items with no matching collection, so the LEFT
     * JOIN acts like an inner join; with several name matches only the first row is returned.
     */
    @Query("SELECT contentItem.* FROM contentItem LEFT JOIN collection ON contentItem.containingCollections = collection.id WHERE contentItem.projectId = :projectId AND contentItem.name = :contentItemName AND collection.sortKey = 0")
    fun findbyProject(projectId: String, contentItemName: String,origialCollection: String): TWXContentItem?

    @Query("DELETE FROM contentItem WHERE id = :itemId")
    fun delete(itemId: String)

    /**
     * Removes every item whose containingCollections equals the given id.
     */
    @Query("DELETE FROM contentItem WHERE containingCollections = :id")
    fun deleteByProjectId(id: String)

    @Query("DELETE FROM contentItem")
    fun clearAll()

    @Query("SELECT EXISTS (SELECT  * from contentItem where id =:itemId)")
    fun hasContentItem(itemId: String): Boolean

    /**
     * ISNULl is SQLite's ISNULL operator, so only items without a parentId are returned, ordered
     * by sortKey.
     */
    @Query("SELECT * FROM contentItem WHERE contentItem.containingCollections=:collectionId AND contentItem.parentId ISNULl order by contentItem.sortKey ASC")
    fun getAll(projectId:String, collectionId: String):List<TWXContentItem>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg items: TWXContentItem)

    @Delete
    fun delete(vararg item: TWXContentItem)

    /**
     * Room loads these rows page by page in sortKey order, and each data source it creates is
     * invalidated when contentItem changes, prompting a reload.
     */
    @Query("SELECT * FROM contentItem WHERE contentItem.projectId=:projectId AND contentItem.origialId=:collectionId order by contentItem.sortKey ASC")
    fun getTocItemsDatasourceFromCollection(projectId: String,collectionId: String): DataSource.Factory<Int,TWXContentItemWithRelation>

    @Query("SELECT * FROM contentItem WHERE contentItem.projectId=:projectId AND contentItem.origialId=:collectionId AND contentItem.format!='application/digitalpublication+xml' order by contentItem.sortKey ASC")
    fun getListOfHaveContent(projectId: String,collectionId: String):List<TWXContentItem>

    /**
     * Null for an item never visited or not stored.
     */
    @Query("SELECT Max(last_visited) FROM contentItem WHERE contentItem.id=:id")
    fun getLastUpdateVisit(id:String):Date?

    @Query("select content_size from contentItem where id=:id")
    fun getContentSize(id:String):Long

    /**
     * Up to three items that have a visit time, most recent first; the caller must close the
     * Cursor.
     */
    @Query("select *  from contentItem  WHERE last_visited IS NOT NULL ORDER BY last_visited DESC limit 3")
    fun getItemsByLastVisited():Cursor
}
