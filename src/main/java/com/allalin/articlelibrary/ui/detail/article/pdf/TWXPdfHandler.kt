/*
 * Handles events from a PDF viewer for one content item, sending link taps and page turns into the
 * app's URL navigation and history. A link tap sets isLinkPressed before it navigates, so the next
 * onPageChanged records no history step, and that call then clears the flag. The project,
 * collection and item are written to a Parcel in that order, and CREATOR reads them back in the
 * same order, so the handler can be passed between Android components.
 */
package com.allalin.articlelibrary.ui.detail.article.pdf

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import com.foxit.sdk.PDFException
import com.foxit.sdk.PDFViewCtrl
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.TWXDebugKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXAlerter
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.TWXUrlNavigator
import com.allalin.pdflibrary.handler.TWXPdfIHandler

class TWXPdfHandler(
    private val project: TWXProject?,
    private val collection: TWXCollection?,
    private val item: TWXContentItem?
) : TWXPdfIHandler {

    private var isLinkPressed = false

    override fun onLinkClicked(link: String?, context: Context?, pdfViewCtrl: PDFViewCtrl?){
        this.isLinkPressed = true
        // Passes the current page and the last page index (count minus one). Link, project and
        // viewer must be non-null and context must be an Activity, or this throws.
        TWXUrlNavigator(link!!, context as Activity, project!!, collection, item, null, pdfViewCtrl!!.currentPage, pdfViewCtrl.pageCount-1)
            .start(object: TWXUrlNavigator.TpCollectionCallback {
                override fun onUrlLoadIsSameCollection(contentItem: TWXContentItem?, pageNumber: Int) {
                    if(contentItem != null){
                        // A link into another item of the collection opens that item at the page
                        // and closes this screen.
                        TWXNavigator.navigateToContentItem(contentItem, collection, this@TWXPdfHandler.project, pageNumber, context)
                        context.finish()
                    }
                }
                override fun onUrlLoadIsSameContentItem(pageNumber: Int) {
                    if(pageNumber >= 0){
                        pdfViewCtrl.gotoPage(pageNumber)
                    }
                }
            })
    }

    override fun onShareButtonClicked(context: Context?) {
        if(item != null) TWXNavigator.navigateToShare(project!!, item, context!!)
    }

    override fun onOpenToolbar() { }
    override fun onCloseToolbar() { }
    override fun onPagePressed() { }
    override fun onOverviewPressed() { }
    override fun onBookmarkPressed() { }
    override fun onSearchTextUpdate() { }

    override fun onPageChanged(previousPage: Int, newPage: Int) {
        if(!this.isLinkPressed) {
            // A higher page records a next-page step and any other change a previous-page step: 4
            // to 5 is next, while 5 to 4, or 5 to 5, is previous.
            val url = if (newPage > previousPage) Uri.parse("tp-next-page://") else Uri.parse("tp-previous-page://")
            TWXUrlNavigator.onSaveHistoryBack(url, item, newPage)
        }
        this.isLinkPressed = false
    }

    override fun onPDFException(exception: PDFException?, context: Context?) {
        // The alert shows only in debug mode when there is a context; the error is logged in every
        // case.
        if(TWXDebugKit.isDebugMode() && context != null)
            TWXAlerter.showError(exception!!.message, context)
        TWXLogger.error("PDF_LIBRARY_EXCEPTION", exception)
    }

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(project, flags)
        dest.writeParcelable(collection, flags)
        dest.writeParcelable(item, flags)
    }
    companion object CREATOR : Parcelable.Creator<TWXPdfHandler> {
        override fun createFromParcel(parcel: Parcel): TWXPdfHandler {
            return TWXPdfHandler(parcel.readParcelable(TWXProject::class.java.classLoader), parcel.readParcelable(
                TWXCollection::class.java.classLoader), parcel.readParcelable(TWXContentItem::class.java.classLoader))
        }
        override fun newArray(size: Int): Array<TWXPdfHandler?> {
            return arrayOfNulls(size)
        }
    }
}
