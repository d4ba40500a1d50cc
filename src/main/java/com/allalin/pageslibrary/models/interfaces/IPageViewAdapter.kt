/*
 * Lets a page view drive its adapter: pausing, resuming and resetting holders, comparing and
 * replacing the shown pages, and finding a holder by element id.
 */
package com.allalin.pageslibrary.models.interfaces

import com.allalin.pageslibrary.models.TWXPage
import com.allalin.pageslibrary.viewholders.base.TWXBaseViewHolder

/**
 * The adapter behind a page view: lifecycle of its holders, page refresh and holder lookup by
 * element id.
 */
interface IPageViewAdapter {
    fun onPause()
    fun onResume()
    fun onReset(animated: Boolean, sender: Any?)
    fun areTheSamePages(pages: List<TWXPage>?): Boolean
    fun refreshPages(pages: List<TWXPage>?)
    fun getItemViewHolder(id: String?): TWXBaseViewHolder<*>?
}
