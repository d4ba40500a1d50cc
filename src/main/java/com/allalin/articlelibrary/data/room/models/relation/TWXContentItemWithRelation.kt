/*
 * Room result row that joins a content item with the item styles whose id equals its itemStyleId.
 * It also adds the collections linked to the item through the TWXItemCollectionRelationship table.
 */
package com.allalin.articlelibrary.data.room.models.relation

import androidx.room.Embedded
import androidx.room.Junction
import androidx.room.Relation
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXItemCollectionRelationship
import com.allalin.articlelibrary.data.room.models.TWXItemStyle

class TWXContentItemWithRelation {
    @Embedded
    @JvmField
    var item: TWXContentItem? = null

    @Relation(
        entity = TWXItemStyle::class,
        parentColumn = "itemStyleId",
        entityColumn = "id"
    )
    @JvmField
    var itemStyle: MutableList<TWXItemStyle>? = null

    /**
     * Goes through the junction table: its itemId matches this item's id, and its collectionId
     * gives the collection's id.
     */
    @Relation(
        parentColumn = "id",
        entityColumn = "id",
        associateBy = Junction(TWXItemCollectionRelationship::class, parentColumn = "itemId", entityColumn = "collectionId")
    )
    @JvmField
    var collections: MutableList<TWXCollection>? = null

    // Same item id and, where item styles are present, the same first item style id
    fun equals(item: TWXContentItemWithRelation) : Boolean {
        // Both embedded items must be non-null, or !! throws. This overloads Any.equals rather
        // than overriding it, so == and collection lookups do not use it.
        var result: Boolean  = this.item!!.id == item.item!!.id
        if (result && item.itemStyle != null && item.itemStyle!!.size > 0) {
            result = itemStyle != null && itemStyle!!.size > 0 && itemStyle!!.get(0).id == item.itemStyle!!.get(0).id
        }
        else {
            // The other side has no styles, so the two match only if this side has none either.
            result = if (itemStyle != null && itemStyle!!.size > 0) false else result
        }

        return result
    }
}
