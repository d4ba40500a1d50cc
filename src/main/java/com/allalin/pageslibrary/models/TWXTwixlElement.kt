/*
 * Base for laid-out elements that sit in a TWXMediaHolder. Each subclass gives its elevation for a
 * given parent. The class also offers a size check and a static web URL check.
 */
package com.allalin.pageslibrary.models

import com.allalin.pageslibrary.layoutManager.TWXLayoutData
import java.io.Serializable
import java.net.MalformedURLException
import java.net.URL

abstract class TWXTwixlElement protected constructor(id: String, top: Double, bottom: Double, left: Double, right: Double, isKeepOnScreen: Boolean) : TWXLayoutData(id, top, bottom, left, right, isKeepOnScreen), Serializable {

    abstract fun getElevation(parent: TWXMediaHolder): Int

    /**
     * True only when both width and height are above zero; width 10 with height 0 gives false.
     */
    fun isValidWidthHeight(): Boolean {
        val width = width
        return if (width <= 0) {
            false
        } else {
            !(height <= 0)
        }
    }

    companion object {

        @JvmStatic
        fun isValidWebUrl(url: String?): Boolean {
            if (url == null) return false

            val validator: String
            url.let {
                // This one exact string is rejected before parsing, with case ignored.
                if (it.equals("http://$$$/Dialog/Behaviors/GoToView/DefaultURL", ignoreCase = true)) {
                    return false
                }
            }
            try {
                val u = URL(url)
                validator = u.protocol
                return if (validator == "http" || validator == "https") {
                    val v = u.host
                    v != null && v.length != 0
                } else {
                    true
                }
            } catch (e: MalformedURLException) {
                // not a well-formed URL
            }

            return false

        }

    }
}
