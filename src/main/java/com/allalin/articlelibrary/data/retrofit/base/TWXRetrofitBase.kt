/*
 * Builds the Retrofit services and raw OkHttp requests used to reach the publisher server. The
 * server comes from a process-wide environment override or from the reader settings, and the API
 * base is derived again each time a service is created. Clients are cached per logging choice,
 * cache choice and cache folder, and each one stamps the same User-Agent, which is computed once
 * and reused. The service getters differ only in whether the logger is on and whether the HTTP
 * cache is used.
 */
package com.allalin.articlelibrary.data.retrofit.base

import android.content.Context
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXGsonKit
import com.allalin.articlelibrary.kits.TWXHttpKit
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.ConcurrentHashMap

/**
 * Base of the *Calls objects: the Retrofit services, the values every call sends and plain OkHttp
 * requests. The environment names the server: an address such as "http://127.0.0.1:8080" is used
 * as it is; a name such as "production" stands for the host "<name>.publisher.example". The API
 * base is the server followed by "/reader/3/".
 */
open class TWXRetrofitBase {

    /**
     * Hands a Retrofit result on to a TWXRetroCallback as its HTTP code and body, or as the failure.
     */
    open class TWXCallback<T>(private val callback: TWXRetroCallback<in T>?) : Callback<T> {

        /**
         * For a non-2xx status Retrofit leaves body() null, so in that case onResponse gets the
         * code with a null body.
         */
        override fun onResponse(call: Call<T>, response: Response<T>) {
            callback?.onResponse(response.code(), response.body())
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            callback?.onFailure(t)
        }
    }

