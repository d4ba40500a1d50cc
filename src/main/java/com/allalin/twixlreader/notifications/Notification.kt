package com.allalin.twixlreader.notifications

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.google.firebase.messaging.RemoteMessage
import java.net.URL

/**
 * The content of a push message, read from its data: "title", "description", "attachment" (an image URL) and
 * "link" (a URL the app follows when the notification is tapped).
 */
class Notification(private val message: RemoteMessage) {

    fun getTitle(): String? = message.data["title"]

    fun getDescription(): String = message.data["description"] ?: ""

    fun getAttachmentURL(): String? = message.data["attachment"]

    fun getLinkURL(): String? = message.data["link"]

    /**
     * Loads the attachment image; blocks, so it is called off the main thread (as Firebase calls the service).
     */
    fun getAttachment(context: Context): Bitmap? =
        URL(getAttachmentURL()).openStream().use { BitmapFactory.decodeStream(it) }
}
