/*
 * Shows a table of contents as a paged RecyclerView list of one collection's content items, with a
 * title, subtitle and cover image on each row. updateCollection runs a Room query through
 * TWXDatabaseHelper that builds a LiveData of PagedLists. It then points one shared observer at
 * that LiveData, and the observer passes each list to submitList. onBindViewHolder fills each row
 * from the first style's TOC style and sends taps to the MenuItemSelectedListener. Once the row is
 * laid out, it loads the cover image with Picasso.
 */
package com.allalin.articlelibrary.ui.detail.toc

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.dao.TWXContentItemDao
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXItemStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation
import com.allalin.articlelibrary.data.room.models.style.TWXTocStyle
import com.allalin.articlelibrary.ui.base.TWXTopCropImageView
import com.allalin.articlelibrary.util.categories.TWXString
import java.io.File

/**
 * When project is null, the cover image step is skipped, so no row loads an image.
 */
class TWXTOCMenuAdapter(
    private val context: Context,
    private val menuItemSelectedListener: MenuItemSelectedListener,
    private val project: TWXProject?
) : PagedListAdapter<TWXContentItemWithRelation, TWXTOCMenuAdapter.MenuViewHolder>(
    object :
        DiffUtil.ItemCallback<TWXContentItemWithRelation>() {
        /**
         * Rows are matched by the id of the wrapped item, and a relation whose item is null throws
         * here.
         */
        override fun areItemsTheSame(
            oldItem: TWXContentItemWithRelation,
            newItem: TWXContentItemWithRelation
        ): Boolean {
            return (oldItem.item!!.id == newItem.item!!.id)
        }

        /**
         * Contents are compared only by id, so a row whose id is unchanged counts as unchanged
         * even if its text or style changed.
         */
        override fun areContentsTheSame(
            oldItem: TWXContentItemWithRelation,
            newItem: TWXContentItemWithRelation
        ): Boolean {
            return (oldItem.item!!.id == newItem.item!!.id)
        }
    }) {

    // Holds the LiveData being observed now, so the next updateCollection can detach the observer
    // from it.
    private var currentList: LiveData<PagedList<TWXContentItemWithRelation>>? = null
    // One observer instance is reused for every list, which lets removeObserver find and detach it
    // later.
    private val listObserver = Observer<PagedList<TWXContentItemWithRelation>> { submitList(it) }

    fun updateCollection(owner: LifecycleOwner?, project: TWXProject, collection: TWXCollection) {
        TWXDatabaseHelper.executeTask(context, object : RoomCallback<LiveData<PagedList<TWXContentItemWithRelation>>>{

            override fun executeQuery(database: TWXDatabase): LiveData<PagedList<TWXContentItemWithRelation>> {
                // Both the DAO and the data source factory are force-unwrapped, so a null from
                // either throws inside the query.
                val dao: TWXContentItemDao = database.itemDao()!!
                val factory = dao.getTocItemsDatasourceFromCollection(project.id, collection.id)!!
                // The page size is 50, so items load in chunks of 50 as the list scrolls.
                return LivePagedListBuilder<Int, TWXContentItemWithRelation>(factory, 50).build()
            }

            override fun onResult(result: Any?) {
                @Suppress("UNCHECKED_CAST")
                val result = result as LiveData<PagedList<TWXContentItemWithRelation>>?
                // Each call moves the observer from the previous list to the new one, so only
                // the latest collection is submitted. Both owner and result
                // must be non-null or this throws.
                currentList?.removeObserver(listObserver)
                currentList = result
                result!!.observe(owner!!, listObserver)
            }
        })
    }

    interface MenuItemSelectedListener {
        fun menuItemSelected(contentItem: TWXContentItem)
    }

    // Every row inflates the same menu_toc_item_cell layout, and the view type i is ignored.
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): MenuViewHolder {
        val itemView = LayoutInflater.from(context).inflate(
            R.layout.menu_toc_item_cell, viewGroup, false
        )
        return MenuViewHolder(itemView)
    }

    override fun onBindViewHolder(menuViewHolder: MenuViewHolder, position: Int) {

        // getItem returns null for a position that paging has not loaded yet, and then nothing is
        // bound to the row.
        getItem(position)?.let { relation ->
            val item = relation.item
            // Only the first style in the relation is used. An empty style list gives no style,
            // but a null list throws.
            val itemStyle: TWXItemStyle? =
                relation.itemStyle!!.let { if (it.isNotEmpty()) it[0] else null }
            // A null item stops the bind before the click listener and the texts are set.
            if (item == null) return

            menuViewHolder.itemView.setOnClickListener {
                menuItemSelectedListener.menuItemSelected(item)
            }
            val tocStyle: TWXTocStyle? = itemStyle?.tocStyle

            // Without a TOC style, the title, subtitle and content description are not set in this
            // bind.
            tocStyle?.let { tocStyle ->
                val title = TWXString.remapString(tocStyle.tocTitleText, item.textLibrary)
                // A text transform that is not set keeps the remapped text as is.
                val title_transformed = itemStyle!!.transformString(title, tocStyle.tocTitleTextTransform ?: "")
                // Accessibility services read the transformed title behind the "item: " prefix.
                menuViewHolder.relLayout.contentDescription = "item: $title_transformed"
                menuViewHolder.textView.text = title_transformed
                menuViewHolder.subtitleView.text = itemStyle.transformString(
                    TWXString.remapString(
                        tocStyle.tocSubtitleText,
                        item.textLibrary
                    ), tocStyle.tocSubtitleTextTransform ?: ""
                )
            }
            // Posting waits until the view is laid out, so getCoverImageUrl receives the measured
            // width and height instead of zero.
            menuViewHolder.imageView.post {
                if (project != null) {
                    // Online URLs are requested only when the project is not in offline mode. An
                    // empty or null URL loads nothing.
                    if (!TextUtils.isEmpty(item.getCoverImageUrl(!project.offlineMode, menuViewHolder.imageView.width, menuViewHolder.imageView.height))) {
                        val url : String = item.getCoverImageUrl(!project.offlineMode, menuViewHolder.imageView.width, menuViewHolder.imageView.height)!!
                        // Remote URLs are loaded directly, anything else is treated as a local file path
                        if (url.startsWith("http") || url.startsWith("https")){
                            // fit() resizes the image to the laid-out view, and centerInside()
                            // keeps its aspect ratio within those bounds.
                            Picasso.get().load(url).fit().centerInside().into(menuViewHolder.imageView)
                        }
                        else{
                            Picasso.get().load(File(url)).fit().centerInside().into(menuViewHolder.imageView)
                        }
                    }
                }
            }
        }
    }

    // Each row's four views are looked up once when the holder is created, and a missing id throws
    // at that point.
    class MenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val subtitleView: TextView
        val relLayout: ConstraintLayout
        val imageView: TWXTopCropImageView
        val textView: TextView

        init {
            relLayout = itemView.findViewById<ConstraintLayout>(R.id.menuRelativeLayout)!!
            textView = itemView.findViewById<TextView>(R.id.menuTextview)!!
            subtitleView = itemView.findViewById<TextView>(R.id.menuSubtitleview)!!
            imageView = itemView.findViewById<TWXTopCropImageView>(R.id.menuImage)!!
        }
    }
}
