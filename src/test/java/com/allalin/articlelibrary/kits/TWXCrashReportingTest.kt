/*
 * Starts the app through AppRun and checks its crash reporting. App Center must be configured with
 * Crashes enabled, and the app's log file in filesDir must already name the project. The listener
 * that Crashes holds is read by reflection and asked for the attachments of an empty ErrorReport.
 * It must return the properties text first and then a file named LogFile.txt that begins with the
 * log.
 */
package com.allalin.articlelibrary.kits

import com.allalin.articlelibrary.ui.AppRun
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.crashes.Crashes
import com.microsoft.appcenter.crashes.CrashesListener
import com.microsoft.appcenter.crashes.model.ErrorReport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * Crash reporting as the app's start sets it up: App Center's Crashes started with the secret the code has, and
 * the listener that attaches the app's properties and its log file to each report.
 */
@RunWith(RobolectricTestRunner::class)
class TWXCrashReportingTest {

    @get:Rule
    val app = AppRun()

    @Test
    fun theStartTurnsOnCrashesWhoseReportsCarryThePropertiesAndTheLogFile() {
        app.start()
        assertTrue(AppCenter.isConfigured())
        assertTrue(Crashes.isEnabled().get())

        val log = File(RuntimeEnvironment.getApplication().filesDir, "twixl-reader.log").readText()
        // The log text is the assertion message, so a failure shows the whole log.
        assertTrue(log, log.contains("Project ID: YOUR_PROJECT_ID"))
        // the listener Crashes holds is TWXCrashKit's (App Center offers no getter)
        val listener = Crashes::class.java.getDeclaredField("mCrashesListener").apply { isAccessible = true }.get(Crashes.getInstance()) as CrashesListener
        // Destructuring needs at least two attachments and fixes their order: the properties
        // first, the log file second.
        val (properties, logFile) = listener.getErrorAttachments(ErrorReport())!!.toList()
        assertTrue(String(properties.data).contains("Project ID: YOUR_PROJECT_ID"))
        assertEquals("LogFile.txt", logFile.fileName)
        // The file read from disk may have \r\n where the attachment has \n, so those are turned
        // into \n before comparing.
        assertTrue(String(logFile.data).startsWith(log.replace("\r\n", "\n"))) // the app may have logged more since
    }
}
