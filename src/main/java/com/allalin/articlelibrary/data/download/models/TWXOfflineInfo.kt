/*
 * Holds size and count figures for an offline download of one id, with per-key file and image size
 * maps and an optional error attached through a chainable setter.
 */
package com.allalin.articlelibrary.data.download.models

class TWXOfflineInfo(val id: String, val articleCount: Int, val toDownload: Long, val totalSize: Long, val maxSize: Long, val imageCount: Int, val fileSizes: MutableMap<String, Long>, val imageSizes: MutableMap<String, Int>) {

    companion object {

        const val ERROR_NOT_ENOUGH_SPACE = "ERROR_NOT_ENOUGH_SPACE"
    }

    private var throwable: Throwable? = null

    fun getThrowable(): Throwable? {
        return this.throwable
    }

    /**
     * Returns the same instance so a caller can attach the error and pass the object on in one
     * expression.
     */
    fun setThrowable(throwable: Throwable?): TWXOfflineInfo {
        this.throwable = throwable
        return this
    }
}
