/*
 * Gives each document lifecycle callback of the viewer's listener interface an empty body, so a
 * subclass overrides only the open, close or save events it needs.
 */
package com.allalin.pdflibrary.models.listeners

import com.foxit.sdk.PDFViewCtrl
import com.foxit.sdk.pdf.PDFDoc

open class DocEventListener : PDFViewCtrl.IDocEventListener {
    override fun onDocWillOpen() {

    }

    override fun onDocOpened(pdfDoc: PDFDoc, i: Int) {

    }

    override fun onDocWillClose(pdfDoc: PDFDoc) {

    }

    override fun onDocClosed(pdfDoc: PDFDoc?, i: Int) {

    }

    override fun onDocWillSave(pdfDoc: PDFDoc) {

    }

    override fun onDocSaved(pdfDoc: PDFDoc, i: Int) {

    }
}
