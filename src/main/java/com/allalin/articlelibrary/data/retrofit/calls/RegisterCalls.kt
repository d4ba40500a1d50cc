/*
 * Registers a push token or a test device for a project with the distribution API. Each method
 * enqueues a Retrofit call and wraps the callback in a TWXCallback subclass that accepts only a
 * body whose result equals ok, ignoring case. Other bodies fail with their error text, and a
 * missing body fails with the HTTP code. Only a successful push-token registration is saved to
 * TWXPreferences.
 */
package com.allalin.articlelibrary.data.retrofit.calls

import android.content.Context
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.retrofit.model.RegisterModel
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.core.TWXLogger
import retrofit2.Call
import retrofit2.Response

object RegisterCalls: TWXRetrofitBase() {

    @JvmStatic
    fun register(
        context: Context?,
        projectID: String?,
        token: String,
        callback: TWXRetroCallback<in RegisterModel>?) {

        // The application id fills both of the last two request fields.
        val applicationId = TWXReaderSettings.applicationId()
        // A null projectID or a null API throws straight to the caller, since this method has no
        // try block.
        val call =
            getDistributionApi(context, projectID!!, true)!!.registerPushToken(
                getBaseValues(context),
                token,
                applicationId,
                applicationId
            )
        call?.enqueue(object : TWXCallback<RegisterModel>(callback) {

            override fun onResponse(
                call: Call<RegisterModel>,
                response: Response<RegisterModel>
            ) {
                // Retrofit gives a null body for non-2xx responses, so those reach the HTTP
                // branch. For example, a 404 fails with HTTP 404.
                if (response.body() != null
                    && response.body()!!.result.equals("ok", ignoreCase = true)
                ) {
                    // The token is stored only after the server accepts it, so a rejected
                    // registration leaves the saved token as it was.
                    TWXPreferences.setPushNotificationToken(token, context!!)
                    TWXLogger.info("Register succeeded: $token")
                    super.onResponse(call, response)
                } else if (response.body() != null) {
                    val error = response.body()!!.error
                    TWXLogger.error(error)
                    super.onFailure(call, RuntimeException(
                        response.body()!!.error
                    ))
                } else {
                    super.onFailure(call, RuntimeException("HTTP ${response.code()}"))
                }
            }
        })
    }

    @JvmStatic
    fun registerTestDevice(
        context: Context?,
        project: TWXProject,
        callback: TWXRetroCallback<in RegisterModel>?) {

        val call =
            getDistributionApi(context, project.id, true)!!
                .registerTestDevice(getBaseValues(context), project.id)
        call?.enqueue(object : TWXCallback<RegisterModel>(callback) {

            // Unlike register, an accepted reply stores nothing and only forwards the response.
            override fun onResponse(call: Call<RegisterModel>, response: Response<RegisterModel>) {
                if (response.body() != null
                    && response.body()!!.result.equals("ok", ignoreCase = true)) {
                    super.onResponse(call, response)
                    return
                }

                // As in register, a null body is delivered as a failure.
                if (response.body() != null) {
                    TWXLogger.error(response.body()!!.error)
                    super.onFailure(
                        call, RuntimeException(response.body()!!.error)
                    )
                } else {
                    super.onFailure(call, RuntimeException("HTTP ${response.code()}"))
                }
            }
        })
    }
}
