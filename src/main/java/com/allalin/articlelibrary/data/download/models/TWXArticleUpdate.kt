/*
 * Serializable record of one article's download state: the article's tag and content item, whether
 * it is an offline download, and a mutable stage code named by the companion constants, plus
 * progress and an optional error.
 */
package com.allalin.articlelibrary.data.download.models

import com.allalin.articlelibrary.data.room.models.TWXContentItem

import java.io.Serializable

class TWXArticleUpdate(val tag: String, val item: TWXContentItem, val isOfflineDownload: Boolean, var stage: Int) : Serializable {

    companion object {
        const val STAGE_ARTICLE_CREATED = 0
        const val STAGE_ARTICLE_ADDED = 1
        const val STAGE_ARTICLE_PROGRESS = 2
        const val STAGE_ARTICLE_COMPLETED = 4
        const val STAGE_ARTICLE_CANCELED = 5
        const val STAGE_ARTICLE_ERROR = 112
        const val STAGE_IMAGE_COMPLETED = 6
    }

    var progress: Int = 0
    var throwable: Throwable? = null

}
