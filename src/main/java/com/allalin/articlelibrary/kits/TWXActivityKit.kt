/*
 * Helpers for AppCompatActivity screens: they return results to the caller, style the action bar
 * and status bar, add tinted menu items and route menu clicks. Every finish helper puts a message
 * code under MESSAGE_TAG in the activity's own launch intent, sets it as an OK result and
 * finishes. configureWithProject colors the bar and status bar, tints menu items already in the
 * menu and the up arrow, then applies the title and orientation. That last step runs at once, or
 * after an asynchronous font lookup when the project names a title font. The install methods add
 * items under fixed ids that onOptionsItemSelected later matches, and GoBackContainer keeps
 * per-instance timing state to tell a single back press from a double one.
 */
package com.allalin.articlelibrary.kits

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsetsController
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXCustomFont
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.activities.base.TWXMenuItemsClickListener
import com.allalin.articlelibrary.ui.base.TWXCustomTypefaceSpan

import java.util.Timer
import java.util.TimerTask

import kotlin.jvm.JvmStatic

import needle.Needle

/*
 This class is used to manage the AppCompatActivity behaviour and the toolbar
*/
object TWXActivityKit {

    /**
     * Request codes for activity results; the seven values are distinct from one another.
     */
    const val kSettingsRequestCode = 9
    const val kPaywallRequestCode = 7
    const val kEntitlementsRequestCode = 8
    const val kNavigationStackCode = 10
    const val kDownloadActivityStackCode = 14
    const val kReportAProblemRequestCode = 13
    const val kNotification = 15

    // Menu item bindings: 0 = Settings, 1 = Share, 2 = TOC, 3 = Reload, 4 = Debug, 5 = Offline
    private const val kSettingsMenuId = 0
    /**
     * These ids become item ids through menu.add and are matched again in onOptionsItemSelected.
     * installLoadingButton also adds its spinner under kTocMenuId, so that item shares the TOC
     * branch and the removeItem call in installTocButton.
     */
    const val kShareMenuId = 1
    const val kTocMenuId = 2
    private const val kReloadMenuId = 3
    const val kDebugMenuId = 4
    const val kOfflineMenuId = 5
    const val kHamburgerMenuId = 6
    const val kScannerClose = 400

    /**
     * No branch in onOptionsItemSelected matches this id, so selecting the downloading item falls
     * through to the else branch and returns false.
     */
    private const val kDownloadingMenuId = 12

//     AppCompatActivity message tag for result handling
    const val MESSAGE_TAG = "com.allalin.twixlreader.MESSAGE"
    /**
     * Extra key for the back count, written only by finishWithNavigateUp together with
     * MESSAGE_NAVIGATE_UP.
     */
    const val MESSAGE_NUMBERS_OF_BACK = "com.allalin.twixlreader.MESSAGE_NUMBERS_OF_BACK"
    /**
     * Bundle keys for the content item and collection parcelables sent by the four-argument
     * finishWithMessage.
     */
    private const val MESSAGE_CONTENT_ITEM = "com.allalin.twixlreader.CONTENT_ITEM"
    private const val MESSAGE_COLLECTION = "com.allalin.twixlreader.COLLECTION"

    //MARK: AppCompatActivity message bindings:
    const val MESSAGE_REFRESH = 1
    /**
     * Codes stored under MESSAGE_TAG. MESSAGE_ERROR is private and only finishWithError sends it,
     * together with an "error" string extra.
     */
    const val MESSAGE_JUST_BACK = 2
    const val MESSAGE_FINISH = 3
    private const val MESSAGE_ERROR = 4
    const val MESSAGE_GO_TO_ROOT = 5
    const val MESSAGE_GO_TO_SCANNER = 6
    const val MESSAGE_NAVIGATE_UP = 8
    const val MESSAGE_RELOAD_DATA = 9

    private const val doubleBackToExitPressedOnce = false

