package com.allalin.articlelibrary.util.analytics

import android.content.Context
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.util.analytics.providers.TWXAnalyticsProvider
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import needle.Needle

/**
 * TWXAnalyticsService is responsible for dispatching analytics data to the various service providers. This class is a facade pattern that simplifies the work of notifying the various providers.
 *
 * New providers can be plugged into the class with [addAnalyticsProvider].
 *
 * @property context Context - context of the android app
 * @property currentSessionStartDate Date? - Start date of the session
 * @property analyticsProviders ArrayList<TWXAnalyticsProvider> - array to hold the various analytics providers
 * @property mAnalyticsTimer Timer? - timer kicks off a data dispatch
 * @property mAnalyticsTimerTask TimerTask? - defines the timer function that notifies all the providers to dispatch their data
 */
class TWXAnalyticsService private constructor(private val context: Context) {

  /** Analytics Providers **/
  private lateinit var analyticsProviders: ArrayList<TWXAnalyticsProvider>

  /**
   * Adds an analytics provider to the list. The context is also set on the provider.
   *
   * @param provider Analytics Provider
   */
  fun addAnalyticsProvider(provider: TWXAnalyticsProvider) {
    // Providers are appended without a duplicate check, so adding one twice makes it receive every
    // event twice.
    analyticsProviders.add(provider)
    provider.setContext(context)
  }

  /**
   * Returns the number of analytics providers within the service
   *
   * @return Int - Count
   */
  fun getCountAnalyticsProvider(): Int = analyticsProviders.count()

  /** Timer**/
  private val MAX_ANALYTICS_TIME_MS = 30 * 1000L
  private var mAnalyticsTimer: Timer? = null
  private var mAnalyticsTimerTask: TimerTask? = null

  /**
   * Providers start empty; events sent before any provider is added go nowhere.
   */
  init {
    analyticsProviders = ArrayList()
  }

  /**
   * Singleton implementation of the Analytics Service
   *
   */
  companion object {
    private var instance: TWXAnalyticsService? = null
    /**
     * instance
     *
     * @param context Context - activity or app view context
     * @return TWXAnalyticsService?
     */
    @JvmStatic
    fun getInstance(context: Context): TWXAnalyticsService? {
      // Only the first caller's context is stored in the service; later calls only push their
      // context to the providers.
      if (instance == null) {
        instance = TWXAnalyticsService(context)
      }
      // Every lookup refreshes the context on all providers, so they follow the most recent
      // caller.
      instance?.analyticsProviders?.forEach {
        it.setContext(context = context)
      }
      return instance
    }
  }

  /**
   * Notify the provides when a user is authenticated.
   *
   * @param entitlementToken String - The unique token that identifies the user
   * @param project TWXProject - The app the user is sigining in on
   *
   * @see TWXAnalyticsProvider.signinWithEntitlementToken
   */
  fun signinWithEntitlementToken(entitlementToken: String, project: TWXProject) {
    if (isNotAllowedToSendAnalytics()) { return }
    Needle.onBackgroundThread().withTaskType("analytics").execute {
      TWXLogger.info("[TwixlAnalytics] User Signin project: ${project.id}")
      instance?.analyticsProviders?.forEach {
        it.signinWithEntitlementToken(entitlementToken, project)
      }
      // A sign-in closes any open session and starts a new one so the session is tied to the
      // signed-in user.
      stopSessionForProject()
      startSessionForProject(project)
    }
  }

  /**
   * Notify the provider when a user  logs out of an app
   *
   * @param project TWXProject - The app the user is logging out of
   *
   * @see TWXAnalyticsProvider.signoutFromProject
   */
  fun signoutFromProject(project: TWXProject) {
    if (isNotAllowedToSendAnalytics()) { return }
    Needle.onBackgroundThread().withTaskType("analytics").execute {
      TWXLogger.info("[TwixlAnalytics] User Signout: $project")
      analyticsProviders.forEach {
        it.signoutFromProject(project)
      }
    }
  }

  /**
   * Calls all providers to track a user viewing a collection
   *
   * @param collection TWXCollection - the issue or magazine the user is tracking
   * @param project TWXProject - the project the issue or magazine is associated with
   * @param viewMode String - the view mode the user has selected
   *
   */
  fun trackCollectionIdView(collection: TWXCollection?, project: TWXProject?, viewMode: String) {
    if (isNotAllowedToSendAnalytics()) { return }
    // Both values are needed by providers, so the event is dropped when either is missing.
    if (collection == null || project == null) { return }
    Needle.onBackgroundThread().withTaskType("analytics").execute {
      TWXLogger.info("[TwixlAnalytics] Track Collection Id: ${collection.id} project: ${project.id} movie: ${viewMode}")
      analyticsProviders.forEach {
        it.trackCollectionIdView(
          collection = collection,
          project = project,
          viewMode = viewMode
        )
      }
    }

  }

