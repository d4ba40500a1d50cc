/*
 * Sets the calls the analytics service makes on every provider: the context first, then sign-in,
 * sign-out and sessions per project, and views of collections and content items; dispatch sends
 * what the provider has gathered so far.
 */
package com.allalin.articlelibrary.util.analytics.providers

import android.content.Context
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import java.util.Date

/**
 * A receiver of analytics events that TWXAnalyticsService hands every event to; dispatch sends
 * what it has gathered.
 */
interface TWXAnalyticsProvider {
    fun setContext(context: Context?)
    fun dispatch()
    fun signinWithEntitlementToken(entitlementToken: String?, project: TWXProject?)
    fun signoutFromProject(project: TWXProject?)
    fun startSessionForProject(startDate: Date?, project: TWXProject?)
    /**
     * Gets both the start and the end of the session, but no project.
     */
    fun stopSessionForProject(startDate: Date?, endDate: Date?)
    fun trackCollectionIdView(collection: TWXCollection?, project: TWXProject?, viewMode: String?)
    fun trackContentItemIdView(project: TWXProject?, collection: TWXCollection?, contentItem: TWXContentItem?, page: Int)
}
