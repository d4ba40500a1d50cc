/*
 * Wraps one incoming push message and reads each shown field from it on every call, with nothing
 * cached. The data map is always tried first and the notification part second, so a key in the
 * data overrides the notification's own text.
 */
package com.allalin.twixlreader.notifications

import android.content.Context
import android.graphics.Bitmap
import com.google.firebase.messaging.RemoteMessage
import com.squareup.picasso.Picasso

/**
 * The parts of a push message the app shows: title and description (from the message's data, or
 * its notification part), an optional picture and the link a tap follows.
 */
class Notification(private val message: RemoteMessage) {

    fun getTitle(): String? = message.data["title"] ?: message.notification?.title

    /**
     * This is never null: with no data entry and no notification body, the result is an empty
     * string, while a missing title stays null.
     */
    fun getDescription(): String? = message.data["description"] ?: message.notification?.body ?: ""

    /**
     * The notification part's image Uri is turned into its string form, so both sources give the
     * same type.
     */
    fun getAttachmentURL(): String? = message.data["attachment"] ?: message.notification?.imageUrl?.toString()

    /**
     * Only the data map is read, so a message with only a notification part has no link.
     */
    fun getLinkURL(): String? = message.data["link"]

    /**
     * Loads the picture synchronously, so it is called off the main thread (as onMessageReceived is).
     */
    fun getAttachment(context: Context): Bitmap = Picasso.get().load(getAttachmentURL()).get()
}
