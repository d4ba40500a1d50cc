/*
 * Shows a gray progress bar while it sends one application call for the project passed in the
 * intent, then closes itself with a result that depends on the outcome. A 200 response finishes
 * with MESSAGE_RELOAD_DATA. Any other code finishes with MESSAGE_JUST_BACK. A network failure or a
 * missing project finishes with an error. The back button is ignored while allowClose is false.
 */
package com.allalin.articlelibrary.ui.activities.loading

import android.graphics.Color
import android.os.Bundle
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.calls.ApplicationCalls
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.ui.activities.base.TWXBaseActivity
import com.allalin.articlelibrary.ui.base.TWXProgressView

/**
 * Make an application API call.
 */
class TWXDownloadingActivity : TWXBaseActivity() {

    /**
     * Set from the "allowClose" extra in onCreate, which defaults to true when the extra is
     * absent; when false, onBackPressed does nothing, so the user must wait for the call to finish
     * the activity.
     */
    private var allowClose: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_downloading)

        (findViewById<TWXProgressView>(R.id.progressBar))!!.setBarTintColor(Color.GRAY)

        // project is inherited from the base activity; if the extra is missing it is null and the
        // run branch below finishes with an error instead of calling the API.
        project = intent.getParcelableExtra<TWXProject>("project")
        allowClose = intent.getBooleanExtra("allowClose", true)

        project?.let {
            ApplicationCalls.application(this, it.id, it.entitlementToken, false, object : TWXRetroCallback<Void>() {
                override fun onResponse(code: Int, data: Void?) {
                    // Only exactly 200 counts as success; for example, 204 or 404 both take the
                    // MESSAGE_JUST_BACK path.
                    if (code == 200) {
                        TWXActivityKit.finishWithMessage(TWXActivityKit.MESSAGE_RELOAD_DATA, this@TWXDownloadingActivity)
                    } else {
                        TWXActivityKit.finishWithMessage(TWXActivityKit.MESSAGE_JUST_BACK, this@TWXDownloadingActivity)
                    }
                }

                override fun onFailure(t: Throwable) {
                    // t.message may be null, and it is passed on as is.
                    TWXActivityKit.finishWithError(t.message, this@TWXDownloadingActivity)
                }
            })
        } ?: run {
            TWXActivityKit.finishWithError("Project is null", this)
        }
    }

    /**
     * Database errors are ignored here, since this screen does no database work of its own.
     */
    override fun onDatabaseError(e: Exception?) {}

    override fun onBackPressed() {
        if (allowClose) {
            super.onBackPressed()
        }
    }

    /*
     * Make the window background transparent once the activity is attached to its window.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        window.decorView.setBackgroundColor(Color.TRANSPARENT)
    }
}
