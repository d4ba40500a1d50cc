/*
 * Loads a project's application data from the distribution API and merges it into the Room
 * database, and also exposes two blocking download requests. The asynchronous load runs two parts
 * side by side from a fresh single-thread executor. One part is a resource download job queued
 * through the download manager. The other is a network request, sent once subscription info is
 * gathered, whose body is written to the tables inside one transaction. Each part sets its own
 * completion flag and posts a check to the main thread, and the caller's callback is answered once
 * both flags are set.
 */
package com.allalin.articlelibrary.data.retrofit.calls

import android.app.Activity
import android.content.Context
import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion
import com.allalin.articlelibrary.data.download.TWXDownloadManager
import com.allalin.articlelibrary.data.download.models.IProjectResourcesDownloadListener
import com.allalin.articlelibrary.data.purchase.TWXGetSubscriptionsInfo
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.converter.DateTypeConverter
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.room.models.relation.TWXProjectWithRelations
import com.allalin.articlelibrary.data.userSettings.TWXCustomVars
import com.allalin.articlelibrary.kits.core.TWXLogger
import java.io.IOException
import java.util.concurrent.Executors
import needle.Needle
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds no fields of its own; all progress for one application load lives in the Runnable created
 * per call, so separate loads share no flags.
 */
object ApplicationCalls : TWXRetrofitBase() {

    /**
     * Merges a freshly received project with the stored one and returns the fresh instance,
     * changed in place. With no stored project the fresh one is returned untouched, so the 'me'
     * owner default below applies only when a stored project exists. A stored project paired with
     * a null fresh project throws at the non-null assertions.
     */
    fun setProjectValues(
        oldproject: TWXProject?,
        project: TWXProject?,
        entitlementToken: String?
    ): TWXProject? {
        if (oldproject == null) return project
        // The owner sent by the server wins; the stored owner only fills a gap, and only when the
        // stored one is set.
        if (oldproject.owner != null) {
            if (project!!.owner == null) project.owner = oldproject.owner
        }
        // These four values are copied from the stored project without condition, replacing
        // whatever the fresh object carries, even when the stored value is null.
        project!!.lastRecievedUri = oldproject.lastRecievedUri
        project.lastVisit = oldproject.lastVisit
        project.nextFullReload = oldproject.nextFullReload
        project.resourceEtag = oldproject.resourceEtag
        // set the owner by default as 'me'
        if (project.owner == null) project.owner = "me"
        // if not null set the new entitlements token
        if (entitlementToken != null && entitlementToken.isNotEmpty()) {
            project.entitlementToken = entitlementToken
        } else {
            // A null or empty token keeps the stored one. For example, the caller passes null when
            // the response has no entitlements, which leaves the previous token in place, while
            // any non-empty string replaces it.
            project.entitlementToken = oldproject.entitlementToken
        }
        // The nav bar colours follow the owner rule field by field: a colour sent by the server
        // wins, and a null falls back to the stored colour.
        if (project.navBarBackgroundColor == null) project.navBarBackgroundColor = oldproject.navBarBackgroundColor
        if (project.navBarTintColor == null) project.navBarTintColor = oldproject.navBarTintColor
        if (project.navBarForegroundColor == null) project.navBarForegroundColor = oldproject.navBarForegroundColor

        return project
    }

