/*
 * The three events a download can report; implementers decide how each one is shown.
 */
package com.allalin.articlelibrary.data.download.models

/**
 * Hears how a project resource or search database download goes: progress 0..100, an error with
 * its response code, or that the server had nothing new.
 */
interface IProjectResourcesDownloadListener {
    fun onProgress(progress: Int)
    fun onError(responseCode: Int, e: Throwable)
    fun onNothingChanged()
}
