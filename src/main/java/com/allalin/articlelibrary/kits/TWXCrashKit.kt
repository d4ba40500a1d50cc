/*
 * Wires the app into App Center crash reporting and builds the text attached to each report.
 * performStartupTasks stores a Context that generateErrorProperties later reads for the app name,
 * identifier, device UUID and screen lines; without it those lines are left out.
 * setUpMsAppCenterCrash starts App Center with the Crashes service and registers the listener.
 * Before each report is sent, the listener stamps the version and build onto the report, records
 * the report id in msAppCenterErrorReportId, and attaches both the property text and the current
 * logger text.
 */
package com.allalin.articlelibrary.kits

import android.app.Application
import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.crashes.AbstractCrashesListener
import com.microsoft.appcenter.crashes.Crashes
import com.microsoft.appcenter.crashes.ingestion.models.ErrorAttachmentLog
import com.microsoft.appcenter.crashes.model.ErrorReport
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.core.TWXLogger
import java.util.Locale
import kotlin.jvm.JvmStatic

object TWXCrashKit {
    private var appContext: Context? = null
    /**
     * Holds the id of the latest report seen in onBeforeSending and stays null until a report is
     * about to be sent.
     */
    var msAppCenterErrorReportId: String? = null

    @JvmStatic
    fun performStartupTasks(context: Context?) {
        appContext = context
        if (TWXDebugKit.isDeveloperMode()) {
        }
    }

    /**
     * Should run before any crash is to be reported: the listener is registered only after start,
     * and the user id is set to the project id from reader settings.
     */
    fun setUpMsAppCenterCrash(application: Application) {
        AppCenter.start(
            application, "APP_CENTER_APP_SECRET",
            Crashes::class.java
        )
        Crashes.setListener(crashesListener)
        AppCenter.setUserId(TWXReaderSettings.applicationId())
    }

    /**
     * Because this is a getter, each read builds a new listener object; only the one read in
     * setUpMsAppCenterCrash is registered.
     */
    private val crashesListener: AbstractCrashesListener
        get() = object : AbstractCrashesListener() {
            override fun onBeforeSending(report: ErrorReport) {
                val device = report.device
                // Replaces the version and build recorded on the report's device with the Twixl
                // version and build from reader settings.
                device.appVersion = TWXReaderSettings.twixlVersion()
                device.appBuild = TWXReaderSettings.twixlBuild()
                msAppCenterErrorReportId = report.id
                TWXLogger.info("MS App Center Report ID before sending: " + report.id)
            }

            // Attaches two items to each report: the properties text, and the whole logger text as
            // UTF-8 bytes named LogFile.txt; the report argument is not used.
            override fun getErrorAttachments(report: ErrorReport?): Iterable<ErrorAttachmentLog> {
                val textLog = ErrorAttachmentLog.attachmentWithText(
                    generateErrorProperties(),
                    "Properties"
                )
                val logFile = ErrorAttachmentLog.attachmentWithBinary(
                    TWXLogger.logText.toByteArray(Charsets.UTF_8), "LogFile.txt",
                    "text/html"
                )
                return listOf<ErrorAttachmentLog>(textLog, logFile)
            }
        }

    fun generateMSAppCenterCrash() {
        // Always throws, so any caller ends in an uncaught exception for the Crashes service to
        // record.
        throw java.lang.RuntimeException("This is a test crash")
    }

    /**
     * Builds a multi-line block where each line ends in a newline, with separator rules at the top
     * and in the middle. The project id, build type and environment lines appear only when that
     * setting is non-empty, and the context-based lines appear only when performStartupTasks
     * stored a non-null context.
     */
    fun generateErrorProperties(): String {
        val context: Context? = appContext
        var result: String = ""
        result += String.format("================================================================================") + "\n"
        if (!TextUtils.isEmpty(TWXReaderSettings.applicationId())) {
            result += String.format("   Project ID: %s", TWXReaderSettings.applicationId()) + "\n"
        }
        if (context != null) {
            result += String.format("   App Display Name: %s", TWXReaderSettings.fullAppName(context)) + "\n"
            result += String.format("   App Identifier: %s", TWXReaderSettings.appIdentifier(context)) + "\n"
        }
        result += String.format(
            "   Twixl Publisher: %s (%s)",
            TWXReaderSettings.twixlVersion(), TWXReaderSettings.twixlBuild()
        ) + "\n"
        result += String.format("   Android Version: %s", TWXReaderSettings.androidVersion()) + "\n"
        if (!TextUtils.isEmpty(TWXReaderSettings.appBuildType())) {
            result += String.format("   Build Type: %s", TWXReaderSettings.appBuildType()) + "\n"
        }
        if (!TextUtils.isEmpty(TWXReaderSettings.environment())) {
            result += String.format("   Environment: %s", TWXReaderSettings.environment()) + "\n"
        }
        result += String.format("   Reviewer Mode: %s", TWXReaderSettings.isReviewerMode()) + "\n"
        result += String.format("   Scanned App: %s", TWXReaderSettings.isIsScannedApp()) + "\n"
        result += String.format("================================================================================") + "\n"
        if (context != null) {
            result += String.format("   Device UUID: %s", TWXDeviceKit.getUUID(context)) + "\n"
        }
        result += String.format(
            "   Device Model: %s | %s", Build.MANUFACTURER,
            Build.MODEL
        ) + "\n"
        if (context != null) {
            // Screen size is in dp with the short side first; for example, 1080 x 1920 px at
            // density 2.625 gives 411 x 731.
            result += String.format(
                "   Screen Size: %d x %d sp",
                TWXDeviceKit.getScreenWidthPortraitAsScaledPixels(context),
                TWXDeviceKit.getScreenHeightPortraitAsScaledPixels(context)
            ) + "\n"
            // Printed with two decimals using the default locale, so the decimal separator can be
            // a comma.
            result += String.format("   Screen Density: %.2f", TWXPixelKit.getDensity(context)) + "\n"
        }
        result += String.format(
            "   Device Language: %s",
            Locale.getDefault().language
        ) + "\n"
        return result
    }
}
