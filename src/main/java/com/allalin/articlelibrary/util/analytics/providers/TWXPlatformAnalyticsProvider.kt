/*
 * Records analytics events as JSON rows in a local Room table and later uploads them in one batch.
 * Each tracking method builds a Bundle of view or session fields. logEvent turns that Bundle and
 * an entitlement token into JSON and inserts it as a row tagged with the event name and this
 * class's name. dispatch marks the pending rows with a new session id, groups them by event key
 * into one JSON object of arrays, and posts it. On a response it deletes the rows with that id; on
 * failure it clears the id so later dispatches can include those rows again. setContext must be
 * called before tracking, because a null context makes every tracking method drop its event
 * silently.
 */
package com.allalin.articlelibrary.util.analytics.providers

import android.content.Context
import android.database.sqlite.SQLiteDatabaseLockedException
import android.os.Bundle

import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.calls.AnalyticsCalls
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.models.TWXAnalyticsData
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.util.categories.TWXUUID

import java.util.Date

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import needle.Needle

class TWXPlatformAnalyticsProvider(private val database: TWXDatabase) : TWXAnalyticsProvider {

    private var context: Context? = null
    /**
     * The latest "views" Bundle, kept so that sign-in and sign-out can record the current view
     * again under the new token.
     */
    private var lastViewBundle: Bundle? = null
    private var project: TWXProject? = null

    private fun logEvent(event: String, bundle: Bundle, entitlementToken: String) {
        if (event == "views") synchronized(this) { this.lastViewBundle = bundle }
        val json = JSONObject()
        try {
            // The token goes in first, so a Bundle key with the same name replaces it; the
            // sessions Bundle uses this to supply its own entitlement_token.
            json.put("entitlement_token", entitlementToken)
        } catch (e: JSONException) {
            TWXLogger.info("TWXANALYTICS LOG EVENT ERROR", e)
        }
        val keys: Set<String> = bundle.keySet()
        for (key in keys) {
            try {
                // Longs, ints and strings are stored as they are; with Android's org.json, a null
                // value such as a missing view_mode removes the key instead of storing null.
                json.put(key, bundle.get(key))
            } catch (e: JSONException) {
                TWXLogger.info("TWXANALYTICS LOG EVENT ERROR", e)
            }
        }
        try {
            val analyticsModel = TWXAnalyticsData()
            analyticsModel.json = json.toString()
            analyticsModel.event = event
            analyticsModel.provider = this.javaClass.name
            // A locked database is ignored, so the event is lost and not retried.
            database.analyticsData()!!.insert(analyticsModel)
        } catch (e: SQLiteDatabaseLockedException) {
        }
    }

    override fun dispatch() {
        try {
            val json = JSONObject()
            // The distinct event names are read first; each one becomes a top-level key holding an
            // array of that event's rows.
            val keys = database.analyticsData()!!.eventKeys
            // Tag the pending events with a fresh session id so only these get sent
            val sessionUUID = TWXUUID.UUIDString()
            database.analyticsData()!!.updateSessionId(sessionUUID)
            // A count of zero means nothing was waiting, so no request is sent.
            val count: Int = database.analyticsData()!!.getCountTHatHaveSessionId(sessionUUID)
            if (count > 0) {
                val debugMessage = StringBuilder()
                for (key in keys!!) {
                    val jsonArray = JSONArray()
                    val analyticsEvents: List<TWXAnalyticsData?> =
                        database.analyticsData()!!.getAnalyticsDataByEvent(key, sessionUUID)!!
                    for (event in analyticsEvents) {
                        try {
                            // A row whose stored JSON does not parse is logged and left out of the
                            // array, but it is still deleted with its session on success.
                            jsonArray.put(JSONObject(event!!.json!!))
                        } catch (e: JSONException) {
                            TWXLogger.info("TWXANALYTICS LOG EVENT ERROR", e)
                        }
                    }
                    // Builds a log summary such as "3 views, 1 sessions, ".
                    debugMessage.append(analyticsEvents.size).append(" ").append(key).append(", ")
                    try {
                        json.put(key!!, jsonArray)
                    } catch (e: JSONException) {
                        TWXLogger.info("TWXANALYTICS LOG EVENT ERROR", e)
                    }
                }
                TWXLogger.info("[TwixlAnalytics] Twixl: Dispatching Analytics: " + debugMessage + "(" + sessionUUID + ")")
                AnalyticsCalls.analyticsCall(
                    context,
                    TWXReaderSettings.applicationId(),
                    json,
                    object : TWXRetroCallback<Any?>() {
                        override fun onResponse(code: Int, objectT: Any?) {
                            // The delete runs on Needle's background executor, so the database
                            // work happens outside the callback.
                            Needle.onBackgroundThread().execute {
                                try {
                                    database.analyticsData()!!.deleteBySessionId(sessionUUID)
                                } catch (e: SQLiteDatabaseLockedException) {
                                    TWXLogger.error("[TwixlAnalytics] Dispatch Error: " + e.message + " (" + sessionUUID + ")")
                                }
                            }
                        }

                        override fun onFailure(t: Throwable?) {
                            TWXLogger.error("[TwixlAnalytics] Dispatch Error: " + t!!.message + " (" + sessionUUID + ")")
                            Needle.onBackgroundThread().execute {
                                try {
                                    // The rows are kept; clearing their session id lets the next
                                    // dispatch tag them again with a new id.
                                    database.analyticsData()!!.clearSessionId(sessionUUID)
                                } catch (e: SQLiteDatabaseLockedException) {
                                    TWXLogger.error("[TwixlAnalytics] Dispatch Error: " + e.message + " (" + sessionUUID + ")")
                                }
                            }
                        }
                    }
                )
            }
        } catch (localDatabaseLock: SQLiteDatabaseLockedException) {
            // Nothing is sent, and the rows stay in the table.
            TWXLogger.error("Database is locked, skipping dispatch for now")
        }
    }

