/*
 * Declares the queries TWXCollectionStyleDao_Impl carries out on the collection_styles table: one
 * style looked up by project and id, a replacing insert, and deletes for one project or all of
 * them.
 */
package com.allalin.articlelibrary.data.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle

@Dao
interface TWXCollectionStyleDao {
    @Query("SELECT * FROM collection_styles WHERE project_id = :projectId AND id = :styleId LIMIT 1")
    fun getFromCollectionStyleId(projectId: String?, styleId: String?): TWXCollectionStyle?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg styles: TWXCollectionStyle)

    /**
     * Removes every project's styles.
     */
    @Query("DELETE FROM collection_styles")
    fun clearAll()

    @Query("DELETE FROM collection_styles WHERE project_id = :projectId")
    fun deleteAllByProjectId(projectId: String?)
}
