/*
 * Renders the first page of a PDF file to two PNG files with the Foxit SDK: one at the page's own
 * width and height, and a thumbnail whose longer side is 512 pixels. The companion object loads
 * the native rdk library when the class is initialized, and the constructor then initializes the
 * SDK, so both must succeed before any rendering. generateImagesViewerFromPdf reads the whole file
 * into memory, loads the document and parses page 0. It renders each image only when its target
 * file is missing, then frees the page and document. Any exception it hits is rethrown as
 * RuntimeException.
 */
package com.allalin.pdflibrary.util

import android.content.Context
import android.graphics.Bitmap
import com.foxit.sdk.common.Library
import com.foxit.sdk.common.Progressive
import com.foxit.sdk.common.Renderer
import com.foxit.sdk.pdf.PDFDoc
import com.foxit.sdk.pdf.PDFPage
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

class TWXPdfGenerateImages(context : Context) {


    private val appContext : Context

    init {
        try {
            // Library.initialize is treated as successful only when it returns 0; any other code
            // becomes an exception, which the catch wraps so the constructor fails.
            if (Library.initialize(
                    "YOUR_FOXIT_SERIAL_NUMBER",
                    "YOUR_FOXIT_LICENSE_KEY"
                ) == 0) {

            } else {
                throw Exception("FAILED TO LOAD LIBRARY")
            }
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
        appContext = context
    }

    companion object {
        init {
            // Runs once when the class is initialized, before the constructor calls into Library.
            System.loadLibrary("rdk")
        }
    }

    /**
     * A null path makes the File constructor throw, and the catch turns that into
     * RuntimeException.
     */
    fun generateImagesViewerFromPdf(mPath: String?, imagePath : String?, imageThumbPath : String?) {

            // FILE GET BUFFER
            try {
                val file =  File(mPath)
                if (!file.exists()) {
                    // A missing source file returns quietly, and no image is written.
                    return
                }
                val inputStream = FileInputStream(file)
                // The buffer is sized by available(), and a single read call fills it.
                val buffer = ByteArray(inputStream.available())
                val bis = BufferedInputStream(inputStream)
                bis.read(buffer)
                bis.close()
                inputStream.close()

                // LOAD PDF

                val pdfdoc = PDFDoc(buffer)
                pdfdoc.load(buffer)
                val pdfpage = pdfdoc.getPage(0)
                // An empty or already parsed page is used as is; otherwise the progressive parse
                // is resumed until it stops reporting e_ToBeContinued.
                if (pdfpage.isEmpty || pdfpage.isParsed) {
                } else {
                    val pause =
                        pdfpage.startParse(PDFPage.e_ParsePageNormal, null, false)
                    var ret =
                        Progressive.e_ToBeContinued
                    while (ret == Progressive.e_ToBeContinued) {
                        ret = pause.resume()
                    }
                    if (ret == Progressive.e_Error) {
                        // A parse error ends the method before either image is written.
                        return
                    }
                }
                val imageFile = File(imagePath)
                // An existing image file is kept, so repeated calls only create outputs that are
                // missing.
                if (!imageFile.exists()) {
                    // GENERATE BITMAP
                    val bitmap = Bitmap.createBitmap(
                        pdfpage.width.toInt(),
                        pdfpage.height.toInt(),
                        Bitmap.Config.ARGB_8888
                    )
                    // Transparent pages start from fully transparent pixels (0), and the rest
                    // start from opaque white (-0x1, all bits set).
                    if (pdfpage.hasTransparency()) {
                        bitmap.eraseColor(0)
                    } else {
                        bitmap.eraseColor(-0x1)
                    }
                    // The size equals the page's own width and height, so the matrix maps one page
                    // unit to one pixel, with rotation 0.
                    val m = pdfpage.getDisplayMatrix(
                        0, 0,
                        pdfpage.width.toInt(),
                        pdfpage.height.toInt(),
                        0
                    )
                    // START RENDER PROCESS
                    val renderer = Renderer(bitmap, true)
                    val pause = renderer.startRender(pdfpage, m, null)
                    var ret2: Int =
                        Progressive.e_ToBeContinued
                    // Rendering is driven to completion on the calling thread by resuming until
                    // the status is no longer e_ToBeContinued.
                    while (ret2 == Progressive.e_ToBeContinued) {
                        ret2 = pause.resume()
                    }
                    pause.delete()

                    // SAVE IMAGE
                    val outputStream = FileOutputStream(imageFile)
                    // PNG is lossless, so Android ignores the quality value 100.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                    outputStream.flush()
                    outputStream.close()
                }

                // THUMB
                val thumbFile = File(imageThumbPath)
                if (!thumbFile.exists()) {
                    // Fit the longer side to 512 pixels
                    var width : Int = 0
                    var height : Int = 0
                    // Example: a 612x792 page takes the else branch, giving width (512 / 792 *
                    // 612).toInt() = 395 and height 512. A square page also takes the else branch.
                    if (pdfpage.width > pdfpage.height) {
                        width = 512
                        height = (512 / pdfpage.width * pdfpage.height).toInt()
                    } else {
                        width = (512 / pdfpage.height * pdfpage.width).toInt()
                        height = 512
                    }


                    val bitmap2 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    if (pdfpage.hasTransparency()) {
                        bitmap2.eraseColor(0)
                    } else {
                        bitmap2.eraseColor(-0x1)
                    }
                    // This matrix scales the whole page to the thumbnail's width and height.
                    val m2 =
                        pdfpage.getDisplayMatrix(0, 0, width, height, 0)
                    // START RENDER PROCESS
                    val imageRenderer = Renderer(bitmap2 , true)
                    val pause2 = imageRenderer.startRender(
                        pdfpage,
                        m2,
                        null
                    )
                    var ret2: Int = Progressive.e_ToBeContinued
                    while (ret2 == Progressive.e_ToBeContinued) {
                        ret2 = pause2.resume()
                    }
                    pause2.delete()

                    // SAVE THUMB
                    val outputStream2 =
                        FileOutputStream(thumbFile)
                    bitmap2.compress(
                        Bitmap.CompressFormat.PNG,
                        100,
                        outputStream2
                    )
                    outputStream2.flush()
                    outputStream2.close()
                    imageRenderer.delete()
                }
                // Releases the native page and document after both images are handled.
                pdfpage.delete()
                pdfdoc.delete()
                return

            } catch (e: java.lang.Exception) {
                throw RuntimeException(e)
            }
        }
}
