/*
 * Binds one page element (a movie, a sound or a web viewer) to a TWXMoviePlayer view, getting the
 * Player and the media URL from the adapter's listener and loading it with a loop flag of 1 or 0.
 * Movies start hidden at alpha 0 and fade in when onClick runs, either from a tap or from an
 * autoplay timer that onBackgroundIsLoaded starts after the element's delay in seconds. When a
 * non-looping movie set to return to its poster frame ends, onPlayerStateChanged fades it out
 * again and rewinds it. The wasPlaying flag and the timer are shared by onBackgroundIsLoaded,
 * onPause and onReset. onBind must run first, because most methods read adapter and element with
 * !!.
 */
package com.allalin.pageslibrary.viewholders.movie

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.allalin.pageslibrary.R
import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter
import com.allalin.pageslibrary.models.TWXMovie
import com.allalin.pageslibrary.models.TWXSound
import com.allalin.pageslibrary.models.TWXTwixlElement
import com.allalin.pageslibrary.models.TWXWebviewer
import com.allalin.pageslibrary.models.interfaces.IVideoViewHolder
import com.allalin.pageslibrary.viewholders.base.TWXBaseArticleViewHolder
import com.allalin.pageslibrary.views.movie.TWXMoviePlayer
import needle.Needle
import java.util.Timer
import java.util.TimerTask

/**
 * The inflated simple_exo_player layout is itself the base view, and the cast of context to
 * Activity throws ClassCastException for any other Context. The holder registers itself for that
 * view's exceptions, play, fullscreen and click events, and for the Player's events.
 */
