/*
 * Tests the background flag of TWXReaderApplication. A new application reports that it was in the
 * background, and starting the transition timer and stopping it at once leaves the flag false. A
 * timer that is left running calls its callback within 5 s and sets the flag again.
 */
package com.allalin.articlelibrary.ui

import com.allalin.articlelibrary.data.callbacks.TWXCallback
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The Application the manifest names, and its background timer rule. */
@RunWith(RobolectricTestRunner::class)
class TWXReaderApplicationTest {

    private val application = RuntimeEnvironment.getApplication() as TWXReaderApplication

    @Test
    fun aStopWithinTheDelayIsNoBackgrounding() {
        assertTrue(application.isWasInBackground)
        // A null callback is accepted.
        application.startActivityTransitionTimer(null)
        application.stopActivityTransitionTimer()
        assertFalse(application.isWasInBackground)
    }

    @Test
    fun theTimerMarksTheAppInTheBackgroundAfterItsDelay() {
        application.stopActivityTransitionTimer()
        val fired = CountDownLatch(1)
        application.startActivityTransitionTimer(object : TWXCallback {
            override fun callback() {
                fired.countDown()
            }
        })
        // Checked before the delay has passed: the flag becomes true only once the timer fires.
        assertFalse(application.isWasInBackground)
        // The latch waits up to 5 s for the callback, so the flag is read only after the timer
        // fired.
        assertTrue(fired.await(5, TimeUnit.SECONDS))
        assertTrue(application.isWasInBackground)
    }
}
