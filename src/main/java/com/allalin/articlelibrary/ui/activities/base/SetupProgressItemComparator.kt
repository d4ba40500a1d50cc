/*
 * Orders content items by ascending sortOrder; compareValues puts a null item or sortOrder first.
 */
package com.allalin.articlelibrary.ui.activities.base

import com.allalin.articlelibrary.data.room.models.TWXContentItem

class SetupProgressItemComparator : Comparator<TWXContentItem?> {
    override fun compare(m1: TWXContentItem?, m2: TWXContentItem?): Int {
        return compareValues(m1?.sortOrder, m2?.sortOrder)
    }
}