    /**
     * Animate view controller
     */
    @JvmStatic
    fun configureTransitions(activity: AppCompatActivity) {
        // overridePendingTransition affects the transition just started or finished, so it must be
        // called right after startActivity or finish to have any effect.
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    @JvmStatic
    fun hideNavigationTools(activity: AppCompatActivity) {
        // The safe call makes this a no-op for activities without a support action bar.
        activity.supportActionBar?.hide()
    }

    @JvmStatic
    fun showNavigationTools(activity: AppCompatActivity) {
        activity.supportActionBar?.show()
    }

    /**
     * Show keyboard
     */
    @JvmStatic
    fun showKeyboard(activity: AppCompatActivity) {
        try {
            // toggleSoftInput toggles the keyboard, so it hides a keyboard that is already shown
            // rather than showing it. Any failure is only logged, never rethrown.
            val imm: InputMethodManager =
                activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY)
        } catch (e: Exception) {
            TWXLogger.error(e)
        }
    }

    /**
     * Send a message back to the caller (with collection and content item)
     */
    @JvmStatic
    fun finishWithMessage(message: Int, activity: Activity, collection: TWXCollection?, contentItem: TWXContentItem?) {
        // The launch intent itself becomes the result, so the caller receives every extra the
        // activity was started with, plus the message code under MESSAGE_TAG.
        val returnIntent = activity.intent
        returnIntent.putExtra(MESSAGE_TAG, message)

        val bundle = Bundle()
        // A null item or collection is stored as a null value under its key, so the caller must
        // handle both being absent.
        bundle.putParcelable(MESSAGE_CONTENT_ITEM, contentItem as Parcelable?)
        bundle.putParcelable(MESSAGE_COLLECTION, collection as Parcelable?)

        returnIntent.putExtras(bundle)
        // setResult must come before finish, or the result would not reach the caller.
        activity.setResult(Activity.RESULT_OK, returnIntent)
        activity.finish()
    }

    @JvmStatic
    fun finishWithNavigateUp(activity: Activity, numbersOfback: Int) {
        val returnIntent = activity.intent
        returnIntent.putExtra(MESSAGE_TAG, MESSAGE_NAVIGATE_UP)
        // The back count rides next to MESSAGE_NAVIGATE_UP, and the caller reads both keys from
        // the same intent.
        returnIntent.putExtra(MESSAGE_NUMBERS_OF_BACK, numbersOfback)
        activity.setResult(Activity.RESULT_OK, returnIntent)
        activity.finish()
    }

    /**
     * Send a message back to the caller
     */
    @JvmStatic
    fun finishWithMessage(message: Int, activity: Activity) {
        val returnIntent = activity.intent
        returnIntent.putExtra(MESSAGE_TAG, message)
        activity.setResult(Activity.RESULT_OK, returnIntent)
        activity.finish()
    }

    /**
     * Send an error message back to the caller
     */
    @JvmStatic
    fun finishWithError(message: String?, activity: Activity) {
        val returnIntent = activity.intent
        returnIntent.putExtra(MESSAGE_TAG, MESSAGE_ERROR)
        returnIntent.putExtra("error", message)
        // Errors still return RESULT_OK, so callers detect them only through MESSAGE_TAG equal to
        // MESSAGE_ERROR (4). The "error" string may be null.
        activity.setResult(Activity.RESULT_OK, returnIntent)
        activity.finish()
    }

