/*
 * Room DAO for the projects table: upserts, deletes, paged DataSource factories for browsing and
 * searching, reads by id, and the most recently visited project both as a value and as LiveData.
 */
package com.allalin.articlelibrary.data.room.dao

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.allalin.articlelibrary.data.room.models.TWXProject

@Dao
interface TWXProjectsDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg projects: TWXProject)

    /**
     * Deletes by the primary key id alone; the other fields of the passed project play no part.
     */
    @Delete
    fun remove(project: TWXProject)

    @Query("DELETE FROM projects")
    fun clearAll()

    /**
     * Each factory yields a paged source that Room invalidates and replaces when the projects
     * table changes.
     */
    @Query("SELECT * FROM projects")
    fun getDatasource(): DataSource.Factory<Int, TWXProject>

    @Query("SELECT * FROM projects")
    fun getAll(): MutableList<TWXProject>

    /**
     * Matches query as a substring of title, summary or id, so 'art' matches the title 'Smart
     * news'. An empty query matches every non-null value. A null query turns each pattern into
     * NULL, so no row matches.
     */
    @Query("SELECT * FROM projects p WHERE owner=:owner AND (title LIKE '%' || :query || '%' OR summary LIKE '%' || :query || '%' OR id LIKE '%' || :query || '%')  AND is_favourite=:isFavorite ORDER BY lower(trim(title)) ASC")
    fun searchDatasource(owner: String?, isFavorite: Boolean, query: String?): DataSource.Factory<Int, TWXProject>

    @Query("SELECT * FROM projects p WHERE (title LIKE '%' || :query || '%' OR summary LIKE '%' || :query || '%' OR id LIKE '%' || :query || '%') ORDER BY last_visit DESC")
    fun searchDatasource(query: String?): DataSource.Factory<Int, TWXProject>

    @Query("SELECT * FROM projects p WHERE owner=:owner AND (title LIKE '%' || :query || '%' OR summary LIKE '%' || :query || '%' OR id LIKE '%' || :query || '%')   ORDER BY  lower(trim(title)) ASC")
    fun searchDatasource(owner: String?, query: String?): DataSource.Factory<Int, TWXProject>

    @Query("SELECT * FROM projects WHERE id=:id")
    fun getProjectById(id: String?): TWXProject?

    @Query("SELECT * FROM projects ORDER BY last_visit DESC LIMIT 1")
    fun getLastVisitedProject(): TWXProject?

    @Query("SELECT * FROM projects ORDER BY last_visit DESC LIMIT 1")
    fun getLastVisitedLiveData(): LiveData<TWXProject>
}
