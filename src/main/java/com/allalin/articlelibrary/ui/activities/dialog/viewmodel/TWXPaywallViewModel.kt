/*
 * Backs a paywall screen through data binding. On construction it loads the project's durations
 * from the Room database, asks the purchase repository for options that match the paywall type,
 * and has the repository check them in the store with this view model as the callback. Store
 * results come back through onBillingSucces, which fills purchaseOptions and the buy and
 * subscription flags; addItems reads them to build one row per option of a given type. A row click
 * goes through onPurchaseOptionsClicked to a reviewer test purchase or to repository.buyItem, and
 * the outcome arrives in onPurchasesUpdated. Restore, entitlement login or logout, privacy policy
 * and settings either switch fragments or finish the activity.
 */
package com.allalin.articlelibrary.ui.activities.dialog.viewmodel

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.databinding.Bindable
import androidx.databinding.BindingAdapter
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.fragment.app.Fragment
import com.android.billingclient.api.Purchase
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.purchase.TWXIPurchaseRepository
import com.allalin.articlelibrary.data.purchase.TWXPurchaseRepository
import com.allalin.articlelibrary.data.purchase.TWXRestorePurchaseRepo
import com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXDuration
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.databinding.LayoutPaywallItemBinding
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXInAppPurchasesKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXAlerter
import com.allalin.articlelibrary.ui.viewmodel.TWXBaseFragmentViewModel
import com.allalin.articlelibrary.ui.viewmodel.TWXFragmentSwitcher

/**
 * The base constructor receives activity!! and switcher!!, so a null activity or switcher throws
 * before any field is set.
 */
