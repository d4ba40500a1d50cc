package com.allalin.allalin

/**
 * Told how far an extraction of a [ZipArchive] has come.
 */
interface ZipArchiveDelegate {
    /** @param percent 0 to 100 */
    fun percentDone(percent: Long)
}
