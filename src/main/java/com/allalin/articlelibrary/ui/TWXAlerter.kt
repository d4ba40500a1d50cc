/*
 * Shows modal AlertDialogs built with TWXThemeKit.dialogTheme. Overloads that take resource ids
 * translate them through TWXTranslationKit and then forward to the string-based overloads. Most
 * overloads do nothing when the context is null. The two that translate with context!! (title and
 * message ids, and the error id) need a non-null context instead. Button presses run the caller's
 * callback through Needle's main-thread executor. If show() throws, the exception is only logged,
 * and no callback ever fires for that call.
 */
package com.allalin.articlelibrary.ui

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.text.TextUtils
import android.widget.Button
import android.widget.LinearLayout
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion
import com.allalin.articlelibrary.kits.TWXThemeKit
import com.allalin.articlelibrary.kits.TWXTranslationKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import kotlin.jvm.JvmStatic
import needle.Needle

@Suppress("unused")
object TWXAlerter {
    @JvmStatic
    @JvmOverloads
    fun showMessage(messageId: Int, context: Context?, completionCallback: TWXCallback? = null) {
        showMessage("", messageId, context, completionCallback)
    }

    /**
     * Needs a non-null context because of context!!. Both ids are translated and then shown
     * through showOpenMessage.
     */
    @JvmStatic
    fun showMessage(title: Int, message: Int, context: Context?, completionCallback: TWXCallback?) {
        showMessage(TWXTranslationKit.translate(context!!, title), TWXTranslationKit.translate(context, message), context, completionCallback)
    }

    /**
     * Passes everything unchanged to showOpenMessage, which sets the title and message even when
     * they are empty.
     */
    @JvmStatic
    fun showMessage(title: String?, message: String?, context: Context?, completionCallback: TWXCallback?) {
        showOpenMessage(title, message, context, completionCallback)
    }

    /**
     * Unlike showOpenMessage, this overload leaves out the title or the message when it is null or
     * empty. An empty title therefore gives a dialog with only a body.
     */
    @JvmStatic
    @JvmOverloads
    fun showMessage(title: String?, messageId: Int, context: Context?, completionCallback: TWXCallback? = null) {
        if (context != null) {
            val message = TWXTranslationKit.translate(context, messageId)
            val dialogTheme = TWXThemeKit.dialogTheme()
            val builder: AlertDialog.Builder
            builder = AlertDialog.Builder(context, dialogTheme)
            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title)
            }
            if (!TextUtils.isEmpty(message)) {
                builder.setMessage(message)
            }
            // The label is the literal OK, not a translated string. With a null callback the
            // button only dismisses the dialog.
            builder.setPositiveButton("OK") { dialog: DialogInterface?, which: Int ->
                Needle.onMainThread().execute {
                    if (completionCallback != null) {
                        completionCallback.callback()
                    }
                }
            }
            val dialog = builder.create()
            // If show() throws, the error is logged and nothing further happens, so
            // completionCallback is never invoked.
            try {
                dialog.show()
                // Set after show(). An outside touch no longer dismisses the dialog, but the back
                // key can still cancel it, and cancelling skips the callback.
                dialog.setCanceledOnTouchOutside(false)
            } catch (e: Exception) {
                TWXLogger.error(e)
            }
        }
    }

    @JvmStatic
    fun showOpenMessage(title: String?, message: String?, context: Context?, completionCallback: TWXCallback?) {
        val dialogTheme = TWXThemeKit.dialogTheme()
        if (context != null) {
            val builder = AlertDialog.Builder(context, dialogTheme)
            builder.setTitle(title)
            builder.setMessage(message)
            builder.setPositiveButton("OK") { dialog: DialogInterface?, which: Int ->
                Needle.onMainThread().execute {
                    if (completionCallback != null) {
                        completionCallback.callback()
                    }
                }
            }
            val dialog = builder.create()
            try {
                dialog.show()
                dialog.setCanceledOnTouchOutside(false)
            } catch (e: Exception) {
                TWXLogger.error(e)
            }
        }
    }

    @JvmStatic
    fun showError(error: String?, context: Context?) {
        // The cast picks the CharSequence overload, so this call does not recurse into itself.
        showError(error as CharSequence?, context, null)
    }

    @JvmStatic
    fun showError(errorMessageId: Int, context: Context?) {
        // Needs a non-null context. The translated text is shown with no callback.
        showError(TWXTranslationKit.translate(context!!, errorMessageId), context, null)
    }

    @JvmStatic
    fun showError(error: CharSequence?, context: Context?, completionCallback: TWXCallback?) {
        val dialogTheme = TWXThemeKit.dialogTheme()
        if (context != null) {
            val builder = AlertDialog.Builder(context, dialogTheme)
            // The title is always the translated error title. Only the message comes from the
            // caller.
            builder.setTitle(TWXTranslationKit.translate(context, R.string.error_alert_title))
            builder.setMessage(error)
            builder.setPositiveButton("OK") { dialog: DialogInterface?, which: Int ->
                Needle.onMainThread().execute {
                    if (completionCallback != null) {
                        completionCallback.callback()
                    }
                }
            }
            val dialog = builder.create()
            try {
                // setCanceledOnTouchOutside is not called here, so outside touches follow the
                // theme's default. A dismissal that way does not run the callback.
                dialog.show()
            } catch (e: Exception) {
                TWXLogger.error(e)
            }
        }
    }

    @JvmStatic
    fun showOkCancel(title: String?, message: String?, context: Context?, positiveButtonText: String?, negativeButtonText: String?, completionCallback: TWXCallbackCompletion?) {
        val dialogTheme = TWXThemeKit.dialogTheme()
        if (context != null) {
            val builder = AlertDialog.Builder(context, dialogTheme)
            builder.setTitle(title)
            builder.setMessage(message)
            builder.setPositiveButton(positiveButtonText) { dialog: DialogInterface?, which: Int ->
                Needle.onMainThread().execute {
                    completionCallback?.complete("OK")
                }
            }
            builder.setNegativeButton(negativeButtonText) { dialog: DialogInterface?, which: Int ->
                Needle.onMainThread().execute {
                    if (completionCallback != null) {
                        completionCallback.complete("CANCEL")
                    }
                }
            }
            val alertDialog = builder.create()
            // getButton returns the buttons only once the dialog is shown, so they are styled in
            // the show listener.
            alertDialog.setOnShowListener {
                val leftMargin = 5
                val positive: Button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                val negative: Button = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                // The cast assumes the button bar lays out with LinearLayout params. The negative
                // button reuses the positive button's params object, so both share the same
                // 5-pixel left margin.
                val layoutParams = positive.layoutParams as LinearLayout.LayoutParams
                layoutParams.setMargins(leftMargin, 0, 0, 0)
                negative.layoutParams = layoutParams
                negative.setBackgroundColor(Color.WHITE)
                negative.setTextColor(Color.BLACK)
                positive.setBackgroundColor(Color.WHITE)
                positive.setTextColor(Color.RED)
            }
            try {
                alertDialog.show()
            } catch (e: Exception) {
                TWXLogger.error(e)
            }
        }
    }
}
