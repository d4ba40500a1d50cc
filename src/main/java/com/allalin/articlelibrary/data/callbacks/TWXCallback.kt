/*
 * A listener with no arguments, invoked once some action has finished.
 */
package com.allalin.articlelibrary.data.callbacks

/**
 * A callback without a result, called when an action is done.
 */
interface TWXCallback {
    fun callback()
}
