/*
 * Keeps one lazily created job manager that schedules article, offline collection, project
 * resource and search database downloads. Online article requests and resource and search database
 * requests become messages handled one at a time on a single HandlerThread. Offline article
 * requests run on a fixed-size thread pool. Both paths end in download, which finds the work by
 * tag or project id. Article jobs sit in articleJobs keyed by tag, and writes to it lock the
 * manager; a job leaves the map once it is finished, stopped, or refused by a shut-down pool.
 * Resource and search listeners collect in lists that each run takes and empties, and offline
 * collection downloads are TWXDownloadOfflineJob entries in offlineJobs.
 */
package com.allalin.articlelibrary.data.download

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.util.ArrayMap
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.download.jobs.TWXDownloadArticleJob
import com.allalin.articlelibrary.data.download.jobs.TWXDownloadProjectResourceJob
import com.allalin.articlelibrary.data.download.jobs.TWXSearchDBDownloadJob
import com.allalin.articlelibrary.data.download.models.IProjectResourcesDownloadListener
import com.allalin.articlelibrary.data.download.models.TWXOfflineInfo
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.core.TWXLogger
import java.net.SocketException
import java.util.ConcurrentModificationException
import java.util.Date
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic
import needle.Needle

object TWXDownloadManager {

    /**
     * Null until the first getJobManager call, then kept and reused.
     */
    private var jobManager: IJobManager? = null

    /**
     * Builds the manager from the given context on first use; later calls ignore their context and
     * return the instance already built.
     */
    @JvmStatic
    fun getJobManager(context: Context): IJobManager? {
        if (jobManager == null) {
            jobManager = TWXJobManager(context)
        }
        return jobManager
    }

    /**
     * Constructing it starts the handler thread, builds the resource and search jobs and schedules
     * the clean-up timer, so creation has side effects and should happen once.
     */
    internal class TWXJobManager(internal val appcontext: Context) : IJobManager {

        /**
         * Running offline collection downloads keyed by the id that startDownloadingCollections
         * returns. An entry is read by isDownloadingProject and getDownloadStatus, and it is
         * removed by the job's completion callback or by stopDownloadingCollections.
         */
        internal val offlineJobs = ArrayMap<String, TWXDownloadOfflineJob>()
        /**
         * Holds one job per tag. A second downloadArticle with the same tag reuses the existing
         * job instead of creating one.
         */
        private val articleJobs = ArrayMap<String, TWXDownloadArticleJob>()
        /**
         * Listeners waiting for the next resource run. Each START_RESOURCE_DOWNLOAD message moves
         * all of them to resourceRunListeners and empties this list, and both steps lock the list
         * itself.
         */
        private val resourceJobListeners = ArrayList<IProjectResourcesDownloadListener>()
        // The listeners that the running resource download answers; later ones wait for the next run.
        private var resourceRunListeners = listOf<IProjectResourcesDownloadListener>()
        /**
         * Listeners waiting for the next search database run, handled the same way as
         * resourceJobListeners under their own lock.
         */
        private val searchJobListeners = ArrayList<IProjectResourcesDownloadListener>()
        // The listeners that the running search database download answers; later ones wait for the next run.
        private var searchRunListeners = listOf<IProjectResourcesDownloadListener>()

        /**
         * The one thread on which every message-driven download and the clean-up timer run in
         * order, so online articles, resource runs and search runs never overlap one another.
         */
        private val handlerThread = HandlerThread("twixl-downloader")
        /**
         * Bound to handlerThread's looper. The results of canOfflineDownload and
         * isOfflineDownloaded are also posted here, so those callbacks arrive on this thread and
         * not on the main thread.
         */
        internal val handler: Handler
        /**
         * Must stay declared before threadPoolExecutor, because property initializers run in order
         * and initializeThreadPool reads this value.
         */
        var numberOfCores = Runtime.getRuntime().availableProcessors()
        /**
         * Runs offline article downloads only. startDownloadingCollections replaces it when it
         * finds it shut down.
         */
        internal var threadPoolExecutor: ThreadPoolExecutor = initializeThreadPool()
        /**
         * One instance serves every resource run. Its listener forwards each event to whatever
         * resourceRunListeners holds when the event fires.
         */
        private val downloadprojectResourceJob: TWXDownloadProjectResourceJob
        private val searchDbDownloadJob: TWXSearchDBDownloadJob

