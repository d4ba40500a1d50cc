/*
 * Runs one offline download of a project's collections. start reads each collection's items from
 * the database, queues every article not yet downloaded or already in progress, and tries each
 * image from Picasso's offline cache, fetching any that miss. Completion is tracked per tag in
 * downloadCount through updates from TWXDownloadSubscribe. When no entry is false, the job marks
 * every collection offline in a transaction and calls the close callback. A failure on a tracked
 * tag, or a stop, closes the job without marking anything; getDownloadProgress exposes the
 * progress maps meanwhile.
 */
package com.allalin.articlelibrary.data.download

import android.app.KeyguardManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.text.TextUtils

import androidx.core.app.NotificationCompat

import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.download.models.TWXArticleUpdate
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.core.TWXLogger

class TWXDownloadOfflineJob : TWXDownloadSubscribe.TWXDownloaderSubscriber {

    /**
     * When this is null, start closes the job at once and nothing else runs.
     */
    private val context: Context?
    private var stop: Boolean
    /**
     * Project title, with the collection title appended when exactly one collection is downloaded;
     * it is shown in the notification title.
     */
    private var title: String?
    private var notificationId = 0
    private var downloadId: String? = null
    /**
     * Set in start only after the context check; close reads it only when done is true.
     */
    private lateinit var collections: Array<out TWXCollection>
    private var builder: NotificationCompat.Builder? = null
    private var close: TWXCallback? = null
    private var mNotifyManager: NotificationManager? = null
    private var myKM: KeyguardManager? = null
    /**
     * Tags of completed article and image updates that carry this download's prefix; its size is
     * the counter shown in the notification.
     */
    private val progressDownload: MutableMap<String, String> = hashMapOf()
    /**
     * Item id to percent, seeded with 0 for each queued article; replace only updates keys already
     * present, so items not queued here never appear.
     */
    private val offlineProgressZipFiles: MutableMap<String, Int> = hashMapOf()
    private val offlineProgressImages: MutableMap<String, String> = hashMapOf()
    private val offlineProgressArticles: MutableMap<String, String> = hashMapOf()
    /**
     * Content size of every item in the collections, including items already downloaded; it is not
     * reset between starts.
     */
    private var totalSize: Long = 0
    private var toDownload: Long = 0
    /**
     * Tag to finished flag for each queued article and each image missing from the cache; the job
     * is done once no false value remains.
     */
    private var downloadCount: MutableMap<String, Boolean> = hashMapOf()
    private var filesDownloadSize: MutableMap<String, Long> = hashMapOf()
    /**
     * Image URL to 100 for each image that had to be fetched.
     */
    private var imagesDownloadSize: MutableMap<String, Int> = hashMapOf()

    companion object {
        const val OFFLINE_SIZE_DOWNLOADED: String = "sizedownloaded"
        const val OFFLINE_TOTAL_SIZE_TO_DOWNLOAD: String = "totalSizeToDownload"
        const val OFFLINE_PROGRESS_ZIP_FILES: String = "offlineProgressZipFiles"
        const val OFFLINE_PROGRESS_IMAGES: String = "offlineProgressImages"
        const val OFFLINE_PROGRESS_ARTICLES: String = "offlineProgressArticles"
        const val OFFLINE_ZIP_FILES_SIZE: String = "offlineZipFilesSize"
        const val OFFLINE_IMAGES_SIZE: String = "offlineImagesSize"

        private const val channelId = "channel-01"
        private const val channelName = "Offline Channel"
    }

    constructor(context: Context?) {
        this.context = context
        this.stop = false
        this.title = null
    }

    /**
     * Starts the progress bar at 0 of 10 and alerts only once, so later updates don't sound again.
     */
    private fun build(): NotificationCompat.Builder {
        val notifyBuilder = NotificationCompat.Builder(context!!, channelId)
        notifyBuilder.apply {
            setProgress(10, 0, false)
            setOnlyAlertOnce(true)
            setOngoing(false)
            // A null or empty title both fall back to the plain "Download Offline" title.
            if (title != null) {
                if (title!!.isNotEmpty()) {
                    setContentTitle("Download Offline ($title)")
                } else {
                    setContentTitle("Download Offline")
                }
            } else {
                setContentTitle("Download Offline")
            }
            setSmallIcon(context.applicationInfo.icon)
        }

        return notifyBuilder
    }

