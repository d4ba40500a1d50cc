/*
 * Shows the settings screen. When arguments are present, it binds a view model built from the
 * project, collection and content item. It sets the settings title both when the view is created
 * and on attach. Without arguments, the layout is returned with no view model bound.
 */
package com.allalin.articlelibrary.ui.activities.dialog.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.databinding.LayoutSettingsBinding
import com.allalin.articlelibrary.ui.activities.dialog.viewmodel.TWXSettingsViewModel
import com.allalin.articlelibrary.ui.viewmodel.TWXFragmentSwitcher

class TWXSettingsFragment : TWXBaseFragment() {

    override fun onCreateView (inflater : LayoutInflater, container : ViewGroup?, savedInstanceState : Bundle?) : View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val binding = LayoutSettingsBinding.inflate(inflater, container, false)

        if (arguments != null) {
            // A non-null activity that is not a TWXFragmentSwitcher makes this cast throw.
            binding.vm = TWXSettingsViewModel(project, collection, contentItem, activity, this, activity as TWXFragmentSwitcher?)
        }

        if (switcher != null) switcher!!.updateTitle(getString(R.string.settings_title))

        return binding.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (switcher != null) {
            switcher!!.updateTitle(getString(R.string.settings_title))
        }
    }
}
