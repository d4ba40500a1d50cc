/*
 * Base activity shared by the reader's screens. It runs startup tasks on create and reports
 * foreground and background changes to the application through a transition timer, which is
 * started on pause and stopped on resume. It builds toolbar buttons through TWXActivityKit and
 * remembers the last menu it was given in optionsMenu. Geolocation requests from the web view are
 * queued per origin in geoCallbacks and all answered together when the location permission result
 * arrives. Drawer callbacks keep isDrawerOpen up to date and call the overridable onPreDrawerOpen
 * and onPreDrawerClosed hooks. The menu tint helpers read optionsMenu and project, so they do
 * nothing until an install method has stored a menu.
 */
package com.allalin.articlelibrary.ui.activities.base

import android.Manifest
import android.animation.ValueAnimator
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.Gravity
import android.view.Menu
import android.view.View
import android.webkit.GeolocationPermissions
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.RoomExceptionListener
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXDrawableKit
import com.allalin.articlelibrary.kits.TWXTranslationKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.kits.core.TWXTasks
import com.allalin.articlelibrary.ui.TWXReaderApplication
import com.allalin.pageslibrary.views.webview.TWXWebView

abstract class TWXBaseActivity : AppCompatActivity(), RoomExceptionListener,
    TWXWebView.TWXGeoPermissionListener, DrawerLayout.DrawerListener {

    /**
     * Written only by onDrawerOpened and onDrawerClosed; onDrawerStateChanged reads it to choose
     * which hook to call.
     */
    protected var isDrawerOpen = false
        private set

    @JvmField
    var project: TWXProject? = null
    var collection: TWXCollection? = null
        internal set

    /**
     * Holds the menu last passed to any install method; configureWithProject and the tint helpers
     * read it.
     */
    protected var optionsMenu: Menu? = null

    /**
     * Web view geolocation callbacks waiting for the permission result, keyed by origin, so a
     * second request from the same origin replaces the earlier callback. Created on the first
     * request that needs a permission prompt.
     */
    private var geoCallbacks: ArrayMap<String?, GeolocationPermissions.Callback?>? =
        null
    protected var isLoadingBackground = false

    /**
     * Table-of-contents count for this activity; -1 means no result has arrived yet, so each
     * installTocButton call runs the query until onResult stores a value.
     */
    private var tocCount = -1

    /**
     * Empty by default; subclasses override these to react to drawer movement.
     */
    protected open fun onPreDrawerOpen() {}
    protected open fun onPreDrawerClosed() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TWXTasks.performStartupTasks(this, null)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Centers toolbar children vertically; only children whose layout params are
        // Toolbar.LayoutParams are changed.
        val toolbar = findViewById<Toolbar>(R.id.action_bar)
        if (toolbar != null) {
            val childCount = toolbar.childCount
            for (i in 0 until childCount) {
                val child = toolbar.getChildAt(i)
                val lp = child.layoutParams

                if (lp is Toolbar.LayoutParams) {
                    lp.gravity = Gravity.CENTER_VERTICAL
                }
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()
        if (application is TWXReaderApplication) {
            // Foreground tasks run only when the application flags that it was in the background.
            if ((application as TWXReaderApplication).isWasInBackground) {
                TWXTasks.performEnterForegroundTasks(this, project)
            }
            (application as TWXReaderApplication).stopActivityTransitionTimer()
        }
        // Makes the menu be built again, so subclasses reinstall their buttons with the current
        // state on return.
        invalidateOptionsMenu()
    }

    override fun onPause() {
        super.onPause()
        if (application is TWXReaderApplication) {
            (application as TWXReaderApplication).startActivityTransitionTimer(object :
                TWXCallback {
                override fun callback() {
                    TWXTasks.performEnterBackgroundTasks(this@TWXBaseActivity)
                }
            })
        }
    }


    fun translate(messageId: Int): String {
        return TWXTranslationKit.translate(this, messageId)
    }

    protected fun showNavigationTools() {
        TWXActivityKit.showNavigationTools(this)
    }

    protected fun hideNavigationTools() {
        TWXActivityKit.hideNavigationTools(this)
    }

    protected open fun configureWithProject(
        project: TWXProject?,
        showBackButton: Boolean,
        title: String?
    ) {
        TWXActivityKit.configureWithProject(
            this,
            supportActionBar,
            optionsMenu,
            project,
            showBackButton,
            title
        )
    }

    /**
     * Each install method stores the menu before delegating, then dereferences it with !!, so a
     * null menu throws NullPointerException after optionsMenu has already been set to null.
     */
    protected fun installSettingsButton(menu: Menu?, project: TWXProject?) {
        optionsMenu = menu
        TWXActivityKit.installSettingsButton(menu!!, project)
    }

    /**
     * isOffline must be non-null as well, or this throws.
     */
    fun installOfflineButton(menu: Menu?, project: TWXProject?, isOffline: Boolean?) {
        optionsMenu = menu
        TWXActivityKit.installOfflineButton(menu!!, project, isOffline!!)
    }

    fun installDownloadButton(menu: Menu?, project: TWXProject?) {
        optionsMenu = menu
        TWXActivityKit.installDownloadButton(menu!!, project)
    }

    protected fun installReloadButton(menu: Menu?, project: TWXProject?) {
        optionsMenu = menu
        TWXActivityKit.installReloadButton(menu!!, project)
    }

    protected fun installLoadingButton(menu: Menu?) {
        optionsMenu = menu
        TWXActivityKit.installLoadingButton(this, menu!!, null)
    }

    /**
     * optionsMenu is stored even when sharing is disabled and no button is added.
     */
    protected fun installShareButton(menu: Menu?, project: TWXProject) {
        optionsMenu = menu
        if (project.allowSocialSharing) {
            TWXActivityKit.installShareButton(menu!!, project)
        }
    }

    /**
     * The button appears only for more than one entry: a count of 1 adds nothing, a count of 3
     * adds it. On the first call the query runs asynchronously and the button is added later to
     * the captured menu.
     */
    protected fun installTocButton(menu: Menu?, collection: TWXCollection, project: TWXProject) {
        optionsMenu = menu

        if (tocCount == -1) {
            TWXDatabaseHelper.executeTask(this, object : RoomCallback<Int> {
                override fun executeQuery(database: TWXDatabase): Int? {
                    val itemDao = database.itemDao()
                    return itemDao!!.getCountToc(project.id, collection.id)
                }

                override fun onResult(result: Any?) {
                    // The count is cached here, so later menu rebuilds take the else branch
                    // without querying.
                    tocCount = result as Int
                    if (tocCount > 1) {
                        TWXActivityKit.installTocButton(menu!!, project)
                    }
                }
            })

        } else if (tocCount > 1) {
            TWXActivityKit.installTocButton(menu!!, project)
        }
    }

    fun installDebugButton(menu: Menu?, project: TWXProject?, active: Boolean) {
        optionsMenu = menu
        TWXActivityKit.installDebugButton(menu!!, project, active)
    }

    /**
     * project must be non-null here, unlike the other install methods.
     */
    protected fun installMenuButton(menu: Menu?, project: TWXProject?) {
        optionsMenu = menu
        TWXActivityKit.installMenuButton(menu!!, project!!)
    }

    override fun onBackPressed() {
        // Exceptions from the default back handling are logged and the activity is finished
        // instead of crashing.
        try {
            super.onBackPressed()
        } catch (e: Exception) {
            TWXLogger.error(e)
            finish()
        }

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // 120 is the request code used by GeoPermissionListener.
        if (requestCode == 120) {

            // Only the first result is checked, because one permission is requested. Every queued
            // origin receives the same answer, and the retain argument is false, so the web view
            // does not remember the decision.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                geoCallbacks?.let {
                    for ((k, v) in it) {
                        v!!.invoke(k, true, false)
                    }
                }
            } else {
                geoCallbacks?.let {
                    for ((k, v) in it) {
                        v!!.invoke(k, false, false)
                    }
                }
            }
        }
    }

    override fun GeoPermissionListener(origin: String?, callback: GeolocationPermissions.Callback?) {
        // Without the location permission, the request is started and the callback is queued; with
        // it, the origin is granted immediately.
        if (checkSelfPermission(
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                120
            )

            if (geoCallbacks == null) {
                geoCallbacks = ArrayMap()
            }
            geoCallbacks!![origin] = callback
        } else {
            callback!!.invoke(origin, true, false)
        }
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {

    }

    /**
     * The hook runs before the flag changes, so an override still sees the previous value of
     * isDrawerOpen.
     */
    override fun onDrawerOpened(drawerView: View) {
        onPreDrawerOpen()
        isDrawerOpen = true
    }

    override fun onDrawerClosed(drawerView: View) {
        onPreDrawerClosed()
        isDrawerOpen = false
    }

    /**
     * When idle, the hook matching the current state runs again. While dragging or settling from
     * closed, onPreDrawerOpen runs early. One opening can therefore call onPreDrawerOpen several
     * times, so overrides must tolerate repeats.
     */
    override fun onDrawerStateChanged(newState: Int) {
        if (newState == DrawerLayout.STATE_IDLE) {
            if (isDrawerOpen) {
                onPreDrawerOpen()
            } else {
                onPreDrawerClosed()
            }
        } else {
            if (!isDrawerOpen) {
                onPreDrawerOpen()
            }
        }
    }

    protected fun menuItemEnableOnlyOne(viewId: Int) {
        // The project's navBarTintColor, when a project is set, overrides the default tint from
        // reader settings.
        var viewTintColor = TWXReaderSettings.navBarTintColor()
        project?.let {
            viewTintColor = TWXColorKit.parseColor(it.navBarTintColor)
        }
        // Leaves only the item with viewId checked. Over 300 ms, newly unchecked icons fade to
        // gray and a newly checked icon fades back to the tint. Example: with A and B checked and
        // viewId B, only A fades to gray and B is untouched.
        optionsMenu?.let {
            val size = optionsMenu!!.size()
            for (i in 0 until size) {
                val item = optionsMenu!!.getItem(i)

                // Uncheck every item except the one with viewId
                if (item.itemId != viewId && item.isChecked) {
                    // Fade the deselected icon to gray

                    item.isChecked = false
                    val animator = ValueAnimator.ofArgb(
                        viewTintColor,
                        Color.GRAY
                    )
                    // On each animation frame, the interpolated color is applied to the icon of
                    // the item captured by this closure.
                    animator.addUpdateListener { animation ->
                        val color = animation.animatedValue as Int
                        TWXDrawableKit.setTintColor(
                            item.icon,
                            color
                        )
                    }
                    animator.duration = 300
                    animator.start()

                } else if (item.itemId == viewId && !item.isChecked) {
                    // Fade the selected icon back to the tint color
                    item.isChecked = true

                    val animator = ValueAnimator.ofArgb(
                        Color.GRAY,
                        viewTintColor

                    )
                    animator.addUpdateListener { animation ->
                        val color = animation.animatedValue as Int
                        TWXDrawableKit.setTintColor(
                            item.icon,
                            color
                        )
                    }
                    animator.duration = 300
                    animator.start()
                }
            }
        }

    }

    /**
     * Undoes menuItemEnableOnlyOne by checking every unchecked item and fading its icon from gray
     * back to the tint; items that are already checked keep their current color.
     */
    protected fun menuItemEnableAlViewsAgain() {
        var viewTintColor = TWXReaderSettings.navBarTintColor()
        project?.let {
            viewTintColor = TWXColorKit.parseColor(it.navBarTintColor)
        }

        optionsMenu?.let {
            val size = optionsMenu!!.size()
            for (i in 0 until size) {
                val item = optionsMenu!!.getItem(i)

                if (!item.isChecked) {
                    item.isChecked = true
                    val animator = ValueAnimator.ofArgb(
                        Color.GRAY, viewTintColor
                    )
                    animator.addUpdateListener { animation ->
                        val color = animation.animatedValue as Int
                        TWXDrawableKit.setTintColor(
                            item.icon,
                            color
                        )
                    }
                    animator.duration = 300
                    animator.start()
                }
            }
        }

    }

}
