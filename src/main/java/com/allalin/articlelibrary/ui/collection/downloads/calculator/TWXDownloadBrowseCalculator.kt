/*
 * Supplies layout answers for a download list: every cell gets the one style given at
 * construction, and only cells whose item's content type contains "webviewer", in any case, stay
 * on screen.
 */
package com.allalin.articlelibrary.ui.collection.downloads.calculator

import android.content.Context

import com.allalin.articlelibrary.data.room.interfaces.TWXIStyle
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation
import com.allalin.articlelibrary.ui.collection.base.calculator.TWXNewBaseCalculator

class TWXDownloadBrowseCalculator(context: Context, private val cellStyle: TWXIStyle) : TWXNewBaseCalculator(context)
{
	/**
	 * Must be set before keepOnScreen gets a position, because that method dereferences it with
	 * !!.
	 */
	var items: List<TWXContentItemWithRelation>? = null

	override fun getItemStyle(position: Int): TWXIStyle
	{
		return cellStyle
	}

	override fun keepOnScreen(position: Int): Boolean
	{
		if(position >= 0 && position < items!!.size) {
			return items!![position].item!!.contentType!!.lowercase().contains("webviewer")
		}

		return false
	}
}