        companion object {
            /**
             * Bundle keys. Article messages carry only TAG_NAME and resource or search messages
             * carry only PROJECT_ID, so the other key reads back as null.
             */
            private const val TAG_NAME = "tag_name"
            private const val PROJECT_ID = "projectId"
            /**
             * Message codes matched by download; any other code is ignored there.
             */
            private const val START_ARTICLE_DOWNLOAD = 1
            private const val START_RESOURCE_DOWNLOAD = 2
            private const val START_DATABASE_DOWNLOAD = 3
        }

        /**
         * The thread is started before its looper is read, since a HandlerThread has no looper
         * until it runs.
         */
        init {
            handlerThread.start()
            val looper = handlerThread.looper

            // Each event is relayed to the listener set taken by the run in progress, not to
            // listeners still waiting in resourceJobListeners.
            downloadprojectResourceJob = TWXDownloadProjectResourceJob(
                appcontext,
                object : IProjectResourcesDownloadListener {
                    override fun onError(responseCode: Int, e: Throwable) {
                        for (listener in resourceRunListeners) {
                            listener.onError(responseCode, e)
                        }
                    }

                    override fun onProgress(progress: Int) {
                        for (listener in resourceRunListeners) {
                            listener.onProgress(progress)
                        }
                    }

                    override fun onNothingChanged() {
                        for (listener in resourceRunListeners) {
                            listener.onNothingChanged()
                        }
                    }
                })
            // Relays events the same way as the resource job, but to searchRunListeners.
            searchDbDownloadJob = TWXSearchDBDownloadJob(appcontext, object :
                IProjectResourcesDownloadListener {
                override fun onError(responseCode: Int, e: Throwable) {
                    for (listener in searchRunListeners) {
                        listener.onError(responseCode, e)
                    }
                }

                override fun onProgress(progress: Int) {
                    for (listener in searchRunListeners) {
                        listener.onProgress(progress)
                    }
                }

                override fun onNothingChanged() {
                    for (listener in searchRunListeners) {
                        listener.onNothingChanged()
                    }
                }
            })

            // Unpacks the code and both keys and calls download on handlerThread; the key the
            // sender did not set comes back null.
            handler = object : Handler(looper) {
                override fun handleMessage(msg: Message) {
                    download(msg.what, msg.data.getString(TAG_NAME), msg
                            .data.getString(PROJECT_ID))
                }
            }

            // Periodically clean up paused article download jobs.
            val timeBetweenCleanUps = (5 * 60 * 1000).toLong()
            // The first pass runs five minutes after construction, and each pass reposts itself.
            // Passes share handlerThread with message downloads, so they never run during one of
            // those, though pool tasks may still be running. The interval is 5 * 60 * 1000 =
            // 300000 ms.
            handler.postDelayed(object : Runnable {
                override fun run() {
                    TWXLogger.debug("Cleaning up paused download jobs")
                    if (articleJobs.size > 0) {
                        // A copy is walked, as stopArticle removes keys from articleJobs.
                        for ((key, job) in synchronized(this@TWXJobManager) { ArrayMap(articleJobs) }) {
                            // A job is closed only when it is paused, has a pause time, and that
                            // pause time plus five minutes is already past. With a pause at
                            // 10:00:00 and a check at 10:03:00, the sum 10:05:00 is still ahead,
                            // so the job is kept.
                            if (job != null
                                && job.isPaused()
                                && job.getLastPauseTime() != null
                                && job.getLastPauseTime()!!
                                    .time + timeBetweenCleanUps < Date().time
                            ) {
                                // Closes the job and drops it from articleJobs, so a later request
                                // for the tag builds a new job.
                                stopArticle(key)
                            }
                        }
                    }

                    // Reposting this same Runnable keeps the cycle going for as long as the looper
                    // runs.
                    handler.postDelayed(this, timeBetweenCleanUps)
                }
            }, timeBetweenCleanUps)
        }

