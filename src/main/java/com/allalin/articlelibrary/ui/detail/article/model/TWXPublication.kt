/*
 * Holds one publication's settings as a mutable Serializable bean: its identity, a validity flag
 * with an error message, and display options for orientation, scrubber, scrolling and reading
 * direction. Every field has a default, so a new instance can be used before anything is set.
 */
package com.allalin.articlelibrary.ui.detail.article.model

import com.allalin.articlelibrary.ui.detail.article.util.TWXPublicationUtil

import java.io.Serializable

class TWXPublication : Serializable {

    var number: String? = null
    var name: String? = null
    var id: Int = 0
    var version: String = ""

    var isValidPublication: Boolean = false
    var validationError: String? = null

    var isShowStatusBar = false
    var publicationXml: TWXPublicationUtil.XmlTypes? = null

    var isHorizontalOnly = false
    var bothOrientations = "both"
    var isScrubber = true

    var isScrollEnabled = true
    var readingStyle = "left-to-right"

    /**
     * Shows only the name, number, scrubber flag and orientation; a null name or number prints as
     * the text null.
     */
    override fun toString(): String {
        return "$name $number $isScrubber $bothOrientations"
    }

    enum class Type {
        single,
        magazine,
        enterprise,
        kiosk,
        preview,
        library
    }

    enum class License {
        OK, NO_LICENCE, INVALID_LICENCE
    }
}
