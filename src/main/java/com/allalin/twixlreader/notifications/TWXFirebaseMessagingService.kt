/*
 * Receives Firebase Cloud Messaging token refreshes and push messages. A new token is sent to the
 * registration endpoint under the current application id. An incoming message is wrapped in
 * Notification and dropped if it has no title. Otherwise it becomes a system notification whose
 * tap opens the project activity with the project id and the message's link as extras. Any
 * exception while building or posting is logged, and the message is then not shown.
 */
package com.allalin.twixlreader.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.calls.RegisterCalls
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.activities.TWXProjectActivity
import java.util.Random

class TWXFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Runs whenever Firebase issues or rotates the token, so the server is told each new token for
     * the same application id.
     */
    override fun onNewToken(token: String) {
        TWXLogger.info("Registering Firebase token")
        RegisterCalls.register(applicationContext,
                TWXReaderSettings.applicationId(), token, TWXRetroCallback())
    }

    override fun onMessageReceived(message: RemoteMessage) {

        TWXLogger.info("Handling Firebase notification: ${message.data.toString()}")

        val notification = Notification(message)

        val title = notification.getTitle()
        // A null or empty title means no notification is posted at all.
        if (TextUtils.isEmpty(title)) return

        val description = notification.getDescription()
        val attachmentURL = notification.getAttachmentURL()
        val linkURL = notification.getLinkURL()

        val context: Context = applicationContext
        try {
            // The channel must exist before the builder refers to CHANNEL_ID, because on Android O
            // and later a notification on a missing channel is not displayed.
            val notificationManager = getManager(NotificationManager.IMPORTANCE_DEFAULT)
            val builder = NotificationCompat.Builder(context, CHANNEL_ID).apply {
                setSmallIcon(com.allalin.articlelibrary.R.drawable.notification)
                setContentTitle(title)
                // The app name fills the body line, while the description sits in the subtext
                // slot.
                setContentText(getString(R.string.app_name))
                setSubText(description)
                setAutoCancel(true)
            }

            // An attachment takes precedence over the long-text style; if loading the image
            // throws, the error is logged and the notification is still posted without a picture.
            if (!TextUtils.isEmpty(attachmentURL)) {

                try {
                    val bitmap = notification.getAttachment(context)
                    val bigPictureStyle = NotificationCompat.BigPictureStyle()
                    bigPictureStyle.bigPicture(bitmap)
                    // Null hides the large icon in the expanded view, so the bitmap appears there
                    // only once, as the big picture.
                    bigPictureStyle.bigLargeIcon(null)

                    builder.setLargeIcon(bitmap)
                    builder.setStyle(bigPictureStyle)
                } catch (e: Exception) {
                    TWXLogger.error(e)
                }
            } else if (description!!.length > 150) {
                val bigTextStyle = NotificationCompat.BigTextStyle()
                bigTextStyle.bigText(description)
                builder.setStyle(bigTextStyle)
                builder.setSubText("")
            }

            val intent = Intent(this, TWXProjectActivity::class.java).apply {
                putExtra("project-id", TWXReaderSettings.applicationId())
                putExtra("notification-link", linkURL)
            }

            // A random id lets each message post a separate notification instead of replacing the
            // last one; two messages would only collide if they drew the same int.
            val notificationId = rnd.nextInt()
            // Each notification uses its own request code, so cancel-current only replaces an
            // intent with the same code and older notifications keep opening their own link.
            val pendingIntent = PendingIntent.getActivity(this, notificationId, intent,
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)

            builder.setContentIntent(pendingIntent)
            // The same random value serves as notification id and request code, tying each
            // notification to its own pending intent.
            notificationManager.notify(notificationId, builder.build())
        } catch (e: Exception) {
            TWXLogger.error(e)
        }
    }

    /**
     * Creating an existing channel again does not change its importance.
     */
    private fun getManager(importance: Int): NotificationManager {
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance))
        }
        return notificationManager
    }

    companion object {

        /**
         * Shared by all instances of the service, so every id comes from one generator.
         */
        private val rnd = Random()
        private const val CHANNEL_ID = "notification"
        private const val CHANNEL_NAME = "Notifications"
    }
}
