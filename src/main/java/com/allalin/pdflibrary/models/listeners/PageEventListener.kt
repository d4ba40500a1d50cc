/*
 * Gives the PDF view a page event listener that already implements both callbacks, so users of it
 * override only what they need and have nothing else to write.
 */
package com.allalin.pdflibrary.models.listeners

import com.foxit.sdk.PDFViewCtrl

/**
 * Every callback is a no-op; subclasses override only the page events they need.
 */
open class PageEventListener : PDFViewCtrl.IPageEventListener {
    override fun onPageVisible(index: Int) {

    }

    override fun onPageChanged(oldPageIndex: Int, curPageIndex: Int) {

    }
}
