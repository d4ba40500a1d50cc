/*
 * Hosts one of several dialog-style screens (settings, problem report, entitlements, paywall,
 * website) in one fragment container, and sizes the window as a centred box on tablets. Screens
 * are chosen by integer id. onCreate reads the id from saved state or from the launch intent and
 * calls switchFragment. switchFragment builds the fragment, gives it the intent extras plus
 * optional custom and saved bundles, and commits a replace. The switchFragment and updateTitle
 * overrides let callers change the screen and the toolbar title, and the title waits for a custom
 * font loaded through the Room helper. Back presses, menu items and saved state go to the current
 * TWXBaseFragment first.
 */
package com.allalin.articlelibrary.ui.activities.dialog

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.transition.Fade
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.WindowManager
import android.view.animation.AnimationUtils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.balysv.materialmenu.MaterialMenuDrawable
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCustomFont
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.databinding.ActivityLayoutDialogBinding
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXDrawableKit
import com.allalin.articlelibrary.ui.TWXAlerter
import com.allalin.articlelibrary.ui.activities.base.TWXBaseActivity
import com.allalin.articlelibrary.ui.activities.dialog.fragment.TWXBaseFragment
import com.allalin.articlelibrary.ui.activities.dialog.fragment.TWXEntitlementsFragment
import com.allalin.articlelibrary.ui.activities.dialog.fragment.TWXPaywallFragment
import com.allalin.articlelibrary.ui.activities.dialog.fragment.TWXReportAProblemFragment
import com.allalin.articlelibrary.ui.activities.dialog.fragment.TWXSettingsFragment
import com.allalin.articlelibrary.ui.activities.dialog.fragment.TWXWebsiteFragment
import com.allalin.articlelibrary.ui.base.TWXCustomTypefaceSpan
import com.allalin.articlelibrary.ui.viewmodel.TWXFragmentSwitcher

/**
 * Listens to back stack changes so that the options menu, which depends on the visible fragment,
 * is rebuilt whenever entries are pushed or popped.
 */
