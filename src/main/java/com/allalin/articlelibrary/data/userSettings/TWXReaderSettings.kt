/*
 * Process-wide settings singleton. Most getters read string or integer resources through the
 * stored application context, while BuildConfig, Build and the PackageManager supply build and
 * version values. The scanned-app flag and the unpublished-articles flag live only in memory and
 * start false in every new process.
 */
package com.allalin.articlelibrary.data.userSettings

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.allalin.articlelibrary.BuildConfig
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.kits.TWXColorKit

/**
 * The reader's build settings, read from res/values/twx_settings.xml, and the few values a start sets.
 * [init] is called by the Application before anything reads them.
 */
object TWXReaderSettings {

    private lateinit var appContext: Context
    /**
     * Neither flag is persisted; setIsScannedApp and setShowUnpublishedArticles are their only
     * writers.
     */
    private var isScannedApp = false
    private var showUnpublishedArticles = false

    @JvmStatic
    fun init(context: Context) {
        // Keeping the application context rather than the one passed in avoids holding on to an
        // Activity for the life of the process.
        appContext = context.applicationContext
    }

    /**
     * Every resource getter goes through here; before init, appContext is unset and Kotlin throws
     * UninitializedPropertyAccessException.
     */
    private fun string(id: Int): String = appContext.getString(id)

    @JvmStatic
    fun applicationId(): String = string(R.string.twx_application_id)

    /**
     * Exact, case-sensitive match: a field value of "TRUE" gives false.
     */
    @JvmStatic
    fun isReviewerMode(): Boolean = BuildConfig.TWX_REVIEWER_MODE == "true"

    /** The server environment the API base is taken from (see TWXRetrofitBase). */
    @JvmStatic
    fun environment(): String? = string(R.string.twx_environment)

    @JvmStatic
    fun appBuildType(): String = string(R.string.twx_app_build_type)

    @JvmStatic
    fun navBarTintColor(): Int = TWXColorKit.parseColor(string(R.string.twx_nav_bar_tint_color))

    @JvmStatic
    fun navBarForegroundColor(): Int = TWXColorKit.parseColor(string(R.string.twx_nav_bar_foreground_color))

    /**
     * Unlike its neighbours, this reads a colour resource through the caller's context, so it does
     * not depend on init.
     */
    @JvmStatic
    fun navBarBackgroundColor(context: Context): Int = ContextCompat.getColor(context, R.color.twx_nav_bar_background)

    @JvmStatic
    fun appTintColor(): Int = TWXColorKit.parseColor(string(R.string.twx_app_tint_color))

    /** "light" or "dark" text on the launch screen. */
    @JvmStatic
    fun launchScreenTextStyle(): String = string(R.string.twx_launch_screen_text_style)

    @JvmStatic
    fun appIdentifier(context: Context): String = context.packageName

    @JvmStatic
    fun appName(context: Context): String = context.applicationInfo.loadLabel(context.packageManager).toString()

    @JvmStatic
    fun appVersion(context: Context): String {
        return try {
            // versionName can be null, and a missing package throws; both cases end as an empty
            // string.
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    /**
     * For example, a label "Reader" and a version "2.1" give "Reader 2.1".
     */
    @JvmStatic
    fun fullAppName(context: Context): String = appName(context) + " " + appVersion(context)

    /** The reader library's version, e.g. "3.8.0". */
    @JvmStatic
    fun twixlVersion(): String = com.allalin.twixlreader.BuildConfig.VERSION_NAME

    /**
     * Reads the BuildConfig of the com.allalin.twixlreader package, not the one imported at the
     * top of this file.
     */
    @JvmStatic
    fun twixlBuild(): String = com.allalin.twixlreader.BuildConfig.VERSION_CODE.toString()

    /**
     * The raw version code; twixlBuild gives the same number as text.
     */
    @JvmStatic
    fun twixlVersionAsInt(): Int = com.allalin.twixlreader.BuildConfig.VERSION_CODE

    @JvmStatic
    fun androidVersion(): String = Build.VERSION.RELEASE

    /** Set when the project was opened from a scanned code or a link that names it. */
    @JvmStatic
    fun isIsScannedApp(): Boolean = isScannedApp

    @JvmStatic
    fun setIsScannedApp(value: Boolean) {
        isScannedApp = value
    }

    @JvmStatic
    fun includeUnpublishedArticles(): Boolean = showUnpublishedArticles

    /** 1 shows unpublished articles, anything else hides them. */
    @JvmStatic
    fun setShowUnpublishedArticles(value: Int) {
        showUnpublishedArticles = value == 1
    }

    /** The bytes free for downloads on the app's storage; 0 or less when there is no room. */
    @JvmStatic
    fun maxFreeSpace(context: Context): Long = context.filesDir.usableSpace

    /** The size the content cache may grow to before the oldest items are removed, in bytes. */
    @JvmStatic
    fun maxCacheSize(context: Context): Long =
        context.resources.getInteger(R.integer.twx_max_cache_size_mb) * 1024L * 1024L

    /** Store builds never simulate purchases. */
    @JvmStatic
    fun shouldSimulateAppPurchases(context: Context): Boolean = false
}
