/*
 * Sets the calls every page element holder must answer for the adapter: bind to an element,
 * unbind, destroy, pause and resume, reset, start and end a rescale, and background loaded.
 */
package com.allalin.pageslibrary.viewholders.base

import android.content.Context
import android.view.View
import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter
import com.allalin.pageslibrary.models.TWXTwixlElement

/**
 * A holder of one page element, driven by TWXArticleRecyclerPageAdapter through the page's
 * lifecycle.
 */
abstract class TWXBaseArticleViewHolder<N : View, E : TWXTwixlElement>(context: Context, baseView: N?) : TWXBaseViewHolder<N>(context, baseView) {

    /**
     * Empty by default; subclasses such as TWXScrollableHolder call super before doing their own
     * binding.
     */
    open fun onBind(element: E?, adapter: TWXArticleRecyclerPageAdapter?, showDebugInfo: Boolean) {}

    abstract fun getId(): String

    abstract fun onUnBind()

    abstract fun onDestroy()

    abstract fun onPause()

    abstract fun onResume()

    abstract fun onReset(animated: Boolean, sender: Any?)

    abstract fun onStartRescale()

    abstract fun onEndRescale()

    abstract fun onBackgroundIsLoaded()
}
