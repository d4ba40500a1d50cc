/*
 * Room queries that list and count the contentItem rows whose origialId is the given collection,
 * for browsing.
 */
package com.allalin.articlelibrary.data.room.dao.items

import androidx.room.Dao
import androidx.room.Query

import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation

@Dao
interface TWXBrowseDao {
    /**
     * Epub-kiosk rows pass only when deliveryMethod is null or not 'downloaded'; other non-null
     * formats always pass.
     */
    @Query("SELECT * FROM contentItem WHERE origialId = :collectionId AND (format != 'application/x-kiosk+epub' OR deliveryMethod IS NULL OR deliveryMethod != 'downloaded')")
    fun getItemss(collectionId: String): List<TWXContentItemWithRelation>

    @Query("SELECT count(*) FROM contentItem WHERE origialId = :collectionId AND format != 'application/x-kiosk+epub' AND format != 'application/digitalpublication+xml'")
    fun getCount(collectionId: String): Int
}
