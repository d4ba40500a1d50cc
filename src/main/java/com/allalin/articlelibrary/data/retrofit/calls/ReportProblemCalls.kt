/*
 * Sends a problem report to the distribution API without blocking the caller. It builds a
 * translated subject, picks the support address and project key from the project or falls back to
 * fixed defaults, adds the key to the base request values, and enqueues the call with the caller's
 * callback wrapped in TWXCallback.
 */
package com.allalin.articlelibrary.data.retrofit.calls

import android.content.Context
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXTranslationKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.util.categories.TWXString
import kotlin.jvm.JvmStatic

object ReportProblemCalls : TWXRetrofitBase() {

    @JvmStatic
    fun reportAProblem(
        context: Context?,
        project: TWXProject?,
        email: String?,
        reportText: String?,
        ticketId: String?,
        callback: TWXRetroCallback<in Void>?
    ) {
        // The !! throws when context is null, before any request is built.
        val subject = TWXTranslationKit.translate(context!!, R.string.report_a_problem_email_subject)
        val supportEmail = project?.supportEmail ?: "supportlog@publisher.example"
        // With no project, the key falls back to the application id from reader settings.
        val projectId = project?.id ?: TWXReaderSettings.applicationId()
        val values = getBaseValues(context).toMutableMap()
        // A null or empty key leaves app_key out, so only the base values are sent.
        if (!projectId.isNullOrEmpty()) {
            values["app_key"] = projectId
        }
        // The !! throws if no API instance is returned for this key.
        val api = getDistributionApi(context, projectId, true)!!
        // Email, report text and the logger's current log text go through safeEmptyString; the
        // subject gets the full app name in brackets in front, e.g. "[Reader] " plus the
        // translated subject.
        val call = api.reportAProblem(
            values,
            supportEmail,
            TWXString.safeEmptyString(email),
            TWXString.safeEmptyString(reportText),
            TWXString.safeEmptyString(TWXLogger.logText),
            "1",
            ticketId,
            "[" + TWXReaderSettings.fullAppName(context) + "] " + subject
        )
        // If the API returns no call, nothing is sent and the callback is never invoked.
        call?.enqueue(TWXCallback(callback))
    }
}