    /**
     * Configure the hosting navigation bar for orientation, colors and more.
     */
    @JvmStatic
    fun configureWithProject(activity: AppCompatActivity, actionBar: ActionBar?, optionsMenu: Menu?, project: TWXProject?, showBackButton: Boolean, title: String?) {
        // With no action bar the method styles nothing, and orientation is also left unchanged,
        // because setTitleFont is never reached.
        if (actionBar == null) {
            return
        }
        actionBar.setDisplayHomeAsUpEnabled(showBackButton)

        // No project:
        if (project == null) {
            // With no project, colors come from TWXReaderSettings, the title scale is 1.0 and
            // orientation is not touched.
            setDefaultBarColors(activity, title, actionBar, showBackButton)
            return
        }

        val backgroundColor = project.navBarBackgroundColor

        // With a project, navBarBackgroundColor and navBarTintColor must both be non-null, or the
        // !! throws before any styling is done.
        val barBackgroundColor = TWXColorKit.parseColor(backgroundColor!!)
        val barForegroundColor = TWXColorKit.parseColor(project.navBarTintColor!!)

        // Besides the bar, this also sets the status bar color and its icon contrast.
        setBarBackgroundColor(activity, actionBar, barBackgroundColor)

        // Only items already in the menu at this point are tinted. Items added later by the
        // install methods tint themselves.
        if (optionsMenu != null) {
            val count = optionsMenu.size()
            for (i in 0 until count) {
                val menuItem = optionsMenu.getItem(i)
                if (menuItem != null && menuItem.icon != null) {
                    val drawable = menuItem.icon
                    TWXDrawableKit.setTintColor(drawable, barForegroundColor)
                }
            }
        }

        if (showBackButton) {
            // The up arrow is tinted with setTintColorSrcIn here, whereas the default path in
            // setDefaultBarColors uses setTintColor.
            val upArrow = activity.getDrawable(R.drawable.ic_arrow_back)
            if (upArrow != null) {
                TWXDrawableKit.setTintColorSrcIn(upArrow, barForegroundColor)
            }
            actionBar.setHomeAsUpIndicator(upArrow)
        }

        // When a title font id is set, the title and orientation are applied only in onResult,
        // after the database query. The method returns right away, so the title shows up later.
        // getById must find the font, because its result is forced with !! in both executeQuery
        // and onResult.
        if (project.titleFontId != null && (project.titleFontId as String).isNotEmpty()) {
            val task: RoomCallback<TWXCustomFont> = object : RoomCallback<TWXCustomFont> {
                override fun executeQuery(database: TWXDatabase): TWXCustomFont {
                    val dao = database.fontsDao()!!
                    return dao.getById(project.titleFontId)!!
                }

                override fun onResult(result: Any?) {
                    val customFont = result as TWXCustomFont?

                    // Font
                    val font = customFont!!.getTypeface(activity)
                    setTitleFont(activity, actionBar, title, project, font)
                }
            }

            TWXDatabaseHelper.executeTask(activity, task)
            return
        }

        // Without a font id, the title and orientation are applied at once with the platform
        // typeface.
        setTitleFont(activity, actionBar, title, project, null)
    }

    /**
     * This final styling step is reached either directly or from the font query callback. The
     * title uses navBarForegroundColor, while icons and the up arrow use navBarTintColor.
     */
    private fun setTitleFont(activity: AppCompatActivity, actionBar: ActionBar?, title: String?, project: TWXProject, font: Typeface?) {
        // Title scale
        val fontSize = project.titleFontSize

        // Bar foreground color
        val barForegroundColor = TWXColorKit.parseColor(project.navBarForegroundColor!!)
        setBarForegroundColor(actionBar, title, barForegroundColor, font, fontSize)

        // Orientation
        val orientations = project.supportedOrientations
        // "portrait" and "landscape" are matched case-insensitively and select the sensor
        // variants. Any other value leaves the requested orientation unchanged, and exceptions
        // from setting it are swallowed.
        if (orientations != null) {
            try {
                if (orientations.equals("portrait", true)) {
                    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                } else if (orientations.equals("landscape", true)) {
                    // Validate if it is landscape
                    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                }
            } catch (e: Exception) {

            }
        }
    }

