/*
 * Installs, once per test run, a default uncaught exception handler that only reports the crash,
 * so a failing background thread ends alone and not the JVM.
 */
package com.allalin.articlelibrary

import org.junit.runner.Description
import org.junit.runner.notification.RunListener

/**
 * Surefire's run listener: gives each test JVM a default handler for uncaught exceptions. App
 * Center's crash handler hands a background thread's crash on to it; with none it ends the JVM
 * (exit code 10) in the middle of the run. The crash is printed to the test's output.
 */
class TWXUncaughtListener : RunListener() {
    override fun testRunStarted(description: Description?) {
        // The handler prints the thread first and then the stack trace. It rethrows nothing, so
        // the run goes on.
        Thread.setDefaultUncaughtExceptionHandler { thread, e -> System.err.println("Uncaught in $thread"); e.printStackTrace() }
    }
}
