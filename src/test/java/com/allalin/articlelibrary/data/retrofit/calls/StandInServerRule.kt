/*
 * Shared fixtures for the call tests: a JUnit rule that resets the app's static state and starts a
 * PublisherServer for each test, a helper that empties the download subscriber lists, and a
 * callback that records a call's answer. before() runs its resets first, then starts the server
 * and points TWXRetrofitBase at its base URL. after() sets the environment back to null and stops
 * the server. A test hands an Outcome to an asynchronous call and blocks in await, which keeps
 * running the main looper so that answers posted to it can arrive.
 */
package com.allalin.articlelibrary.data.retrofit.calls

import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.allalin.articlelibrary.data.download.TWXDownloadManager
import com.allalin.articlelibrary.data.download.TWXDownloadSubscribe
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import stubs.server.PublisherServer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Starts the stand-in publisher server for a test and points the app's calls at it. */
class StandInServerRule : ExternalResource() {

    /**
     * Assigned in before(), so reading it before a test starts throws.
     */
    lateinit var server: PublisherServer
    /**
     * A getter, not a stored value, so each access reads the application Robolectric made for the
     * current test.
     */
    val context: Context get() = RuntimeEnvironment.getApplication()

    override fun before() {
        TWXReaderSettings.init(context)
        // Robolectric closes SQLite between tests while the helper keeps the earlier test's database.
        com.allalin.articlelibrary.data.room.TWXDatabaseHelper.closeDatabase()
        forgetDownloadSubscribers()
        // Nor a download manager: an earlier test's one is bound to that test's context and folders.
        TWXDownloadManager::class.java.getDeclaredField("jobManager").apply { isAccessible = true }.set(null, null)
        server = PublisherServer().start()
        // Done last, once the server runs and its baseUrl is known.
        TWXRetrofitBase.setEnvironment(server.baseUrl())
    }

    /** Gives the host's network a Wi-Fi transport, so TWXHttpKit.isReachable says yes. */
    fun connectWifi() {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        // The capabilities are attached to the currently active network, so code that asks the
        // active network for its capabilities sees a Wi-Fi transport.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, wifi)
    }

    override fun after() {
        // Reset before the server stops, so the next test does not start with this test's address.
        TWXRetrofitBase.setEnvironment(null)
        server.stop()
    }
}

/**
 * A new process has no download subscribers. Those of earlier tests (screens and offline jobs never closed) would
 * otherwise hear this test's downloads, which use the same tags, and answer them on the shared threads.
 */
fun forgetDownloadSubscribers() = listOf("subscribers", "unfinishedSubscribers").forEach {
    (TWXDownloadSubscribe::class.java.getDeclaredField(it).apply { isAccessible = true }.get(null) as MutableList<*>).clear()
}

/** Records what a call reports back and lets the test wait for it. */
class Outcome<T> : TWXRetroCallback<T>() {
    /**
     * Counted down once, by whichever callback answers; await waits on it.
     */
    private val done = CountDownLatch(1)
    /**
     * Stays 0 when onFailure answered, because only onResponse sets it.
     */
    var code = 0
    var body: T? = null
    var failure: Throwable? = null

    override fun onResponse(code: Int, obj: T?) {
        this.code = code
        body = obj
        done.countDown()
    }

    override fun onFailure(t: Throwable?) {
        failure = t
        done.countDown()
    }

    /** Waits for the answer, running what the calls post to the main looper meanwhile. */
    fun await(): Outcome<T> {
        // Overall limit of 90 s; once it has passed, check throws IllegalStateException with "no
        // answer".
        val end = System.currentTimeMillis() + 90_000
        // Waiting in 10 ms slices lets the loop run the main looper between them; an answer posted
        // to the main thread would otherwise never count down the latch.
        while (!done.await(10, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < end) { "no answer" }
        }
        return this
    }
}
