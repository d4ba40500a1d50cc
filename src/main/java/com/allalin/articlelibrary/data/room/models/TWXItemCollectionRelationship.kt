package com.allalin.articlelibrary.data.room.models

/**
 * Links a content item to a collection it appears in.
 */
class TWXItemCollectionRelationship(
    var itemId: String,
    var collectionId: String,
)
