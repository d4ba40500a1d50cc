/*
 * Finds every occurrence of a text pattern across a whole PDF with the Foxit TextSearch API.
 * searchSync does the work on the caller's thread and returns the page index and matched sentence
 * for each hit. search wraps it in a coroutine on the IO dispatcher and hands either the list or a
 * PDFException to a SearchPdfListener on the main dispatcher.
 */
package com.allalin.pdflibrary.models

import com.foxit.sdk.PDFException
import com.foxit.sdk.pdf.PDFDoc
import com.foxit.sdk.pdf.TextSearch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

//Util class for searching pdf files
object TWXSearchPdf {
    //runs the search on a background thread and delivers the results on the main thread
    @JvmStatic
    fun search(
        pdfDoc: PDFDoc,
        listener: SearchPdfListener,
        searchstring: String
    ) {
        // Each call creates its own scope that is not tied to any lifecycle, so the search runs to
        // completion even if the caller goes away.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val searchs = searchSync(pdfDoc, searchstring)
                withContext(Dispatchers.Main) { listener.onListLoaded(searchs) }
            } catch (e: PDFException) {
                // Exceptions are delivered on the main thread, like results.
                withContext(Dispatchers.Main) { listener.onException(e) }
            }
        }
    }

    @Throws(PDFException::class)
    fun searchSync(pdfDoc: PDFDoc, searchstring: String): List<TWXPdfSearchItem> {
        val searchs = mutableListOf<TWXPdfSearchItem>()
        val search = TextSearch(pdfDoc, null)
        // The range covers page 0 through the last page, so a 5-page document searches indexes 0
        // to 4.
        search.setStartPage(0)
        search.setEndPage(pdfDoc.pageCount - 1)
        search.setPattern(searchstring)
        // An empty search object yields an empty list rather than an error.
        if (!search.isEmpty) {
            // findNext returns true while another match exists and moves the match properties read
            // below to that match.
            var next = search.findNext()
            while (next) {
                val pdfSearchItem = TWXPdfSearchItem()
                pdfSearchItem.pageNumber = search.matchPageIndex
                pdfSearchItem.matchSentence = search.matchSentence
                searchs.add(pdfSearchItem)
                next = search.findNext()
            }
        }
        // Frees the search object once iteration ends; this is not reached if a call above throws.
        search.delete()
        return searchs
    }

    //searchlisteners
    interface SearchPdfListener {
        fun onListLoaded(twxPdfSearchItems: List<TWXPdfSearchItem>)
        fun onException(ex: PDFException?)
    }
}
