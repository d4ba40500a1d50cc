/*
 * Hands every caller the same Gson, built on first use with default settings.
 */
package com.allalin.articlelibrary.kits

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object TWXGsonKit {

    /**
     * lazy runs its builder once, even when first reached from several threads.
     */
    private val instance: Gson by lazy { GsonBuilder().create() }

    /** The Gson that reads the server's JSON and the stored styles: keys are the field names or their @SerializedName. */
    @JvmStatic
    fun getGson(): Gson = instance
}
