/*
 * Writes, with PDFBox, the sample PDF that the reader and Picasso handler tests load, and supplies
 * QuietHandler. QuietHandler is a do-nothing TWXPdfIHandler. It is Parcelable, so it can travel
 * inside the reader options in an intent.
 */
package com.allalin.pdflibrary

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.allalin.pdflibrary.handler.TWXPdfIHandler
import com.foxit.sdk.PDFException
import com.foxit.sdk.PDFViewCtrl
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem
import java.io.File

// a three page PDF (title "Sample Guide", bookmarks to pages 1 and 3, "brown" only on page 3)
object TestPdf {
    /**
     * One page per text, in order; the third holds "brown" and the search test's sentence.
     */
    val texts = listOf(
        "Welcome to the sample. It opens here.",
        "Second page text. Nothing special.",
        "The quick brown fox jumps over the lazy dog. The end."
    )

    /**
     * Any existing file is overwritten; the same file is returned so callers can use it directly.
     */
    fun write(file: File): File {
        // use closes the document after saving.
        PDDocument().use { doc ->
            val font = PDType1Font(Standard14Fonts.FontName.HELVETICA)
            for (text in texts) {
                // LETTER is 612 by 792 points, the size the Picasso test expects at scale 1.
                val page = PDPage(PDRectangle.LETTER)
                doc.addPage(page)
                PDPageContentStream(doc, page).use {
                    // PDF coordinates start at the bottom left, so this 100 by 50 box sits near
                    // the page's bottom.
                    it.addRect(72f, 72f, 100f, 50f)
                    // Filled in the default black, which is what the Picasso test looks for.
                    it.fill()
                    it.beginText()
                    it.setFont(font, 14f)
                    // Text starts 700 points up, near the top of the 792-point page.
                    it.newLineAtOffset(72f, 700f)
                    it.showText(text)
                    it.endText()
                }
            }
            val outline = PDDocumentOutline()
            // Page indices start at 0, so 2 is the third page.
            for ((title, page) in listOf("Chapter One" to 0, "Chapter Three" to 2)) {
                val item = PDOutlineItem()
                item.title = title
                item.setDestination(doc.getPage(page))
                outline.addLast(item)
            }
            doc.documentCatalog.documentOutline = outline
            // The reader shows this as the activity title.
            doc.documentInformation.title = "Sample Guide"
            doc.save(file)
        }
        return file
    }
}

// a handler that does nothing; the reader needs one
class QuietHandler : TWXPdfIHandler {
    override fun onLinkClicked(link: String?, context: Context?, pdfViewCtrl: PDFViewCtrl?) {}
    override fun onPDFException(exception: PDFException?, context: Context?) {}
    override fun onShareButtonClicked(context: Context?) {}
    override fun onSearchTextUpdate() {}
    override fun onOverviewPressed() {}
    override fun onPagePressed() {}
    override fun onBookmarkPressed() {}
    override fun onOpenToolbar() {}
    override fun onCloseToolbar() {}
    override fun onPageChanged(previousPage: Int, newPage: Int) {}
    override fun describeContents() = 0
    /**
     * No state is written; createFromParcel builds a fresh instance instead.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {}

    /**
     * Parcelable needs a static CREATOR, which this named companion supplies.
     */
    companion object CREATOR : Parcelable.Creator<QuietHandler> {
        override fun createFromParcel(parcel: Parcel) = QuietHandler()
        override fun newArray(size: Int): Array<QuietHandler?> = arrayOfNulls(size)
    }
}
