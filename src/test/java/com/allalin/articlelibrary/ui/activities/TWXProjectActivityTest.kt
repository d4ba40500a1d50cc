/*
 * Launches TWXProjectActivity against a PublisherServer started fresh for each test and reset
 * afterwards. Two tests arrive by deep link, one sets the base URL directly. waitFor polls the
 * main looper until a condition yields a value or 90 s pass. texts gathers every TextView's text
 * on a screen, so the outcomes can be checked: the root collection opened, an invalid-key message,
 * or the project-id error with nothing started.
 */
package com.allalin.articlelibrary.ui.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.ui.activities.collection.browse.TWXBrowseCollectionActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.PublisherServer

/** The launcher against the stand-in server: project load, licence error and the app's own id check. */
@RunWith(RobolectricTestRunner::class)
class TWXProjectActivityTest {

    private lateinit var server: PublisherServer

    @Before
    fun startServer() {
        TWXReaderSettings.init(RuntimeEnvironment.getApplication())
        server = PublisherServer().start()
    }

    @After
    fun stopServer() {
        // Clearing the environment keeps the base URL set by one test from reaching the next,
        // whose server runs on its own address.
        TWXRetrofitBase.setEnvironment(null)
        server.stop()
    }

    private fun deepLink(projectId: String) =
        Intent(Intent.ACTION_VIEW, Uri.parse("twxreader://$projectId?env=" + Uri.encode(server.baseUrl())))

    private fun launch(intent: Intent): TWXProjectActivity =
        Robolectric.buildActivity(TWXProjectActivity::class.java, intent).setup().get()

    /** Runs the main looper until [what] answers; database and network work runs on its own threads. */
    private fun <T> waitFor(what: () -> T?): T {
        val end = System.currentTimeMillis() + 90_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            what()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /**
     * Walks the whole decor view tree depth first and keeps the text of every TextView, shown or
     * hidden.
     */
    private fun texts(activity: Activity): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v is TextView) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out
    }

    @Test
    fun launcherLoadsTheProjectAndOpensTheRootCollection() {
        // server.appKey() is the id this app accepts, so the launcher goes on to load the project.
        val activity = launch(deepLink(server.appKey()))
        val started = waitFor { shadowOf(activity).nextStartedActivity }
        assertEquals(TWXBrowseCollectionActivity::class.java.name, started.component!!.className)
        assertTrue(started.getParcelableExtra<TWXCollection>("collection")!!.isRoot)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anUnknownProjectKeyShowsInvalidAppKey() {
        // No deep link carries env here, so the server address is set directly. These are the same
        // two extras that CollectionScreens.start passes.
        TWXRetrofitBase.setEnvironment(server.baseUrl())
        val intent = Intent(RuntimeEnvironment.getApplication(), TWXProjectActivity::class.java)
            .putExtra("project-id", "no-such-app")
            .putExtra("SkipProjectIdNotCorrectInstrumentedTest", true)
        val activity = launch(intent)
        // waitFor throwing on a timeout is the assertion: the message must appear within 90 s.
        waitFor { texts(activity).firstOrNull { it.contains("Invalid app key") } }
    }

    @Test
    fun aProjectIdOtherThanTheAppsShowsTheIdError() {
        val activity = launch(deepLink("another-project"))
        // A single idle pass is enough because the id error is shown without any network reply.
        // Nothing may have been started.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(texts(activity).any { it.contains("not the correct with your project id") })
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }
}
