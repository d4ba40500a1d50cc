package com.squareup.picasso

/**
 * Gives access to Picasso's memory cache to clear it or read its size.
 */
object TWXPicassoTools {

    // Clear cache
    fun clearCache() {
        Picasso.get().cache.clear()
    }

    val cacheBytes: Int
        get() = Picasso.get().cache.size()
}