    companion object {

        private const val API_PATH = "/reader/3/"

        /**
         * Shared by all callers and read each time getApi builds a base URL, so a change affects
         * only services created after it.
         */
        private var environment: String? = null
        /**
         * Filled on the first getUserAgent call and kept for the life of the process.
         */
        private var userAgent: String? = null

        // One client per logging/cache choice and cache folder, so every call of a kind shares one
        // HTTP cache.
        private val clients = ConcurrentHashMap<String, OkHttpClient>()

        /**
         * Selects the server for every later call; null goes back to TWXReaderSettings.environment().
         */
        @JvmStatic
        fun setEnvironment(environment: String?) {
            this.environment = environment
        }

        /**
         * The API base, ending in "/reader/3/". Every app of this build talks to the same server.
         */
        @JvmStatic
        fun getApi(appId: String): String {
            // An empty override counts as unset, the same as null.
            val env = if (environment.isNullOrEmpty()) TWXReaderSettings.environment() else environment
            val server = if (env!!.contains("://")) env.trimEnd('/') else "https://$env.publisher.example"
            return server + API_PATH
        }

        /**
         * The values sent with every call, as query parameters or form fields.
         */
        @JvmStatic
        fun getBaseValues(context: Context?): HashMap<String, String> {
            val values = HashMap<String, String>()
            // context!! throws at once for a null context, and a missing UUID is sent as an empty
            // string.
            values["udid"] = TWXDeviceKit.getUUID(context!!) ?: ""
            values["app_id"] = TWXReaderSettings.appIdentifier(context)
            values["app_version"] = TWXReaderSettings.appVersion(context)
            values["device_model"] = TWXDeviceKit.twxDeviceModel()
            values["device_type"] = TWXDeviceKit.twxDeviceType(context)
            values["os_version"] = TWXReaderSettings.androidVersion()
            values["reader_version"] = TWXReaderSettings.twixlVersion()
            values["platform"] = "android"
            // Booleans go over the wire as "1" or "0".
            values["include_unpublished"] = if (TWXReaderSettings.includeUnpublishedArticles()) "1" else "0"
            return values
        }

        @JvmStatic
        fun getUserAgent(context: Context?): String {
            // The first context seen fixes the string; later calls ignore their context.
            if (userAgent == null) {
                // The result has the shape "<appName>/<appVersion> (Android <osVersion>; <model>)
                // Reader/<twixlVersion>".
                userAgent = TWXReaderSettings.appName(context!!) + "/" + TWXReaderSettings.appVersion(context) +
                        " (Android " + TWXReaderSettings.androidVersion() + "; " + TWXDeviceKit.twxDeviceModel() +
                        ") Reader/" + TWXReaderSettings.twixlVersion()
            }
            return userAgent!!
        }

        /**
         * Calls that the caller handles through a callback: HTTP errors arrive as failures (the
         * logger turns them into an IOException carrying the body).
         */
        @JvmStatic
        fun getDistributionApi(context: Context?, projectId: String?, useCache: Boolean): TWXDistributionService? {
            // A null project id falls back to TWXReaderSettings.applicationId() before the base
            // URL is built.
            return retrofit(context, getApi(projectId ?: TWXReaderSettings.applicationId()), true, useCache)
                .create(TWXDistributionService::class.java)
        }

        /**
         * Calls run synchronously whose caller reads the status itself: no logger, so error codes
         * come back as responses; cached, so an unchanged answer shows as a 304 network response.
         */
        @JvmStatic
        fun getDistributionBufferedApi(context: Context?, projectId: String): TWXDistributionService {
            // Logging is off and the cache is on, so the client key differs from
            // getDistributionApi's and this service gets a separate client.
            return retrofit(context, getApi(projectId), false, true).create(TWXDistributionService::class.java)
        }

        @JvmStatic
        fun getSearchApi(context: Context?): TWXSearchService {
            return retrofit(context, getApi(TWXReaderSettings.applicationId()), true, false)
                .create(TWXSearchService::class.java)
        }

        @JvmStatic
        fun getSearchBufferedApi(context: Context?): TWXSearchService {
            return retrofit(context, getApi(TWXReaderSettings.applicationId()), false, true)
                .create(TWXSearchService::class.java)
        }

        /**
         * A POST of the JSON text when it is given, else of the values as a form.
         */
        @JvmStatic
        fun postRequest(context: Context?, url: String, values: Map<String, String>?, json: String?): Request {
            // A non-null json wins even when values are also given; the values are then ignored.
            val body: RequestBody = if (json != null) {
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
            } else {
                val form = FormBody.Builder()
                // A null values map yields an empty form body.
                values?.forEach { (key, value) -> form.add(key, value) }
                form.build()
            }
            return Request.Builder().url(url).header("User-Agent", getUserAgent(context)).post(body).build()
        }

        /**
         * A GET of the url with the values added as query parameters.
         */
        @JvmStatic
        fun getRequest(url: String, values: Map<String, String>?): Request.Builder {
            val builder = HttpUrl.get(url).newBuilder()
            values?.forEach { (key, value) -> builder.addQueryParameter(key, value) }
            val request = Request.Builder().url(builder.build())
            // Unlike postRequest, this has no context, so the User-Agent is added only if
            // getUserAgent has already run.
            userAgent?.let { request.header("User-Agent", it) }
            return request
        }

        private fun retrofit(context: Context?, baseUrl: String, shouldLog: Boolean, useCache: Boolean): Retrofit {
            return Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client(context!!, shouldLog, useCache))
                .addConverterFactory(GsonConverterFactory.create(TWXGsonKit.getGson()))
                .build()
        }

        private fun client(context: Context, shouldLog: Boolean, useCache: Boolean): OkHttpClient {
            // Putting the cache folder in the key keeps clients for different cache dirs apart;
            // getSearchApi, for example, uses "true/false/<cacheDir>".
            val key = "$shouldLog/$useCache/${context.cacheDir}"
            // The first call for a key builds the client; later calls with the same key reuse it,
            // sharing its connections and cache.
            return clients.getOrPut(key) {
                val agent = getUserAgent(context)
                // The interceptor replaces any User-Agent already on the request, so every call
                // carries the agent captured when this client was built.
                TWXHttpKit.getOkHttpClient(context, shouldLog, useCache)
                    .addInterceptor { chain -> chain.proceed(chain.request().newBuilder().header("User-Agent", agent).build()) }
                    .build()
            }
        }
    }
}
