/*
 * Declares the contract for queuing, querying, pausing and stopping downloads of project
 * resources, search databases, single articles and whole collections, and for checking whether
 * collections are or can be kept offline. Offline checks answer through callbacks rather than
 * return values.
 */
package com.allalin.articlelibrary.data.download

import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.download.models.IProjectResourcesDownloadListener
import com.allalin.articlelibrary.data.download.models.TWXOfflineInfo
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject

interface IJobManager {
    fun addResourceJob(projectId: String, listener: IProjectResourcesDownloadListener)
    fun isResourceJobRunning(): Boolean
    fun addSearchDatabaseJob(projectId: String, listener: IProjectResourcesDownloadListener)
    fun isSearchJobRunning(): Boolean
    /**
     * TWXDownloadOfflineJob calls this with tags shaped offline_<downloadId>_<itemId>_<itemName>
     * and isDownloadOffline true, and matches those same tags in the updates it receives.
     */
    fun downloadArticle(tag: String, project: TWXProject, collection: TWXCollection, item: TWXContentItem, isDownloadOffline: Boolean)
    /**
     * The offline job passes offline_<downloadId>_<itemId> here and skips queuing the item when
     * this returns true.
     */
    fun isDownloadingArticle(id: String): Boolean
    fun isDownloadingProject(id: String): Boolean
    fun startDownloadingCollections(project: TWXProject, vararg collections: TWXCollection): String
    fun stopArticle(tag: String)
    fun stopArticles(collection: TWXCollection)
    fun stopArticles(project: TWXProject)
    fun stopArticle(item: TWXContentItem)
    fun pauseArticle(tag: String)
    fun stopDownloadingCollections(project: TWXProject, vararg collections: TWXCollection) //allows to stop download of collections
    /**
     * The answer arrives through the callback, not as a return value.
     */
    fun isOfflineDownloaded(project: TWXProject, collections: Array<TWXCollection>, callback: TWXCallbackWithResult<Boolean>)
    /**
     * Returns a String at once; the offline info is delivered later through callbackCompletion.
     */
    fun canOfflineDownload(project: TWXProject, collections: Array<TWXCollection>, callbackCompletion: TWXCallbackWithResult<TWXOfflineInfo>): String
    fun getDownloadStatus(id: String?): Map<String, Any>?
    /**
     * Takes the collection out of offline use: its downloads stop, its items' files are removed
     * and its stored row is marked online. Runs on a database thread.
     */
    fun removeCollectionFromOffline(projectId: String, collection: TWXCollection, item: TWXContentItem?)
}
