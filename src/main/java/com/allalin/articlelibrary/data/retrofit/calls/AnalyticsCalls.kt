/*
 * Sends an analytics payload to the server's analytics-submit endpoint on a background thread and
 * reports the result through the given TWXRetroCallback. The posted JSON merges the shared base
 * values with the caller's data, the app key and the device UUID. Every callback runs on that
 * background thread, not on the main thread.
 */
package com.allalin.articlelibrary.data.retrofit.calls

import android.content.Context
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXHttpKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import needle.Needle
import org.json.JSONObject

object AnalyticsCalls : TWXRetrofitBase() {

    fun analyticsCall(context: Context?, appId: String?, data: JSONObject?, callback: TWXRetroCallback<in Any>) {
        // Any exception in this block is caught below and passed to onFailure, including the one
        // thrown by a null appId or context.
        Needle.onBackgroundThread().execute {
            try {
                val url = "${getApi(appId!!)}analytics-submit"
                val jsonObject = JSONObject(getBaseValues(context))
                jsonObject.put("analyticsData", data)
                jsonObject.put("appKey", TWXReaderSettings.applicationId())
                jsonObject.put("uuid", TWXDeviceKit.getUUID(context!!))
                val client = TWXHttpKit.getOkHttpClient(context, true, true).build()
                // postRequest gets no form map here, only the JSON text indented by four spaces.
                val response = client.newCall(postRequest(context, url, null, jsonObject.toString(4))).execute()
                val body = response.body()
                if (response.isSuccessful) {
                    callback.onResponse(response.code(), Any())
                } else if (body != null) {
                    // An error body that is not JSON throws here and reaches onFailure through the
                    // catch block. A JSON body without an error field falls back to the HTTP
                    // status message.
                    val errorObject = JSONObject(body.string())
                    if (errorObject.has("error")) {
                        val errorMsg = errorObject.getString("error")
                        TWXLogger.error(errorMsg)
                        callback.onFailure(Throwable(errorObject.getString("error")))
                    } else {
                        TWXLogger.error(response.message())
                        callback.onFailure(Throwable(response.message()))
                    }
                    body.close()
                }
            } catch (e: Exception) {
                TWXLogger.error("Failed to send analytics", e)
                callback.onFailure(e)
            }
        }
    }
}
