/*
 * Lets Espresso wait on the project activity through a flag that app code flips with setIdleState.
 * It starts idle. Espresso registers a callback, and a switch to idle reports through it.
 */
package com.allalin.articlelibrary.idlingResource

import androidx.test.espresso.IdlingResource
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Tells instrumented tests when the project activity is idle.
 */
class SimpleIdlingResource : IdlingResource {

    /**
     * Volatile because Espresso registers the callback on one thread while app code may read it on
     * another.
     */
    @Volatile
    private var callback: IdlingResource.ResourceCallback? = null
    private val isIdleNow = AtomicBoolean(true)

    override fun getName(): String = this.javaClass.name

    override fun isIdleNow(): Boolean = isIdleNow.get()

    override fun registerIdleTransitionCallback(callback: IdlingResource.ResourceCallback?) {
        this.callback = callback
    }

    fun setIdleState(isIdleNow: Boolean) {
        this.isIdleNow.set(isIdleNow)
        // Only a true value notifies, and it does so on every call, even when the resource was
        // already idle.
        if (isIdleNow) callback?.onTransitionToIdle()
    }
}
