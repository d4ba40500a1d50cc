/*
 * Drives TWXFirebaseMessagingService under Robolectric, with StandInServerRule giving the context
 * and a server whose stored records are read back. Data-only pushes go straight to
 * onMessageReceived, and the shadow NotificationManager then shows the channel, the notifications
 * and each tap PendingIntent's flags, target and extras. onNewToken is checked by waiting until
 * the server has stored the token.
 */
package com.allalin.twixlreader.notifications

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Looper
import com.allalin.articlelibrary.data.retrofit.calls.StandInServerRule
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.ui.activities.TWXProjectActivity
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TWXFirebaseMessagingServiceTest {

    @get:Rule
    val rule = StandInServerRule()

    /**
     * JUnit 4 builds a fresh test instance for each test method, so every test gets its own
     * service, already taken through onCreate by create().
     */
    private val service = Robolectric.buildService(TWXFirebaseMessagingService::class.java).create().get()

    @Test
    fun aPushMessageShowsANotificationWhoseTapOpensTheProjectWithTheLink() {
        service.onMessageReceived(RemoteMessage.Builder("reader@fcm.googleapis.com")
            .addData("title", "New issue")
            .addData("description", "The spring issue is out")
            .addData("link", "tp-collection://root")
            .build())

        val manager = rule.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = manager.getNotificationChannel("notification")
        // An unknown message priority (0) taken as importance would be IMPORTANCE_NONE: a channel that shows nothing.
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, channel.importance)
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("notification", notification.channelId)
        val tap = shadowOf(notification.contentIntent)
        // Apps targeting Android 12 or later must mark each PendingIntent as mutable or immutable,
        // so the tap intent is checked for FLAG_IMMUTABLE.
        assertTrue(tap.flags and PendingIntent.FLAG_IMMUTABLE != 0)
        assertEquals(TWXProjectActivity::class.java.name, tap.savedIntent.component!!.className)
        assertEquals(TWXReaderSettings.applicationId(), tap.savedIntent.getStringExtra("project-id"))
        assertEquals("tp-collection://root", tap.savedIntent.getStringExtra("notification-link"))
    }

    @Test
    fun anEarlierNotificationStillOpensItsOwnLinkAfterALaterOne() {
        // PendingIntents whose intents differ only in extras count as the same one, so with a
        // shared request code a later post could cancel or overwrite the earlier tap.
        for (link in listOf("tp-collection://root", "tp-collection://archive")) {
            service.onMessageReceived(RemoteMessage.Builder("reader@fcm.googleapis.com")
                .addData("title", "New issue").addData("description", "Out now").addData("link", link).build())
        }
        val manager = rule.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val taps = shadowOf(manager).allNotifications.map { shadowOf(it.contentIntent) }
        assertEquals(listOf(false, false), taps.map { it.isCanceled })
        // Two distinct links give a set of two, so if both taps had ended with the same link the
        // set would hold one and fail.
        assertEquals(setOf("tp-collection://root", "tp-collection://archive"), taps.map { it.savedIntent.getStringExtra("notification-link") }.toSet())
    }

    @Test
    fun aNewTokenIsRegisteredWithTheServer() {
        service.onNewToken("token-1")
        // Registration completes asynchronously, so the loop drains the main looper and polls
        // every 20 ms, for at most 90 seconds, until the server holds a record.
        val end = System.currentTimeMillis() + 90_000
        while (rule.server.stored("push-tokens").isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals("token-1", rule.server.stored("push-tokens").single()["push_token"])
    }
}