  /**
   * Calls all providers to track a user viewing an article.
   *
   * @param project TWXProject
   * @param collection TWXCollection? - The issue or magazine the article is contained in
   * @param contentItem TWXContentItem? - The Article being read
   * @param page Int - The page that is currently being viewed
   */
  fun trackContentItemIdView(project: TWXProject, collection: TWXCollection?, contentItem: TWXContentItem?, page: Int) {
    if (isNotAllowedToSendAnalytics()) { return }
    // The project is non-null by type; only collection and content item are checked.
    if (collection == null || contentItem == null) { return }
    Needle.onBackgroundThread().withTaskType("analytics").execute {
      TWXLogger.info("[TwixlAnalytics] Track Content Item Id:  project: ${project.id} collection id${collection.id} content item:${contentItem.id} page: $page")
      analyticsProviders.forEach {
        it.trackContentItemIdView(project, collection, contentItem, page)
      }
    }
  }

  private fun isNotAllowedToSendAnalytics() : Boolean {
    // Nothing is sent in reviewer mode or when the user has turned analytics off.
    return TWXReaderSettings.isReviewerMode() || !TWXPreferences.sendAnalyticsData(context)
  }

  private var currentSessionStartDate : Date? = null

  /**
   * Alerts all providers to start a session for an app
   *
   * @param project TWXProject? - The project the user is entering
   *
   * @see TWXAnalyticsProvider.startSessionForProject
   */
  fun startSessionForProject(project: TWXProject?) {
    if (isNotAllowedToSendAnalytics()) { return }
    TWXLogger.info("[TwixlAnalytics] Start Session For project")
    // The start date is set on the calling thread before the background task so a following stop
    // sees it.
    val startDate = Date()
    currentSessionStartDate = startDate
    Needle.onBackgroundThread().withTaskType("analytics").execute {
      analyticsProviders.forEach {
        it.startSessionForProject(startDate, project)
      }
    }

  }

  /**
   * Alerts all providers to end an session for an app
   *
   * @see TWXAnalyticsProvider.stopSessionForProject
   */
  fun stopSessionForProject() {
    if (isNotAllowedToSendAnalytics()) { return }
    TWXLogger.info("[TwixlAnalytics] Stop Session For project")
    val startDate = currentSessionStartDate
    // Clearing the date makes a second stop without a new start a no-op.
    currentSessionStartDate = null
    Needle.onBackgroundThread().withTaskType("analytics").execute {
      val endDate = Date()
      // No session was started, or start and stop fall on the same millisecond; providers are not
      // told about an empty session.
      if (startDate == null || (startDate.time == endDate.time)) {
        TWXLogger.info("[TwixlAnalytics] No session start date")
        return@execute
      }
      analyticsProviders.forEach {
        it.stopSessionForProject(startDate, endDate)
      }
    }
  }

  /**
   * Manages the timer that dispatches data
   *
   * @param enable Boolean
   */
  fun setAnalyticsCollectionEnabled(enable: Boolean) {
    // Enabling twice replaces the timer fields without cancelling the earlier timer.
    if (enable) {
      startTimer()
    } else {
      stopTimer()
    }
  }

  /**
   * Start the event timer that dispatches data
   */
  private fun startTimer() {
    TWXLogger.info("[TwixlAnalytics] Start Timer")
    mAnalyticsTimer = Timer()
    mAnalyticsTimerTask = object: TimerTask() {
      override fun run() {
        analyticsProviders.forEach {
          it.dispatch()
        }
      }
    }

    // The first dispatch runs 30 000 ms after start, then every 30 000 ms on the timer's own
    // thread.
    mAnalyticsTimer!!.schedule(mAnalyticsTimerTask, MAX_ANALYTICS_TIME_MS, MAX_ANALYTICS_TIME_MS);
  }

  private fun stopTimer() {
    TWXLogger.info("[TwixlAnalytics] Stop Timer")
    // A cancelled Timer cannot be reused, so startTimer always builds a new one.
    mAnalyticsTimerTask?.cancel()
    mAnalyticsTimer?.cancel()
  }

}
