/*
 * A single-method completion hook; callers decide what the nullable text means.
 */
package com.allalin.articlelibrary.data.callbacks

/**
 * A callback called when an action completes, with an optional message (an error or a result text).
 */
interface TWXCallbackCompletion {
    fun complete(result: String?)
}