    // app
    @JvmStatic
    fun application(
        activity: Activity?,
        projectId: String?,
        entitlementsToken: String?,
        useCache: Boolean,
        callback: TWXRetroCallback<in Void>?
    ) {
        // A new single-thread executor per call moves the job queuing and the request setup off
        // the caller's thread.
        val service = Executors.newSingleThreadExecutor()
        // Its fields are the state shared by the resource listener, the Retrofit callback and the
        // main-thread check. Each side sets its own flag, may record the first error, and then
        // calls appAndResourceReady.
        val app = object : Runnable {

            // Set once the resource job reports completion, failure or no change; intermediate
            // progress leaves it false.
            private var resourceHasLoaded = false
            var appHasLoaded = false
            var throwable: Throwable? = null
            // Handed to onResponse when no error was recorded. It is 304 after a server
            // revalidation and 200 after the body was written. It stays 0 when the request
            // returned anything else, such as a 500 or a 200 without a body.
            var code = 0
            // Guards against a second delivery; it is only read and written on the main thread
            // inside appAndResourceReady.
            private var answered = false

            // May be called from any thread. It does no check itself but posts one to the main
            // thread, where the flag reads and the answered update run one after another.
            private fun appAndResourceReady() {
                Needle.onMainThread().execute(object : Runnable { // deliver the result on the main thread
                    override fun run() {
                        // Both the resource job and the application call report here, and an
                        // arrival that finds the other flag still false does nothing. The flags are
                        // read when the arrival runs, so when both parts end within one turn of the
                        // main thread both arrivals find them set; the first answers, and the
                        // answered flag keeps the callback from being called twice.
                        if (!answered && resourceHasLoaded && appHasLoaded && callback != null) {
                            answered = true
                            if (throwable == null) {
                                callback.onResponse(code, null)
                            } else {
                                callback.onFailure(throwable)
                            }
                        }
                    }
                })
            }

            // Starts both parts without waiting on either: the resource job is queued first, then
            // the subscription lookup that leads to the application request. Both activity and
            // projectId must be non-null or the assertions throw.
            override fun run() {
                // queue new resource job
                TWXDownloadManager.getJobManager(activity!!)?.addResourceJob(
                    projectId!!,
                    object : IProjectResourcesDownloadListener {
                        // Only the final value 100 counts as done; lower values only report
                        // progress and leave the flag unchanged.
                        override fun onProgress(progress: Int) {
                            if (progress == 100) {
                                resourceHasLoaded = true
                                appAndResourceReady()
                            }
                        }

                        // The first error from either part is kept and later ones are dropped. The
                        // job still counts as finished, so the callback can answer with that error
                        // once the request side is done too.
                        override fun onError(responseCode: Int, e: Throwable) {
                            if (throwable == null) {
                                throwable = e
                            }
                            resourceHasLoaded = true
                            appAndResourceReady()
                        }

                        // A job with no new resources is treated the same as a finished download.
                        override fun onNothingChanged() {
                            resourceHasLoaded = true
                            appAndResourceReady()
                        }
                    })

                // load project async
                val parameters = TWXRetrofitBase.getBaseValues(activity) as HashMap<String, String?>
                // add custom vars to parameters hashmap
                val vars = TWXCustomVars.instance.all(activity, projectId!!)
                // Each custom variable is sent with a "custom_" prefix, so a variable named theme
                // becomes custom_theme and overwrites any base value under that key. The cast
                // above requires getBaseValues to return a HashMap at runtime.
                for (item in vars) {
                    parameters["custom_" + item.key] = item.value
                }
                // *** get subscription information ***
                TWXGetSubscriptionsInfo(object : TWXCallbackCompletion {
                    // Runs once the subscription lookup finishes. A null result only omits the
                    // purchases parameter, and the request is sent either way.
                    override fun complete(result: String?) {
                        if (result != null) {
                            parameters["purchases"] = result
                        }
                        // The assertion throws if getDistributionApi returns null. The call is
                        // built with the parameters gathered above and the entitlements token
                        // passed by the caller.
                        val api = TWXRetrofitBase.getDistributionApi(activity, projectId, useCache)!!
                        val call =
                            api.application(projectId, parameters, entitlementsToken, 1)
                        call?.enqueue(object : Callback<TWXProjectWithRelations> {
                            override fun onResponse(
                                call: Call<TWXProjectWithRelations>,
                                response: Response<TWXProjectWithRelations>
                            ) {
                                // The whole body is written through executeTask. appHasLoaded is
                                // set in onResult rather than here, so the network arrival alone
                                // does not count as the request side being done.
                                TWXDatabaseHelper.executeTask(
                                    activity,
                                    object : RoomCallback<TWXProjectWithRelations> {
                                        // Returns null on every path, and onResult does not look
                                        // at its argument. A non-successful response writes
                                        // nothing and leaves code at 0.
                                        override fun executeQuery(database: TWXDatabase): TWXProjectWithRelations? {
                                            // run rest of object inside transaction so it reverts if one fail
                                            database.runInTransaction {
                                                // this list of items have to be deleted in the delta provided by the server
                                                if (response.isSuccessful) {
                                                    // OkHttp reports a cache the server revalidated as a
                                                    // 304 network response, while response.code() shows
                                                    // the cached 200, so the network response is checked
                                                    // here. Example: cached body, server answers 304, so
                                                    // code becomes 304 and the tables stay as they are.
                                                    // A response served from cache with no network call
                                                    // has a null network response and goes on to rewrite
                                                    // the tables from the cached body.
                                                    if (response.raw()
                                                            .networkResponse() != null && response.raw()
                                                            .networkResponse()!!
                                                            .code() == 304
                                                    ) {
                                                        code = response.raw().networkResponse()!!.code();
                                                        return@runInTransaction
                                                    }
                                                    // Any other 2xx code, such as 204, or a missing body
                                                    // writes nothing and leaves code at 0.
                                                    if(response.code() != 200 || response.body() == null) {
                                                        return@runInTransaction
                                                    }
                                                    val projectWithRelations = response.body()
                                                    code = response.code()
                                                    // project
                                                    if (projectWithRelations!!.project != null) {
                                                        // get last project so we can override
                                                        val oldProject =
                                                            database.projectsDao().getProjectById(
                                                                projectWithRelations.project!!.id
                                                            )
                                                        // keep the showUnpublished setting of the stored project
                                                        if (oldProject != null) {
                                                            projectWithRelations.project!!.showUnpublished =
                                                                oldProject.showUnpublished
                                                        }

                                                        // insert data into db
                                                        if (projectWithRelations.entitlements != null) {
                                                            // The merged project replaces the stored row. The
                                                            // entitlement token comes from the response's
                                                            // entitlements when present; otherwise
                                                            // setProjectValues keeps the stored token.
                                                            database.projectsDao()
                                                                .insert(
                                                                    ApplicationCalls.setProjectValues(
                                                                        oldProject,
                                                                        projectWithRelations.project!!,
                                                                        projectWithRelations.entitlements!!.token
                                                                    )!!
                                                                )
                                                        } else {
                                                            database.projectsDao()
                                                                .insert(
                                                                    ApplicationCalls.setProjectValues(
                                                                        oldProject,
                                                                        projectWithRelations.project!!,
                                                                        null
                                                                    )!!
                                                                )
                                                        }
                                                        // save the advanced filter log
                                                        projectWithRelations.project!!.saveAdvancedFilterLog(
                                                            activity
                                                        )
                                                    }
                                                    // duration
                                                    database.durationDao()
                                                        .deleteAllByProjectId(projectId)
                                                    // Durations, fonts, collection styles and item
                                                    // styles are fully replaced. The delete above runs
                                                    // even when the received list is null, so a null
                                                    // list leaves that table empty for this project.
                                                    if (projectWithRelations.durations != null) {
                                                        for (item in projectWithRelations.durations!!) {
                                                            database.durationDao().insert(item)
                                                        }
                                                    }
                                                    // fonts
                                                    database.fontsDao()
                                                        .deleteAllByProjectId(projectId)
                                                    if (projectWithRelations.fonts != null) {
                                                        for (item in projectWithRelations.fonts!!) {
                                                            // Fonts are tagged with the requested projectId
                                                            // before insertion, while item styles below take
                                                            // their id from the response's project.
                                                            item.projectId = projectId
                                                            database.fontsDao().insert(item)
                                                        }
                                                    }
                                                    // collection styles
                                                    database.collectionStyleDao()
                                                        .deleteAllByProjectId(projectId)
                                                    // Collection styles are inserted as received; no
                                                    // project id is set on them here.
                                                    if (projectWithRelations.collectionStyles != null) {
                                                        for (item in projectWithRelations.collectionStyles!!) {
                                                            database.collectionStyleDao()
                                                                .insert(item)
                                                        }
                                                    }
                                                    // items and collections do not delete all
                                                    if (projectWithRelations.collections != null) {
                                                        // Collections are merged rather than replaced so the
                                                        // stored offline flag survives. Example: stored a
                                                        // and b, received b and c. Row a is deleted.
                                                        // Collection b is written with its stored is_offline
                                                        // value and removed from the list. Collection c is
                                                        // inserted by the loop after the cursor. A null list
                                                        // leaves all stored collections untouched.
                                                        val collectionsCursor =
                                                            database.collectionsDao()
                                                                .getCursorAllByProjectId(
                                                                    projectId
                                                                )
                                                        // use closes the cursor even if a write inside the
                                                        // loop throws; the exception also leaves
                                                        // runInTransaction, so its writes are rolled back.
                                                        collectionsCursor.use { cursor ->
                                                            if (cursor.getCount() > 0) {
                                                                cursor.moveToFirst()
                                                                do {
                                                                    // A linear search per stored row, so the work grows
                                                                    // with stored rows times received collections.
                                                                    val item = getCollection(
                                                                        projectWithRelations.collections!!,
                                                                        cursor.getString(
                                                                            cursor.getColumnIndex(
                                                                                "id"
                                                                            )
                                                                        )
                                                                    )
                                                                    // is_offline is stored as an integer; only 1 reads
                                                                    // back as true, and any other value becomes false.
                                                                    if (item != null) {
                                                                        // add to database
                                                                        item.isOffline =
                                                                            cursor.getInt(
                                                                                cursor.getColumnIndex(
                                                                                    "is_offline"
                                                                                )
                                                                            ) == 1;
                                                                        // Removing the matched entry requires the received
                                                                        // list to be a mutable ArrayList at runtime, or the
                                                                        // cast throws. What remains after the cursor loop
                                                                        // are the collections not yet stored.
                                                                        database.collectionsDao()
                                                                            .insert(item)
                                                                        // remove from original array
                                                                        (projectWithRelations.collections as ArrayList<TWXCollection>).remove(
                                                                            item
                                                                        )
                                                                    } else {
                                                                        // remove this item
                                                                        database.collectionsDao()
                                                                            .delete(
                                                                                cursor.getString(
                                                                                    cursor.getColumnIndex(
                                                                                        "id"
                                                                                    )
                                                                                )
                                                                            )
                                                                    }
                                                                } while (cursor.moveToNext())
                                                            }
                                                        }
                                                        // all rest items have to be inserted
                                                        for (item in projectWithRelations.collections!!) {
                                                            // Only collections new to the database reach this
                                                            // insert, and they keep whatever is_offline value
                                                            // the response object carries.
                                                            database.collectionsDao()
                                                                .insert(item)
                                                        }
                                                    }
                                                    // items styles
                                                    database.itemStyleDao()
                                                        .deleteAllByProjectId(projectId)
                                                    // Item styles need the response to include a
                                                    // project, since their id is taken from it with a
                                                    // non-null assertion.
                                                    if (projectWithRelations.itemStyles != null) {
                                                        for (item in projectWithRelations.itemStyles!!) {
                                                            item.projectId =
                                                                projectWithRelations.project!!.id
                                                            database.itemStyleDao().insert(item)
                                                        }
                                                    }
                                                    // items
                                                    if (projectWithRelations.items != null) {
                                                        // Items get the same merge as collections. Here
                                                        // last_visit and content_url_string are kept from
                                                        // the stored rows instead of the offline flag, and a
                                                        // null items list leaves stored items untouched.
                                                        val itemsCursor =
                                                            database.itemDao()
                                                                .getCursorAllByProjectId(
                                                                    projectId
                                                                )
                                                        // save values for items that we skipped earlier
                                                        itemsCursor.use { cursor ->
                                                            if (cursor.getCount() > 0) {
                                                                cursor.moveToFirst()
                                                                do {
                                                                    val item = getItem(
                                                                        projectWithRelations.items!!,
                                                                        cursor.getString(
                                                                            cursor.getColumnIndex(
                                                                                "id"
                                                                            )
                                                                        )
                                                                    )
                                                                    // The matched received item gets the stored last
                                                                    // visit, converted from the stored long, and the
                                                                    // stored content URL, replacing any value the server
                                                                    // sent for those fields.
                                                                    if (item != null) {
                                                                        // get values that we added ourself
                                                                        item.lastVisit =
                                                                            DateTypeConverter.toDate(
                                                                                cursor.getLong(
                                                                                    cursor.getColumnIndex(
                                                                                        "last_visit"
                                                                                    )
                                                                                )
                                                                            )
                                                                        item.contentUrlString =
                                                                            cursor.getString(
                                                                                cursor.getColumnIndex(
                                                                                    "content_url_string"
                                                                                )
                                                                            )
                                                                        // add to database
                                                                        database.itemDao()
                                                                            .insert(item)
                                                                        // remove from original array
                                                                        (projectWithRelations.items as ArrayList<TWXContentItem>).remove(
                                                                            item
                                                                        )
                                                                    } else {
                                                                        // remove this item
                                                                        database.itemDao()
                                                                            .delete(
                                                                                cursor.getString(
                                                                                    cursor.getColumnIndex(
                                                                                        "id"
                                                                                    )
                                                                                )
                                                                            )
                                                                    }
                                                                } while (cursor.moveToNext())
                                                            }
                                                        }

                                                        // if the id is nor found in the cursor we have to insert the item
                                                        for (item in projectWithRelations.items!!) {
                                                            // Items with no stored row are inserted as received,
                                                            // without the locally kept fields.
                                                            database.itemDao().insert(item)
                                                        }
                                                    }
                                                }
                                            }
                                            return null
                                        }

                                        override fun onResult(result: Any?) {
                                            // Marks the request side done no matter what the
                                            // transaction wrote. With no error recorded, the
                                            // callback then receives the code set above.
                                            appHasLoaded = true
                                            appAndResourceReady()
                                        }
                                    })
                            }

                            override fun onFailure(
                                call: Call<TWXProjectWithRelations>,
                                t: Throwable
                            ) {
                                // Reached for transport failures such as a lost connection, not
                                // for HTTP error codes. The first recorded error wins, so if the
                                // resource job already failed, its error is the one reported.
                                TWXLogger.error(call.request().url().toString(), t)
                                code = 404
                                if (throwable == null) {
                                    throwable = t
                                }
                                appHasLoaded = true
                                appAndResourceReady()
                            }
                        })
                    }
                }, activity).start()
            }

            // Returns the first item whose id matches, or null; an empty list yields null.
            private fun getItem(items: List<TWXContentItem>, id: String): TWXContentItem? {
                for (item in items) {
                    if (item.id == id) return item
                }
                return null
            }

            // The same first-match search by id, for collections.
            private fun getCollection(
                collections: List<TWXCollection>,
                id: String
            ): TWXCollection? {
                for (item in collections) {
                    if (item.id == id) return item
                }
                return null
            }
        }
        // The method returns at once; the result arrives later through the callback on the main
        // thread.
        service.execute(app)
    }

    // resources
    @Throws(IOException::class)
    @JvmStatic
    fun resources(
        context: Context?,
        projectId: String?,
        parameters: Map<String, String>?
    ): Response<ResponseBody> {
        // Runs the request on the calling thread and blocks until the response arrives, so it
        // belongs off the main thread. Network errors surface as IOException and HTTP errors as a
        // non-successful Response, and the caller owns the returned body and must close it.
        return TWXRetrofitBase.getDistributionBufferedApi(context, projectId!!)
            .resources(projectId, parameters)!!
            .execute()
    }

    // getting uris
    @JvmStatic
    @Throws(IOException::class)
    fun uriForDownload(
        context: Context?,
        projectId: String?,
        contentItemId: String?,
        parameters: Map<String, String>
    ): Response<ResponseBody> {
        // The same blocking pattern as resources, for one content item. A null projectId throws at
        // the assertion before any request is made.
        return TWXRetrofitBase.getDistributionBufferedApi(context, projectId!!)
            .uriForDownload(projectId, contentItemId, parameters)!!
            .execute()
    }
}
