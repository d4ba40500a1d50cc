/*
 * Lets a page adapter report, passing itself, that its background has loaded.
 */
package com.allalin.pageslibrary.models.interfaces

import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter

/**
 * Told when the background of a page adapter has loaded.
 */
interface OnBackgroundedLoadedListener {
    fun onBackgroundLoaded(adapter: TWXArticleRecyclerPageAdapter?)
}
