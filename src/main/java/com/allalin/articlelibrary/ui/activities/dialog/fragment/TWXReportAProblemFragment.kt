/*
 * Shows a problem-report form. onCreateView sets the title and builds a view model, then binds it.
 * The view model is seeded either from the last report email stored in preferences or from a
 * bundle saved earlier under "FRAGMENT_SAVED_INSTANCE". onSaveInstanceStateParent writes the
 * email, support id and description under the companion keys, which the restore branch reads back.
 * The send menu item submits the report, and a callback on the loading flag refreshes the options
 * menu.
 */
package com.allalin.articlelibrary.ui.activities.dialog.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.databinding.Observable

import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.databinding.LayoutReportAProblemBinding
import com.allalin.articlelibrary.ui.activities.dialog.TWXDialogActivity
import com.allalin.articlelibrary.ui.activities.dialog.viewmodel.TWXReportAProblemViewModel
import com.allalin.articlelibrary.ui.viewmodel.TWXFragmentSwitcher

class TWXReportAProblemFragment : TWXBaseFragment() {

    private var viewModel : TWXReportAProblemViewModel? = null

    override fun onOptionsItemSelected (item : MenuItem) : Boolean {
        // The send item is consumed here; every other item falls through to the base class.
        if (item.itemId == TWXDialogActivity.MENU_ITEM_SEND) {
            viewModel!!.sendProblemReport()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateView (inflater : LayoutInflater, container : ViewGroup?, savedInstanceState : Bundle?) : View? {
        super.onCreateView(inflater, container, savedInstanceState)

        switcher!!.updateTitle(getString(R.string.report_a_problem_title))

        val binding = LayoutReportAProblemBinding.inflate(layoutInflater)

        if (arguments != null) {
            val state = requireArguments().getBundle("FRAGMENT_SAVED_INSTANCE")
            // On a fresh start, only the stored email is filled in, and the support id and
            // description begin as null. Preferences must return a non-null email, or the non-null
            // assertion throws.
            if (state == null) {
                viewModel = TWXReportAProblemViewModel(project, activity, this, TWXPreferences.lastReportAProblemEmail(requireContext())!!, null, null, activity as TWXFragmentSwitcher?)
            } else {
                // Bundle.getString with a default returns the stored preference only when the
                // saved email is missing or null. The other two fields stay null if they were not
                // saved.
                viewModel = TWXReportAProblemViewModel(project, activity, this, state.getString(SAVED_STATE_EMAIL, TWXPreferences.lastReportAProblemEmail(requireContext())), state.getString(SAVED_STATE_SUPPORT_ID), state.getString(SAVED_STATE_PROBLEM_DESCRIPTION), activity as TWXFragmentSwitcher?)
            }

            // A new callback is registered each time the view is created, on the view model built
            // for that view.
            viewModel!!.callLoading.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
                override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                    // Refresh the menu so the send action follows the loading state
                    activity?.invalidateOptionsMenu()
                }
            })
            binding.vm = viewModel
        }

        return binding.root
    }

    /**
     * This needs viewModel to exist, so it assumes onCreateView ran with arguments. Each value is
     * read from its observable field at save time.
     */
    override fun onSaveInstanceStateParent() : Bundle? {
        val state = Bundle()
        state.putString(SAVED_STATE_EMAIL, viewModel!!.email.get())
        state.putString(SAVED_STATE_SUPPORT_ID, viewModel!!.supportId.get())
        state.putString(SAVED_STATE_PROBLEM_DESCRIPTION, viewModel!!.description.get())
        return state
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (switcher != null) {
            // The title is set again on attach as well as in onCreateView.
            switcher!!.updateTitle(getString(R.string.report_a_problem_title))
        }
    }

    companion object {

        /**
         * These keys must match between onSaveInstanceStateParent and the restore branch in
         * onCreateView.
         */
        private const val SAVED_STATE_EMAIL = "email"
        private const val SAVED_STATE_SUPPORT_ID = "supportId"
        private const val SAVED_STATE_PROBLEM_DESCRIPTION = "problemDescription"
    }
}
