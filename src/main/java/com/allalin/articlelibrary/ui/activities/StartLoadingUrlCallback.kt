/*
 * Answers the URL navigator: a recognized URL finishes the activity, and anything else shows the
 * unsupported-link view, whose IsNotUrlCallback later sends the activity to the collection.
 */
package com.allalin.articlelibrary.ui.activities

import android.app.Activity
import android.net.Uri

import com.allalin.articlelibrary.ui.TWXUrlNavigator

class StartLoadingUrlCallback(activity: TWXProjectActivity) : TWXUrlNavigator.UrlCallback {

    var activity: TWXProjectActivity? = null

    init {
        this.activity = activity
    }

    override fun isUrl() {
        this.activity!!.finish()
    }

    override fun isNotUrl(uri: Uri) {
        TWXUrlNavigator.showUnsupportedLinkView(activity!!.context as Activity, uri.toString(), IsNotUrlCallback(this))
    }
}
