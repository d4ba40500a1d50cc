/*
 * Opens a PDFDoc either from a file path, reading the whole file into memory first, or from a
 * ready byte array, and keeps the document together with its path.
 */
package com.allalin.pdflibrary.models

import com.foxit.sdk.PDFException
import com.foxit.sdk.pdf.PDFDoc

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException

class TWXPdfContainer {
    lateinit var doc: PDFDoc
        private set
    lateinit var path: String
        private set

    @Throws(IOException::class, PDFException::class)
    constructor(path: String) {
        val file = File(path)

        // A missing file leaves doc and path uninitialized
        if (file.exists()) {
            val fis = FileInputStream(file)
            // The buffer size comes from available() on the freshly opened stream, and a single
            // read fills the buffer.
            val size: Int = fis.available()
            val buffer = ByteArray(size)
            val bis = BufferedInputStream(fis)
            bis.read(buffer, 0, size)
            bis.close()
            fis.close()

            this.doc = PDFDoc(buffer)
            this.path = path
        }
    }

    @Throws(PDFException::class)
    constructor(bytes: ByteArray, path: String) {
        this.doc = PDFDoc(bytes)
        this.path = path
    }
}
