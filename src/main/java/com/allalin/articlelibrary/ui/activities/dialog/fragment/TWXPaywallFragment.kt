/*
 * Shows the paywall screen. It reads the paywall type and a restore-button flag from the fragment
 * arguments, picks a title from the content item, the collection or the project, and binds a new
 * view model to the inflated layout. onCreateView must run with arguments before the settings menu
 * item is used, because only that path creates viewModel. onAttach also sets a title, but it uses
 * the plain title and not the purchase title. On a first attach it runs before onCreateView, so it
 * sees paywallType at its initial 0.
 */
package com.allalin.articlelibrary.ui.activities.dialog.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.allalin.articlelibrary.databinding.LayoutPaywallBinding
import com.allalin.articlelibrary.ui.activities.dialog.TWXDialogActivity
import com.allalin.articlelibrary.ui.activities.dialog.viewmodel.TWXPaywallViewModel
import com.allalin.articlelibrary.ui.viewmodel.TWXFragmentSwitcher

class TWXPaywallFragment : TWXBaseFragment() {

    private var viewModel : TWXPaywallViewModel? = null
    // 1 = content item paywall, 0 = collection paywall
    private var paywallType = 0

    override fun onCreateView (inflater : LayoutInflater, container : ViewGroup?, savedInstanceState : Bundle?) : View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val binding = LayoutPaywallBinding.inflate(inflater, container, false)

        if (arguments != null) {
            val bundle = requireArguments()
            // A missing key yields -1, which picks the project title below; the "custom" bundle
            // may then supply the type.
            paywallType = bundle.getInt("paywall_type", -1)

            // For example, type 1 with a content item whose purchaseTitle is null shows the item's
            // normal title.
            if (paywallType == 1 && contentItem != null) {
                if (contentItem!!.purchaseTitle != null) {
                    switcher!!.updateTitle(contentItem!!.purchaseTitle)
                } else {
                    switcher!!.updateTitle(contentItem!!.title)
                }
            } else if (paywallType == 0 && collection != null) {
                if (collection!!.purchaseTitle != null) {
                    switcher!!.updateTitle(collection!!.purchaseTitle)
                } else {
                    switcher!!.updateTitle(collection!!.title)
                }
            } else {
                // This branch is reached for type -1, or when the object matching the type is
                // null, such as type 1 with no content item.
                switcher!!.updateTitle(project!!.title)
            }

            val bundle2 = bundle.getBundle("custom")
            // The title has already been chosen with -1 at this point, so a type read from
            // "custom" affects only the view model.
            if (paywallType == -1 && bundle2 != null) {
                paywallType = bundle2.getInt("paywall_type")
            }

            var displayPaywallRestoreButton = true
            // The restore button stays shown when there is no custom bundle or the key is absent.
            if (bundle2 != null) displayPaywallRestoreButton = bundle2.getBoolean("displayPaywallRestoreButton", true)

            // If the activity is not a TWXFragmentSwitcher, this cast throws; a null activity
            // passes through as null.
            viewModel = TWXPaywallViewModel(project!!, collection, contentItem, paywallType, displayPaywallRestoreButton, activity, this, activity as TWXFragmentSwitcher?)
            binding.vm = viewModel
        }

        return binding.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (switcher != null) {
            if (paywallType == 1 && contentItem != null) {
                switcher!!.updateTitle(contentItem!!.title)
            } else if (paywallType == 0 && collection != null) {
                switcher!!.updateTitle(collection!!.title)
            } else {
                switcher!!.updateTitle(project!!.title)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // This relies on viewModel having been built in onCreateView from the arguments.
        if (item.itemId == TWXDialogActivity.MENU_ITEM_SETTINGS) {
            viewModel!!.goToSettings()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