    /**
     * Synchronized with the update handlers, so updates that arrive while start is still queuing
     * wait until the maps are filled.
     */
    @Synchronized
    fun start(downloadId: String, project: TWXProject, collections: Array<out TWXCollection>, close: TWXCallback?) {
        this.close = close
        this.downloadId = downloadId

        // Without a context nothing can run, so the job closes right away without marking anything
        // offline.
        if (context == null) {
            close(false, downloadId)
            return
        }

        this.collections = collections
        TWXDownloadSubscribe.subscribe(this)

        if (mNotifyManager == null) {
            mNotifyManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }
        myKM = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            val mChannel = NotificationChannel(channelId, channelName, importance)
            mNotifyManager!!.createNotificationChannel(mChannel)
        }
        // Notification id is the sum of the first (at most 50) bytes of the download id
        notificationId = 0
        val ba = downloadId.toByteArray()
        // Bytes are signed, so the sum can be negative; the same downloadId always yields the same
        // id, so a repeat run reuses one notification.
        for (c in 0 until if (ba.size < 50) ba.size else 50) {
            notificationId += ba[c]
        }
        title = project.title
        if (collections.size == 1) {
            title = "$title - ${collections[0].title}"
        }
        builder = build()
        builder!!.setContentText("Download in progress")
        //loop each collection
        val db = TWXDatabaseHelper.getDatabase(context)
        // Only these three maps are reset here; the progress maps and the two size totals carry
        // over from any earlier start.
        filesDownloadSize = hashMapOf()
        imagesDownloadSize = hashMapOf()
        downloadCount = hashMapOf()
        for (collection in collections) {
            val items = db!!.itemDao()!!.getAllFromCollectionId(project.id, collection.id)!!
            for (item in items) {
                // Per-item prefix; the tags that updates carry for this job all begin with
                // offline_<downloadId>.
                val id = "offline_${downloadId}_${item!!.id}"
                val contentSize = db.itemDao()!!.getContentSize(item.getTargetId())
                totalSize += contentSize
                if (item.isDownloaded(context)) continue; //article has been downloaded
                val jobManager = TWXDownloadManager.getJobManager(context)!!
                if (jobManager.isDownloadingArticle(id)) continue; //article is downloading
                if (item.hasContent) {
                    toDownload += contentSize
                    filesDownloadSize[item.id] = contentSize
                    offlineProgressZipFiles[item.id] = 0
                    // The key uses the same tag passed to downloadArticle, so a completed update
                    // with that tag flips it to true.
                    downloadCount["${id}_${item.name}"] = false
                    val jobManager = TWXDownloadManager.getJobManager(context)!!
                    jobManager.downloadArticle("${id}_${item.name}", project, collection, item, true)
                }
                // Each image URL is first loaded synchronously with the OFFLINE policy; an
                // exception means it isn't cached, so it is tracked as pending and fetched in the
                // background.
                for ((_, value) in item.imageLibrary!!) {
                    var loadError = false
                    if (!TextUtils.isEmpty(value)) {
                        try {
                            Picasso.get().load(value).networkPolicy(NetworkPolicy.OFFLINE).get()
                        } catch (ignore: Exception) {
                            downloadCount["${id}_${value}"] = false
                            imagesDownloadSize[value!!] = 100
                            loadError = true
                        }

                        if (loadError) {
                            Picasso.get().load(value).fetch(
                                OfflineImageCallback("${id}", value, item)
                            )
                        }
                    }
                }
            }
        }
        // With nothing to download, for example every article done and every image cached, the job
        // closes as done at once.
        if (downloadCount.isEmpty()) {
            close(true, downloadId)
        } else {
            // Starts the counter as 0/N, where N is the number of pending tags.
            builder!!.setSubText("${progressDownload.size}/${downloadCount.size}")
            displayNotificationOnlyWhenScreenLocked()
        }
    }

    fun getDownloadId(): String? {
        return this.downloadId
    }

    /**
     * Unsubscribing first stops further updates from reaching the job. On success it pushes the
     * complete event and saves each collection with isOffline set inside one transaction. The
     * close callback runs in both cases and must be set, since it is dereferenced with !!.
     */
    private fun close(done: Boolean, downloadId: String?) {
        TWXDownloadSubscribe.remove(this)
        if (done) {
            val db = TWXDatabaseHelper.getDatabase(context)
            if (downloadId != null) TWXDownloadSubscribe.pushDownloadOfflineComplete(downloadId)
            db!!.runInTransaction {
                for (collection in collections) {
                    collection.isOffline = true
                    db.collectionsDao()!!.insert(collection)
                }
            }
        }
        close!!.callback()
    }

    // Updates come on several pool threads at once; one at a time, the job closes as done only once.
    @Synchronized
    override fun onDownloadArticleUpdate(update: TWXArticleUpdate) {
        if (stop) return
        // A download that fails after its retries is reported as a stage-112 update.
        if (update.stage == TWXArticleUpdate.STAGE_ARTICLE_ERROR && downloadCount.containsKey(update.tag)) return onDownloadFailed(update)
        // Stage 4: article downloaded, stage 6: image downloaded
        if ((update.stage == TWXArticleUpdate.STAGE_ARTICLE_COMPLETED || update.stage == TWXArticleUpdate.STAGE_IMAGE_COMPLETED) && update.tag.startsWith("offline_$downloadId")) {
            // Any tag with this download's prefix is recorded here, whether or not it is tracked
            // in downloadCount.
            progressDownload[update.tag] = update.stage.toString()
            if (downloadCount.containsKey(update.tag)) {
                downloadCount[update.tag] = true
            }
            // builder is set in start, so completion is checked only after start has reached the
            // notification setup.
            if (builder != null) {
                builder!!.setProgress(downloadCount.size, progressDownload.size, false)
                builder!!.setSubText("${progressDownload.size}/${downloadCount.size}")
                displayNotificationOnlyWhenScreenLocked()
                if (!downloadCount.containsValue(false)) {
                    mNotifyManager!!.cancel(notificationId)
                    TWXLogger.info("Offline download completed")
                    // Later updates (an image or article heard again) are ignored, as after a stop.
                    stop = true
                    close(true, downloadId)
                }
            }
        } else if (update.stage == TWXArticleUpdate.STAGE_ARTICLE_PROGRESS && update.tag.startsWith("offline_$downloadId")) {
            displayNotificationOnlyWhenScreenLocked()
        }
        // Runs for every update that gets past the stop check, whatever its tag, so the article
        // and image maps record any completed tag they see.
        controlDownloadProgressStatus(update.stage, update.item.id, update.tag, update.progress)
    }

    /**
     * Left empty; this job pushes the event itself from close.
     */
    override fun onDownloadOfflineComplete(downloadId: String) {

    }

    @Synchronized
    override fun onDownloadFailed(update: TWXArticleUpdate) {
        if (stop || !downloadCount.containsKey(update.tag)) return
        stop = true
        mNotifyManager?.cancel(notificationId)
        close(false, downloadId)
    }

    /**
     * Not synchronized, and it relies on start having run with a context, since close and
     * mNotifyManager are dereferenced with !!. Because done is false, nothing is marked offline
     * and the downloadId argument is not used.
     */
    fun stopCollectionDownload(downloadId: String) {
        close(false, downloadId)
        stop = true
        mNotifyManager!!.cancel(notificationId)

    }

    /**
     * While the device is unlocked, any shown notification is cancelled, so progress is visible
     * only on the lock screen.
     */
    private fun displayNotificationOnlyWhenScreenLocked() {
        if (mNotifyManager == null) return
        if (myKM != null && myKM!!.isKeyguardLocked) {
            mNotifyManager!!.notify(notificationId, builder!!.build())
        } else {
            mNotifyManager!!.cancel(notificationId)
        }
    }

    /**
     * For example, a progress update of 40 for item "a" sets its zip entry to 40, and a completed
     * article then sets it to 100 and records the tag.
     */
    private fun controlDownloadProgressStatus(stage: Int, itemId: String, tag: String, progress: Int) {
        when (stage) {
            TWXArticleUpdate.STAGE_ARTICLE_COMPLETED -> {
                offlineProgressZipFiles.replace(itemId, 100)
                offlineProgressArticles[tag] = stage.toString()
            }
            TWXArticleUpdate.STAGE_ARTICLE_PROGRESS -> {
                offlineProgressZipFiles.replace(itemId, progress)
            }
            TWXArticleUpdate.STAGE_IMAGE_COMPLETED -> {
                offlineProgressImages[tag] = stage.toString()
            }
        }
    }

    /**
     * Puts the job's own maps into the response rather than copies, so the caller shares them and
     * sees later changes.
     */
    fun getDownloadProgress(): MutableMap<String, Any> {
        val response: MutableMap<String, Any> = hashMapOf()
        response[OFFLINE_PROGRESS_ARTICLES] = offlineProgressArticles
        response[OFFLINE_PROGRESS_IMAGES] = offlineProgressImages
        response[OFFLINE_PROGRESS_ZIP_FILES] = offlineProgressZipFiles
        response[OFFLINE_ZIP_FILES_SIZE] = filesDownloadSize
        response[OFFLINE_IMAGES_SIZE] = imagesDownloadSize
        response[OFFLINE_TOTAL_SIZE_TO_DOWNLOAD] = totalSize
        // Size already present at start time, e.g. 500 − 200 = 300; it doesn't grow as downloads
        // finish.
        response[OFFLINE_SIZE_DOWNLOADED] = totalSize - toDownload
        return response
    }

}
