/*
 * Looks up a string resource by id and returns "Not found: <id>" instead of throwing when the
 * lookup fails.
 */
package com.allalin.articlelibrary.kits

import android.content.Context
import kotlin.jvm.JvmStatic

object TWXTranslationKit {

    @JvmStatic
    fun translate (context: Context, messageId: Int): String {
        var translation: String
        try {
            translation = context.resources.getString(messageId)
        } catch (e: Exception) {
            return "Not found: $messageId"
        }

        return translation
    }

}
