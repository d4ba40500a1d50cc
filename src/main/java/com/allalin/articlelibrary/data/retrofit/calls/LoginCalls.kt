/*
 * Signs a device in to a project and keeps the project's stored entitlement token in step with the
 * server. signIn checks reachability on the calling thread, then posts device fields plus the
 * given URI's query parameters to the signin URL from TWXEntitlementsUtil, on a fresh
 * single-thread executor. The JSON reply decides the path. An error status or a missing token ends
 * in onFailure. A new token is written to the database and passed to the analytics service before
 * onResponse. An unchanged token goes straight to onResponse. Failures raised in the worker are
 * delivered on the main thread.
 */
package com.allalin.articlelibrary.data.retrofit.calls

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXHttpKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.entitlements.TWXEntitlementsUtil
import com.allalin.articlelibrary.util.analytics.TWXAnalyticsService
import needle.Needle
import org.json.JSONObject
import java.util.HashMap
import java.util.concurrent.Executors

object LoginCalls : TWXRetrofitBase() {

    @JvmStatic
    fun signIn(
        context: Context?,
        project: TWXProject,
        collection: TWXCollection?,
        uri: Uri,
        callback: TWXRetroCallback<Any>
    ) {
        // This early failure is reported synchronously on the caller's thread, before any worker
        // starts.
        if (!TWXHttpKit.isReachable(context!!)) {
            TWXLogger.error("Failed to send history data, no network connection")
            callback.onFailure(Throwable("no network connection!"))
            return
        }

        // A new executor is created for every call rather than shared between sign-ins.
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            try {
                val data = HashMap<String, String>()
                data["do"] = "signin"
                data["app_id"] = TWXReaderSettings.appIdentifier(context)
                data["udid"] = TWXDeviceKit.getUUID(context)!!
                data["device_model"] = TWXDeviceKit.twxDeviceModel()
                data["app_version"] = TWXReaderSettings.appVersion(context)

                // Query parameters are copied after the device fields, so a URI key such as app_id
                // replaces the value set above. Null values are skipped.
                for (key in uri.queryParameterNames) {
                    val item = uri.getQueryParameter(key)
                    if (item != null) {
                        data[key] = item
                    }
                }

                val path = TWXEntitlementsUtil.urlForAction(project, collection, "signin", context)

                val client = TWXHttpKit.getOkHttpClient(context, true, true)
                val request = client.build()
                    .newCall(postRequest(context, path, data, null))
                val response = request.execute()
                // The body is parsed before the status is checked, so a reply that is not JSON
                // throws and is handled in the catch block.
                val jsonObject = JSONObject(response.body()!!.string())
                // A 500 is not treated as failure here and falls through to the token check. For
                // example, a 401 with an error field Expired fails with Expired, while a 500 that
                // carries a token continues.
                if (!(response.isSuccessful || 500 == response.code())) {
                    if (jsonObject.has("error")) {
                        val error = jsonObject.getString("error")
                        TWXLogger.error(error)
                        Needle.onMainThread().execute {
                            callback.onFailure(RuntimeException(error))
                        }
                    } else {
                        TWXLogger.error(response.message())
                        Needle.onMainThread().execute {
                            callback.onFailure(RuntimeException(response.message()))
                        }
                    }
                    return@execute
                }

                val token = if (jsonObject.has("token")) jsonObject.getString("token") else null
                // An absent or empty token fails with the server's error text when that text is
                // non-empty, otherwise with Token is missing.
                if (token.isNullOrEmpty()) {
                    if (jsonObject.has("error")) {

                        val error = jsonObject.getString("error")
                        if (!TextUtils.isEmpty(error)) {
                            Needle.onMainThread().execute {
                                callback.onFailure(Throwable(error))
                            }
                            return@execute
                        }
                    }

                    Needle.onMainThread().execute {
                        callback.onFailure(Throwable("Token is missing"))
                    }
                    return@execute
                }
                token?.let {
                    // Tokens are compared ignoring case, so a reply that differs only in letter
                    // case leaves the database untouched.
                    if (!token.equals(project.entitlementToken, ignoreCase = true)) {
                        TWXDatabaseHelper.executeTask(context, object : RoomCallback<Any?> {

                            override fun executeQuery(database: TWXDatabase): Any? {
                                // The token is assigned to the caller's project object and the row
                                // is written inside one transaction.
                                database.runInTransaction {
                                    project.entitlementToken = token
                                    val projectsDao = database.projectsDao()!!
                                    projectsDao.insert(project)
                                }
                                return null
                            }

                            // Analytics learns of the new token only after the database task has
                            // finished, and onResponse follows it.
                            override fun onResult(result: Any?) {
                                val analyticsService = TWXAnalyticsService.getInstance(context)
                                analyticsService!!.signinWithEntitlementToken(token, project)
                                callback.onResponse(
                                    response.code(),
                                    response.body()
                                )
                            }
                        })
                    } else {
                        // Like the failure paths, this callback runs on the main thread.
                        Needle.onMainThread().execute {
                            callback.onResponse(
                                response.code(),
                                response.body()
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                // An exception whose message is JSON is unwrapped, so a message holding an error
                // field Bad code becomes Bad code. Any other message, or a null one, keeps the
                // original exception's message.
                var err = e
                try {
                    val jsonObject = JSONObject(err.message!!)
                    if (jsonObject.has("error")) {
                        err = Exception(jsonObject.getString("error"))
                    }
                } catch (ignored: Exception) {

                }
                val error = err.message
                TWXLogger.error("Failed to sign in", error)
                Needle.onMainThread().execute {
                    callback.onFailure(RuntimeException(error))
                }
            }
        }
    }
}
