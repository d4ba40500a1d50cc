/*
 * Runs the app's whole start in one Robolectric test and records each screen. start() opens the
 * launcher activity with a deep link that names the server. It then alternates runUntilStarted and
 * record: the main looper runs until the current activity starts another, the screen is saved, and
 * the next activity is built from the started intent. It stops after 10 screens, or when a screen
 * starts nothing within 10 s. The finally block writes the log, resets TWXRetrofitBase and stops
 * the server even if a screen throws.
 */
package com.allalin.articlelibrary.start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import stubs.server.PublisherServer
import java.io.File
import java.time.Duration

/**
 * The program's start, with Robolectric as the Android host: the stand-in server on 127.0.0.1, the
 * Application from the manifest, its launcher opened with the deep link that names the server
 * (?env=), the main looper run while the app works, and every activity the app starts launched in
 * turn. Each screen is written to target/start/ as a screenshot and a view-tree dump, and the log
 * to target/start/logcat.txt.
 * Run: mvn -B test -Dtest=TWXStart
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TWXStart {

    /**
     * A path relative to the working directory of the test run, created when the test instance is
     * made.
     */
    private val out = File("target/start").apply { mkdirs() }

    @Test
    fun start() {
        val server = PublisherServer().start()
        try {
            val app = RuntimeEnvironment.getApplication()
            // The manifest's launcher intent supplies the component; its action and data are then
            // replaced with those of the deep link.
            val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            launcher.action = Intent.ACTION_VIEW
            // The app key becomes the link's host, and the base URL is percent-encoded into env so
            // that its own : and / stay one query value.
            launcher.data = Uri.parse("twxreader://" + server.appKey() + "?env=" + Uri.encode(server.baseUrl()))
            var activity: Activity = Robolectric.buildActivity(activityClass(launcher), launcher).setup().get()
            var screen = 0
            // At most 10 screens, numbered 00 to 09, even if the app keeps starting activities.
            while (screen < 10) {
                val next = runUntilStarted(activity)
                record(activity, screen++)
                if (next == null) break
                // setup() takes the new activity through create, start, resume and visible before
                // its looper is run.
                activity = Robolectric.buildActivity(activityClass(next), next).setup().get()
            }
        } finally {
            // Each log entry becomes one line, "tag: message".
            File(out, "logcat.txt").writeText(ShadowLog.getLogs().joinToString("\n") { it.tag + ": " + it.msg })
            TWXRetrofitBase.setEnvironment(null)
            server.stop()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun activityClass(intent: Intent) = Class.forName(intent.component!!.className) as Class<Activity>

    /**
     * Runs the main looper until the activity starts another one, or for 10 s; its clock moves on
     * with real time, so delayed posts and display frames run as on a device.
     */
    private fun runUntilStarted(activity: Activity): Intent? {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            // idleFor moves the looper's clock on by 50 ms and runs what falls due, so delayed
            // posts run as time passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // nextStartedActivity takes the intent off the shadow's list, so each started intent
            // is returned only once.
            shadowOf(activity).nextStartedActivity?.let { return it }
            // The real sleep gives background threads time to post their results.
            Thread.sleep(50)
        }
        return null
    }

    private fun record(activity: Activity, screen: Int) {
        // Screen 3 showing TWXProjectActivity, for example, is written as
        // 03-TWXProjectActivity.png and 03-TWXProjectActivity.txt.
        val name = String.format("%02d-%s", screen, activity.javaClass.simpleName)
        val root = activity.window.decorView
        // A view that is not laid out has size 0, and createBitmap throws for a zero width or
        // height, so only the dump is written then.
        if (root.width > 0 && root.height > 0) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File(out, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val dump = StringBuilder()
        // Each line holds the class name, the size, the position inside the parent, then "gone" or
        // "invisible", then a TextView's text in quotes; children are indented two spaces per
        // level.
        fun walk(v: View, depth: Int) {
            dump.append("  ".repeat(depth)).append(v.javaClass.simpleName)
                .append(" ").append(v.width).append("x").append(v.height).append(" @").append(v.left).append(",").append(v.top)
            if (v.visibility != View.VISIBLE) dump.append(if (v.visibility == View.GONE) " gone" else " invisible")
            if (v is TextView && v.text.isNotEmpty()) dump.append(" \"").append(v.text).append("\"")
            dump.append('\n')
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i), depth + 1)
        }
        walk(root, 0)
        File(out, "$name.txt").writeText(dump.toString())
    }
}
