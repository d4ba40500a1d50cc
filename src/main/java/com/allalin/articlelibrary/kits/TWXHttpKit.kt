/*
 * Builds preconfigured OkHttp client builders and checks whether the device has a usable network.
 * getOkHttpClient returns a builder rather than a client, so callers can add more settings before
 * building. Every builder wraps the default socket factory in TWXSocketFactory. With caching on,
 * all builders for the same cache directory share one Cache held in the caches map. isReachable
 * stands apart and only reads connectivity state.
 */
package com.allalin.articlelibrary.kits

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.allalin.articlelibrary.kits.http.TWXHttpLogger
import com.allalin.articlelibrary.kits.http.TWXSocketFactory
import java.util.concurrent.TimeUnit
import javax.net.SocketFactory
import kotlin.jvm.JvmStatic
import okhttp3.Cache
import okhttp3.OkHttpClient

object TWXHttpKit {

    // OkHttp allows one Cache per directory: every client shares it.
    private val caches = HashMap<java.io.File, Cache>()

    @JvmStatic
    fun getOkHttpClient (context: Context, shouldLog: Boolean, useCache: Boolean): OkHttpClient.Builder {
        val httpClient = OkHttpClient.Builder()

        httpClient.connectTimeout(30, TimeUnit.SECONDS)
        httpClient.readTimeout(60, TimeUnit.SECONDS)
        val socketFactory = SocketFactory.getDefault()
        httpClient.socketFactory(TWXSocketFactory(socketFactory))

        if (useCache) {
            // The lock stops two threads from each creating a Cache for the same directory; the
            // size limit is 250,000,000 bytes.
            httpClient.cache(synchronized(caches) { caches.getOrPut(context.cacheDir) { Cache(context.cacheDir, 250000000L) } })
        } else {
            // Setting null explicitly leaves the builder with no cache.
            httpClient.cache(null)
        }

        if (shouldLog) {
            // add logging interceptor
            httpClient.addInterceptor(TWXHttpLogger(context))
        }
        return httpClient
    }

    @JvmStatic
    fun isReachable (context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetwork
        if (activeNetwork != null) { // connected to internet

            val activeNetworkInfo = cm.getNetworkCapabilities(activeNetwork)
            // True only for an active network with Wi-Fi or cellular transport, so a network with
            // only other transports, such as Ethernet, counts as unreachable.
            return if (activeNetworkInfo != null && (activeNetworkInfo.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || activeNetworkInfo.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))) {
                true
            } else {
                false
            }
        }
        return false
    }

}
