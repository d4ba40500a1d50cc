/*
 * Writes a small publication into the cache directory: an XML describing one article with a
 * thumbnail, a JSON list and a four-byte thumbnail file. It then launches TWXProjectActivity in
 * preview mode, pointed at that directory. The test runs the main looper every 20 ms, for up to 90
 * s, until the launcher starts its next activity. It then checks that the collection it opened was
 * built from the XML and that the launcher has finished.
 */
package com.allalin.articlelibrary.ui.activities

import android.content.Intent
import android.os.Looper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Preview mode: the launcher builds the "Preview" project from a local publication and opens its collection. */
@RunWith(RobolectricTestRunner::class)
class TWXPreviewLaunchTest {

    @Test
    fun launcherOpensTheLocalPublication() {
        val app = RuntimeEnvironment.getApplication()
        // Settings are initialised before the launcher is built, since the launcher is created
        // against them.
        TWXReaderSettings.init(app)
        val dir = File(app.cacheDir, "preview-src").apply { mkdirs() }
        File(dir, "thumbs").mkdirs()
        // The thumbnail must exist at the relative path the XML's thumb element names.
        File(dir, "thumbs/a.png").writeBytes(ByteArray(4))
        File(dir, "pub.xml").writeText(
            "<publication name=\"My Mag\" scrubber=\"no\"><article><name>a1</name><title>First</title>" +
                "<thumb>thumbs/a.png</thumb></article></publication>"
        )
        File(dir, "pub.json").writeText("[{\"id\":\"a1\"}]")
        // preview_filename is relative to preview_app_path.
        val intent = Intent(app, TWXProjectActivity::class.java)
            .putExtra("appType", "preview").putExtra("preview_filename", "pub.xml")
            .putExtra("preview_app_path", dir.path)
        val activity = Robolectric.buildActivity(TWXProjectActivity::class.java, intent).setup().get()
        val end = System.currentTimeMillis() + 90_000
        var started: Intent? = null
        // Exits either when an intent appears or at the deadline. On a timeout, started stays null
        // and the !! below fails.
        while (started == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            started = shadowOf(activity).nextStartedActivity
            Thread.sleep(20)
        }
        val collection = started!!.getParcelableExtra<TWXCollection>("collection")!!
        assertEquals("PreviewCollection", collection.id)
        // The collection's title comes from the XML's name attribute.
        assertEquals("My Mag", collection.title)
        assertTrue(activity.isFinishing)
    }
}
