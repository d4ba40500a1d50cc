/*
 * Room DAO for the item_styles table: reads one style by project and id, upserts batches, and
 * deletes per project or entirely.
 */
package com.allalin.articlelibrary.data.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.allalin.articlelibrary.data.room.models.TWXItemStyle

@Dao
interface TWXNewItemStyleDao {
    /**
     * A null argument finds no row, as SQL '=' never matches NULL.
     */
    @Query("SELECT * FROM item_styles WHERE project_id = :projectId AND id = :id LIMIT 1")
    fun getById(projectId: String?, id: String?): TWXItemStyle?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg styles: TWXItemStyle)

    @Query("DELETE FROM item_styles")
    fun clearAll()

    @Query("DELETE FROM item_styles WHERE project_id = :projectId")
    fun deleteAllByProjectId(projectId: String?)
}
