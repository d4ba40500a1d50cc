/*
 * Shared helpers for the collection tests. start resets process-wide state, points networking at a
 * server and launches TWXProjectActivity, then opens whatever the launcher starts. open and launch
 * turn a started intent into a running activity. waitFor polls the main looper with its clock
 * advancing, and query reads Room off the main thread. views, texts, find and tap walk a screen's
 * view tree to locate text and to deliver a tap the way a finger would.
 */
package com.allalin.articlelibrary.ui.activities.collection

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.allalin.articlelibrary.data.download.TWXDownloadManager
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.ui.TWXUrlNavigator
import com.allalin.articlelibrary.ui.parcelled
import com.allalin.articlelibrary.ui.activities.TWXProjectActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.Executors

/** What the collection screen tests share: the app started on a project, the looper run, taps on the screen. */
object CollectionScreens {

    /** The launcher for [projectId] against [baseUrl]; answers the activity the app opens then (the root collection). */
    fun start(baseUrl: String, projectId: String): Activity {
        // A new process: no open database, download subscribers or job manager of an earlier test's app, no link history yet (the
        // navigator skips a link equal to the last one it followed).
        TWXDatabaseHelper.closeDatabase()
        com.allalin.articlelibrary.data.retrofit.calls.forgetDownloadSubscribers()
        // jobManager is a static field, so reflection sets it to null on the class itself, with
        // null as the receiver.
        TWXDownloadManager::class.java.getDeclaredField("jobManager").apply { isAccessible = true }.set(null, null)
        TWXUrlNavigator.historyBackList.clear()
        TWXUrlNavigator.originalHistoryList.clear()
        // Points the launcher's network calls at baseUrl. Each test's @After resets it to null.
        TWXRetrofitBase.setEnvironment(baseUrl)
        val intent = Intent(RuntimeEnvironment.getApplication(), TWXProjectActivity::class.java)
            .putExtra("project-id", projectId)
            .putExtra("SkipProjectIdNotCorrectInstrumentedTest", true)
        // setup() runs the launcher through create, start and resume. open then waits for the
        // activity it starts.
        return open(Robolectric.buildActivity(TWXProjectActivity::class.java, intent).setup().get())
    }

    /** Waits until [from] starts an activity and opens that one. */
    fun open(from: Activity): Activity = launch(waitFor(shows = from) { shadowOf(from).nextStartedActivity })

    @Suppress("UNCHECKED_CAST")
    fun launch(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, parcelled(intent)).setup().get()

    /** Runs the main looper, its clock going on as a device's does (animations, delayed posts), until [what] answers. */
    fun <T> waitFor(seconds: Int = 90, shows: Activity? = null, what: () -> T?): T {
        // Computed in Long, so large seconds values do not overflow an Int.
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            // Each pass moves the looper clock on by 100 ms, so animations and delayed posts
            // progress between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            what()?.let { return it }
            Thread.sleep(20)
        }
        // With shows given, a timeout also lists every text on that screen.
        throw AssertionError("timed out" + (shows?.let { " on ${it.javaClass.simpleName}: ${texts(it)}" } ?: ""))
    }

    /** Reads the app's database off the main thread, as Room requires. */
    fun <T> query(q: (TWXDatabase) -> T): T {
        // A new executor is created per call and shut down in finally, even when q throws. get()
        // rethrows q's failure wrapped in an ExecutionException.
        val executor = Executors.newSingleThreadExecutor()
        try {
            return executor.submit<T> { q(TWXDatabaseHelper.getDatabase(RuntimeEnvironment.getApplication())!!) }.get()
        } finally {
            executor.shutdown()
        }
    }

    fun views(activity: Activity): List<View> = views(activity.window.decorView)

    /**
     * Collects views in pre-order, parents before children, starting with root itself.
     */
    fun views(root: View): List<View> {
        val out = ArrayList<View>()
        fun walk(v: View) {
            out.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    fun texts(activity: Activity): List<String> = views(activity).filterIsInstance<TextView>().map { it.text.toString() }

    /**
     * The shown view with [text], or null. Within another [root] (the hamburger menu) shown or not: Robolectric draws
     * no frames, so the drawer's slide, which makes it visible, never runs.
     */
    fun find(activity: Activity, text: String, root: View = activity.window.decorView): View? =
        views(root).firstOrNull { it is TextView && it.text.toString() == text && (it.isShown || root !== activity.window.decorView) }

    /** Taps (or long-presses) the cell that shows [text], as a finger would: the first view up the tree that takes it. */
    fun tap(activity: Activity, text: String, long: Boolean = false, root: View = activity.window.decorView) {
        var v: View? = try {
            waitFor { find(activity, text, root) }
        } catch (e: AssertionError) {
            // The wait's plain timeout is replaced by one that names the text sought and lists
            // everything the screen shows.
            throw AssertionError("no $text on ${activity.javaClass.simpleName}: ${texts(activity)}")
        }
        // Climbs parent by parent until a view accepts the click or long click, as when a tap on a
        // cell's label is handled by the cell.
        while (v != null && !(if (long) v.isLongClickable && v.performLongClick() else v.isClickable && v.performClick())) {
            v = v.parent as? View
        }
        // If no ancestor takes the tap, v ends as null and this throws an IllegalStateException.
        checkNotNull(v) { "nothing takes a tap on $text" }
        // The click's posted work runs before the caller checks what it caused.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
