/*
 * Installs the app-wide Picasso singleton, built on the application context with a request handler
 * from the PDF library added. It is meant to run at startup, and a repeated call leaves the first
 * instance in place.
 */
package com.allalin.articlelibrary.kits

import android.content.Context
import com.allalin.pdflibrary.handler.TWXPicassoHandler
import com.squareup.picasso.Picasso

object TWXPicassoKit {

    /** Sets up the app's Picasso, which also loads PDF pages, image files by their paths and their tiles through [TWXPicassoHandler]. */
    @JvmStatic
    fun performStartupTasks(context: Context) {
        // The application context keeps the singleton from holding on to an activity.
        val picasso = Picasso.Builder(context.applicationContext)
            .addRequestHandler(TWXPicassoHandler.getInstance(context.applicationContext)!!)
            .build()
        // setSingletonInstance throws IllegalStateException when a singleton already exists, so
        // the new, unused instance is shut down to release its resources.
        try {
            Picasso.setSingletonInstance(picasso)
        } catch (e: IllegalStateException) {
            // already set up by an earlier start
            picasso.shutdown()
        }
    }
}