        /**
         * Registers a job under tag if none exists, then starts it: offline requests go to the
         * pool and online ones are queued on handlerThread. When a job already exists, the
         * project, collection, item and flag passed now are not used for it, though the flag still
         * picks the path.
         */
        override fun downloadArticle(tag: String, project: TWXProject, collection: TWXCollection, item: TWXContentItem, isDownloadOffline: Boolean) {
            synchronized(this) {
                try {
                    if (!articleJobs.containsKey(tag)) {
                        articleJobs[tag] =
                            TWXDownloadArticleJob(appcontext, tag, project, collection, item, isDownloadOffline)
                    }
                } catch (ignored: Exception) {
                }
            }

            // The message is built on both paths but sent only on the online one.
            val message = Message ()
            message.what = START_ARTICLE_DOWNLOAD
            val bundle = Bundle()
            bundle.putString(TAG_NAME, tag)
            message.data = bundle
            if (isDownloadOffline) {
                // Once the pool has been shut down, offline article requests are dropped and their
                // job removed until startDownloadingCollections creates a new pool.
                if (!threadPoolExecutor.isShutdown && !threadPoolExecutor.isTerminated) {
                    // The job is captured now so the task can tell, when it runs, whether it is
                    // still the one registered.
                    val job = articleJobs[tag]
                    threadPoolExecutor.execute(object : Runnable {
                        override fun run() {
                            // A task queued before its job was stopped runs no job started since under its tag.
                            if (articleJobs[tag] === job) this@TWXJobManager.download(START_ARTICLE_DOWNLOAD, tag, project.id)
                        }
                    })
                } else {
                    synchronized(this) { articleJobs.remove(tag) }
                }
            } else {
                // Online article downloads run one at a time in request order, but resource and
                // search messages sent to the front of the queue go ahead of them.
                handler.sendMessage(message)
            }
        }

        /**
         * Only asks the job to pause. The job stays registered, so isDownloadingArticle turns
         * false and the clean-up timer may later close it.
         */
        override fun pauseArticle(tag: String) {
            val job = articleJobs[tag]
            job?.pause()
        }

        /**
         * An unknown tag does nothing. After removal, a pending message or pool task for this tag
         * finds no job, or a different one, and skips.
         */
        override fun stopArticle(tag: String) {
            val job = articleJobs.get(tag)
            if (job != null) {
                job.close()
                synchronized(this) { articleJobs.remove(tag) }
            }
        }

        /**
         * Checks every registered job, so all jobs for the item stop when it is registered under
         * several tags. Errors are logged rather than thrown.
         */
        override fun stopArticle(item: TWXContentItem) {
            try {
                // A copy is walked, as each match is removed from articleJobs.
                for ((key, job) in synchronized(this) { ArrayMap(articleJobs) }) {
                    try {
                        if (job?.item?.id == item.id) {
                            stopArticle(key)
                        }
                    } catch (npe: NullPointerException) {
                        TWXLogger.error(npe)
                    }
                }
            } catch (e: Exception) {
                TWXLogger.error(e)
            }
        }

        /**
         * The same walk as stopArticle(item) but matching collection id, and any errors are
         * dropped without logging.
         */
        override fun stopArticles(collection: TWXCollection) {
            try {
                for ((key, job) in synchronized(this) { ArrayMap(articleJobs) }) {
                    try {
                        if (job?.collection?.id == collection.id) {
                            stopArticle(key)
                        }
                    } catch (ignored: NullPointerException) {
                    }
                }
            } catch (ignored: Exception) {
            }
        }

        /**
         * The same walk matching project id; errors are dropped.
         */
        override fun stopArticles(project: TWXProject) {
            try {
                for ((key, job) in synchronized(this) { ArrayMap(articleJobs) }) {
                    if (job != null) {
                        try {
                            if (job.project.id == project.id) {
                                stopArticle(key)
                            }
                        } catch (ignored: Exception) {
                        }
                    }
                }
            } catch (ignored: Exception) {
            }
        }

        /**
         * The id is used as the tag key. The result is true only when a job is registered and not
         * paused.
         */
        override fun isDownloadingArticle(id: String): Boolean {
            val articleJob = articleJobs[id]
            return articleJob != null && !articleJob.isPaused()
        }

        /**
         * Returns the id at once, but the job is created on a background thread, so
         * isDownloadingProject may still be false right after return. With one collection the id
         * is that collection's id; with zero or several it is the project id. A call whose id is
         * already running does nothing.
         */
        override fun startDownloadingCollections(project: TWXProject, vararg collections: TWXCollection): String {
            val id = if (collections.size == 1) collections[0].id else project.id
            Needle.onBackgroundThread().execute(object : Runnable {
                override fun run() {
                    if (offlineJobs[id] == null) {
                        val offlineJob = TWXDownloadOfflineJob(appcontext)
                        offlineJobs[id] = offlineJob

                        // If the thread pool is shut down, make a new one.
                        if (threadPoolExecutor.isShutdown) {
                            // A shut down pool takes no more tasks, so a later offline start needs
                            // a new executor before offline article jobs can be submitted.
                            threadPoolExecutor = initializeThreadPool()
                        }
                        // The completion callback removes the entry so the same id can be started
                        // again.
                        offlineJob.start(id, project, collections,
                            object : TWXCallback {
                                override fun callback() {
                                    try {
                                        offlineJobs.remove(id)
                                    } catch (ignored: ArrayIndexOutOfBoundsException) {
                                    }
                                }
                            })
                    }
                }
            })

            return id
        }

