package com.allalin.pdflibrary.models

import com.foxit.sdk.PDFException
import com.foxit.sdk.pdf.PDFDoc
import com.foxit.sdk.pdf.PDFPage

import java.io.File

object TWXPdfDocHelper {
    const val VIEWMODE_TWO_UP = 1
    private const val VIEWMODE_SINGLE_PAGE = 2

    @JvmStatic
    @Throws(PDFException::class)
    fun getTitle(doc: PDFDoc, path: String?) : String {
        var title: String? = null

        if (doc.info != null)
            // An Info dictionary with a Title entry wins over the file name.
            doc.info.getElement("Title")?.let {
                title = it.string
                return title as String
            }

        title = File(path).name
        // Every ".pdf" in the name is removed, not only a trailing one, so "a.pdf.pdf" becomes
        // "a".
        title = title?.replace(".pdf", "")
        return title as String
    }

    @JvmStatic
    @Throws(PDFException::class)
    fun getOptimalViewMode(doc: PDFDoc) : Int {
        // Only release a specific viewmode...

        // 1. Only enable viewmode if #pages > 1
        if (doc.pageCount < 2) return VIEWMODE_SINGLE_PAGE

        // 2. Only enable viewmode if #pages is even
        if (doc.pageCount % 2 != 0) return VIEWMODE_SINGLE_PAGE

        // 3. Only enable viewmode if the last page is portrait
         val pageLast: PDFPage = doc.getPage(doc.pageCount - 1)

         if (TWXPdfPageHelper.getPageOrientation(pageLast) != TWXPdfPageHelper.TWX_ORIENTATION.PORTRAIT)
             return VIEWMODE_SINGLE_PAGE

        // 4. Only enable viewmode if the preceding pages are portrait
         var p = 0; while (p < ( doc.pageCount - 2  )) {
             val page: PDFPage = doc.getPage(p)

             if (TWXPdfPageHelper.getPageOrientation(page) != TWXPdfPageHelper.TWX_ORIENTATION.PORTRAIT)
                 return VIEWMODE_SINGLE_PAGE
             p++
         }

        return VIEWMODE_TWO_UP
    }
}