class TWXMovieViewHolder(context: Context) : TWXBaseArticleViewHolder<TWXMoviePlayer, TWXTwixlElement>(
        context,
        (context as Activity).layoutInflater.inflate(
                R.layout.simple_exo_player, null
        ) as TWXMoviePlayer
), TWXMoviePlayer.ExceptionListener, Player.EventListener, TWXMoviePlayer.FullScreenListener, IVideoViewHolder,
        View.OnClickListener, TWXMoviePlayer.OnPlayListener {

    companion object {
        /**
         * Milliseconds, used for both the fade-in in onClick and the fade-out at the end of
         * playback.
         */
        private val POSTER_FRAME_ANIMATION_DURATION = 500
    }

    /**
     *
     * init {} of this viewholder
     *
     */
    init {
        // Transparent shutter and background leave nothing opaque on the page while the view is
        // hidden or has no frame yet.
        baseView?.setExceptionListener(this)
        baseView?.setOnPlayListener(this)
        baseView?.setShutterBackgroundColor(Color.TRANSPARENT)
        baseView?.setBackgroundColor(Color.TRANSPARENT)
        // RecyclerView never reuses this holder for another position, so the player and state
        // bound here stay with one element.
        setIsRecyclable(false)
    }

    /**
     *
     * Variables
     *
     */
    private var adapter: TWXArticleRecyclerPageAdapter? = null
    /**
     * Set by onBind; while it is null, getId and the !! reads elsewhere throw.
     */
    private var element: TWXTwixlElement? = null
    /**
     * Set by movie autoplay and by onPause, and cleared by onReset. When it is true,
     * onBackgroundIsLoaded skips autoplay and only shows a view that has already faded in.
     */
    private var wasPlaying: Boolean = false
    /**
     * Pending autoplay; onPause and onReset cancel it and set it to null.
     */
    private var timer: Timer? = null

    /**
     *
     * Interface: MovieViewHolderListener
     *
     */
    interface MovieViewHolderListener {
        /**
         * onBind gets the URL from getVideoUrlPlayer or getSoundUrlPlayer and the Player from
         * getMovieHolderPlayer, and onDestroy hands the Player back through
         * unbindMovieHolderPlayer.
         */
        fun getVideoUrlPlayer(movie: TWXMovie): String
        fun getMovieHolderPlayer(movie: TWXTwixlElement?): Player
        fun unbindMovieHolderPlayer(movie: TWXTwixlElement?): Boolean
        fun onPlay(player: Player, element: TWXTwixlElement?)
        fun onPause(player: Player, element: TWXTwixlElement?)
        fun getSoundUrlPlayer(sound: TWXSound): String
        fun onFullscreenClicked(player: TWXMoviePlayer?, element: TWXTwixlElement?)
    }

    /**
     *
     * Destroy player
     *
     */
    override fun onDestroy() {
        // Only after onBind has set both fields is there a player to give back to the listener.
        if (adapter != null && element != null)
            adapter!!.listener.unbindMovieHolderPlayer(element)

        // Detaching the listeners and the player leaves the view holding no reference to them.
        baseView?.setOnPlayListener(null)
        baseView?.player?.removeListener(this)
        baseView?.player = null
    }

    /**
     *
     * IVideoHolder
     *
     */
    override fun getId(): String = element!!.id

    /**
     *
     * Interface: IVideoHolder
     *
     */
    override fun play() {
        // Same as resume(): it continues from the current position.
        baseView?.resume()
    }

    /**
     *
     * Interface: IVideoHolder
     *
     */
    override fun isPlaying(): Boolean {
        // Throws if the base view is null.
        return baseView!!.isPlaying
    }

    /**
     *
     * Interface: IVideoHolder
     *
     */
    override fun resume() {
        baseView?.resume()
    }

    /**
     *
     * Interface: IVideoHolder
     *
     */
    override fun pause() {
        baseView?.pause()
    }

    /**
     *
     * Interface: IVideoHolder
     *
     */
    override fun stop() {
        // Pausing and then seeking to 0 leaves the media ready at its start.
        baseView?.pause()
        baseView?.goTo(0)
    }

    /**
     *
     * Override: onBind
     *
     */
    override fun onBind(element: TWXTwixlElement?, adapter: TWXArticleRecyclerPageAdapter?, showDebugInfo: Boolean) {
        super.onBind(element, adapter, showDebugInfo)
        this.adapter = adapter

        /** clear player */
        if (baseView?.player != null) {
            // The old player must drop this listener before it is replaced, or it would keep
            // sending onPlayerStateChanged for the wrong element.
            baseView.player.removeListener(this)
            baseView.player = null
        }

        /** init view */
        baseView?.player = adapter!!.listener.getMovieHolderPlayer(element)
        baseView?.setFullScreenListener(this)
        // element!! throws on a null element, after the new player has already been attached.
        baseView?.videoId = element!!.id
        baseView?.contentDescription = element!!.id
        this.element = element

        /** prepare video, sound or webviewer */
        if (element is TWXMovie) {
            val videoUrl = adapter!!.listener.getVideoUrlPlayer(element)
            baseView?.tag = "movie_" + element.id
            // Controls show only if the element asks for them, and never appear by themselves.
            baseView?.controllerAutoShow = false
            baseView?.useController = element.isShowControls // setup show controls
            baseView?.topBarMode = TWXMoviePlayer.TOP_BAR_MODE_HIDE

            /** loop */
            val looping = if (element.isLoop) 1 else 0

            /** show poster frame */
            if (element.isReturnToPosterFrame)
                // Player events are used only for the end-of-playback fade, so the holder listens
                // only when that is wanted.
                baseView!!.player.addListener(this)
            else
                baseView!!.player.removeListener(this)

            // The movie stays invisible until onClick fades it in.
            baseView.alpha = 0f
            baseView.setOnClickListener(this)
            baseView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            baseView.loadUrl(videoUrl, false, looping)

            /** prepare webviewer */
        } else if (element is TWXWebviewer) {
            // Web viewer content gets the controller shown at once, with fit scaling, no loop and
            // no click listener.
            val webviewUrl = adapter!!.listener.getWebviewUrl(element)
            baseView?.topBarMode = TWXMoviePlayer.TOP_BAR_MODE_WITHOUT_CLOSE
            baseView?.loadUrl(webviewUrl, false, 0)
            baseView?.showController()
            baseView?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            baseView?.useController = true
            baseView?.visibility = View.VISIBLE

            /** prepare sound */
        } else if (element is TWXSound) {
            // Sound needs no visible frame, so the controller is off and a tap goes to onClick,
            // which toggles play and pause.
            val soundUrl = adapter!!.listener.getSoundUrlPlayer(element)
            baseView?.topBarMode = TWXMoviePlayer.TOP_BAR_MODE_HIDE
            val looping = if (element.isLoop) 1 else 0
            baseView?.loadUrl(soundUrl, false, looping)
            baseView?.setOnClickListener(this)
            baseView?.setBackgroundColor(Color.TRANSPARENT)
            baseView?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            baseView?.useController = false
            baseView?.visibility = View.VISIBLE
        }
    }

    /**
     *
     * Override: onBackgroundIsLoaded
     *
     */
    override fun onBackgroundIsLoaded() {
        /** nothing to do if not played before and no autoplay */
        if (!wasPlaying && !((element is TWXMovie && (element as TWXMovie).isAutoplay)
                        || (element is TWXSound && (element as TWXSound).isAuto)))
            // Example: a movie with isAutoplay false, bound for the first time, returns here and
            // waits for a tap.
            return

        /** if autoplay (movie) */
        if (!wasPlaying && element is TWXMovie && (element as TWXMovie).isAutoplay) {
            /** start timer with delay (if neccessary) */
            timer = Timer()
            // The Timer runs on its own thread, so onClick, which animates views, is posted to the
            // main thread. For example, delay 2 gives 2000 ms.
            timer!!.schedule(object : TimerTask() {
                override fun run() {
                    Needle.onMainThread().execute { onClick(null) }
                }
            }, (element as TWXMovie).delay.toLong() * 1000)
            // With this set, a second background load does not schedule autoplay again.
            wasPlaying = true

            /** if autoplay (sound) */
        } else if (element is TWXSound && !wasPlaying && (element as TWXSound).isAuto) {
            /** start timer with delay (if neccessary) */
            timer?.cancel()
            // This branch does not set wasPlaying, so each background load reschedules the sound
            // after the old timer is cancelled.
            timer = Timer()
            timer!!.schedule(object : TimerTask() {
                override fun run() {
                    Needle.onMainThread().execute { onClick(null) }
                }
            }, (element as TWXSound).delay.toLong() * 1000)

            /** set video visible */
        } else {
            // Reached when wasPlaying is true. Only a movie that has already faded in (alpha > 0)
            // is made visible.
            if (baseView!!.alpha > 0)
                baseView.visibility = View.VISIBLE
        }
    }

    /**
     *
     * Override: onUnbind
     *
     */
    override fun onUnBind() {
        // Pauses first, then detaches the player so the view stops rendering it.
        pause()
        baseView?.setPlayer(null)
    }

    /**
     *
     * Override: onPause
     *
     */
    override fun onPause() {
        /** pause video */

        wasPlaying = isPlaying()
        // wasPlaying is read before pausing, so it records whether playback was running.
        pause()
        /** stop video if no loop */
        if ((element is TWXMovie && (element as TWXMovie).isAutoplay) && !(element as TWXMovie).isLoop) {
            // Autoplayed media that does not loop starts again from 0 next time, while looping or
            // tap-started media keeps its position.
            baseView?.goTo(0)
        } else if (element is TWXSound && (element as TWXSound).isAuto && !(element as TWXSound).isLoop)
            baseView?.goTo(0)

        /** stop timer is exists */
        try {
            // Cancelling the timer keeps a pending autoplay from firing after the page is paused.
            timer?.cancel()
            timer = null
        } catch (e: Exception) {

        }
    }

    /**
     *
     * reset video audio
     *
     */
    override fun onReset(animated: Boolean, sender: Any?) {
        // Clearing wasPlaying lets the next background load autoplay again. A movie goes back to
        // hidden and waits for a tap.
        wasPlaying = false
        pause()
        baseView?.goTo(0)
        if (element is TWXMovie) {
            baseView?.setOnClickListener(this)
            baseView?.alpha = 0f
        }

        /** stop timer is exists */
        try {
            timer?.cancel()
            timer = null
        } catch (e: Exception) {

        }
    }

    override fun onStartRescale() {
        // A rescale runs the full onPause logic, including the rewind and the timer cancel.
        onPause()
    }

    override fun onEndRescale() {
        onResume()
    }

    override fun onVideoException(e: ExoPlaybackException?) {
        // Errors reported by the player view are passed on to the page listener.
        if (adapter!!.listener != null)
            adapter!!.listener.onArticlePageException(e)
    }

    /**
     *
     * Exoplayer events
     *
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        /** state 4 means at end */
        if (playbackState == 4 && element is TWXMovie)
            if ((element as TWXMovie).isReturnToPosterFrame && !(element as TWXMovie).isLoop) {
                // The fade runs only from full visibility, so it does not start again while a fade
                // is running.
                if (baseView!!.alpha == 1f) {
                    baseView.alpha = 1f
                    baseView.animate()
                            .alpha(0f)
                            .setDuration(POSTER_FRAME_ANIMATION_DURATION.toLong())
                            .setListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    baseView.alpha = 0f
                                    // The click listener is attached again so a tap can replay the
                                    // movie from 0.
                                    baseView.setOnClickListener(this@TWXMovieViewHolder)
                                    baseView.goTo(0)
                                    pause()
                                }

                                override fun onAnimationCancel(animation: Animator) {
                                    // A cancelled fade is finished the same way, so the view is
                                    // never left half faded.
                                    onAnimationEnd(animation)
                                }
                            })
                            .start()
                }
            }
    }

    override fun onFullscreenClicked(player: TWXMoviePlayer?) {
        if (adapter!!.listener != null)
            adapter!!.listener.onFullscreenClicked(player, element)
    }

    override fun onClick(v: View?) {
        if (element is TWXMovie) {
            // Only a hidden or fading movie reacts, and the listener is removed during the fade so
            // repeated taps cannot restart it.
            if (baseView!!.alpha != 1f) {
                baseView.alpha = 0f
                baseView.setOnClickListener(null)
                // An Animator that is cancelled can report both cancel and end, and both call
                // onAnimationEnd here. This flag makes resume() run only once.
                var movieResumed = false
                baseView.animate()
                        .alpha(1f)
                        .setDuration(POSTER_FRAME_ANIMATION_DURATION.toLong())
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                baseView.alpha = 1f
                                if (!movieResumed) {
                                    resume()
                                    movieResumed = true
                                }
                                // The seek to 0 runs on every call, so the movie always plays from
                                // its start after the fade.
                                baseView.goTo(0)
                            }

                            override fun onAnimationCancel(animation: Animator) {
                                onAnimationEnd(animation)
                            }
                        })
                        .start()
            }
        } else if (element is TWXSound) {
            // A tap toggles the sound, and a resumed sound restarts from 0.
            if (isPlaying())
                pause()
            else {
                resume()
                baseView?.goTo(0)
            }
        } else {
            // Any other element, such as the web viewer, resumes and restarts from 0.
            resume()
            baseView?.goTo(0)
        }
    }

    override fun onPlay(player: TWXMoviePlayer?) {
        if (adapter != null && adapter!!.listener != null)
            // Forwards the underlying Player together with the bound element; player!! throws if
            // the view passes null.
            adapter!!.listener.onPlay(player!!.player, element)
    }

    override fun onPause(player: TWXMoviePlayer?) {
        if (adapter != null && adapter!!.listener != null)
            // Mirrors onPlay for pause events.
            adapter!!.listener.onPause(player!!.player, element)
    }


    /**
     *
     * Unused events
     *
     */
    override fun onResume() {
    }

    override fun onSeekProcessed() {
    }

    override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
    }

    override fun onPlayerError(error: ExoPlaybackException) {
    }

    override fun onLoadingChanged(isLoading: Boolean) {
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
    }

    override fun onPositionDiscontinuity(reason: Int) {
    }

    override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {
    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
    }
}
