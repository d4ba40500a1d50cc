/*
 * Sends log messages to Android logcat and appends info, warning and error lines to a size-capped
 * text file in the app's files directory. performStartupTasks must run first: until it sets the
 * log path, lines reach logcat but not the file. The file and its buffered writer are opened
 * lazily on the first write and shared by every logging call. Each line is flushed right away, and
 * any I/O failure drops the writer so the next write reopens the file.
 */
package com.allalin.articlelibrary.kits.core

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXCrashKit
import com.allalin.articlelibrary.kits.TWXDebugKit
import com.allalin.articlelibrary.kits.TWXFileKit
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Android log wrapper class. Use these methods instead of using Log.* in order to automagically capture the correct
 * log tag.
 */
object TWXLogger {

    /* ============================================================================================================== */
    // region Variables
    /* ============================================================================================================== */

    private var logFile: File? = null
    /**
     * Set by performStartupTasks. The file object is created from it only on the first write.
     */
    private var logPath: String? = null
    /**
     * Package prefix removed from the caller's class name when building tags.
     */
    private var appIdentifier: String? = null
    /**
     * Append-mode writer kept open across calls. Setting it to null forces logToFile to reopen the
     * file on its next write.
     */
    private var writer: BufferedWriter? = null

    // endregion

    /* ============================================================================================================== */
    // region Public methods
    /* ============================================================================================================== */

    /**
     * Needs to be called on each startup. Sets up the path of log storage and the app identifier used to
     * shorten log tags.
     */
    @JvmStatic
    fun performStartupTasks(context: Context) {
        logPath = context.filesDir.toString() + "/twixl-reader.log"
        appIdentifier = TWXReaderSettings.appIdentifier(context)
    }

    @JvmStatic
    fun debug(message: String?) {
        if (TWXDebugKit.isDebugMode()) {
            // Debug lines go only to logcat, never to the file.
            Log.d(tag, message!!)
        }
    }

    @JvmStatic
    fun debug(message: String?, vararg params: Any?) {
        // Each formatting overload formats with the English locale and then delegates to the plain
        // overload of the same level.
        debug(String.format(Locale.ENGLISH, message!!, *params))
    }

    @JvmStatic
    fun info(message: String) {
        Log.i(tag, message)
        logToFile("INFO ", message)
    }

    @JvmStatic
    fun info(message: String?, vararg params: Any?) {
        info(String.format(Locale.ENGLISH, message!!, *params))
    }

    @JvmStatic
    fun warn(message: String) {
        Log.w(tag, message)
        logToFile("WARN ", message)
    }

    @JvmStatic
    fun warn(message: String?, vararg params: Any?) {
        warn(String.format(Locale.ENGLISH, message!!, *params))
    }

    @JvmStatic
    fun error(message: String) {
        Log.e(tag, message)
        // The crash-report ID is added only to the file copy; logcat gets the bare message.
        if (TWXCrashKit.msAppCenterErrorReportId != null) {
            logToFile("ERROR", "MS App Center Report ID: " + TWXCrashKit.msAppCenterErrorReportId!! + "\n" + message)
        } else {
            logToFile("ERROR", message)
        }
    }

    @JvmStatic
    fun error(message: String?, vararg params: Any?) {
        error(String.format(Locale.ENGLISH, message!!, *params))
    }

    @JvmStatic
    fun error(message: String, e: Throwable?) {
        error(message)
        // A null throwable formats to an empty string. Logcat then gets an empty line, but
        // logToFile skips empty messages.
        error(formatThrowable(e))
    }

    @JvmStatic
    fun error(e: Exception?) {
        error(formatException(e))
    }

    @JvmStatic
    fun error(message: String, e: Exception?) {
        error(message)
        error(formatException(e))
    }

    @JvmStatic
    fun flush() {
        try {
            writer?.flush()
        } catch (e: IOException) {
            // Dropping the writer makes the next logToFile reopen the file. In debug mode the
            // rethrown exception is caught by logToFile's generic handler when the flush came from
            // a write.
            writer = null
            if (TWXDebugKit.isDebugMode()) {
                throw RuntimeException(e)
            } else {
                Log.e("TWXLogger", "Unable to flush the logfile.", e)
            }
        }
    }

    // endregion

