/*
 * Shows one movie content item as a page in a detail pager, backed by a movie player view and an
 * ExoPlayer built once the content is ready. onCreateContentCompleteView replaces the loading
 * layout with the player and then calls startLoading. startLoading resolves the URL on a
 * background thread and returns to the main thread to load it or report an error. The lifecycle
 * callbacks pause and resume playback, and onUnload also rewinds. A non-null moviePlayer marks
 * that exoPlayer exists and must be released.
 */
package com.allalin.articlelibrary.ui.detail.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXPixelKit
import com.allalin.articlelibrary.util.analytics.TWXAnalyticsService
import com.allalin.pageslibrary.views.movie.TWXMoviePlayer
import needle.Needle

class TWXDetailPageMovie : TWXDetailPage() {

    /**
     * Null until onCreateContentCompleteView builds the player; onCreateLoadView sets it back to
     * null after releasing exoPlayer.
     */
    var moviePlayer: TWXMoviePlayer? = null
    private var exoPlayer: SimpleExoPlayer? = null
    /**
     * Written on the background thread in startLoading and read again in its main-thread callback.
     */
    var contentUrl: String? = null

    companion object {

        @JvmStatic
        fun newInstance(position: Int, project: TWXProject?, collection: TWXCollection?, style: TWXCollectionStyle?, contentItemId: String?): TWXDetailPageMovie {
            val fragment = TWXDetailPageMovie()
            val args = Bundle()
            args.putParcelable("project", project)
            args.putParcelable("collection", collection)
            args.putParcelable("style", style)
            args.putString("contentItemId", contentItemId)
            args.putInt("position", position)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onPause() {
        super.onPause()
        moviePlayer?.pause()
    }

    override fun onResume() {
        super.onResume()
        moviePlayer?.resume()
    }

    /**
     * Resumes playback, records a view of the content item, and shows navigation tools if this
     * page is visible.
     */
    override fun onLoad() {
        super.onLoad()
        moviePlayer?.resume()
        TWXAnalyticsService.getInstance(activityContext!!)!!.trackContentItemIdView(project!!, collection, contentItem, 0)
        changeToCorrectNavigation()
    }

    /**
     * Pauses and seeks to 0, so the next load starts the movie from the beginning.
     */
    override fun onUnload() {
        super.onUnload()
        moviePlayer?.let {
            it.pause()
            it.goTo(0)
        }
    }

    private fun changeToCorrectNavigation() {
        // Only the page the pager reports as visible switches on the navigation tools, so
        // off-screen pages leave them alone.
        if (detailViewPager!!.isFragmentVisible(this)) {
            onDetailPageShowNavigationTools()
        }
    }

    override fun onCreateContentCompleteView() {
        mainLayout?.let {
            if (loadingLayout != null) {
                it.removeView(loadingLayout!!)
            }
        }
        // Builds the player at most once while attached to an activity, so a second call cannot
        // create a second ExoPlayer.
        if (moviePlayer == null && activity != null) {
            super.onCreateContentCompleteView()
            moviePlayer = TWXMoviePlayer(activityContext!!)
            changeToCorrectNavigation()
            moviePlayer!!.setExceptionListener(object : TWXMoviePlayer.ExceptionListener {
                override fun onVideoException(e: ExoPlaybackException?) {
                    e?.let {
                        // Passes the message of the exception's cause to the shared error display.
                        onContentItemError(it.cause!!.message)
                    }
                }
            })
            moviePlayer!!.topBarMode = TWXMoviePlayer.TOP_BAR_MODE_WITHOUT_CLOSE
            val bandwidthMeter = DefaultBandwidthMeter()
            val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory(bandwidthMeter)
            val trackSelector = DefaultTrackSelector(videoTrackSelectionFactory)

            // Track choice adapts to bandwidth estimates from the meter created above.
            exoPlayer = ExoPlayerFactory.newSimpleInstance(activity!!, trackSelector)
            moviePlayer!!.setPlayer(exoPlayer)
            moviePlayer!!.findViewById<View>(R.id.exo_fullscreen)!!.visibility = View.GONE
            moviePlayer!!.setBackgroundColor(Color.BLACK)

            val movieLP = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
            // The top margin equals the action bar height, so the player sits below the bar.
            TWXPixelKit.setScaledMargins(movieLP, 0f, TWXDeviceKit.getActionBarHeight(activityContext!!).toFloat(), 0f, 0f, activityContext!!)
            mainLayout!!.removeAllViews()
            mainLayout!!.addView(moviePlayer, movieLP)
            // Called only after moviePlayer is assigned, because the main-thread callback calls
            // moviePlayer!!.loadUrl.
            startLoading()
        }
    }

    override fun onCreateLoadView() {
        if (moviePlayer != null) {
            // Releases the player before dropping the view, so the next
            // onCreateContentCompleteView builds a fresh pair.
            exoPlayer!!.release()
            moviePlayer = null
        }
        super.onCreateLoadView()
    }

    override fun onDestroy() {
        // A non-null moviePlayer means exoPlayer was created with it and still needs releasing.
        if (moviePlayer != null) {
            exoPlayer!!.release()
        }
        super.onDestroy()
    }

    private fun startLoading() {
        Needle.onBackgroundThread()
                .execute {
                    // Validation runs first, but the URL is still resolved; the error decides the
                    // outcome on the main thread.
                    val error = contentItem!!.validationErrors(activityContext)
                    contentUrl = contentItem!!.contentUrlString

                    // A packaged or downloaded item plays from its local URL instead of the remote
                    // one.
                    if (contentItem!!.isPackaged() || contentItem!!.isDownloaded(activityContext)) {
                        contentUrl = contentItem!!.localURL(activityContext)
                    }

                    // Local paths need a file scheme before being handed to the player
                    contentUrl?.let {
                        if (!it.startsWith("http") && !it.startsWith("https")) {
                            contentUrl = "file://$contentUrl"
                        }
                    }

                    Needle.onMainThread()
                            .execute {
                                // A validation error takes precedence; with no error but a null
                                // URL, the could-not-open message is shown.
                                if (error == null) {
                                    if (contentUrl != null) {
                                        moviePlayer!!.loadUrl(contentUrl!!, false, 0)
                                    } else {
                                        onContentItemError(getString(R.string.error_could_not_open, contentUrl))
                                    }
                                } else {
                                    onContentItemError(error)
                                }
                            }
                }
        val movieLP = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        TWXPixelKit.setScaledMargins(movieLP, 0f, TWXDeviceKit.getActionBarHeight(activityContext!!).toFloat(), 0f, 0f, activityContext!!)
    }

    override fun onBackPressed(): Boolean {
        // Returns false on every back press.
        return false
    }
}
