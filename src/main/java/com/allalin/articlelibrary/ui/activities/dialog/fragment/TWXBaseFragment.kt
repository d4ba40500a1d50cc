/*
 * Base for fragments hosted by an activity that implements TWXFragmentSwitcher. onCreateView
 * stores the host as the switcher and reads the project, collection and content item from the
 * arguments bundle, then returns no view, so subclasses call super first and inflate their own
 * layout. Back and menu hooks default to not handling the event.
 */
package com.allalin.articlelibrary.ui.activities.dialog.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.ui.viewmodel.TWXFragmentSwitcher

abstract class TWXBaseFragment : Fragment()
{
    @JvmField
    var switcher: TWXFragmentSwitcher? = null

    @JvmField
    var project: TWXProject? = null
    @JvmField
    var collection: TWXCollection? = null
    @JvmField
    var contentItem: TWXContentItem? = null

    open fun onSaveInstanceStateParent(): Bundle? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        switcher = activity as TWXFragmentSwitcher?
        arguments.let {

            // requireArguments throws when the fragment has no arguments bundle, and a missing key
            // leaves its field null.
            project = requireArguments().getParcelable("project") as TWXProject?
            collection = requireArguments().getParcelable("collection") as TWXCollection?
            contentItem = requireArguments().getParcelable("contentItem") as TWXContentItem?
        }

        return null
    }

    open fun onBackPressed(): Boolean = false

    override fun onOptionsItemSelected(item: MenuItem): Boolean = false
}