class TWXDialogActivity : TWXBaseActivity(),
    TWXFragmentSwitcher,
    FragmentManager.OnBackStackChangedListener {

    private lateinit var binding: ActivityLayoutDialogBinding

    /**
     * Stays null when no project is given, and then no navigation icon is set; otherwise it
     * animates between the X and arrow shapes in updateTitleAndFontIsLoaded.
     */
    private var materialMenu: MaterialMenuDrawable? = null
    /**
     * Written into the intent under MESSAGE_TAG by finish when no message is there yet.
     */
    private var defaultBackAction = 0
    /**
     * Cached after the first successful font query; while it is null, each updateTitle call for a
     * project with a title font runs the database query again.
     */
    private var projectToolbarFont: Typeface? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val enter = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left)
        val exit = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right)
        enter.duration = 500
        exit.duration = 500
        // Falls back to 2 when the launcher did not supply the extra.
        defaultBackAction = intent.getIntExtra(
            "default_back_action",  // NON-NLS
            2
        )
        // Stays 0, the settings screen id, when neither saved state nor the intent gives an id.
        var startFragmentId = 0
        if (savedInstanceState != null) {
            startFragmentId = savedInstanceState.getInt(SAVED_INSTANCE_LAST_STATE, 0)
        } else if (intent != null) {
            startFragmentId = intent.getIntExtra(ARG_START_FRAGMENT_ID, 0)
        }
        binding = ActivityLayoutDialogBinding.inflate(layoutInflater)
        setSupportActionBar(binding.actionBar)
        project = intent.getParcelableExtra("project")
        setContentView(binding.root)
        configureWithProject(project, false, "") // NON-NLS
        binding.actionBar.setTitleTextAppearance(
            this,
            R.style.TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse
        )
        // Set the default MaterialMenu, tinted with the project color if one is set.
        if (project != null) {
            // An empty navBarTintColor gives a black icon; otherwise the parsed project colour
            // tints it.
            materialMenu =
                if (!TextUtils.isEmpty(project!!.navBarTintColor!!)) MaterialMenuDrawable(
                    this, TWXColorKit.parseColor(
                        project!!.navBarTintColor
                    ), MaterialMenuDrawable.Stroke.REGULAR
                ) else MaterialMenuDrawable(
                    this,
                    Color.BLACK,
                    MaterialMenuDrawable.Stroke.REGULAR
                )
        }
        if (materialMenu != null) {

            // Set the initial state X shape
            materialMenu!!.iconState = MaterialMenuDrawable.IconState.X
            // Matches the 500 ms animation length used when updateTitleAndFontIsLoaded switches
            // between the X and arrow shapes.
            materialMenu!!.transformationDuration = 500
            binding.actionBar.navigationIcon = materialMenu
            binding.actionBar.navigationContentDescription = getString(R.string.close_string)
        }
        // Neither call passes a transition action, so the first screen is never on the back stack.
        // Backing out of it goes to the activity's default back handling. On restore, the bundle
        // saved by the fragment is passed as savedInstance.
        if (savedInstanceState != null) switchFragment(
            startFragmentId,
            null,
            savedInstanceState.getBundle(SAVED_INSTANCE_FRAGMENT_BUNDLE),
            null
        ) else switchFragment(startFragmentId, null, null)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val rootView = window.decorView
        // The decor view's params are window params here because the view is attached to this
        // activity's window.
        val rootViewLayoutParams = rootView.layoutParams as WindowManager.LayoutParams
        if (resources.getBoolean(R.bool.isTablet)) {
            if (TWXDeviceKit.isPortrait(this)) {
                rootViewLayoutParams.gravity = Gravity.CENTER
                // Portrait tablets get a square of 90.5% of the screen width; a width of 1600 px
                // gives 1448 × 1448.
                rootViewLayoutParams.height = (TWXDeviceKit.getScreenWidth(this) * 0.905).toInt()
                rootViewLayoutParams.width = (TWXDeviceKit.getScreenWidth(this) * 0.905).toInt()
            } else {
                rootViewLayoutParams.gravity = Gravity.CENTER
                rootViewLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
                // Landscape tablets keep full height, and the width is 90.5% of the screen height;
                // a height of 1600 px gives a width of 1448.
                rootViewLayoutParams.width = (TWXDeviceKit.getScreenHeight(this) * 0.905).toInt()
            }
        } else {
            rootViewLayoutParams.gravity = Gravity.CENTER
            rootViewLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
            rootViewLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        }
        // The window is already attached, so the changed params take effect only through
        // updateViewLayout.
        windowManager.updateViewLayout(rootView, rootViewLayoutParams)
    }

    /**
     * A null exception is ignored; otherwise its message is shown as an error alert.
     */
    override fun onDatabaseError(e: Exception?) {
        if (e != null) {
            TWXAlerter.showError(e.message, this)
        }
    }

    /**
     * Reads the fragment now in the container; this is -1 when the container is empty or holds an
     * unknown type.
     */
    override val currentFragmentId: Int
        get() {
            val manager = supportFragmentManager
            val fragment = manager.findFragmentById(R.id.fragment_manager)
            return getFragmentId(fragment)
        }

    private fun switchFragment(
        fragmentId: Int,
        transitionAction: String?, savedInstance: Bundle?, custom: Bundle?
    ) {
        val fragmentManager = supportFragmentManager
        // Called on every switch.
        fragmentManager.addOnBackStackChangedListener(this)
        val fragmentTransaction = fragmentManager.beginTransaction()
        var fragment: Fragment? = null
        when (fragmentId) {
            TWX_SETTINGS_FRAGMENT -> fragment = TWXSettingsFragment()
            TWX_REPORT_A_PROBLEM_FRAGMENT -> fragment = TWXReportAProblemFragment()
            TWX_ENTITLEMENTS_FRAGMENT -> fragment = TWXEntitlementsFragment()
            // The error and paywall ids share one fragment class, so getFragmentId reports a
            // screen opened with id 3 as 4, and id 4 is what gets saved on rotation.
            TWX_ERROR_FRAGMENT, TWX_PAYWALL_FRAGMENT -> fragment = TWXPaywallFragment()
            TWX_WEBVIEW_FRAGMENT -> fragment = TWXWebsiteFragment()
        }
        if (fragment != null) {
            fragmentTransaction.replace(R.id.fragment_manager, fragment)
            // Every screen receives the launch intent's extras. If the intent carried no extras,
            // arguments stay null, and the custom and saved bundles are not attached.
            fragment.arguments = intent.extras
            if (custom != null && fragment.arguments != null) fragment.requireArguments()
                .putBundle(TWX_ARG_CUSTOM, custom)
            if (savedInstance != null && fragment.arguments != null) fragment.requireArguments()
                .putBundle(TWX_ARG_SAVED_INSTANCE, savedInstance)
            fragment.enterTransition = Fade(Fade.IN).setDuration(250)
            fragment.exitTransition = Fade(Fade.OUT).setDuration(250)
            fragment.reenterTransition = Fade(Fade.IN).setDuration(250)
            fragment.returnTransition = Fade(Fade.OUT).setDuration(250)
            // Only a non-null action pushes a back stack entry, named by that action, so that back
            // returns to the previous screen.
            if (transitionAction != null) fragmentTransaction.addToBackStack(transitionAction)
            fragmentTransaction.commit()
        }
        // Runs even when the id matched no fragment and nothing was committed.
        invalidateOptionsMenu()
    }

    /**
     * Public entry point for screen changes; it never passes saved state.
     */
    override fun switchFragment(fragmentId: Int, transitionAction: String?, custom: Bundle?) {
        switchFragment(fragmentId, transitionAction, null, custom)
    }

    override fun updateTitle(title: String?) {
        // Because && binds tighter than ||, the direct path is taken when there is no project or
        // the project's titleFontId is an empty string. A null or non-empty id goes on to the font
        // lookup.
        if (project == null || project!!.titleFontId != null && project!!.titleFontId!!.isEmpty()) {
            updateTitleAndFontIsLoaded(title)
        } else {
            if (projectToolbarFont == null) {
                // The query runs through TWXDatabaseHelper, and the title is set only when
                // onResult is called, so a title update waits for the font lookup.
                TWXDatabaseHelper.executeTask(this, object : RoomCallback<TWXCustomFont> {
                    override fun executeQuery(dataBase: TWXDatabase): TWXCustomFont? {
                        val fontsDao = dataBase.fontsDao()!!
                        return fontsDao.getById(project?.titleFontId)
                    }

                    override fun onResult(data: Any?) {
                        // A missing font leaves projectToolbarFont null, and the title is still
                        // shown with the default font.
                        val fonts = data as TWXCustomFont?
                        if (fonts != null) {
                            projectToolbarFont = fonts.getTypeface(this@TWXDialogActivity)
                        }
                        updateTitleAndFontIsLoaded(title)
                    }
                })
            } else {
                updateTitleAndFontIsLoaded(title)
            }
        }
    }

    private fun updateTitleAndFontIsLoaded(title: String?) {
        var title = title
        // A null or empty title becomes an empty span, so no colour, font or size spans are
        // applied and only the icon state and an empty title are set.
        if (title == null || title.isEmpty()) {
            title = ""
        }

        // Creating the new spannable with the title
        val spannableString = SpannableString(title)

        // Set color
        if (!TextUtils.isEmpty(spannableString)) {
            // Black is used unless the project has a non-empty foreground colour.
            var color = Color.BLACK
            if (project != null && project!!.navBarForegroundColor!!.isNotEmpty()) {
                color = TWXColorKit.parseColor(project?.navBarForegroundColor)
            }
            spannableString.setSpan(
                ForegroundColorSpan(color),
                0,
                spannableString.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )

            // Set font
            if (projectToolbarFont != null) {
                // The TWXCustomTypefaceSpan is added only once a font has been loaded, so titles
                // shown before the query returns use the default toolbar font.
                spannableString.setSpan(
                    TWXCustomTypefaceSpan("", projectToolbarFont!!),
                    0,
                    spannableString.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
            }

            // Set size
            spannableString.setSpan(
                RelativeSizeSpan(1f),
                0,
                spannableString.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
        }
        if (materialMenu != null) {
            // The arrow appears only when exactly one entry is on the back stack. With zero
            // entries (the first screen) or with two or more, the X is shown.
            if (supportFragmentManager.backStackEntryCount == 1) materialMenu!!.animateIconState(
                MaterialMenuDrawable.IconState.ARROW
            ) else materialMenu!!.animateIconState(MaterialMenuDrawable.IconState.X)
        }

        // Setting the title
        binding.actionBar.title = spannableString
    }

    /**
     * The visible fragment gets the back press first, and the activity handles it only when the
     * fragment does not consume it.
     */
    override fun onBackPressed() {
        val fragmentManager = supportFragmentManager
        val fragment = fragmentManager.findFragmentById(R.id.fragment_manager)
        if (fragment is TWXBaseFragment) {
            // True means the fragment has consumed the back press itself.
            val super_was_already_handled = fragment.onBackPressed()
            if (!super_was_already_handled) {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stores the screen id, which onCreate reads back as startFragmentId when the activity is
        // recreated.
        val fragmentId = currentFragmentId
        outState.putInt(SAVED_INSTANCE_LAST_STATE, fragmentId)
        val fragmentManager = supportFragmentManager
        // The cast is nullable, so an empty container skips the fragment bundle.
        val fragmentBase = fragmentManager.findFragmentById(R.id.fragment_manager) as TWXBaseFragment?
        if (fragmentBase != null) {
            val bundleFragment = fragmentBase.onSaveInstanceStateParent()
            // A fragment returning null saves nothing, and the restored screen then gets no
            // TWX_ARG_SAVED_INSTANCE bundle.
            if (bundleFragment != null) outState.putBundle(
                SAVED_INSTANCE_FRAGMENT_BUNDLE, bundleFragment
            )
        }

        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(outState)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val fragmentId = getFragmentId(supportFragmentManager.findFragmentById(R.id.fragment_manager))
        // Menu icons take the project's nav bar tint colour, or black when there is no project or
        // the tint is empty.
        val color = if (project == null || project!!.navBarTintColor!!.isEmpty()) Color.BLACK else TWXColorKit.parseColor(
            project?.navBarTintColor
        )
        // Only the problem-report screen gets a send action, which is always shown in the bar;
        // clicks reach the fragment through onOptionsItemSelected.
        if (fragmentId == TWX_REPORT_A_PROBLEM_FRAGMENT) {
            val processCode = MENU_ITEM_SEND
            val sendItem =
                menu.add(Menu.NONE, processCode, 1, R.string.send).setIcon(R.drawable.ic_send)
            val icon = sendItem.icon
            TWXDrawableKit.setTintColorSrcIn(icon!!, color)
            sendItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        // Paywall and entitlements screens get a settings action, shown only if there is room,
        // ordered before any send item.
        if (fragmentId == TWX_PAYWALL_FRAGMENT || fragmentId == TWX_ENTITLEMENTS_FRAGMENT) {
            val processCode = MENU_ITEM_SETTINGS
            val settingsItem = menu.add(Menu.NONE, processCode, 0, R.string.settings_title)
            settingsItem.isChecked = true
            settingsItem.setIcon(R.drawable.ic_settings)
            val icon = settingsItem.icon
            TWXDrawableKit.setTintColorSrcIn(icon!!, color)
            settingsItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false leaves every touch on the activity unconsumed.
        return false
    }

    override fun finish() {
        // This is the activity's own launch intent, which is reused as the result data.
        val intent = intent

        // Only set the result if the message extra wasn't already set
        if (!intent.hasExtra(TWXActivityKit.MESSAGE_TAG)) {
            // A MESSAGE_TAG extra that is already set is left alone, and no result is set here in
            // that case.
            intent.putExtra(
                TWXActivityKit.MESSAGE_TAG,
                defaultBackAction
            )
            // Every screen except entitlements returns RESULT_OK with the intent. Entitlements
            // sets code 400 only in reviewer mode and otherwise sets no result.
            if (currentFragmentId != TWX_ENTITLEMENTS_FRAGMENT) {
                setResult(Activity.RESULT_OK, intent)
            } else {
                // In reviewer mode, the entitlements screen returns its own result code
                if (TWXReaderSettings.isReviewerMode()) setResult(400)
            }
        }
        super.finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val fragmentManager = supportFragmentManager
        val fragmentBase = fragmentManager.findFragmentById(R.id.fragment_manager)
        // The fragment handles menu clicks first, including MENU_ITEM_SEND, and only unhandled
        // items fall through.
        if (fragmentBase is TWXBaseFragment) {
            if (fragmentBase.onOptionsItemSelected(item)) return true
        }
        // The toolbar's home (X or arrow) icon follows the same path as the system back button.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return false
    }

    /**
     * Back stack pushes and pops change the visible screen, so the screen-specific menu items are
     * rebuilt.
     */
    override fun onBackStackChanged() {
        invalidateOptionsMenu()
    }

    /**
     * Maps a fragment instance back to its screen id, the reverse of the when block in
     * switchFragment.
     */
    private fun getFragmentId(f: Fragment?): Int {
        if (f is TWXSettingsFragment) return TWX_SETTINGS_FRAGMENT
        if (f is TWXWebsiteFragment) return TWX_WEBVIEW_FRAGMENT
        if (f is TWXPaywallFragment) return TWX_PAYWALL_FRAGMENT
        if (f is TWXEntitlementsFragment) return TWX_ENTITLEMENTS_FRAGMENT
        if (f is TWXReportAProblemFragment) return TWX_REPORT_A_PROBLEM_FRAGMENT
        // Returned for null or for any fragment type not listed above.
        return -1
    }

    companion object {
        /**
         * Keys under which switchFragment nests the custom and saved bundles inside a fragment's
         * arguments.
         */
        const val TWX_ARG_CUSTOM = "custom"  //NON-NLS
        const val TWX_ARG_SAVED_INSTANCE = "FRAGMENT_SAVED_INSTANCE"  //NON-NLS
        const val ARG_START_FRAGMENT_ID = "ARG_START_FRAGMENT_ID"  //NON-NLS
        const val MENU_ITEM_SEND = 102
        const val MENU_ITEM_SETTINGS = 103

        // FRAGMENTS
        const val TWX_SETTINGS_FRAGMENT = 0
        const val TWX_REPORT_A_PROBLEM_FRAGMENT = 1
        const val TWX_ENTITLEMENTS_FRAGMENT = 2
        private const val TWX_ERROR_FRAGMENT = 3
        const val TWX_PAYWALL_FRAGMENT = 4
        const val TWX_WEBVIEW_FRAGMENT = 5

        // PAYWALL
        const val PAYWALL_TYPE_FOR_COLLECTION = TWX_PAYWALL_FRAGMENT * 0
        const val PAYWALL_TYPE_FOR_CONTENT_ITEM = 1
        const val PAYWALL_TYPE_FOR_PROJECT = 2
        /**
         * Evaluates to 4 * 3 + 1 = 13 and changes if TWX_PAYWALL_FRAGMENT changes, while the
         * collection type above is always 0 because it is multiplied by zero.
         */
        const val PAYWALL_TYPE_SUBSCRIPTIONS_ONLY = TWX_PAYWALL_FRAGMENT * 3 + 1

        // ARGS
        const val TWX_DISPLAY_PAYWALL_RESTORE_BUTTON = "displayPaywallRestoreButton"  //NON-NLS

        // SAVED STATE
        private const val SAVED_INSTANCE_LAST_STATE = "LAST_STATE"  // NON-NLS
        /**
         * Keys that onSaveInstanceState writes and onCreate reads back to restore the screen id
         * and the fragment's own bundle.
         */
        private const val SAVED_INSTANCE_FRAGMENT_BUNDLE = "FRAGMENT_BUNDLE"  // NON-NLS
    }
}
