/*
 * executeQuery reads the root collection and the project from Room and updates the stored project:
 * last visit, unpublished flag, last received URL and entitlement token. onResult reads the static
 * TWXProjectActivity fields that executeQuery sets. It then either tells the activity the project
 * is loaded or fetches the application configuration, routing the response codes and failure
 * messages to error views, popups or a project reload.
 */
package com.allalin.articlelibrary.ui.activities

import android.view.View

import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.calls.ApplicationCalls
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.kits.core.TWXTasks

import java.util.Date
import java.util.Locale

internal class TWXProjectActivityLoadProjectConfigurationCallback(private val activity: TWXProjectActivity, private val reload: Boolean) : RoomCallback<Any?> {
    /**
     * Cleared in executeQuery when the stored showUnpublished flag differs from the current
     * setting. It then forces a fetch in onResult and is passed to the application call.
     */
    private var useCache = true

    override fun executeQuery(database: TWXDatabase): Any? {
        TWXProjectActivity.rootCollection = database.collectionsDao()!!.getRoot(activity.projectId!!)
        TWXProjectActivity.project = database.projectsDao()!!.getProjectById(activity.projectId)
        if (TWXProjectActivity.project != null) {
            TWXProjectActivity.project!!.lastVisit = Date()

            // The check must come before the transaction overwrites showUnpublished, or the change
            // could no longer be detected.
            if (TWXReaderSettings.includeUnpublishedArticles() != TWXProjectActivity.project!!.showUnpublished)
                useCache = false
            database.runInTransaction(Runnable {
                TWXProjectActivity.project!!.showUnpublished = TWXReaderSettings.includeUnpublishedArticles()
                database.projectsDao()!!.insert(TWXProjectActivity.project!!)
            })

            // An intent data URI takes precedence over the lastRecievedUrl extra. If neither is
            // present, the stored value is kept.
            var stringUrl = activity.intent.getStringExtra("lastRecievedUrl")
            if (activity.intent.data != null) stringUrl = activity.intent.data!!.toString()
            if (stringUrl != null) TWXProjectActivity.project!!.lastRecievedUri = stringUrl

            // With auto-logout on, the token is cleared on every load, so a following application
            // call sends an empty token.
            if (TWXProjectActivity.project!!.entitlementsAutoLogout) TWXProjectActivity.project!!.entitlementToken = ""
            database.projectsDao()!!.insert(TWXProjectActivity.project!!)
            // Re-read after the insert so the static project matches what was stored.
            TWXProjectActivity.project = database.projectsDao()!!.getProjectById(activity.projectId)
        }
        return TWXProjectActivity.project
    }

    override fun onResult(result: Any?) {
        try {
            TWXTasks.performStartupTasks(activity.context!!, TWXProjectActivity.project)
        } catch (e: Exception) {
            TWXLogger.error(e)
        }
        // Example: a stored project, reload false and an unchanged setting go straight to
        // onProjectLoaded. Toggling the unpublished setting makes useCache false and triggers a
        // fetch.
        if (TWXProjectActivity.project == null || reload || !useCache) {
            val callback: TWXRetroCallback<Void?> = object : TWXRetroCallback<Void?>() {
                override fun onResponse(code: Int, objectT: Void?) {
                    super.onResponse(code, objectT)

                    // Both 200 and 304 count as success. Any other code shows its number in a
                    // popup and reveals the settings button.
                    if (code == 200 || code == 304)
                        activity.loadProject(false)
                    else {
                        activity.createErrorPopupView("ERROR CODE:$code")
                        activity.settingsButton!!.visibility = View.VISIBLE
                    }
                }

                override fun onFailure(t: Throwable?) {
                    super.onFailure(t)
                    activity.settingsButton!!.visibility = View.VISIBLE
                    val message: String? = t!!.message
                    // These are case-insensitive substring matches. App-key and licence errors get
                    // full error views. Otherwise a stored project lets the activity carry on
                    // through onProjectLoaded. Account messages or the raw message appear as a
                    // popup only when no project exists.
                    if (message != null && message.uppercase(Locale.getDefault()).contains("Invalid app key".uppercase(Locale.getDefault()))) activity.createErrorView(t.message, false, true) else if (message != null && message.uppercase(Locale.getDefault()).contains("This app is not licensed".uppercase(Locale.getDefault()))) activity.createErrorView(t.message, true, true) else if (TWXProjectActivity.project != null) activity.onProjectLoaded() else {
                        if (message != null && message.uppercase(Locale.getDefault()).contains("Account is deactivated".uppercase(Locale.getDefault( )))){
                            activity.createErrorPopupView("Account is deactivated")
                        } else if (message != null && message.uppercase(Locale.getDefault()).contains("Account is expired".uppercase(Locale.getDefault( )))){
                            activity.createErrorPopupView("Account is expired")
                        }else {
                            TWXLogger.error(t as Exception?)
                            activity.createErrorPopupView(t.message)
                        }
                    }
                }
            }
            // With no stored project, the activity's projectId and an empty token are used.
            if (TWXProjectActivity.project == null) {
                ApplicationCalls.application(activity.context, activity.projectId, "", useCache, callback)
            } else ApplicationCalls.application(activity.context, TWXProjectActivity.project!!.id, TWXProjectActivity.project!!.entitlementToken, useCache, callback)
        } else activity.onProjectLoaded()
    }
}
