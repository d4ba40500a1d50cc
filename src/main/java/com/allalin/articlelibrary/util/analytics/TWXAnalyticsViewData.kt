/*
 * Mutable holder for one analytics view: viewType says whether it concerns a collection or a
 * content item; fields start null, with page 0.
 */
package com.allalin.articlelibrary.util.analytics

import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem

class TWXAnalyticsViewData {

  enum class Type {
    COLLECTION,
    CONTENT_ITEM
  }

  var viewType: Type? = null
  var collection: TWXCollection? = null
  var contentItem: TWXContentItem? = null
  var contentItemPage: Int = 0
  var collectionViewMode: String? = null
  var entitlementToken: String? = null
}
