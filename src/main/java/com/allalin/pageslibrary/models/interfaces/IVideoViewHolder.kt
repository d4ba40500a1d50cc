/*
 * Lets button actions control a playing movie or sound, found by its id.
 */
package com.allalin.pageslibrary.models.interfaces

/**
 * A holder that plays a movie or sound, driven by button actions.
 */
interface IVideoViewHolder {
    fun play()
    fun resume()
    fun pause()
    fun stop()
    fun isPlaying(): Boolean
    fun getId(): String
}