    /* ============================================================================================================== */
    // region Internal/helper methods
    /* ============================================================================================================== */

    private val tag: String
        get() {
            // Frame 0 is this getter and frame 1 the logging method that read it, so frame 2 is
            // that method's caller. For example, with identifier "a.b" and caller class
            // "a.b.ui.Reader", the tag becomes "ui.Reader".
            val trace = Throwable().stackTrace[2]
            val className = trace.className
            return className.replace(appIdentifier + ".", "")
        }

    private fun getDateTimeStamp(): String {
        val date = Calendar.getInstance().time
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
        return dateFormat.format(date)
    }

    private fun logToFile(logLevel: String, logMessage: String?) {
        try {
            // Empty or null messages write nothing and leave the file untouched.
            if (TextUtils.isEmpty(logMessage)) return
            if (logFile == null && logPath != null) {
                logFile = File(logPath!!)
            }
            if (logFile != null) {
                // If the logFile exists, but its too large, delete.
                if (logFile!!.exists() && logFile!!.length() > 1000000) {
                    logFile!!.delete()
                    writer = null
                }

                // If the logFile does not exist, create the log file here.
                if (!logFile!!.exists()) {
                    logFile!!.createNewFile()
                    writer = null
                }
                if (writer == null) {
                    // The second argument, true, appends, so lines from earlier sessions are kept
                    // until the size cap clears them.
                    writer = BufferedWriter(FileWriter(logFile, true))
                }

                // Append the formatted line to the log file and flush it.
                writer!!.write(String.format(Locale.ENGLISH, "%1s | %2s | %3s\r\n",
                        getDateTimeStamp(),
                        logLevel,
                        logMessage))
                // Flushing after every line keeps the file current for logText and across crashes.
                flush()
            }
        } catch (e: IOException) {
            writer = null
            Log.e("TWXLogger", "Unable to flush the logfile.", e)
        } catch (e: Exception) {
            writer = null
            Log.e("TWXLogger", Log.getStackTraceString(e))
        }

    }

    @JvmStatic
    val logText: String
        get() {
            return try {
                flush()
                // Flushes first so buffered lines are included. Before any line is written this
                // session, logFile is null, and the exception handler returns the empty string.
                TWXFileKit.readTextFile(logFile!!.absolutePath)
            } catch (e: Exception) {
                Log.e("TWXLogger", "Failed to get log text.", e)
                ""
            }

        }

    private fun formatThrowable(e: Throwable?): String {
        var output = ""
        try {
            // Returns an empty string for null input or if printing the stack trace fails.
            if (e == null) return output
            val stringWriter = StringWriter()
            e.printStackTrace(PrintWriter(stringWriter))
            output = stringWriter.toString()
        } catch (ignored: Exception) {
        }

        return output
    }

    fun formatException(e: Exception?): String {
        var output = ""
        try {
            if (e == null) return output
            val stringWriter = StringWriter()
            e.printStackTrace(PrintWriter(stringWriter))
            output = stringWriter.toString()
        } catch (ignored: Exception) {
        }

        return output
    }

    // endregion

    /* ============================================================================================================== */
    // region Paywall logging methods
    /* ============================================================================================================== */

    @JvmStatic
    fun paywallLog(message: String, code: Int) {
        // Maps each result code to the label written beside it. Codes 0 and 7 are logged as info;
        // every other code, including unknown ones, is logged as an error.
        when (code) {
            -2 -> {
                error("$message (code: $code) FEATURE NOT SUPPORTED")
                error("$message (code: $code)")
            }
            -1 -> error("$message (code: $code) SERVICE DISCONNECTED")
            0 -> info("$message (code: $code) SUCCESS")
            1 -> error("$message (code: $code) USER CANCELED")
            2 -> error("$message (code: $code) SERVICE UNAVAILABLE")
            3 -> error("$message (code: $code) BILLING UNAVAILABLE")
            4 -> error("$message (code: $code) ITEM UNAVAILABLE")
            5 -> error("$message (code: $code) DEVELOPER ERROR")
            6 -> error("$message (code: $code) ERROR")
            7 -> info("$message (code: $code) ITEM ALREADY OWNED")
            8 -> error("$message (code: $code) ITEM NOT OWNED")
            else -> error("$message (code: $code)")
        }
    }

    // endregion
}
