/*
 * Keeps a process-wide list of download listeners and passes download events to them, plus a
 * separate list of download ids marked as unfinished. Subscribing, removing and the three push
 * methods all lock on one shared monitor, so a push walks a list that cannot change under it. Each
 * callback is handed to Needle instead of being called inline. Activity, Fragment, View and
 * ViewHolder subscribers are called on the main thread, and all others on a background thread. The
 * unfinished-id list is read and written without that lock.
 */
package com.allalin.articlelibrary.data.download

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.allalin.articlelibrary.data.download.models.TWXArticleUpdate
import com.allalin.articlelibrary.kits.core.TWXLogger
import needle.Needle

object TWXDownloadSubscribe {
    interface TWXDownloaderSubscriber {
        fun onDownloadOfflineComplete(downloadId: String)
        fun onDownloadArticleUpdate(update: TWXArticleUpdate)
        fun onDownloadFailed(update: TWXArticleUpdate)
    }

    /**
     * Monitor that guards subscribers; the unfinished-id list does not use it.
     */
    private val obj = Any()
    private val subscribers = mutableListOf<TWXDownloaderSubscriber>()
    private val unfinishedSubscribers = mutableListOf<String>()

    @JvmStatic
    fun subscribe(subber: TWXDownloaderSubscriber) {
        synchronized(obj) {
            // Matching is by identity (===), so adding the same instance twice is a no-op, but two
            // distinct equal objects both register.
            if (!isSubberSubscribed(subber)) {
                subscribers.add(subber)
            }
        }
    }

    @JvmStatic
    fun isSubberSubscribed(subber: TWXDownloaderSubscriber): Boolean {
        subscribers.forEach {
            if (it === subber) {
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun remove(subber: TWXDownloaderSubscriber) {
        synchronized(obj) {
            val iterator = subscribers.iterator()
            while (iterator.hasNext()) {
                // Every identical entry is removed, and any exception from iterator.remove is
                // swallowed.
                if (iterator.next() === subber) {
                    try {
                        iterator.remove()
                    } catch (ignore: Exception) {
                    }
                }
            }
        }
    }

    // Subscribers that are UI components get notified on the main thread
    private fun isUi(subscriber: TWXDownloaderSubscriber): Boolean {
        return subscriber is Activity || subscriber is Fragment || subscriber is View || subscriber is RecyclerView.ViewHolder
    }

    fun pushDownloadOfflineComplete(downloadId: String) {
        synchronized(obj) {
            // execute only schedules the callback, so it may run after the lock is released and
            // after the subscriber has been removed.
            for (subscriber in subscribers) {
                TWXLogger.debug("TWXDownloadSubscriber (download offline completed):" + subscriber.javaClass.simpleName)
                if (isUi(subscriber)) {
                    Needle.onMainThread().execute { subscriber.onDownloadOfflineComplete(downloadId) }
                } else Needle.onBackgroundThread().execute { subscriber.onDownloadOfflineComplete(downloadId) }
            }
        }
    }

    fun pushDownloadArticleUpdate(update: TWXArticleUpdate) {
        synchronized(obj) {
            for (subscriber in subscribers) {
                if (isUi(subscriber)) {
                    Needle.onMainThread().execute { subscriber.onDownloadArticleUpdate(update) }
                } else Needle.onBackgroundThread().execute { subscriber.onDownloadArticleUpdate(update) }
            }
        }
    }

    fun pushDownloadArticleFailed(update: TWXArticleUpdate) {
        synchronized(obj) {
            for (subscriber in subscribers) {
                if (isUi(subscriber)) {
                    Needle.onMainThread().execute { subscriber.onDownloadFailed(update) }
                } else Needle.onBackgroundThread().execute { subscriber.onDownloadFailed(update) }
            }
        }
    }

    @JvmStatic
    fun saveUnfinishedDownloadSubscriber(downloadId: String?) {
        // A null id is ignored.
        downloadId ?: return

        // Each id is stored at most once, so the single removal in
        // unSaveUnfinishedDownloadSubscriber clears it fully.
        if (!unfinishedSubscribers.contains(downloadId)) {
            unfinishedSubscribers.add(downloadId)
        }
    }

    @JvmStatic
    fun subscriberUnfinishedDownloadExists(downloadId: String?): Boolean {
        downloadId ?: return false

        return if (unfinishedSubscribers.contains(downloadId)) {
            true
        } else {
            false
        }
    }

    @JvmStatic
    fun unSaveUnfinishedDownloadSubscriber(downloadId: String?) {
        downloadId ?: return

        if (unfinishedSubscribers.contains(downloadId)) {
            unfinishedSubscribers.removeAt(unfinishedSubscribers.indexOf(downloadId))
        }
    }
}
