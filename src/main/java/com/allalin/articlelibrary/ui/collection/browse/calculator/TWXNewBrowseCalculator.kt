/*
 * Answers the browse layout calculator's per-position questions from a list of content items that
 * must be assigned to items before use: whether a cell stays on screen and which style it draws
 * with.
 */
package com.allalin.articlelibrary.ui.collection.browse.calculator

import android.content.Context

import com.allalin.articlelibrary.data.room.interfaces.TWXIStyle
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation
import com.allalin.articlelibrary.ui.collection.base.calculator.TWXNewBaseCalculator

import java.util.Locale

class TWXNewBrowseCalculator(
    context: Context
) : TWXNewBaseCalculator(context) {
    override fun keepOnScreen(position: Int): Boolean =
        if (position >= 0 && position < items!!.size) {
            val item = items?.get(position)!!.item!!
            when {
                // The match is a case-insensitive substring, so a type such as "WebViewer-Inline"
                // also keeps its cell, and positions outside the list return false.
                item.contentType!!.lowercase(Locale.getDefault()).contains("webviewer") -> true
                else -> false
            }
        } else {
            false
        }

    override fun getItemStyle(position: Int): TWXIStyle? {
        return when {
            items == null -> null
            position < 0 -> null
            position >= items!!.size -> null
            // Only the first entry of the item's style list counts; a null or empty list gives
            // null, as do out-of-range positions.
            items?.get(position)?.itemStyle != null && items?.get(position)?.itemStyle!!.isNotEmpty() -> return items?.get(
                position
            )?.itemStyle!![0]
            else -> null
        }
    }

    var items: List<TWXContentItemWithRelation>? = null
}
