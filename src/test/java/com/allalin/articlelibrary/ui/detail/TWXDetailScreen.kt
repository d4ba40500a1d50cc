package com.allalin.articlelibrary.ui.detail

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.calls.ApplicationCalls
import com.allalin.articlelibrary.data.retrofit.calls.StandInServerRule
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.activities.detail.TWXDetailCollectionActivity
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPageArticle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.allalin.pageslibrary.views.webview.TWXWebView
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The detail screen as the app opens it for an item of the sample project loaded from the stand-in
 * server. One test per class: each class runs in its own JVM, as each app process starts fresh.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class TWXDetailScreen {

    @get:Rule
    val rule = StandInServerRule()

    protected fun <T> waitFor(what: () -> T?): T {
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            what()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /** Loads the project through the app's application call, then opens [itemId] the way the grid does. */
    protected fun openItem(itemId: String, beforeOpening: () -> Unit = {}): TWXDetailCollectionActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        var loaded = false
        ApplicationCalls.application(host, rule.server.appKey(), null, false, object : TWXRetroCallback<Any?>() {
            override fun onResponse(code: Int, obj: Any?) { loaded = true }
            override fun onFailure(t: Throwable?) { throw AssertionError(t) }
        })
        waitFor { if (loaded) true else null }
        val db = TWXDatabaseHelper.getDatabase(host)!!
        val (item, project, collection) = java.util.concurrent.Executors.newSingleThreadExecutor().submit<Triple<TWXContentItem, TWXProject, TWXCollection?>> {
            val item = db.itemDao().getById(itemId)!!
            Triple(item, db.projectsDao().getProjectById(item.projectId)!!, db.collectionsDao().getById(item.collectionId!!))
        }.get()
        beforeOpening()
        TWXNavigator.navigateToContentItem(item, collection, project, 0, host)
        val intent = shadowOf(host).nextStartedActivity
        return Robolectric.buildActivity(TWXDetailCollectionActivity::class.java, intent).setup().get()
    }

    protected fun screenshot(activity: Activity, name: String) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/detail").apply { mkdirs() }.resolve("$name.png").outputStream()
            .use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    protected fun count(v: View, what: (View) -> Boolean): Int =
        (if (what(v)) 1 else 0) + if (v is ViewGroup) (0 until v.childCount).sumOf { count(v.getChildAt(it), what) } else 0
}

class TWXDetailArticleTest : TWXDetailScreen() {
    @Test
    fun theInDesignArticleShowsItsPageWithElements() {
        val activity = openItem("i-welcome")
        val page = waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<TWXDetailPageArticle>()
                .firstOrNull { it.isArticleDisplayed }
        }
        shadowOf(Looper.getMainLooper()).idle()
        screenshot(activity, "article")
        assertTrue(page.pageNumberCount >= 1)
        // the page's web viewer element is laid over its background
        assertEquals(1, count(page.requireView()) { it is TWXWebView })
    }
}
