/*
 * Plays one movie full screen through a TWXMoviePlayer view built in code, backed by a
 * SimpleExoPlayer created in onCreate. Intent extras supply the URL, start position, looping,
 * controls, resize mode, transition name and poster-frame flag. The playback position is saved in
 * onSaveInstanceState and takes precedence over the intent position when the activity is
 * recreated. The activity finishes when its full-screen button is tapped, or when playback ends
 * and the poster-frame flag is set. onDestroy releases the ExoPlayer and detaches it from the
 * view.
 */
package com.allalin.articlelibrary.ui.activities.movie

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.activities.base.TWXBaseActivity
import com.allalin.pageslibrary.views.movie.TWXMoviePlayer

class TWXFullScreenMovieActivity : TWXBaseActivity(), TWXMoviePlayer.FullScreenListener, Player.EventListener {

    companion object {
        /**
         * Bundle key under which the position in milliseconds survives activity recreation.
         */
        private const val PLAYER_POSITION = "player.position"
    }

    private lateinit var player: TWXMoviePlayer
    /**
     * Read from "movie.poster_frame"; when true, reaching STATE_ENDED closes the activity.
     */
    private var returnToPoster = false
    /**
     * Nullable because onDestroy releases and clears it; onSaveInstanceState uses a safe call for
     * that reason.
     */
    private var exoPlayer: SimpleExoPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Android requires window features to be requested before any content is set, so this must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        // The bandwidth meter feeds adaptive track selection, letting the player choose a track to
        // suit measured throughput.
        val bandwidthMeter = DefaultBandwidthMeter()
        val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory(bandwidthMeter)
        val trackSelector = DefaultTrackSelector(videoTrackSelectionFactory)
        exoPlayer = ExoPlayerFactory.newSimpleInstance(this, trackSelector)

        intent.getStringExtra("movie.player.id")
        val movieUrl = intent.getStringExtra("movie.player.uri")
        // Defaults to 0, meaning playback starts at the beginning when no position is passed.
        val moviePosition = intent.getLongExtra("movie.player.position", 0L)
        val transitionName = intent.getStringExtra("movie.transition")

        val isLoop = intent.getBooleanExtra("movie.loop", false)
        returnToPoster = intent.getBooleanExtra("movie.poster_frame", false)
        val hasController = intent.getBooleanExtra("movie.movie_controls", true)

        player = TWXMoviePlayer(this)
        player.setPlayer(exoPlayer)
        player.topBarMode = TWXMoviePlayer.TOP_BAR_MODE_SHOW
        // A missing "movie.resize" extra falls back to 0.
        player.setResizeMode(intent.getIntExtra("movie.resize", 0))
        player.setUseController(hasController)
        player.setBackgroundColor(Color.BLACK)

        // The icon shows exit, because tapping it here leaves full screen through
        // onFullscreenClicked.
        player.setFullScreenIcon(R.drawable.ic_fullscreen_exit)
        player.setFullScreenListener(this)

        exoPlayer!!.addListener(this)

        // With no URL, nothing is loaded, but the black player view is still shown.
        movieUrl?.let {
            // Looping selects REPEAT_MODE_ALL, otherwise REPEAT_MODE_OFF.
            if (isLoop) player.loadUrl(movieUrl, true, Player.REPEAT_MODE_ALL) else player.loadUrl(movieUrl, true, Player.REPEAT_MODE_OFF)
            // A saved position wins over the intent's. For example, started at 10000 ms and
            // rotated at 45000 ms, playback resumes at 45000. If no position was saved, getLong
            // yields 0.
            if (savedInstanceState != null) {
                player.goTo(savedInstanceState.getLong(PLAYER_POSITION))
            } else {
                player.goTo(moviePosition)
            }
        }

        player.setTransitionName(transitionName)

        setContentView(player)

        // API 30 and up hides status bars through the insets controller; older versions use the
        // FLAG_FULLSCREEN window flag.
        if (Build.VERSION.SDK_INT >= 30) {
            window?.insetsController?.hide(WindowInsets.Type.statusBars())
        } else {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is released and cleared before it is detached from the view, so later code
        // sees null rather than a released instance.
        exoPlayer!!.release()
        exoPlayer = null
        player.setPlayer(null)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Nothing is saved if the player is already gone, and a restore then seeks to 0.
        exoPlayer?.let {
            outState.putLong(PLAYER_POSITION, it.currentPosition)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onFullscreenClicked(player: TWXMoviePlayer?) {
        finish()
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        TWXLogger.info("PLAYER STATE$playbackState")
        // Ending alone does not close the activity; the poster-frame flag must also be set.
        if (playbackState == Player.STATE_ENDED && returnToPoster) {
            finish()
        }
    }

    override fun onDatabaseError(e: Exception?) {}

    /**
     * The other listener callbacks are empty; only state changes are acted on.
     */
    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {}
    override fun onSeekProcessed() {}
    override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {}
    override fun onPlayerError(error: ExoPlaybackException) {}
    override fun onLoadingChanged(isLoading: Boolean) {}
    override fun onPositionDiscontinuity(reason: Int) {}
    override fun onRepeatModeChanged(repeatMode: Int) {}
    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {}
    override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {}

}
