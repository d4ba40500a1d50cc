/*
 * Room queries over analytics_data that drive dispatches in batches. Rows are inserted without a
 * session id, and a dispatch stamps every pending row with one id. The dispatch then reads those
 * rows back per event, and afterwards either deletes them or clears the id so they are pending
 * again.
 */
package com.allalin.articlelibrary.data.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

import com.allalin.articlelibrary.data.room.models.TWXAnalyticsData

@Dao
interface TWXAnalyticsDataDao {
    @Insert
    fun insert(vararg data: TWXAnalyticsData)

    /**
     * Events of the rows not yet tagged by a dispatch.
     */
    @get:Query("SELECT DISTINCT event FROM analytics_data WHERE session_id IS NULL")
    val eventKeys: List<String?>?

    /**
     * Tags every pending row with the dispatch's session id.
     */
    @Query("UPDATE analytics_data SET session_id = :sessionId WHERE session_id IS NULL")
    fun updateSessionId(sessionId: String)

    /**
     * Rows inserted after updateSessionId stay pending and are not counted.
     */
    @Query("SELECT count(*) FROM analytics_data WHERE session_id = :sessionId")
    fun getCountTHatHaveSessionId(sessionId: String): Int

    /**
     * A null event matches no row, because event = NULL is never true in SQL.
     */
    @Query("SELECT * FROM analytics_data WHERE event = :event AND session_id = :sessionId")
    fun getAnalyticsDataByEvent(event: String?, sessionId: String): List<TWXAnalyticsData?>?

    @Query("DELETE FROM analytics_data WHERE session_id = :sessionId")
    fun deleteBySessionId(sessionId: String)

    /**
     * Makes the rows of a failed dispatch pending again.
     */
    @Query("UPDATE analytics_data SET session_id = NULL WHERE session_id = :sessionId")
    fun clearSessionId(sessionId: String)
}
