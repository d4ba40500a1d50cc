/*
 * Installs a process-wide handler that logs and flushes each uncaught exception, then lets the
 * previously installed handler act as before.
 */
package com.allalin.articlelibrary.util.categories

import com.allalin.articlelibrary.kits.core.TWXLogger

/**
 * Logs an uncaught exception to the app's log, then hands it on to the handler that was there before.
 */
class TWXExceptionHandler private constructor(
    private val tag: String,
    private val previous: Thread.UncaughtExceptionHandler?
) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, e: Throwable) {
        TWXLogger.error("$tag: uncaught exception in ${thread.name}", e)
        // Flushed before handing the exception on, since the previous handler may end the process.
        TWXLogger.flush()
        previous?.uncaughtException(thread, e)
    }

    companion object {
        @JvmStatic
        fun init(tag: String) {
            val current = Thread.getDefaultUncaughtExceptionHandler()
            // A second init keeps the first handler instead of chaining this handler to itself.
            if (current is TWXExceptionHandler) return
            Thread.setDefaultUncaughtExceptionHandler(TWXExceptionHandler(tag, current))
        }
    }
}
