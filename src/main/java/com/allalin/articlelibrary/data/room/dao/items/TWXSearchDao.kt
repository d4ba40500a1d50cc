/*
 * Fetches content_items rows whose id appears in itemIds; Room expands the list into one
 * placeholder per element.
 */
package com.allalin.articlelibrary.data.room.dao.items

import androidx.room.Dao
import androidx.room.Query

import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation

@Dao
interface TWXSearchDao {
    @Query("SELECT * FROM content_items ci WHERE ci.id IN (:itemIds)")
    fun getItemss(itemIds: List<String?>): List<TWXContentItemWithRelation>
}