class TWXPaywallViewModel(
    project: TWXProject, collection: TWXCollection?,
    item: TWXContentItem?, paywallType: Int, displayRestoreButton: Boolean, activity: Activity?, fragment: Fragment?, switcher: TWXFragmentSwitcher?
) : TWXBaseFragmentViewModel<Fragment>(project, activity!!, fragment, switcher!!), TWXIPurchaseRepository.PurchaseCallback {

    /**
     * Stays unset until onBillingSucces runs. If the options list built in init is empty, the
     * store check never runs and this stays unset.
     */
    var purchaseOptions = ObservableField<List<TWXNewPurchaseOption>>()
    var purchaseError = ObservableField<String>()
    var isLoading = ObservableBoolean(false)
    /**
     * Set only by onBillingSucces and never reset here, so once true it stays true for the life of
     * the view model.
     */
    var hasBuyPurchases = ObservableBoolean(false)
    var hasSubPurchases = ObservableBoolean(false)
    /**
     * Each view model creates its own repository, and every purchase, store check and item-bought
     * call below goes through this one instance.
     */
    internal val repository: TWXIPurchaseRepository = TWXPurchaseRepository()

    internal val collection: TWXCollection?
    internal val item: TWXContentItem?

    @get:Bindable
    val privacyPolicyTitle: String?
        get() {
            // Returns null when no project is set, so the bound view gets no title.
            val projekt = project.get()
            return projekt?.privacyPolicyButtonTitle
        }

    init {
        this.collection = collection
        this.item = item
        // Captured so the anonymous RoomCallback can pass this view model to checkItemsInStore as
        // the purchase callback.
        val vm = this
        // The duration query runs through the database helper, and the option building in onResult
        // only starts once that query returns.
        TWXDatabaseHelper.executeTask(
            activity,
            object : RoomCallback<List<TWXDuration>?> {
                override fun executeQuery(database: TWXDatabase): List<TWXDuration>? {
                    // Both !! assertions make a missing dao or a null result throw inside the
                    // query instead of reaching onResult.
                    return database.durationDao()!!.getByProjectId(project.id)!!
                }

                override fun onResult(result: Any?) {
                    @Suppress("UNCHECKED_CAST")
                    val result = result as List<TWXDuration>?
                    val options: ArrayList<TWXNewPurchaseOption>
                    // The paywall type decides whether options come from the collection, the content item or the project
                    when (paywallType) {
                        // Types 0 and 1 each need a non-null collection, and type 1 also needs a
                        // non-null item, or the !! throws. Any unknown type is handled like 13,
                        // which may come without a collection.
                        0 -> {
                            options = repository.getPurchaseOptionsForCollection(collection!!, result!!)
                        }
                        1 -> {
                            options = repository.getPurchaseOptionsForContentItem(collection!!, item!!, result!!)
                        }
                        13 -> {
                            options = repository.getPurchaseOptionsForProject(collection, result!!)
                        }
                        else -> {
                            options = repository.getPurchaseOptionsForProject(collection, result!!)
                        }
                    }
                    // With no options, no store check happens, so neither onBillingSucces nor
                    // onBillingError is called and the flags stay false.
                    if (options.size > 0) {
                        // includePurchasesThatAreNotInStore returns true, so the repository always
                        // receives false for the fourth argument.
                        repository.checkItemsInStore(
                            activity!!,
                            vm,
                            options,
                            !includePurchasesThatAreNotInStore(),
                            displayRestoreButton
                        )
                    }
                }
            }
        )
    }

    fun goToPrivacyPolicy() {
        val projekt = project.get()
        val data = Bundle()
        if (projekt == null) {
            // With no project set, the web view opens a fixed fallback URL instead of the
            // project's privacy policy URL.
            data.putString("url.webview", "https://publisher.example/privacy?app=reader")
        } else {
            data.putString("url.webview", projekt.privacyPolicyUrl)
        }
        // The web view receives the URL under the key url.webview, and both the index and the tag
        // are passed to the switcher.
        switcher.switchFragment(5, "to_webview", data)
    }

    fun goToSettings() {
        val data = Bundle()
        switcher.switchFragment(0, "to_settings", data)
    }

    /**
     * Returns a constant true. Both the store check flag and the handling of option types 3 and 4
     * below depend on it.
     */
    internal fun includePurchasesThatAreNotInStore(): Boolean {
        return true
    }

    @get:Bindable
    val onPurchaseOptionsClicked: TWXCallbackWithResult<TWXNewPurchaseOption?>?
        get() = object : TWXCallbackWithResult<TWXNewPurchaseOption?> {
            // The getter builds a new callback object on each access. A null result fails the
            // first condition, reaches the else branch, and result!! throws there.
            override fun callback(result: TWXNewPurchaseOption?) {
                // Options that are not in the store can only be test-purchased by reviewers
                if (result != null && result.type == 3 || result != null && result.type == 4) {
                    if (includePurchasesThatAreNotInStore()) {
                        if (isReviewer) {
                            if (result.type == 3) {
                                // Only type 3 starts a product purchase. Type 4 shows the message
                                // and refreshes without buying anything, and non-reviewers get no
                                // response at all for either type.
                                TWXInAppPurchasesKit.purchaseProductWithIdentifier(result.productIdentifier!!, activity)
                            }
                            // The activity finishes with the refresh message only after the user
                            // dismisses the alert, since the finish happens inside the alert's
                            // callback.
                            TWXAlerter.showMessage(result.purchaseTitle, R.string.paywall_test_purchase_message, activity, object : TWXCallback {
                                override fun callback() {
                                    TWXActivityKit.finishWithMessage(TWXActivityKit.MESSAGE_REFRESH, activity, collection, item)
                                }
                            })
                        }
                    }
                } else {
                    // The outcome of this purchase arrives later in onPurchasesUpdated through
                    // this view model.
                    repository.buyItem(activity, this@TWXPaywallViewModel, result!!)
                }
            }
        }


    /**
     * Does nothing when no project is set. With a token the click logs out; without one it opens
     * the login fragment.
     */
    fun onClickEntitlements(v: View?) {
        val project = project.get()
        if (project != null) {
            if (project.hasEntitlementToken()) {
                // The token is cleared in memory first, so the project saved by the insert below
                // no longer carries it.
                project.entitlementToken = ""
                TWXDatabaseHelper.executeTask(
                    activity, object : RoomCallback<Any?> {
                        override fun executeQuery(database: TWXDatabase): Any? {
                            database.projectsDao()!!.insert(project)
                            return null
                        }

                        // The activity finishes only after the database write has returned, so the
                        // cleared token is saved before the app goes back to its root.
                        override fun onResult(result: Any?) {
                            TWXActivityKit.finishWithMessage(TWXActivityKit.MESSAGE_GO_TO_ROOT, activity)
                        }
                    })
            } else {
                switcher.switchFragment(2, "login", null)
            }
        }
    }

    fun onRestorePurchases() {
        // Scanned apps skip the restore and show the same no-previous-purchases message that a
        // restore with nothing to restore would show.
        if (!TWXReaderSettings.isIsScannedApp()) {
            isLoading.set(true)
            val completion = object : TWXCallbackCompletion {
                override fun complete(error: String?) {
                    isLoading.set(false)
                    if (error != null) {
                        // This exact text, compared without regard to case, is the only
                        // non-numeric error handled. Any other error must be a numeric code, or
                        // Integer.parseInt throws NumberFormatException.
                        if (error.equals("No previous purchases were restored", ignoreCase = true)) {
                            TWXAlerter.showMessage(R.string.restore_previous_purchases, R.string.no_previous_purchases, activity, null)
                        } else {
                            // For example, the error text "3" becomes getErrorMessage(3). After
                            // the user dismisses the error alert, the activity finishes with a
                            // refresh.
                            val message = getErrorMessage(Integer.parseInt(error))
                            TWXLogger.error(message)
                            TWXAlerter.showError(message, activity, object : TWXCallback {
                                override fun callback() {
                                    TWXActivityKit.finishWithMessage(TWXActivityKit.MESSAGE_REFRESH, activity)
                                }
                            })
                        }
                    }
                }
            }
            // project.get()!! throws when no project is set. isLoading stays true until the
            // completion runs.
            TWXRestorePurchaseRepo(completion, project.get()!!, activity).start()
        } else {
            TWXAlerter.showMessage(R.string.restore_previous_purchases, R.string.no_previous_purchases, activity, null)
        }
    }

    @get:Bindable
    val entitlementsTitle: String?
        get() {
            val projekt = project.get()
            var title: String? = null
            // Returns null unless the project supports entitlements and the matching title is
            // non-empty. For example, with a token set and an empty logout title the result is
            // null, even if a login title exists.
            if (projekt != null && projekt.supportsEntitlements()) {
                if (projekt.hasEntitlementToken()) {
                    if (projekt.entitlementsLogoutTitle != null && !projekt.entitlementsLogoutTitle!!.isEmpty()) {
                        title = projekt.entitlementsLogoutTitle
                    }
                } else {
                    if (projekt.entitlementsLoginTitle != null && !projekt.entitlementsLoginTitle!!.isEmpty()) {
                        title = projekt.entitlementsLoginTitle
                    }
                }
            }
            return title
        }

    @get:Bindable
    val entitlementsDescription: String?
        get() {
            val projekt = project.get()
            var title: String? = null
            // Mirrors entitlementsTitle: the logout description is used when a token is present,
            // the login description otherwise, and an empty or null text gives null.
            if (projekt != null && projekt.supportsEntitlements()) {
                if (projekt.hasEntitlementToken()) {
                    if (projekt.entitlementsLogoutDescription != null && !projekt.entitlementsLogoutDescription!!.isEmpty()) {
                        title = projekt.entitlementsLogoutDescription
                    }
                } else {
                    if (projekt.entitlementsLoginDescription != null && !projekt.entitlementsLoginDescription!!.isEmpty()) {
                        title = projekt.entitlementsLoginDescription
                    }
                }
            }
            return title
        }

    override fun onPurchasesUpdated(responseCode: Int, purchases: List<Purchase>?) {
        // purchaseOptions.get()!! requires onBillingSucces to have run first. If code 0 or 7
        // arrives with a null list, it falls to the else branch, where getErrorMessage returns
        // null and clears the error.
        if ((responseCode == 7 || responseCode == 0) && purchases != null) {
            repository.itemWasBought(activity, purchases, purchaseOptions.get()!!, project.get()!!)
        } else if (responseCode == 1) {
            TWXLogger.info("User Canceled")
            // Code 1 clears any earlier error text, so the user sees no error after this result.
            purchaseError.set(null)
        } else {
            purchaseError.set(getErrorMessage(responseCode))
            TWXLogger.error("Purchase option not available: $responseCode")
        }
    }

    override fun onBillingError(responseCode: Int) {
        // For codes that getErrorMessage maps to null (0, 1, 7, and -1 for reviewers), the error
        // text is cleared instead of set.
        purchaseError.set(getErrorMessage(responseCode))
    }


    /**
     * When displayRestoreButton is false, no branch matches and both flags stay false. For
     * example, with options of types [1, 0] and the button shown, the buy flag is set, then the
     * subscription flag, and the loop breaks.
     */
    override fun onBillingSucces(options: ArrayList<TWXNewPurchaseOption>, displayRestoreButton: Boolean) {
        for (option in options) {
            // Once a flag is true later options of its kind change nothing.
            if (option.type == 1 && !hasBuyPurchases.get() && displayRestoreButton) {
                hasBuyPurchases.set(true)
            } else if (option.type == 0 && !hasSubPurchases.get() && displayRestoreButton) {
                hasSubPurchases.set(true)
            } else if (option.type == 3 && !hasBuyPurchases.get() && includePurchasesThatAreNotInStore() && displayRestoreButton) {
                hasBuyPurchases.set(true)
            } else if (option.type == 4 && !hasSubPurchases.get() && includePurchasesThatAreNotInStore() && displayRestoreButton) {
                hasSubPurchases.set(true)
            }

            // The loop stops as soon as both flags are true.
            if (hasBuyPurchases.get() && hasSubPurchases.get()) {
                break
            }
        }
        // The full list is published even when the loop broke early, because the break only skips
        // flag checks.
        purchaseOptions.set(options)
    }

    /**
     * Codes 0, 1 and 7 give null, and so does -1 for reviewers. Every other listed code wraps a
     * detail string in the purchase_error format.
     */
    internal fun getErrorMessage(responseCode: Int): String? {
        return when (responseCode) {
            0 -> {
                null
            }

            1 -> {
                null
            }

            2 -> {
                getString(R.string.purchase_error, getString(R.string.purchase_error_service_unavailable))
            }

            3 -> {
                getString(R.string.purchase_error, getString(R.string.purchase_error_billing_unavailable))
            }

            4 -> {
                getString(R.string.purchase_error, getString(R.string.purchase_error_item_unavailable))
            }

            5 -> {
                getString(R.string.purchase_error, getString(R.string.purchase_error_error))
            }

            6 -> {
                getString(R.string.purchase_error, getString(R.string.purchase_error_error))
            }

            7 -> {
                null
            }

            8 -> {
                getString(R.string.purchase_error, getString(R.string.purchase_error_item_not_owned))
            }

            -1 -> {
                // For reviewers, code -1 produces no message, so onPurchasesUpdated and
                // onBillingError clear the error text instead of showing one.
                if (isReviewer) {
                    null
                } else {
                    getString(R.string.purchase_error, getString(R.string.purchase_error_service_disconnected))
                }
            }

            -2 -> {
                getString(R.string.purchase_error, getString(R.string.purchase_error_feature_not_supported))
            }

            else -> {
                // An unlisted code is passed as the format argument itself; for example, 12 yields
                // purchase_error formatted with 12.
                getString(R.string.purchase_error, responseCode)
            }

        }
    }

    companion object {

        /**
         * Binding adapter for a LinearLayout. A null options list returns with no change, and
         * views are only appended, so children from earlier calls remain.
         */
        @JvmStatic
        @BindingAdapter("items", "onItemClicked", "purchaseType")
        fun addItems(linearLayout: LinearLayout, options: List<TWXNewPurchaseOption>?, callback: TWXCallbackWithResult<TWXNewPurchaseOption?>?, purchaseType: String) {
            if (options == null) return
            // An unknown purchaseType string leaves the type at -1, which matches only options
            // whose type is -1.
            var type = -1
            when (purchaseType) {
                "subscribe" -> type = 0
                "buy" -> type = 1
                "not-in-store-subscribe" -> type = 4
                "not-in-store-buy" -> type = 3
            }
            for (option in options) {
                if (option.type == type) {
                    // Each row is inflated with attachToRoot false and added by the addView below.
                    // Each click listener passes that row's own option, and when the callback is
                    // null, clicks do nothing.
                    val binding = LayoutPaywallItemBinding.inflate(LayoutInflater.from(linearLayout.context), linearLayout, false)
                    binding.purchaseOption = option
                    binding.root.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            if (callback != null) callback.callback(option)
                        }
                    })
                    linearLayout.addView(binding.root)
                }
            }
        }
    }
}
