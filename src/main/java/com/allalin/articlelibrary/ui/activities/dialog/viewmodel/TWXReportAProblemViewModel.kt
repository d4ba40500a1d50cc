/*
 * Backs a report-a-problem form. It holds the email, support ticket id and description as
 * observable fields, filled from the constructor and then kept in step with the text inputs by
 * TextWatchers that the "inputListener" binding adapter attaches. sendProblemReport validates the
 * fields, with the ticket id checked only for reviewers, and writes any messages into the error
 * fields, which the "error" adapter shows on each input. When the fields pass, it saves the email,
 * sets the loading flag and sends the report. Success shows a thank-you message and then closes
 * the activity; failure puts the error text in callError.
 */
package com.allalin.articlelibrary.ui.activities.dialog.viewmodel

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import androidx.databinding.BindingAdapter
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputEditText
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.calls.ReportProblemCalls
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXAlerter
import com.allalin.articlelibrary.ui.viewmodel.TWXBaseFragmentViewModel
import com.allalin.articlelibrary.ui.viewmodel.TWXFragmentSwitcher

class TWXReportAProblemViewModel(project: TWXProject?, activity: Activity?, fragment: Fragment?, email: String, supportId: String?, description: String?, switcher: TWXFragmentSwitcher?
) : TWXBaseFragmentViewModel<Fragment?>(project, activity!!, fragment, switcher!!) {

    val email = ObservableField<String>()
    /**
     * Each error field holds a message or null, and null clears the error shown on the bound
     * input.
     */
    val emailError = ObservableField<String>()
    val supportId = ObservableField<String>()
    val supportIdError = ObservableField<String>()
    val description = ObservableField<String>()
    val descriptionError = ObservableField<String>()
    val callError = ObservableField<String>()
    /**
     * True while the report request is in flight; both callbacks clear it.
     */
    val callLoading = ObservableBoolean(false)
    /**
     * While false, a field with at most one character gets no error, so the form isn't flagged as
     * it is typed; it starts true and sendProblemReport sets it true again.
     */
    private var isReportPressed: Boolean = true

    /**
     * A null supportId or description stays null here, and the matching check then fails it.
     */
    init {
        this.email.set(email)
        this.supportId.set(supportId)
        this.description.set(description)
    }

    val emailListener: TextWatcher
        get() = object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                email.set(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable) {}
        }

    val supportIdListener: TextWatcher
        get() = object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                supportId.set(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable) {}
        }

    val descriptionListener: TextWatcher
        get() = object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                description.set(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable) {}
        }

    fun sendProblemReport() {
        isReportPressed = true

        // every check runs so that all field errors are shown at once
        if (isReviewer) {
            // Reviewers must also give a valid ticket id.
            if (!checkEmailInput() or !checkTickIdLayout() or !checkDescriptionInput()) {
                return
            }
        } else {
            if (!checkEmailInput() or !checkDescriptionInput()) {
                return
            }
        }

        TWXLogger.info("Reporting a problem: " + email.get())
        // The email is saved before the request, so it is kept even if the call then fails.
        TWXPreferences.setLastReportAProblemEmail(email.get()!!, activity)
        callLoading.set(true)
        // The support id is sent even for non-reviewers, whose id was never validated.
        ReportProblemCalls.reportAProblem(activity, project.get(), email.get(), description.get(), supportId.get(), object : TWXRetroCallback<Void?>() {
            override fun onResponse(code: Int, objectT: Void?) {
                callLoading.set(false)
                // The activity is closed only when the user dismisses the thank-you message.
                TWXAlerter.showMessage(R.string.report_a_problem_thanks, activity, object : TWXCallback {
                    override fun callback() {
                        activity.finish()
                    }
                })
                super.onResponse(code, objectT)
            }

            override fun onFailure(t: Throwable?) {
                // The loading flag is cleared on failure and the error text is shown.
                callLoading.set(false)
                callError.set(t!!.message)
                super.onFailure(t)
            }
        })
    }

    /**
     * Valid only when the id is non-null, has at least four characters and holds only the digits 0
     * to 9. For example "1234" passes, while "123" and "12a4" fail. A null id sets the error and
     * returns false.
     */
    private fun checkTickIdLayout(): Boolean {
        var isValid = false
        val ticketId = supportId.get()
        if (ticketId == null) {
            supportIdError.set(getString(R.string.report_a_problem_support_ticket_id))
            return isValid
        }

        isValid = if (ticketId.length < 4) false else true

        if (isValid) {
            for (index in 0 until ticketId.length) {
                val ch = ticketId[index]
                if (ch < '0' || ch > '9') {
                    isValid = false
                }
            }
        }

        if ((!isReportPressed && ticketId.length <= 1) || isValid) {
            supportIdError.set(null)
        } else {
            supportIdError.set(getString(R.string.report_a_problem_support_ticket_id))
        }

        return isValid
    }

    /**
     * Valid when the description has at least four characters: "abcd" passes and "abc" fails. A
     * null description sets the error and returns false.
     */
    private fun checkDescriptionInput(): Boolean {
        var isValid: Boolean
        val email = description.get()

        if (email == null) {
            descriptionError.set(getString(R.string.report_a_problem_error_description_empty))
            return false
        }

        isValid = if (email.length < 4) false else true

        if ((!isReportPressed && email.length <= 1) || isValid) {
            descriptionError.set(null)
        } else {
            descriptionError.set(getString(R.string.report_a_problem_error_description_empty))
        }

        return isValid
    }

    private fun checkEmailInput(): Boolean {
        val email = email.get()

        if (email == null) {
            emailError.set(getString(R.string.report_a_problem_error_email_address_invalid))
            return true
        }

        val isValid = Patterns.EMAIL_ADDRESS.matcher(email).matches()

        if ((!isReportPressed && email.length <= 1) || isValid) {
            emailError.set(null)
        } else {
            emailError.set(getString(R.string.report_a_problem_error_email_address_invalid))
        }

        return isValid
    }

    companion object {
        /**
         * Lets layouts bind an error field to the input's error text, where null removes the
         * error.
         */
        @BindingAdapter("error")
        @JvmStatic
        fun setError(view: TextInputEditText, value: String?) {
            view.error = value
        }

        @BindingAdapter("inputListener")
        @JvmStatic
        fun setInputListener(view: TextInputEditText, listener: TextWatcher?) {
            // This adds a watcher to any already on the view rather than replacing them.
            view.addTextChangedListener(listener)
        }
    }
}
