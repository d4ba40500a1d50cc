/*
 * Handed to the unsupported-link view by StartLoadingUrlCallback; when invoked, it calls
 * goToCollection(false) on that callback's activity.
 */
package com.allalin.articlelibrary.ui.activities

import com.allalin.articlelibrary.data.callbacks.TWXCallback

internal class IsNotUrlCallback(clazz: StartLoadingUrlCallback) : TWXCallback {

    private var parentActivity: StartLoadingUrlCallback? = null

    init {
        this.parentActivity = clazz
    }

    override fun callback() {
        parentActivity!!.activity!!.goToCollection(false)
    }
}
