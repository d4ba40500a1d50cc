/*
 * Shows a full-screen error page built in code. It reads the error message from the intent and,
 * when JSON messages are allowed, replaces a JSON object message with its "error" value. It then
 * puts the message into a TWXErrorWithButtonView on a white layout. Depending on an intent flag,
 * the button opens report-a-problem or goes back.
 */
package com.allalin.articlelibrary.ui.activities.error

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.widget.RelativeLayout
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.ui.TWXAlerter
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.activities.base.TWXBaseActivity
import com.allalin.articlelibrary.ui.error.TWXErrorWithButtonView
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TWXErrorActivity : TWXBaseActivity() {

    private var context: Context? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.context = this
        hideNavigationTools()

        // Both flags default to true when the extra is absent.
        val showReportAProblemDialog = intent.getBooleanExtra(SHOW_REPORT_A_PROBLEM, true)
        var errorMessage = intent.getStringExtra("errorMesssage")

        // For example {"error":"Not found"} becomes "Not found". A JSON object without an "error"
        // key stays as it was. A JSON array also passes the check, but JSONObject then throws and
        // the message is left unchanged.
        if (intent.getBooleanExtra(ALLOW_JSON_ERROR_MESSAGE, true) && errorMessage != null) {
            if (isJSONValid(errorMessage)) {
                try {
                    val json = JSONObject(errorMessage)
                    if (json.has("error")) {
                        errorMessage = json.getString("error")
                    }
                } catch (e: JSONException) {
                    //ok carry on
                }
            }
        }

        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        val content = RelativeLayout(this)
        content.setBackgroundColor(Color.WHITE)

        if (showReportAProblemDialog) {
            content.addView(TWXErrorWithButtonView(this, translate(R.string.error_view_title), errorMessage, translate(R.string.report_a_problem_report_button_title), object : TWXCallback {
                override fun callback() {
                    // The report screen is opened with no project, email or description.
                    TWXNavigator.navigateToReportAProblemForProject(null, null, null, this@TWXErrorActivity)
                }
            }), params)
        } else {
            content.addView(TWXErrorWithButtonView(this, translate(R.string.error_view_title), errorMessage, translate(R.string.back_button), object : TWXCallback {
                override fun callback() {
                    onBackPressed()
                }
            }), params)
        }
        setContentView(content, params)
    }

    /**
     * Check if text value is valid json
     */
    private fun isJSONValid(test: String?): Boolean {
        if (!TextUtils.isEmpty(test)) {
            try {
                JSONObject(test)
            } catch (ex: JSONException) {
                try {
                    JSONArray(test)
                } catch (ex1: JSONException) {
                    return false
                }
            }
        } else {
            return false
        }
        return true
    }

    override fun onDatabaseError(e: Exception?) {
        // Database errors are shown as an alert on this activity, through the context saved in
        // onCreate.
        TWXAlerter.showError(e!!.message, context)
    }


    companion object {
        /**
         * Intent extra keys for the two flags read in onCreate.
         */
        const val ALLOW_JSON_ERROR_MESSAGE: String = "com.twixl.ALLOW_JSON_ERROR_MESSAGE"
        const val SHOW_REPORT_A_PROBLEM: String = "com.twixl.SHOW_REPORT_A_PROBLEM"
    }
}
