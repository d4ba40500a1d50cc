/*
 * Web view element, built with isKeepOnScreen set to true, that carries display flags, a url that
 * is decoded when it is read, and an elevation chosen by the type of its parent.
 */
package com.allalin.pageslibrary.models

import android.util.Log
import java.io.Serializable
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

class TWXWebviewer(id: String, top: Double, bottom: Double, left: Double, right: Double) : TWXTwixlElement(id, top, bottom, left, right, true), Serializable {

    var isTransparent: Boolean = false
    var isScaleToFit = false
    var isShowScrollbars = false
    var isOpenLinksInline = false
    var isUserInteractionAllowed: Boolean = false
    var isShowLoadingIndicator: Boolean = false
    var isFirsttimeloadedcomplete: Boolean = false

    /**
     * Reading the url first passes the stored value through replacer and then URL-decodes it as
     * UTF-8. For example, "a%20b+c" reads as "a b c". A bad escape such as "100%" makes decode
     * throw IllegalArgumentException, and the stored value is returned as it is.
     */
    var url: String? = null
        get() {
            return try {
                URLDecoder.decode(replacer(StringBuffer(field)), "utf-8")
            } catch (e: UnsupportedEncodingException) {
                field
            } catch (e: IllegalArgumentException) {
                field
            }
        }

    val isValid: Boolean
        get() = isValidWidthHeight()

    /**
     * The parent's type is tested in this order and the first match wins: page 4, state 18,
     * scrollable 10, and 0 for any other parent.
     */
    override fun getElevation(parent: TWXMediaHolder): Int {
        if (parent is TWXPage) {
            return 4
        }
        if (parent is TWXState) {
            return 18
        }
        if (parent is TWXScrollable) {
            //If this webViewer is on a scrollable, place it on top
            return 10
        }

        return 0
    }

    companion object {

        /**
         * Every '%' and '+' is swapped for a marker, the text is decoded, and then the markers are
         * turned back into '%' and '+'. If any step throws, the message is logged and the text is
         * returned in whatever form it had reached.
         */
        private fun replacer(outBuffer: StringBuffer): String {
            var str = outBuffer.toString()
            try {
                // Protect literal '%' and '+' so that the first decode pass keeps them
                val tmpBuff = StringBuffer()
                for (i in 0 until str.length) {
                    if (str[i] == '%') {
                        tmpBuff.append("<percentage>")
                    } else if (str[i] == '+') {

                        tmpBuff.append("<plus>")
                    } else {
                        tmpBuff.append(str[i])
                    }
                }
                str = tmpBuff.toString()

                str = URLDecoder.decode(str, "utf-8")

                var zRegExp = "<percentage>"
                str = Regex(zRegExp).replace(str, "%")

                zRegExp = "<plus>"
                str = Regex(zRegExp).replace(str, "+")

            } catch (e: Exception) {
                Log.e(TWXWebviewer::class.java.name, e.message!!)
            }

            return str

        }

    }
}
