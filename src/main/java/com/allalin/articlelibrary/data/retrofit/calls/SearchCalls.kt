/*
 * Wraps the search API in three entry points. searchAsync enqueues a query and reports through the
 * wrapped callback, while searchSync and downloadSearchDb block the calling thread and throw
 * IOException on network failure, so they must not run on the main thread.
 */
package com.allalin.articlelibrary.data.retrofit.calls

import android.content.Context
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.retrofit.model.SearchModel
import java.io.IOException
import kotlin.jvm.JvmStatic
import okhttp3.ResponseBody
import retrofit2.Response

object SearchCalls : TWXRetrofitBase() {

    @JvmStatic
    fun searchAsync(context: Context?, projectId: String?, q: String?, deviceType: String?, callback: TWXRetroCallback<SearchModel>?) {
        val api = getSearchApi(context)
        // The !! throws if the API returns no call object.
        val call = api.search(projectId, q, deviceType)!!
        call.enqueue(TWXCallback(callback))
    }

    @JvmStatic
    @Throws(IOException::class)
    fun searchSync(context: Context?, projectId: String?, q: String?, deviceType: String?): SearchModel? {
        val api = getSearchApi(context)
        val call = api.search(projectId, q, deviceType)!!
        // Retrofit's body() is null for a non-successful HTTP response, so callers get null rather
        // than an exception for server errors.
        return call.execute().body()
    }

    @JvmStatic
    @Throws(IOException::class)
    fun downloadSearchDb(context: Context?, projectId: String?, parameters: Map<String, String>?): Response<ResponseBody> {
        val api = getSearchBufferedApi(context)
        val call = api.downloadSearchDb(projectId, parameters)!!
        // Returns the raw response: the caller must check isSuccessful and close the body after
        // streaming it.
        return call.execute()
    }
}
