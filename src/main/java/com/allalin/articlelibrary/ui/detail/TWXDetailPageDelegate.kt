/*
 * Declares the callbacks a detail page uses to ask its host to show, hide or toggle navigation
 * tools, open the table of contents or sharing, load a URL, and lock or restore swiping.
 */
package com.allalin.articlelibrary.ui.detail

import com.allalin.articlelibrary.data.room.models.TWXContentItem

interface TWXDetailPageDelegate {

    fun onDetailPageShowNavigationTools()

    fun onDetailPageHideNavigationTools()

    fun onDetailPageToggleNavigationTools()

    fun onDetailPageShowTOC()

    fun onDetailPageShowShare(item: TWXContentItem?)

    /**
     * @param urlString
     * The url to load
     * @param item
     * Associated [TWXContentItem]
     */
    fun onLoadURL(urlString: String, item: TWXContentItem): Boolean

    fun onDisableSwiping()

    fun onResetSwiping()
}