        override fun stopDownloadingCollections(project: TWXProject, vararg collections: TWXCollection) {
            // Only this download's article jobs stop; other offline downloads go on in the shared
            // pool, and a queued task whose job was stopped does nothing.
            try {
                val id = if (collections.size == 1) collections[0].id else project.id

                // Each offline job's own download id is compared, not the map key.
                for (i in offlineJobs.size - 1 downTo 0) {
                    val offlineJob = offlineJobs.valueAt(i)
                    if (offlineJob != null && offlineJob.getDownloadId() == id) {
                        // The entry is removed before the job is stopped, so isDownloadingProject
                        // and getDownloadStatus stop reporting it straight away.
                        offlineJobs.remove(id);
                        offlineJob.stopCollectionDownload(id)
                        // Only the collections passed in have their article jobs stopped. A call
                        // with no collections stops none, though the offline job itself is still
                        // stopped.
                        for (collection in collections) {
                            stopArticles(collection)
                        }
                    }
                }
            } catch (ignored: Exception) {
            }
        }

        /**
         * Stops the collection's article jobs, clears the disk cache of each item allowed to be
         * deleted and stores its disk usage as 0, then marks the stored collection as not offline.
         * All database work runs on the calling thread.
         */
        override fun removeCollectionFromOffline(projectId: String, collection: TWXCollection, item: TWXContentItem?) {
            stopArticles(collection)
            val db = TWXDatabaseHelper.getDatabase(appcontext)!!
            for (contentItem in db.itemDao().getAllFromCollectionId(projectId, collection.id)) {
                // Files shared with an item elsewhere stay.
                if (contentItem.mayBeDeleted(db)) {
                    contentItem.clearDiskCache(appcontext)
                    contentItem.diskUsage = 0
                    db.itemDao().insert(contentItem)
                }
            }
            // The stored row is changed, not the given object, whose caller still reads the old flag.
            db.collectionsDao().getById(collection.id)?.let {
                it.isOffline = false
                db.collectionsDao().update(it)
            }
        }

