/*
 * Satisfies the analytics provider contract without recording anything: every override returns at
 * once, so callers may invoke the dispatch, session, sign-in and view callbacks in any order and
 * with null arguments, and none of the three fields changes.
 */
package com.allalin.twixlreader.analytics

import android.content.Context
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.util.analytics.providers.TWXAnalyticsProvider
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Analytics provider that performs no tracking; every callback is a no-op.
 */
class TWXFirebaseAnalytics : TWXAnalyticsProvider {

    /**
     * The pattern gives the date, an underscore, then 24-hour time with seconds; no locale or zone
     * is passed, so the device defaults apply.
     */
    private val sdf = SimpleDateFormat("yyyy-MM-dd_HH:mm:ss")
    private var context: Context? = null
    private var project: TWXProject? = null

    override fun dispatch() {
    }

    override fun setContext(context: Context?) {
    }

    override fun signinWithEntitlementToken(entitlementToken: String?, project: TWXProject?) {
    }

    override fun signoutFromProject(project: TWXProject?) {
    }

    override fun startSessionForProject(startDate: Date?, project: TWXProject?) {
    }

    override fun stopSessionForProject(startDate: Date?, endDate: Date?) {
    }

    override fun trackCollectionIdView(collection: TWXCollection?, project: TWXProject?, viewMode: String?) {
    }

    override fun trackContentItemIdView(project: TWXProject?, collection: TWXCollection?, contentItem: TWXContentItem?, page: Int) {
    }
}