    private fun setDefaultBarColors(activity: AppCompatActivity, title: String?, actionBar: ActionBar?, showBackButton: Boolean) {
        // The defaults path uses the reader settings' nav bar colors. The background color is read
        // with the activity, while the foreground color is read without any context.
        val color = TWXReaderSettings.navBarBackgroundColor(activity)

        setBarBackgroundColor(activity, actionBar, color)
        setBarForegroundColor(actionBar, title, TWXReaderSettings.navBarForegroundColor(), null, 1.0f)

        // The default up arrow is forced with !!, so the ic_arrow_back resource must resolve.
        if (actionBar != null && showBackButton) {
            val upArrow = ContextCompat.getDrawable(activity, R.drawable.ic_arrow_back)
            TWXDrawableKit.setTintColor(upArrow!!, TWXReaderSettings.navBarForegroundColor())
            actionBar.setHomeAsUpIndicator(upArrow)
        }
    }

    /**
     * A null title clears the bar title to an empty string. An empty title returns without setting
     * anything, so the bar keeps whatever title it had before.
     */
    private fun setBarForegroundColor(actionBar: ActionBar?, title: String?, foregroundColor: Int, font: Typeface?, titleScale: Float) {
        if (actionBar == null) {
            return
        }

        if (title == null) {
            actionBar.title = ""
            return
        }

        //Set title
        val text = SpannableString(title)
        if (!TextUtils.isEmpty(text)) {
            // Each span covers the whole title with INCLUSIVE_INCLUSIVE flags. The color comes
            // first, then an optional typeface, then RelativeSizeSpan: a titleScale of 1.5 draws
            // the title at 150% of the bar's default text size.
            text.setSpan(ForegroundColorSpan(foregroundColor), 0, text.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            // Custom font
            if (font != null) {
                val typefaceSpan = TWXCustomTypefaceSpan("", font)
                text.setSpan(typefaceSpan, 0, text.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            }
            text.setSpan(RelativeSizeSpan(titleScale), 0, text.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

            actionBar.title = text
        }
    }

    private fun setBarBackgroundColor(activity: AppCompatActivity, actionBar: ActionBar?, backgroundColor: Int) {
        // The bar gets a plain ColorDrawable of the background color, and the status bar gets a
        // darkened version of that color.
        actionBar?.setBackgroundDrawable(ColorDrawable(backgroundColor))

        val statusBarColor = TWXColorKit.darkenColor(backgroundColor)
        val window = activity.window
        // If even the darkened color is light, dark status-bar icons are requested. Otherwise the
        // light flag is cleared only when getSystemUIDark reports it set, because setSystemUIDark
        // toggles the flag with xor on API N to Q.
        if (TWXColorKit.colorIsLight(statusBarColor)) {
            window.statusBarColor = statusBarColor
            setSystemUILight(activity)
        } else {
            window.statusBarColor = statusBarColor
            if (getSystemUIDark(activity)) setSystemUIDark(activity)
        }
    }

    /**
     * Returns true when the light-status-bar flag is set, which means dark icons. It reads
     * systemUiVisibility on API N to Q and the insets controller above Q. Below N it always
     * returns false.
     */
    private fun getSystemUIDark(activity: AppCompatActivity): Boolean {
        var isDark = false

        val window = activity.window
        val decorView = window.decorView

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            isDark = (decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) == View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                val insetController = window.insetsController
                // True when the light status bar bit is set, whatever the other bits hold.
                isDark = (insetController!!.systemBarsAppearance and WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS) == WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
            }
        }

        return isDark
    }

    private fun setSystemUIDark(activity: AppCompatActivity) {
        val window = activity.window
        val decorView = window.decorView
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // xor flips the flag rather than clearing it, so this is only correct when the flag is
            // already set, which is the guard setBarBackgroundColor applies.
            decorView.systemUiVisibility = decorView.systemUiVisibility xor View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                val insetController = window.insetsController
                // An appearance of 0 with the light-status-bars mask clears only that bit and
                // leaves the other appearance bits as they are.
                insetController!!.setSystemBarsAppearance(
                    0,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                )
            }
        }
    }

    private fun setSystemUILight(activity: AppCompatActivity) {
        val window = activity.window
        val decorView = window.decorView
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                val insetController = window.insetsController
                // The appearance value also includes light navigation bars, but the mask covers
                // only light status bars, so only the status-bar bit changes.
                insetController!!.setSystemBarsAppearance(
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                )
            }
        }
    }

    //MARK: Setup Nav Bar buttons:
    /**
     * Install TWXReaderSettings button on navigation bar.
     */
    @JvmStatic
    fun installSettingsButton(menu: Menu, project: TWXProject?) {
        // The icon color defaults to the reader settings tint. When a project is given, its
        // navBarTintColor must be non-null because of the !!.
        var foregroundColor = TWXReaderSettings.navBarTintColor()
        if (project != null) {
            foregroundColor = TWXColorKit.parseColor(project.navBarTintColor!!)
        }

        // The item is added under kSettingsMenuId with order 2. onOptionsItemSelected routes it to
        // TWXNavigator's settings screen.
        val settingsButton: MenuItem = menu.add(Menu.NONE, kSettingsMenuId, 2, "Settings")
        settingsButton.isChecked = true
        settingsButton.setIcon(R.drawable.ic_settings)
        val drawable = settingsButton.icon
        TWXDrawableKit.setTintColor(drawable, foregroundColor)
        settingsButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
    }

    /**
     * Install offline button on navigation bar.
     */
    @JvmStatic
    fun installOfflineButton(menu: Menu, project: TWXProject?, projectOffline: Boolean) {
        var foregroundColor = TWXReaderSettings.navBarTintColor()
        if (project != null) {
            foregroundColor = TWXColorKit.parseColor(project.navBarTintColor!!)
        }

        // Order 0, always shown. The icon shows the project's offline state: cloud-done when
        // offline, cloud-download otherwise.
        val button: MenuItem = menu.add(Menu.NONE, kOfflineMenuId, 0, "Offline")

        if (projectOffline) {
            button.setIcon(R.drawable.ic_cloud_done)
        } else {
            button.setIcon(R.drawable.ic_cloud_download)
        }
        button.isChecked = true

        val drawable = button.icon
        TWXDrawableKit.setTintColor(drawable, foregroundColor)
        button.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    /**
     * Install downloading button on navigation bar.
     */
    @JvmStatic
    fun installDownloadButton(menu: Menu, project: TWXProject?) {
        var foregroundColor = TWXReaderSettings.navBarTintColor()
        if (project != null) {
            foregroundColor = TWXColorKit.parseColor(project.navBarTintColor!!)
        }

        // The downloading item uses kDownloadingMenuId (12) and is always shown.
        val button: MenuItem = menu.add(Menu.NONE, kDownloadingMenuId, 0, "Downloading")
        button.setIcon(R.drawable.ic_cloud_queue)
        button.isChecked = true
        val drawable = button.icon
        TWXDrawableKit.setTintColor(drawable, foregroundColor)
        button.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    @JvmStatic
    fun installReloadButton(menu: Menu, project: TWXProject?) {
        var foregroundColor = TWXReaderSettings.navBarTintColor()
        if (project != null) {
            foregroundColor = TWXColorKit.parseColor(project.navBarTintColor!!)
        }
        // The reload item is shown if there is room, and its id leads to forceFullReloadWithHUD in
        // onOptionsItemSelected.
        val button: MenuItem = menu.add(Menu.NONE, kReloadMenuId, 0, "Reload")
        button.setIcon(R.drawable.ic_refresh)
        val drawable = button.icon
        TWXDrawableKit.setTintColor(drawable, foregroundColor)
        button.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        button.isChecked = true
    }

    @JvmStatic
    fun installShareButton(menu: Menu, project: TWXProject?) {
        var foregroundColor = TWXReaderSettings.navBarTintColor()
        if (project != null) {
            foregroundColor = TWXColorKit.parseColor(project.navBarTintColor!!)
        }

        // Order 1, always shown. Clicking it shares only when both a project and a content item
        // are supplied to onOptionsItemSelected.
        val button: MenuItem = menu.add(Menu.NONE, kShareMenuId, 1, "Share")
        button.setIcon(R.drawable.ic_share)
        button.isChecked = true
        val drawable = button.icon
        TWXDrawableKit.setTintColor(drawable, foregroundColor)
        button.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    /**
     * Install the debug button.
     */
    @JvmStatic
    fun installDebugButton(menu: Menu, project: TWXProject?, isDebugging: Boolean) {
        var foregroundColor = TWXReaderSettings.navBarTintColor()
        if (project != null) {
            foregroundColor = TWXColorKit.parseColor(project.navBarTintColor!!)
        }
        // The icon reflects the debugging state. kDebugMenuId has no branch in
        // onOptionsItemSelected, so clicks on it return false there.
        val button: MenuItem = menu.add(Menu.NONE, kDebugMenuId, 1, "Debug")
        if (isDebugging) {
            button.setIcon(R.drawable.ic_developer_mode)
        } else {
            button.setIcon(R.drawable.ic_phone)
        }
        button.isChecked = true

        val drawable = button.icon
        TWXDrawableKit.setTintColor(drawable, foregroundColor)
        button.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
    }

    @JvmStatic
    fun installMenuButton(menu: Menu, project: TWXProject) {
        var foregroundColor = TWXReaderSettings.navBarTintColor()
        // Unlike the other install methods, this takes a non-null project and checks the tint for
        // null, falling back to the settings tint instead of throwing.
        if (project.navBarTintColor != null) {
            foregroundColor = TWXColorKit.parseColor(project.navBarTintColor!!)
        }
        val button: MenuItem = menu.add(Menu.NONE, kHamburgerMenuId, 2, "Hamburger Menu")
        button.isChecked = true
        button.setIcon(R.drawable.ic_menu)
        val drawable = button.icon
        TWXDrawableKit.setTintColor(drawable, foregroundColor)
        button.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    @JvmStatic
    fun installTocButton(menu: Menu, project: TWXProject) {
        var foregroundColor = TWXReaderSettings.navBarTintColor()
        if (project.navBarTintColor != null) {
            foregroundColor = TWXColorKit.parseColor(project.navBarTintColor!!)
        }
        // Removing any existing kTocMenuId item first keeps repeated calls from stacking duplicate
        // TOC items.
        menu.removeItem(TWXActivityKit.kTocMenuId)
        val iconButton: MenuItem = menu.add(Menu.NONE, kTocMenuId, 1, "Table of Contents")
        iconButton.isChecked = true
        iconButton.setIcon(R.drawable.ic_toc)
        val drawable = iconButton.icon
        TWXDrawableKit.setTintColor(drawable, foregroundColor)
        iconButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    @JvmStatic
    fun installLoadingButton(activity: AppCompatActivity?, menu: Menu, project: TWXProject?) {
        var foregroundColor = TWXReaderSettings.navBarTintColor()
        if (project != null) {
            foregroundColor = TWXColorKit.parseColor(project.navBarTintColor!!)
        }

        // The spinner item reuses kTocMenuId, so a later installTocButton call removes it by that
        // id.
        val button: MenuItem = menu.add(Menu.NONE, kTocMenuId, 0, "Loading")

        val pb = ProgressBar(activity)
             // activity must be non-null here because of the !!. The spinner gets 10 scaled pixels
             // of right padding and a 30 by 30 scaled-pixel size.
             pb.setPadding(0, 0, TWXPixelKit.scaledPixel(10.0f, activity!!), 0)

        val params = ViewGroup.LayoutParams(
            TWXPixelKit.scaledPixel(30f, activity),
            TWXPixelKit.scaledPixel(30f, activity)
        )
        pb.layoutParams = params
        // BlendModeColorFilter needs API 29 (Q), so older releases use the PorterDuff overload.
        // Both tint the spinner with SRC_IN.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            pb.indeterminateDrawable.colorFilter = BlendModeColorFilter(foregroundColor, BlendMode.SRC_IN)
        } else {
            pb.indeterminateDrawable.setColorFilter(
                foregroundColor,
                PorterDuff.Mode.SRC_IN
            )
        }

        // The action view replaces the icon, so the spinner itself is what the bar shows.
        button.actionView = pb
        button.isChecked = true
        button.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
    }

    /**
     * Handler when navigation items are clicked
     */
    @JvmStatic
    fun onOptionsItemSelected(activity: Activity, clickListener: TWXMenuItemsClickListener, item: MenuItem, project: TWXProject?, collection: TWXCollection?, contentItem: TWXContentItem?): Boolean {
        // Settings returns TWXNavigator's result, and share, TOC and reload return true. Home
        // calls onBackPressed yet returns false, and unmatched ids such as debug, offline,
        // hamburger and downloading return false.
        when (item.itemId) {
            kSettingsMenuId -> {
                return TWXNavigator.navigateToSettingsForProject(project, collection, contentItem, activity)
            }
            kShareMenuId -> {
                // Without both a project and a content item, share does nothing but still reports
                // the click as handled.
                if (project != null && contentItem != null) {
                    clickListener.onDetailPageHideTOC()
                    TWXNavigator.navigateToShare(project, contentItem, activity)
                }
                return true
            }
            kTocMenuId -> {
                clickListener.onDetailPageToggleTOC()
                return true
            }
            kReloadMenuId -> {
                clickListener.forceFullReloadWithHUD()
                return true
            }
            android.R.id.home -> {
                activity.onBackPressed()
                return false
            }
            else -> return false
        }
    }

    /**
     * Outside reviewer mode, each back press calls the callback at once. In reviewer mode, the
     * first press schedules the callback 500 ms later, and a second press within 500 ms cancels it
     * and finishes with MESSAGE_GO_TO_SCANNER. Example: a press at t=1000 schedules the timer and
     * records 1000; a press at t=1300 gives 1500 > 1300, so it counts as a double press.
     */
    class GoBackContainer(private val callback: TWXCallback) {

        companion object {
            private const val TIME_INTERVAL = 500 // # milliseconds, desired time passed between two back presses.
        }

        /**
         * Time of the last reviewer-mode press. It starts at 0, so a first press never counts as a
         * double press.
         */
        private var mBackPressed: Long = 0
        private var timer: Timer? = null


        fun goBack(activity: Activity) {
            if (TWXReaderSettings.isReviewerMode()) {
                if (timer == null) {
                    // Only one timer is scheduled at a time. A second press while it is pending
                    // reuses it, so the callback is not queued twice.
                    timer = Timer()
                    timer!!.schedule(object : TimerTask() {
                        override fun run() {
                            // TimerTask runs on the Timer's own thread, so the callback and the
                            // clearing of timer are posted to the main thread through Needle.
                            Needle.onMainThread()
                                .execute {
                                    callback.callback()
                                    timer=null
                                }
                        }
                    }, TIME_INTERVAL.toLong())
                }
                // The timer was created just above if it was missing, so timer!! holds here.
                // Cancelling it stops the delayed single-press callback.
                if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
                    timer!!.cancel()
                    timer = null
                    TWXLogger.info("DOUBLE PRESSED")
                    finishWithMessage(MESSAGE_GO_TO_SCANNER, activity)
                    return
                }

                // The timestamp is recorded only for a single press. After a double press, the
                // early return leaves it as it was.
                mBackPressed = System.currentTimeMillis()
            } else {
                // Outside reviewer mode there is no delay and no double-press detection.
                callback.callback()
            }
        }

    }
}
