package com.allalin.articlelibrary.data.retrofit.calls

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.kits.TWXFileKit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.util.concurrent.Callable
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class ApplicationCallsTest {

    @get:Rule
    val rule = StandInServerRule()

    @Test
    fun projectIsStoredThenUnchangedAnswers304AndAnUnknownKeyFails() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, wifi)
        val key = rule.server.appKey()

        val first = Outcome<Void>()
        ApplicationCalls.application(activity, key, "", true, first)
        assertEquals(200, first.await().code)
        val stored = Executors.newSingleThreadExecutor().submit(Callable {
            val db = TWXDatabaseHelper.getDatabase(activity)!!
            listOf(db.projectsDao().getProjectById(key)!!.title, db.collectionsDao().getById("c-members")!!.isFree,
                db.itemDao().getById("i-welcome")!!.contentType, db.itemDao().getById("i-draft"))
        }).get()
        assertEquals(listOf("Sample Reader", false, "indesign-article", null), stored)
        assertTrue(File(TWXFileKit.fontsPath(activity), "sample-sans.ttf").exists())
        assertTrue(File(TWXFileKit.templatesPath(activity), "news.html").exists())

        val again = Outcome<Void>()
        ApplicationCalls.application(activity, key, "", true, again)
        assertEquals(304, again.await().code)

        val unknown = Outcome<Void>()
        ApplicationCalls.application(activity, "no-such-app", "", true, unknown)
        assertTrue(unknown.await().failure!!.message!!.contains("Invalid app key"))
    }
}
