package com.allalin.articlelibrary.ui.menu

import android.graphics.Color
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXDebugKit
import com.allalin.articlelibrary.ui.activities.collection.browse.TWXBrowseCollectionActivity
import com.allalin.articlelibrary.ui.activities.collection.downloads.TWXDownloadsActivity
import com.allalin.articlelibrary.ui.activities.collection.search.TWXSearchActivity
import com.allalin.articlelibrary.ui.collection.TWXCollectionView
import com.allalin.articlelibrary.ui.collection.base.adapter.TWXBaseCollectionAdapter

/**
 * The hamburger menu: the project's menu collection (tag "menu") above the settings, reload,
 * offline and (in debug mode) debug actions, each handed to the hosting activity's dismissAction.
 */
class TWXMenuView(private val activity: AppCompatActivity, type: String, private var project: TWXProject) : LinearLayout(activity) {

    private val collectionView = TWXCollectionView("menu", activity, R.string.empty, R.string.empty, R.string.reload_button, null)
    private val actions = LinearLayout(activity)

    init {
        orientation = VERTICAL
        tag = type
        setBackgroundColor(Color.WHITE)
        addView(collectionView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        actions.orientation = VERTICAL
        addView(actions, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        addAction(R.string.menu_settings, "settings")
        addAction(R.string.menu_reload, "reload")
        addAction(R.string.menu_offline, "offline")
        if (TWXDebugKit.isDebugMode()) addAction(R.string.menu_debug, "debug")
    }

    private fun addAction(titleId: Int, action: String) {
        val button = Button(activity)
        button.setText(titleId)
        button.setOnClickListener { dismissAction(action) }
        actions.addView(button, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    private fun dismissAction(action: String) {
        when (activity) {
            is TWXBrowseCollectionActivity -> activity.dismissAction(action)
            is TWXSearchActivity -> activity.dismissAction(action)
            is TWXDownloadsActivity -> activity.dismissAction(action)
        }
    }

    /**
     * Loads the menu collection and its style; its items go to the listener like any grid's.
     */
    fun configureMenuView(activity: AppCompatActivity, project: TWXProject?, listener: TWXBaseCollectionAdapter.CollectionAdapterListener?) {
        if (project != null) this.project = project
        val menuProject = this.project
        TWXDatabaseHelper.executeTask(activity, object : RoomCallback<TWXCollection> {
            var style: TWXCollectionStyle? = null

            override fun executeQuery(database: TWXDatabase): TWXCollection? {
                val collection = database.collectionsDao()!!.getHamburgerMenuCollection(menuProject.id)
                if (collection != null) {
                    style = database.collectionStyleDao()!!.getFromCollectionStyleId(menuProject.id, collection.collectionStyleId)
                }
                return collection
            }

            override fun onResult(result: Any?) {
                val collection = result as TWXCollection? ?: return
                style?.let { setBackgroundColor(TWXColorKit.parseColor(it.backgroundColor)) }
                collectionView.setUpEmptyView(menuProject, style)
                collectionView.configureWithCollection(activity, menuProject, collection, style, listener, false)
            }
        })
    }

    fun onSizeResize(count: Int, listLoaded: Boolean) {
        collectionView.onSizeResize(count, listLoaded)
    }
}
