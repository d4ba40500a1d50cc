/*
 * Runs a search over a project's content and hands the matching items to the collection adapter.
 * search stores the styles and query and queues execute as a database task, but only when a style
 * is given. execute first tries an on-device search. If that is not possible and the network is
 * reachable, it asks the search API. Otherwise it yields an empty list.
 * preparingContentItemsAreDone then configures the calculator from the stored style, sets the
 * items and reports the new size to the listener.
 */
package com.allalin.articlelibrary.ui.collection.search.adapter

import android.content.Context

import com.allalin.articlelibrary.data.retrofit.calls.SearchCalls
import com.allalin.articlelibrary.data.room.RoomExecutor
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.interfaces.TWXIStyle
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXHttpKit
import com.allalin.articlelibrary.kits.TWXPixelKit
import com.allalin.articlelibrary.ui.collection.base.adapter.TWXBaseCollectionAdapter
import com.allalin.articlelibrary.ui.collection.search.calculator.TWXNewSearchCalculator
import com.allalin.pageslibrary.layoutManager.TWXFreeFlowLayoutManager

import java.util.ArrayList
import java.util.regex.Pattern

class TWXSearchViewLayoutAdapter(tag: String, project: TWXProject, context: Context, listener: TWXBaseCollectionAdapter.CollectionAdapterListener) :
		TWXBaseCollectionAdapter(tag,
				project,
				context,
				listener),
		RoomExecutor
{
	// Set by search and read later by the queued task and the preparation callback, so they hold
	// the most recent call's values.
	private var searchQuery: String? = null
	private var style: TWXCollectionStyle? = null
	private var cellStyle: TWXIStyle? = null
	private var calculator: TWXNewSearchCalculator? = null

	fun search(style: TWXCollectionStyle?, cellStyle: TWXIStyle?, searchQuery: String?)
	{
		this.cellStyle = cellStyle
		this.style = style
		this.searchQuery = searchQuery

		// With a null style nothing is queued, because preparingContentItemsAreDone dereferences
		// style with !! and would otherwise throw.
		if(style != null) {
			TWXDatabaseHelper.executeTask(context, this)
		}
	}

	override fun getStyle(relation: TWXContentItemWithRelation): TWXIStyle
	{
		return cellStyle!!
	}

	override fun preparingContentItemsAreDone(contentItems: List<TWXContentItemWithRelation>)
	{
		// Built once and reused, so it keeps the cell style of the first search even if later
		// calls pass a different one.
		if(calculator == null) {
			calculator = TWXNewSearchCalculator(context, cellStyle!!)
		}
		calculator!!.manager = recyclerView!!.layoutManager as TWXFreeFlowLayoutManager?
		calculator!!.numberOfColumns = style!!.numberOfColumns
		calculator!!.spacing = TWXPixelKit.scaledPixel(style!!.spacingVertical.toFloat(), context)
		calculator!!.start(contentItems.size)
		setItems(contentItems)
		listener.onNewSize(contentItems.size, true, tag)
	}

	override fun execute(database: TWXDatabase)
	{
		fonts = database.fontsDao().all

		if(TWXDatabaseHelper.canSearch(context, project)) {
			// cleanString strips punctuation first; it throws on a null query, so this path needs
			// one.
			val metaIds = TWXDatabaseHelper.search(context,
					cleanString(searchQuery)!!,
					project)
			val items = database.searchDao().getItemss(metaIds)
			processContentItems(items)
		} else if(TWXHttpKit.isReachable(context)) {
			try {
				val searchModel = SearchCalls.searchSync(context,
						project.id,
						searchQuery,
						TWXDeviceKit.twxDeviceType(context))
				// Rows are fetched by id and then re-sorted so their order follows the ids in
				// searchModel.items.
				val orderedItems = sortContentItemWithRelationsByApiOrder(
						database.searchDao().getItemss(searchModel!!.items),
						searchModel.items)
				processContentItems(orderedItems)
			} catch(e: Exception) {
				processContentItems(ArrayList())
			}
		} else {
			processContentItems(ArrayList())
		}
	}

	// Orders the local items the same way the search API returned their ids.
	private fun sortContentItemWithRelationsByApiOrder(contentItemWithRelations: List<TWXContentItemWithRelation>, itemsOrder: List<String>): List<TWXContentItemWithRelation> {
		// Each item's rank is its id's index in itemsOrder, and ids absent from it get -1 and sort
		// first; for example, order [b, a] with items a, b gives b, a.
		return (contentItemWithRelations as ArrayList<TWXContentItemWithRelation>).sortedWith(kotlin.Comparator { t1, t2 ->
			return@Comparator when {
				itemsOrder.indexOf(t1?.item?.id) > itemsOrder.indexOf(t2?.item?.id) -> 1
				itemsOrder.indexOf(t1?.item?.id) < itemsOrder.indexOf(t2?.item?.id) -> -1
				else -> 0
			}
		})
	}

	override fun allowWebContent(): Boolean = false

	companion object {
		// Removes quotes and punctuation from the search query.
		fun cleanString(string: String?): String? {
			var newString = string

			val characters = arrayOf("“", "”", "\"", "'", "*", "\\", "/", "?", "!", ".", ";", ",", "%", "$", "@", "(", ")", "+", "-", "=")
			for (character in characters) {
				// Pattern.quote makes characters such as * and ? match literally, and each one is
				// removed everywhere, so "don't stop!" becomes "dont stop".
				newString = newString!!.replace(Pattern.quote(character).toRegex(), "")
			}

			return newString
		}
	}
}