        /**
         * Returns the id at once. On a new single-thread executor it then works out what is
         * missing: the bytes and count of undownloaded items with content, and the images absent
         * from Picasso's offline cache. The result is posted to handler, so the callback runs on
         * handlerThread after any download running there.
         */
        override fun canOfflineDownload(project: TWXProject, collections: Array<TWXCollection>, callbackCompletion: TWXCallbackWithResult<TWXOfflineInfo>): String {
            val twxOfflineInfoId = if (collections.size == 1) collections[0].id else project.id

            val executor = Executors.newSingleThreadExecutor()
            executor.execute(object : Runnable {
                override fun run() {
                    var twxOfflineInfo: TWXOfflineInfo? = null

                    try {
                        val context = appcontext
                        val db = TWXDatabaseHelper.getDatabase(context)

                        val freeSpace = TWXReaderSettings.maxFreeSpace(context)
                        var numberOfArticles = 0
                        var numberOfMissingImages = 0
                        var numberOfBytes = 0L
                        var numberOfMissingBytes = 0L
                        val downloads = HashMap<String, Long>()
                        val imageDownloads = HashMap<String, Int>()

                        for (collection in collections) {
                            val items = db!!.itemDao()!!.getAllFromCollectionId(project.id, collection.id)!!
                            for (item in items) {
                                // numberOfBytes totals every item, downloaded or not, while the
                                // missing figures count only items not yet on disk.
                                val itemBytes = db.itemDao()!!.getContentSize(item!!.getTargetId())
                                numberOfBytes += itemBytes

                                if (!item.isDownloaded(context)) {
                                    if (item.hasContent) {
                                        numberOfMissingBytes += itemBytes
                                        // Keyed by item id, so an item found in two collections is
                                        // counted twice in the totals but stored once here.
                                        downloads[item.id] = itemBytes
                                        numberOfArticles ++
                                    }

                                    // Images are checked only for items that are not yet
                                    // downloaded.
                                    val imageLibrary = item.imageLibrary
                                    imageLibrary?.let {
                                        it.forEach {
                                            val url = it.value
                                            if (url != null) {
                                                if (url.isNotEmpty()) {
                                                    var exist = true
                                                    try {
                                                        // With NetworkPolicy.OFFLINE only cached data is
                                                        // used, so a throw marks the image as missing. get()
                                                        // blocks, which suits this worker thread.
                                                        Picasso.get().load(url).networkPolicy(NetworkPolicy.OFFLINE).get()
                                                    } catch (e: Exception) {
                                                        exist = false
                                                    }

                                                    // A URL missing in two items adds 2 to
                                                    // numberOfMissingImages but leaves a single key in
                                                    // imageDownloads.
                                                    if (!exist) {
                                                        numberOfMissingImages++
                                                        imageDownloads[url] = 100
                                                    }
                                                }
                                            }
                                        }
                                    }

                                }
                            }
                        }

                        // Built before the space check so that a space error still carries the
                        // counts.
                        twxOfflineInfo = TWXOfflineInfo(twxOfflineInfoId, numberOfArticles, numberOfMissingBytes, numberOfBytes, freeSpace, numberOfMissingImages, downloads, imageDownloads)
                        // A freeSpace below 1 skips the check. With freeSpace 500 and 700 missing
                        // bytes the error is thrown, and the catch sets it on the info.
                        if (freeSpace >= (1).toLong()) {
                            if (numberOfMissingBytes > freeSpace) {
                                throw RuntimeException("ERROR_NOT_ENOUGH_SPACE")
                            }
                        }
                    } catch (e: Throwable) {
                        twxOfflineInfo!!.setThrowable(e)
                    }

                    val finalTwxOfflineInfo = twxOfflineInfo
                    handler.post(object : Runnable {
                        override fun run() {
                            callbackCompletion.callback(finalTwxOfflineInfo!!)
                        }
                    })

                }
            })

            return twxOfflineInfoId

        }

