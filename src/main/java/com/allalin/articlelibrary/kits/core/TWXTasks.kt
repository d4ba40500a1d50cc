/*
 * Runs the app's lifecycle hooks: one-time startup setup, plus the work done when the app moves to
 * the foreground, the background or shuts down. Startup sets up the logger before anything else,
 * so the header logged by logAppInfo and later messages reach the log file. It then registers
 * analytics providers before turning collection on from the user's preference. Foreground turns
 * collection back on and starts a project session. Background and shutdown both stop the session,
 * disable collection and flush cookies.
 */
package com.allalin.articlelibrary.kits.core

import android.content.Context
import android.os.Build
import android.os.StrictMode
import android.text.TextUtils
import android.webkit.CookieManager
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXCacheKit
import com.allalin.articlelibrary.kits.TWXCrashKit
import com.allalin.articlelibrary.kits.TWXDebugKit
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXDiskUsageKit
import com.allalin.articlelibrary.kits.TWXFileKit
import com.allalin.articlelibrary.kits.TWXInAppPurchasesKit
import com.allalin.articlelibrary.kits.TWXPicassoKit
import com.allalin.articlelibrary.kits.TWXPixelKit
import com.allalin.articlelibrary.util.analytics.TWXAnalyticsService
import com.allalin.articlelibrary.util.analytics.providers.TWXPlatformAnalyticsProvider
import com.allalin.articlelibrary.util.apprater.TWXAppRater
import com.allalin.articlelibrary.util.categories.TWXExceptionHandler
import com.allalin.twixlreader.analytics.TWXFirebaseAnalytics
import com.allalin.twixlreader.shared.kits.TWXFirebaseKit
import needle.Needle
import java.util.Locale

/**
 * Runs the app's startup, foreground, background and shutdown tasks.
 */
object TWXTasks {

    /* ============================================================================================================== */
    // region Variables
    /* ============================================================================================================== */

    private var hasAlreadyRunned: Boolean = false

    // endregion

    /* ============================================================================================================== */
    // region Public methods
    /* ============================================================================================================== */

    /**
     * Performs various startup tasks. Only runs once; later calls do nothing.
     */
    @JvmStatic
    fun performStartupTasks(context: Context, project: TWXProject?) {
        // The flag is set only at the very end, so if a step throws, a later call runs the whole
        // sequence again.
        if (hasAlreadyRunned) return

        // Must come first: it sets the log file path and tag prefix used by the info calls in
        // logAppInfo.
        TWXLogger.performStartupTasks(context)
        TWXExceptionHandler.init("TWXExceptionHandler")
        TWXCrashKit.performStartupTasks(context)
        TWXPicassoKit.performStartupTasks(context)
        logAppInfo(context)
        TWXRetrofitBase.getUserAgent(context)
        TWXInAppPurchasesKit.performStartupTasks(context)
        TWXInAppPurchasesKit.deleteDebugPurchases()

        // Set local, library provider
        val analyticsService = TWXAnalyticsService.getInstance(context)
        // Requires the database helper to return a database; a null throws here and aborts
        // startup.
        analyticsService?.addAnalyticsProvider(TWXPlatformAnalyticsProvider(TWXDatabaseHelper.getDatabase(context)!!))

        // Set firebase provider
        analyticsService?.addAnalyticsProvider(TWXFirebaseAnalytics())
        TWXFirebaseKit.performStartupTasks(context)

        // Collection is enabled only after both providers are added, using the stored preference.
        analyticsService?.setAnalyticsCollectionEnabled(TWXPreferences.sendAnalyticsData(context))

        TWXAppRater.configureWithProject(project, context)

        if (TWXDebugKit.isDebugMode()) {
            TWXLogger.warn("Running in debug mode, analytics will not be collected")
            // Any leaked SQLite object is logged and then kills the process, so such leaks surface
            // at once during debug runs.
            StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects()
                    .penaltyLog()
                    .penaltyDeath()
                    .build())

            // If the settings checksum isn't empty, try to cleanup all stale caches
            if (TWXPreferences.settingsChecksum(context) != "")
                TWXCacheKit.cleanupCache(context, null)
        }
        else {
            // Outside debug mode the cache cleanup always runs, whatever the stored checksum.
            TWXCacheKit.cleanupCache(context, null)
        }

