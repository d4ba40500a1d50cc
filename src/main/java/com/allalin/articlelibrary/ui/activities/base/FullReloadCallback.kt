/*
 * Handles the answer to a full reload request. A 200 code hands off to a database task,
 * FullReloadQueryCallback. Any other code, or a failure, marks the reload done and reloads the
 * activity's data directly.
 */
package com.allalin.articlelibrary.ui.activities.base

import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper

/**
 * projectReloadDone is a one-element array used as a shared flag, and index 0 is set to true when
 * the reload ends.
 */
internal class FullReloadCallback(val activity: TWXBaseCollectionActivity, val projectReloadDone: BooleanArray) : TWXRetroCallback<Void>() {

    override fun onResponse(code: Int, `object`: Void?) {
        if (code == 200) {
            TWXDatabaseHelper.executeTask(activity.context, FullReloadQueryCallback(this))
        } else {
            projectReloadDone[0] = true

            activity.reloadData()
        }
    }

    override fun onFailure(t: Throwable?) {
        val errorMessage = t!!.message
        // A null message, or one flagged by isInvalidAppKeyException, is not shown.
        if (errorMessage != null && !activity.isInvalidAppKeyException(errorMessage)) {
            activity.displayError(errorMessage)
        }

        projectReloadDone[0] = true
        activity.reloadData()
    }
}