    override fun signinWithEntitlementToken(entitlementToken: String?, project: TWXProject?) {
        this.project = project
        if (lastViewBundle != null) {
            // logEvent stores the Bundle it receives as lastViewBundle, so this copy replaces the
            // old one.
            val bundle: Bundle = lastViewBundle!!.clone() as Bundle
            logEvent("views", bundle, entitlementToken!!)
        }
    }

    override fun signoutFromProject(project: TWXProject?) {
        this.project = project
        if (lastViewBundle != null) {
            val bundle: Bundle = lastViewBundle!!.clone() as Bundle
            // On sign-out the current view is recorded again with an empty token.
            logEvent("views", bundle, "")
        }
    }


    override fun setContext(context: Context?) {
        this.context = context
    }

    /**
     * If context, collection or project is null, the resulting NullPointerException is caught and
     * the view is not recorded.
     */
    override fun trackCollectionIdView(
        collection: TWXCollection?,
        project: TWXProject?,
        viewMode: String?
    ) {
        this.project = project
        try {
            val bundle = Bundle()
            val deviceUUID = TWXDeviceKit.getUUID(context!!)
            bundle.putString("id", deviceUUID)
            bundle.putString("uuid", deviceUUID)
            bundle.putString("view_type", "collection")
            bundle.putString("view_mode", viewMode)
            bundle.putString("collection_uuid", collection!!.id)
            bundle.putString("content_item_uuid", "")
            // Seconds since the epoch: for example, 1700000000123 ms becomes 1700000000.
            bundle.putLong("created_on", Date().time / 1000)
            // Collection views always report page 0; only content-item views carry a real page
            // number.
            bundle.putInt("page", 0)
            logEvent("views", bundle, project!!.entitlementToken)
        } catch (e: NullPointerException) {
        }
    }

    override fun trackContentItemIdView(
        project: TWXProject?,
        collection: TWXCollection?,
        contentItem: TWXContentItem?,
        page: Int
    ) {
        this.project = project
        try {
            val bundle = Bundle()
            val deviceUUID = TWXDeviceKit.getUUID(context!!)
            bundle.putString("id", deviceUUID)
            bundle.putString("uuid", deviceUUID)
            bundle.putString("view_type", "content-item")
            bundle.putString("view_mode", "detail")
            bundle.putString("collection_uuid", collection!!.id)
            bundle.putString("content_item_uuid", contentItem!!.id)
            bundle.putLong("created_on", Date().time / 1000)
            bundle.putInt("page", page)
            logEvent("views", bundle, project!!.entitlementToken)
        } catch (e: NullPointerException) {
        }
    }

    /**
     * Only stores the project; no event is written until stopSessionForProject.
     */
    override fun startSessionForProject(startDate: Date?, project: TWXProject?) {
        this.project = project
    }

    override fun stopSessionForProject(startDate: Date?, endDate: Date?) {
        try {
            val bundle = Bundle()
            val deviceUUID = TWXDeviceKit.getUUID(context!!)

            if (startDate != null) {
                bundle.putLong("start_time", startDate.time / 1000)
            }
            if (endDate != null) {
                bundle.putLong("end_time", endDate.time / 1000)
            }
            // Reads the project field set by the last tracking, sign-in or session call, because
            // this method has no project parameter.
            if (project != null) {
                bundle.putString("entitlement_token", project!!.entitlementToken)
            } else {
                bundle.putString("entitlement_token", "")
            }
            bundle.putString("uuid", deviceUUID)
            bundle.putString("id", deviceUUID)
            // The empty token argument is replaced by the Bundle's own entitlement_token key
            // inside logEvent.
            logEvent("sessions", bundle, "")
            // Ending a session is the only path here that uploads, so events queue until a session
            // stops.
            dispatch()
        } catch (e: NullPointerException) {
        }
    }

}
