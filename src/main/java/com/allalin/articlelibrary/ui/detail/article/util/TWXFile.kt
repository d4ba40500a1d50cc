/*
 * Turns a webresource URL into a file URL for a WebView, looking up the text after the scheme
 * separator under WebResources in rootFolder; any other URL comes back unchanged.
 */
package com.allalin.articlelibrary.ui.detail.article.util

import android.net.Uri

import java.io.File

object TWXFile {
    @JvmStatic
    fun getWebviewUrl(url: String, rootFolder: File?): String {
        val uri = Uri.parse(url)
        if (uri.scheme != null && uri.scheme.equals("webresource", ignoreCase = true)) {
            val newUrl = url.split("://".toRegex()).toTypedArray()
            if (newUrl.size > 1) {
                val file: File? = TWXFileLocator.getPathForUrl("WebResources/" + newUrl[1], rootFolder)
                return Uri.fromFile(file).scheme.toString() + "://" + file!!.absolutePath
            }
        }
        return url
    }
}
