/*
 * Static helpers for pages of a PDFDoc: parsing a page to completion, classifying its orientation,
 * extracting its text and announcing a string through the accessibility service.
 * getTextFromPdfPage relies on loadPage to parse the page before it builds a TextPage from it.
 */
package com.allalin.pdflibrary.models

import android.content.Context
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager

import com.foxit.sdk.PDFException
import com.foxit.sdk.pdf.PDFDoc
import com.foxit.sdk.pdf.PDFPage
import com.foxit.sdk.pdf.TextPage

object TWXPdfPageHelper {

    @Throws(PDFException::class)
    fun loadPage(doc: PDFDoc, index: Int, flag: Int): PDFPage? {
        val page: PDFPage = doc.getPage(index)

        if (!page.isParsed)
            if (!page.isParsed) {
                // Parsing runs synchronously: resume is called until it no longer reports 1, and
                // any result other than 0 returns the page.
                val progressive = page.startParse(flag, null, false)
                // 1: to be continued, 0: error
                var ret = 1
                while (ret == 1) {
                    ret = progressive.resume()
                }

                if (ret == 0) return null
            }
        return page
    }

    fun getPageOrientation(page: PDFPage) : TWX_ORIENTATION {
        try {
            // Example: a 595 by 842 page is PORTRAIT, while equal sides or a PDFException give
            // SQUARE.
            if (page.width > page.height)
                return TWX_ORIENTATION.LANDSCAPE
            else if (page.height > page.width)
                return TWX_ORIENTATION.PORTRAIT
        } catch (e: PDFException) {
            e.printStackTrace()
        }

        return TWX_ORIENTATION.SQUARE
    }

    fun getTextFromPdfPage(pdfDoc: PDFDoc, i: Int): String? {
        val page = loadPage(pdfDoc, i, 0)
        if (page == null || page.isEmpty) {
            return null
        }
        val textPage = TextPage(page, 0)
        if (textPage.isEmpty) {
            return null
        }

        val charCount: Int = textPage.charCount

        // Returns all charCount characters, starting at index 0, as one string.
        return textPage.getChars(0, charCount)
    }

    fun textToBeSpokenByTalkBack(context: Context, textString: String) {
        // Am I running under Talk back?
        val manager = context
            .getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        if (manager.isEnabled) {
            // Create and dispatch the event
            val event = AccessibilityEvent.obtain()
            event.eventType = AccessibilityEvent.TYPE_ANNOUNCEMENT
            event.text.add(textString)
            // Spoken feedback in progress is interrupted so that the announcement is heard at
            // once.
            manager?.interrupt()
            manager?.sendAccessibilityEvent(event)
        }
    }

    enum class TWX_ORIENTATION {
        PORTRAIT, LANDSCAPE, SQUARE
    }
}
