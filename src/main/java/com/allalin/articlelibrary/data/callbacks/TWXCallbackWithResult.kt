/*
 * A functional interface, so Kotlin callers can pass a lambda that takes a nullable result.
 */
package com.allalin.articlelibrary.data.callbacks

/**
 * A callback that hands on the result of an action.
 */
fun interface TWXCallbackWithResult<T> {
    fun callback(result: T?)
}
