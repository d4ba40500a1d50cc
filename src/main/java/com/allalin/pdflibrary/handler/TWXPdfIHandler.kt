/*
 * Callbacks a PDF reader host implements for link taps, SDK errors, sharing, toolbar, navigation
 * and page changes; being Parcelable, an implementation can be passed inside a Bundle.
 */
package com.allalin.pdflibrary.handler

import android.content.Context
import android.os.Parcelable
import com.foxit.sdk.PDFException
import com.foxit.sdk.PDFViewCtrl

interface TWXPdfIHandler:Parcelable {
    fun onLinkClicked(link: String?, context: Context?, pdfViewCtrl: PDFViewCtrl?)
    fun onPDFException(exception: PDFException?, context: Context?)
    fun onShareButtonClicked(context: Context?)

    fun onSearchTextUpdate()
    fun onOverviewPressed()
    fun onPagePressed()
    fun onBookmarkPressed()
    fun onOpenToolbar()
    fun onCloseToolbar()
    fun onPageChanged(previousPage: Int, newPage: Int)
}