        /**
         * Reports true only when no undownloaded item in the collections has content bytes or an
         * uncached image; any error gives false. The result is posted to handler.
         */
        override fun isOfflineDownloaded(project: TWXProject, collections: Array<TWXCollection>,
                                         callback: TWXCallbackWithResult<Boolean>) {


            val executor = Executors.newSingleThreadExecutor()
            executor.execute(object : Runnable {
                override fun run() {
                    var result = false

                    try {
                        val context = appcontext
                        val db = TWXDatabaseHelper.getDatabase(context)

                        var numberOfBytes = 0L
                        var numberOfImages = 0

                        for (collection in collections) {
                            val items = db!!.itemDao()!!.getAllFromCollectionId(project.id, collection.id)!!
                            for (item in items) {
                                val itemBytes = db.itemDao()!!.getContentSize(item!!.getTargetId())

                                if (!item.isDownloaded(context)) {
                                    if (item.hasContent) {
                                        numberOfBytes += itemBytes
                                    }

                                    // The break leaves only the item loop, so later collections
                                    // are still walked, but the nonzero count keeps the result
                                    // false.
                                    if (numberOfBytes != 0L)
                                        break

                                    val imageLibrary = item.imageLibrary
                                    imageLibrary?.let {
                                        it.forEach {
                                            val url = it.value
                                            if (url != null) {
                                                if (url.isNotEmpty()) {
                                                    try {
                                                        Picasso.get().load(url).networkPolicy(NetworkPolicy.OFFLINE).get()
                                                    } catch (e: Exception) {
                                                        // Each uncached URL adds one. forEach finishes this
                                                        // item's images before the break below is reached.
                                                        numberOfImages++
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    if (numberOfImages != 0)
                                        break
                                }
                            }
                        }

                        result = numberOfBytes == 0L && numberOfImages == 0

                    } catch (ignored: Throwable) {
                    }

                    val finalResult = result
                    handler.post(object : Runnable {
                        override fun run() {
                            callback.callback(finalResult)
                        }
                    })
                }
            })

        }

        override fun addResourceJob(projectId: String, listener: IProjectResourcesDownloadListener) {
            synchronized(resourceJobListeners) { resourceJobListeners.add(listener) }
            // A listener added while a run is in progress is answered by the next run, which this
            // message starts once the current one has ended.
            val message = Message()
            message.what = START_RESOURCE_DOWNLOAD
            val bundle = Bundle()
            bundle.putString(PROJECT_ID, projectId)
            message.data = bundle
            // Sent to the front so resource work starts before queued article messages. When three
            // calls come before the first message is handled, that message runs once for all three
            // listeners, and the other two find an empty list and do nothing.
            handler.sendMessageAtFrontOfQueue(message)
        }

        /**
         * Reads the job's own flag, not whether listeners are waiting.
         */
        override fun isResourceJobRunning(): Boolean {
            return downloadprojectResourceJob.isRunning
        }

        override fun addSearchDatabaseJob(projectId: String, listener: IProjectResourcesDownloadListener) {
            synchronized(searchJobListeners) { searchJobListeners.add(listener) }
            // A listener added while a run is in progress is answered by the next run, which this
            // message starts once the current one has ended.
            val message = Message()
            message.what = START_DATABASE_DOWNLOAD
            val bundle = Bundle()
            bundle.putString(PROJECT_ID, projectId)
            message.data = bundle
            // Sent to the front like resource messages; several calls made before a run share it,
            // as in addResourceJob.
            handler.sendMessageAtFrontOfQueue(message)
        }

        override fun isSearchJobRunning(): Boolean {
            return searchDbDownloadJob.isRunning
        }

        /**
         * True from the moment the background thread registers the job until completion or
         * stopDownloadingCollections. The id is the one startDownloadingCollections returned.
         */
        override fun isDownloadingProject(id: String): Boolean {
            return offlineJobs[id] != null
        }

        /**
         * Perform download based on the given message code (what) and respective tag name (article ID)
         */
        private fun download(what: Int, tag: String?, projectId: String?) {
            // Called on handlerThread for messages and on pool threads for offline tasks, so
            // article jobs from the two paths can run at the same time.
            when (what) {
                START_ARTICLE_DOWNLOAD -> try {
                    articleJobs[tag]?.let {
                        try {
                            it.run()
                        } catch (ignored: SocketException) {
                        } catch (e: Exception) {
                            TWXLogger.error(e)
                        } finally {
                            // The job stays in the map when it did not finish, for example when it
                            // was paused. A later message with the same tag can then resume it.
                            synchronized(this) {
                                // Removal locks the manager, the same lock that downloadArticle
                                // and stopArticle use.
                                if (it.isFinished() && articleJobs.size > 0) {
                                    articleJobs.remove(tag)
                                }
                            }
                        }
                    }
                } catch (ignored: ConcurrentModificationException) {
                } catch (ignored: ArrayIndexOutOfBoundsException) {
                }
                START_RESOURCE_DOWNLOAD -> {
                    // The waiting list is copied and cleared in one locked step. The assignment
                    // replaces the previous run's set, so earlier listeners get no more events.
                    resourceRunListeners = synchronized(resourceJobListeners) { resourceJobListeners.toList().also { resourceJobListeners.clear() } }
                    if (resourceRunListeners.isNotEmpty()) {
                        // With no waiting listeners nothing is downloaded. projectId is read with
                        // !!, and addResourceJob always puts it.
                        downloadprojectResourceJob.run(projectId!!)
                    }
                }
                START_DATABASE_DOWNLOAD -> {
                    // The same hand-over as for resources, for the search database job.
                    searchRunListeners = synchronized(searchJobListeners) { searchJobListeners.toList().also { searchJobListeners.clear() } }
                    if (searchRunListeners.isNotEmpty()) {
                        searchDbDownloadJob.run(projectId!!)
                    }
                }
            } // else do nothing
        }

        /**
         * Returns null for a null id or one with no registered offline job; otherwise returns that
         * job's progress map.
         */
        override fun getDownloadStatus(id: String?): Map<String, Any>? {
            return if (id != null && offlineJobs[id] != null) {
                val offlineJob = offlineJobs[id]
                offlineJob!!.getDownloadProgress()
            } else {
                null
            }
        }

        /**
         * Core and maximum size are both twice the core count, and the queue is unbounded. With 4
         * cores, 8 offline articles download at once and the rest wait. The 60-second keep-alive
         * does not apply, since core threads do not time out by default.
         */
        internal fun initializeThreadPool(): ThreadPoolExecutor {
            return ThreadPoolExecutor(numberOfCores * 2, numberOfCores * 2, 60L, TimeUnit.SECONDS,
                LinkedBlockingQueue())
        }

    }

}
