/*
 * Supplies layout decisions for search results, giving every cell the style passed in at
 * construction and never keeping a position on screen.
 */
package com.allalin.articlelibrary.ui.collection.search.calculator

import android.content.Context
import com.allalin.articlelibrary.data.room.interfaces.TWXIStyle
import com.allalin.articlelibrary.ui.collection.base.calculator.TWXNewBaseCalculator

class TWXNewSearchCalculator(context: Context, private val cellStyle: TWXIStyle) : TWXNewBaseCalculator(context) {

    /**
     * The position is ignored, so all search results share one style.
     */
    override fun getItemStyle(position: Int): TWXIStyle {
        return cellStyle
    }

    override fun keepOnScreen(position: Int): Boolean {
        return false
    }

}