        // Log disk usage on background thread
        Needle.onBackgroundThread().execute { TWXDiskUsageKit.logDiskUsage(context) }

        // Marks startup as finished; performEnterForegroundTasks does not check this flag.
        hasAlreadyRunned = true
    }

    @JvmStatic
    fun performEnterBackgroundTasks(context: Context) {
        // The service is looked up by the same getInstance call twice; both lookups go through a
        // safe call, so a null result skips those steps.
        val eventService = TWXAnalyticsService.getInstance(context)
        eventService?.stopSessionForProject()

        val analyticsService = TWXAnalyticsService.getInstance(context)
        analyticsService?.setAnalyticsCollectionEnabled(false)

        // Flushes WebView cookies to persistent storage before the app leaves the foreground.
        CookieManager.getInstance().flush()
    }

    @JvmStatic
    fun performEnterForegroundTasks(context: Context, project: TWXProject?) {
        // Resets the log path and app identifier so file logging still works if the process came
        // back without running startup.
        TWXLogger.performStartupTasks(context)
        TWXInAppPurchasesKit.performStartupTasks(context)
        val eventService = TWXAnalyticsService.getInstance(context)
        // Starts the session that the background and shutdown hooks stop.
        eventService?.startSessionForProject(project)

        val analyticsService = TWXAnalyticsService.getInstance(context)
        // Restores collection from the preference, which the background hook turned off.
        analyticsService?.setAnalyticsCollectionEnabled(TWXPreferences.sendAnalyticsData(context))
    }

    @JvmStatic
    fun performShutdownTasks(context: Context) {
        // Does the same steps as performEnterBackgroundTasks.
        val eventService = TWXAnalyticsService.getInstance(context)
        eventService?.stopSessionForProject()

        val analyticsService = TWXAnalyticsService.getInstance(context)
        analyticsService?.setAnalyticsCollectionEnabled(false)

        CookieManager.getInstance().flush()
    }

    // endregion

    /* ============================================================================================================== */
    // region Log Kit info
    /* ============================================================================================================== */

    private fun logAppInfo(context: Context) {
        TWXLogger.info("================================================================================")
        // Each line goes through the info formatting overload, so it lands in both logcat and the
        // log file.
        TWXLogger.info("        App Display Name: %s", TWXReaderSettings.fullAppName(context))
        TWXLogger.info("         Twixl Publisher: %s (%s)", TWXReaderSettings.twixlVersion(), TWXReaderSettings.twixlBuild())
        TWXLogger.info("         Android Version: %s", TWXReaderSettings.androidVersion())
        TWXLogger.info("          App Identifier: %s", TWXReaderSettings.appIdentifier(context))
        // Build type and project ID lines are written only when those values are non-empty.
        if (!TextUtils.isEmpty(TWXReaderSettings.appBuildType())) {
            TWXLogger.info("              Build Type: %s", TWXReaderSettings.appBuildType())
        }
        if (!TextUtils.isEmpty(TWXReaderSettings.applicationId())) {
            TWXLogger.info("              Project ID: %s", TWXReaderSettings.applicationId())
        }
        TWXLogger.info("================================================================================")
        TWXLogger.info("             Device UUID: %s", TWXDeviceKit.getUUID(context))
        TWXLogger.info("            Device Model: %s | %s", Build.MANUFACTURER, Build.MODEL)
        TWXLogger.info("             Device Type: %s", TWXDeviceKit.twxDeviceType(context))
        // "%d" requires integer values. If these getters returned floating-point numbers,
        // String.format would throw.
        TWXLogger.info("             Screen Size: %d x %d sp", TWXDeviceKit.getScreenWidthPortraitAsScaledPixels(context), TWXDeviceKit.getScreenHeightPortraitAsScaledPixels(context))
        // "%.2f" prints the density with two decimals, for example 2.625 becomes "2.63".
        TWXLogger.info("          Screen Density: %.2f", TWXPixelKit.getDensity(context))
        TWXLogger.info("         Device Language: %s", Locale.getDefault().language)
        TWXLogger.info("================================================================================")
        TWXLogger.info("      Content Repository: %s", TWXFileKit.localPath(context))
        TWXLogger.info("         Font Repository: %s", TWXFileKit.fontsPath(context))
        TWXLogger.info("         Background Images Repository: %s", TWXFileKit.backgroundImagesPath(context))
        TWXLogger.info("================================================================================")
    }
    // endregion
}
