/*
 * Declares the queries TWXDurationDao_Impl carries out on the durations table: all rows of one
 * project, the first row with a given product identifier, a replacing insert, and a per-project
 * delete.
 */
package com.allalin.articlelibrary.data.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.allalin.articlelibrary.data.room.models.TWXDuration

@Dao
interface TWXDurationDao {
    @Query("SELECT * FROM durations WHERE project_id = :projectId")
    fun getByProjectId(projectId: String?): List<TWXDuration>?

    @Query("SELECT * FROM durations WHERE product_identifier = :productIdentifier LIMIT 1")
    fun getByProductIdentifier(productIdentifier: String?): TWXDuration?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg durations: TWXDuration)

    /**
     * Leaves the rows of other projects in place.
     */
    @Query("DELETE FROM durations WHERE project_id = :projectId")
    fun deleteAllByProjectId(projectId: String?)
}
