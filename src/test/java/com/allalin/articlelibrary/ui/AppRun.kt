/*
 * A JUnit rule that runs the app against a PublisherServer and lets tests move through its
 * screens. before() resets static state left by earlier tests, initialises ML Kit and starts the
 * server; after() clears TWXRetrofitBase's environment and stops the server. start() opens
 * TWXProjectActivity with the deep link and returns the activity it starts next. open builds any
 * activity from a parcelled intent. waitFor, which started and tapItem rely on, runs the main
 * looper until a condition yields a value or 90 s pass.
 */
package com.allalin.articlelibrary.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.google.mlkit.common.sdkinternal.MlKitContext
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.PublisherServer

/**
 * The app run from its launcher against the stand-in server: the root collection it opens, the
 * activities it starts next, taps on the screen's texts.
 */
class AppRun : ExternalResource() {

    /**
     * Assigned in before(); its appKey and baseUrl make up the deep link in start().
     */
    lateinit var server: PublisherServer

    override fun before() {
        TWXReaderSettings.init(RuntimeEnvironment.getApplication())
        // Robolectric closes SQLite between tests while the helper keeps the earlier test's database.
        com.allalin.articlelibrary.data.room.TWXDatabaseHelper.closeDatabase()
        com.allalin.articlelibrary.data.retrofit.calls.forgetDownloadSubscribers()
        // a device runs ML Kit's init provider from the manifest at start; Robolectric runs no providers
        MlKitContext.initializeIfNeeded(RuntimeEnvironment.getApplication())
        // TWXRetrofitBase is not pointed at the server here; start() passes the server's address
        // in the env parameter of the deep link instead.
        server = PublisherServer().start()
    }

    override fun after() {
        TWXRetrofitBase.setEnvironment(null)
        server.stop()
    }

    /** Launches the app with the deep link that names the server and opens the root collection. */
    fun start(): Activity {
        // The app key is the link's host; the base URL is percent-encoded so it stays a single env
        // value.
        val launcher = Intent(Intent.ACTION_VIEW, Uri.parse("twxreader://" + server.appKey() + "?env=" + Uri.encode(server.baseUrl())))
        // setClassName targets the activity directly, without looking up the launcher.
        return next(open(launcher.setClassName(RuntimeEnvironment.getApplication(), "com.allalin.articlelibrary.ui.activities.TWXProjectActivity")))
    }

    @Suppress("UNCHECKED_CAST")
    fun open(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, parcelled(intent)).setup().get()

    /** Waits for the activity the given one starts and opens it. */
    fun next(activity: Activity): Activity = open(started(activity))

    /**
     * Throws AssertionError through waitFor if the activity starts nothing within 90 s.
     */
    fun started(activity: Activity): Intent = waitFor(activity) { shadowOf(activity).nextStartedActivity }

    /** Runs the main looper until [what] answers; database and network work runs on its own threads. */
    fun <T> waitFor(shows: Activity? = null, what: () -> T?): T {
        val end = System.currentTimeMillis() + 90_000
        while (System.currentTimeMillis() < end) {
            // idle() runs only what is due now; the 20 ms sleep lets background threads post more
            // work.
            shadowOf(Looper.getMainLooper()).idle()
            what()?.let { return it }
            Thread.sleep(20)
        }
        // On timeout the message names the activity and every TextView text on it, which shows the
        // screen the app stopped on.
        throw AssertionError("timed out" + (shows?.let { " on ${it.javaClass.simpleName}: ${texts(it)}" } ?: ""))
    }

    fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    fun texts(activity: Activity): List<String> =
        views(activity.window.decorView).filterIsInstance<TextView>().map { it.text.toString() }

    /**
     * Taps the cell at [position] of the collection the screen shows (cells draw their text as HTML), scrolled to it
     * again each round: the screen may reload its items meanwhile.
     */
    fun tapItem(activity: Activity, position: Int) {
        // Each round looks for the first RecyclerView with more than position items; until it
        // exists and the holder is bound, the block yields null and waitFor keeps looping.
        waitFor(activity) {
            (views(activity.window.decorView).firstOrNull { it is RecyclerView && (it.adapter?.itemCount ?: 0) > position } as RecyclerView?)?.let { list ->
                list.scrollToPosition(position)
                // Measuring and laying out at the list's current size applies the scroll now
                // rather than at the next frame, so the holder can be found in this round.
                list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY))
                list.layout(list.left, list.top, list.right, list.bottom)
                list.findViewHolderForAdapterPosition(position)
            }
        }.itemView.performClick()
    }
}

/** [intent] as Android hands it to another screen: written to a parcel and read back, so each screen has its own copy. */
fun parcelled(intent: Intent): Intent {
    // obtain takes a parcel from the pool; recycle in finally returns it even if reading fails.
    val parcel = Parcel.obtain()
    try {
        intent.writeToParcel(parcel, 0)
        // Rewinding to 0 is required: otherwise reading would start after the written data.
        parcel.setDataPosition(0)
        return Intent.CREATOR.createFromParcel(parcel)
    } finally {
        parcel.recycle()
    }
}
