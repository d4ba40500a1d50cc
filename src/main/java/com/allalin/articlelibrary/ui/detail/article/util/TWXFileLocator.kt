/*
 * Maps relative paths under a root folder to files and picks among scale variants of the same file
 * name. getPathForUrl builds the path and hands it to locateFoundFilePath, and
 * getDownloadPathForPDF adds the PDF folder prefix first.
 */
package com.allalin.articlelibrary.ui.detail.article.util

import com.allalin.allalin.Allalin

import java.io.File

object TWXFileLocator {

    private const val PDF_FOLDER = "external/pdf/"

    @JvmStatic
    fun getPathForUrl(url: String, rootFolder: File?): File? {
        val file = File(rootFolder, url)
        return locateFoundFilePath(file)
    }

    // Prefers the plain file, then the @2x and @3x variants, falling back to the given file
    private fun locateFoundFilePath(file: File?): File? {
        if (file == null) return null
        if (file.parentFile == null) return null
        val filename = Allalin.fileBaseNameWithoutExtension(file.absolutePath)
        val ext = Allalin.fileExt(file.absolutePath)
        val filenameWithoutQualifier = filename.replace("@3x", "").replace("@2x", "")

        val parent = file.parentFile?.absolutePath
        val image3x = File(parent, "$filenameWithoutQualifier@3x.$ext")
        val image2x = File(parent, "$filenameWithoutQualifier@2x.$ext")
        val image1x = File(parent, "$filenameWithoutQualifier.$ext")

        var newFile = file
        if (image1x.exists()) newFile = image1x
        else if (image2x.exists()) newFile = image2x
        else if (image3x.exists()) newFile = image3x
        return newFile
    }

    @JvmStatic
    fun getDownloadPathForPDF(pdfFileName: String, rootFolder: File?): File? {
        return getPathForUrl(PDF_FOLDER + pdfFileName, rootFolder)
    }
}
