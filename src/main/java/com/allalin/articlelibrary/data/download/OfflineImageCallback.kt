/*
 * Turns Picasso's success or failure for one image into a download update on TWXDownloadSubscribe.
 * Success marks the image completed; failure marks the article errored.
 */
package com.allalin.articlelibrary.data.download

import com.allalin.articlelibrary.data.download.models.TWXArticleUpdate
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.squareup.picasso.Callback

/**
 * Reports one image fetched into Picasso's cache for an offline download. The tag is
 * "<id>_<url>", the key the offline job tracks the image under.
 */
class OfflineImageCallback(private val id: String, private val url: String, private val item: TWXContentItem) : Callback {

    override fun onSuccess() {
        TWXDownloadSubscribe.pushDownloadArticleUpdate(
            TWXArticleUpdate("${id}_${url}", item, true, TWXArticleUpdate.STAGE_IMAGE_COMPLETED))
    }

    override fun onError(e: Exception) {
        // The Picasso exception travels on the update, so the failure handler can report what went
        // wrong.
        val update = TWXArticleUpdate("${id}_${url}", item, true, TWXArticleUpdate.STAGE_ARTICLE_ERROR)
        update.throwable = e
        TWXDownloadSubscribe.pushDownloadArticleFailed(update)
    }
}
