/*
 * A PlayerView subclass that plays a URL through its attached player. It adds fill, fit and close
 * images and a fullscreen button, and reports fullscreen taps, play and pause, and playback errors
 * to optional listeners. init finds the controls in the inflated layout and sends their clicks to
 * onClick, while a GestureDetector turns single taps on the view into calls to the listener stored
 * by setOnClickListener. A player must be attached through setPlayer before loadUrl, pause, resume
 * or goTo do anything. setPlayer also registers this view as the player's event listener, so
 * errors reach the exception listener.
 */
package com.allalin.pageslibrary.views.movie

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.allalin.pageslibrary.R

class TWXMoviePlayer : PlayerView, Player.EventListener, View.OnClickListener {

    private var fullScreenListener: FullScreenListener? = null
    private var onPlayListener: OnPlayListener? = null
    private var exceptionListener: ExceptionListener? = null
    /**
     * Only loadUrl sets this, and it is recorded even when no player is attached.
     */
    var url: String? = null
        private set
    private var detector: GestureDetector? = null
    private var onClickListener: View.OnClickListener? = null
    private var imageFill: ImageView? = null
    private var imageFit: ImageView? = null
    private var imageClose: ImageView? = null
    /**
     * The transition name follows the id: "42" gives "video_player_42", and null gives
     * "video_player_null".
     */
    var videoId: String? = null
        set(value) {
            field = value
            transitionName = "video_player_$value"
        }

    companion object {
        const val TOP_BAR_MODE_SHOW = 0
        const val TOP_BAR_MODE_HIDE = 1
        const val TOP_BAR_MODE_WITHOUT_CLOSE = 2
    }

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    /**
     * The platform listener is not set; the stored one is called only from the detector's
     * confirmed single tap, so double taps never reach it.
     */
    override fun setOnClickListener(onClickListener: View.OnClickListener?) {
        isClickable = true
        this.onClickListener = onClickListener
    }

    fun setFullScreenListener(fullScreenListener: FullScreenListener?) {
        this.fullScreenListener = fullScreenListener
    }

    /**
     * SHOW reveals all three images plus view and view2. HIDE hides them all. WITHOUT_CLOSE hides
     * only the close image and view and leaves the rest as they were. Any other value is stored
     * with no visible change. Every branch needs these views present in the layout.
     */
    var topBarMode: Int = 0
        set(mode) {
            field = mode
            if (topBarMode == TOP_BAR_MODE_SHOW) {
                imageFit!!.visibility = View.VISIBLE
                imageClose!!.visibility = View.VISIBLE
                imageFill!!.visibility = View.VISIBLE
                val view = findViewById<View>(R.id.view)!!
                view.visibility = VISIBLE
                val view2 = findViewById<View>(R.id.view2)!!
                view2.visibility = VISIBLE

                imageFit!!.setBackgroundResource(R.color.video_control_color)
                imageClose!!.setBackgroundResource(R.drawable.left_drawable)
            } else if (topBarMode == TOP_BAR_MODE_HIDE) {
                imageFit!!.visibility = View.GONE
                imageClose!!.visibility = View.GONE
                imageFill!!.visibility = View.GONE

                val view = findViewById<View>(R.id.view)!!
                view.visibility = GONE
                val view2 = findViewById<View>(R.id.view2)!!
                view2.visibility = GONE

            } else if (topBarMode == TOP_BAR_MODE_WITHOUT_CLOSE) {
                imageFit!!.setBackgroundResource(R.drawable.left_drawable)

                imageClose!!.visibility = View.GONE

                val view = findViewById<View>(R.id.view)!!
                view.visibility = GONE
            }
        }

    /**
     * This reflects the play request rather than advancing frames, so it can stay true while
     * buffering or after playback ends.
     */
    val isPlaying: Boolean get() = player !== null && player.playWhenReady

    override fun onClick(v: View) {
        if (v.id == R.id.exo_fullscreen) {
            if (fullScreenListener != null) {
                fullScreenListener!!.onFullscreenClicked(this)
            }
        } else if (v.id == R.id.img_fill_size) {
            resizeMode = 4
        } else if (v.id == R.id.img_fit_size) {
            resizeMode = 0
        } else if (v.id == R.id.img_close) {
            // The close image requires the view's context to be an Activity; any other context
            // fails this cast.
            val activity = context as Activity
            activity.finish()
        }
    }

    /**
     * The image for the active mode gets a gray tint. For example, 4 tints fill and clears fit, 0
     * does the reverse, and any other mode clears both.
     */
    override fun setResizeMode(resizeMode: Int) {
        super.setResizeMode(resizeMode)
        if (resizeMode == 4) {
            imageFill!!.backgroundTintList = ColorStateList.valueOf(Color.GRAY)
            imageFit!!.backgroundTintList = null
        } else if (resizeMode == 0) {
            imageFill!!.backgroundTintList = null
            imageFit!!.backgroundTintList = ColorStateList.valueOf(Color.GRAY)
        } else {
            imageFill!!.backgroundTintList = null
            imageFit!!.backgroundTintList = null
        }
    }

    /**
     * This runs from every constructor after the PlayerView constructor has inflated its layout.
     * The fullscreen button is mandatory here, but the three images are only null-checked.
     */
    private fun init(context: Context) {
        val button = findViewById<View>(R.id.exo_fullscreen)!!
        button.setOnClickListener(this)
        imageFill = findViewById(R.id.img_fill_size)
        imageFit = findViewById(R.id.img_fit_size)
        imageClose = findViewById(R.id.img_close)
        if (imageFit != null) imageFit!!.setOnClickListener(this)
        if (imageClose != null) imageClose!!.setOnClickListener(this)
        if (imageFill != null) imageFill!!.setOnClickListener(this)
        // Single taps are forwarded to the listener set through setOnClickListener
        detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                if (onClickListener != null) onClickListener!!.onClick(this@TWXMoviePlayer)
                return true
            }

            // Returning true on down makes onTouchEvent claim the gesture, so the rest of the
            // tap's events arrive and onSingleTapConfirmed can fire.
            override fun onDown(e: MotionEvent): Boolean {
                return true
            }
        })
    }

    /**
     * The media source is built from the URL with the default data source factory. The repeat mode
     * and play request are set before prepare, and onPlay fires only when autoPlay is true. The
     * attached player must be a SimpleExoPlayer for the cast.
     */
    fun loadUrl(url: String?, autoPlay: Boolean, repeatMode: Int) {
        this.url = url
        val dataSourceFactory = DefaultDataSourceFactory(this.context, Util.getUserAgent(this.context, "com.allalin.pageslibrary"))
        val media: MediaSource = ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url))
        if (player != null) {
            player.repeatMode = repeatMode
            player.playWhenReady = autoPlay
            (player as SimpleExoPlayer).prepare(media)

                if (autoPlay) {
                    if (onPlayListener != null) onPlayListener!!.onPlay(this)
                }
        }
    }

    /**
     * The listener is notified whenever a player is attached, even if playback was already paused.
     */
    fun pause() {
        if (player != null) {
            player.playWhenReady = false
            val playbackState = player.playbackState
            if (onPlayListener != null) onPlayListener!!.onPause(this)
        }
    }

    /**
     * Like pause, this notifies the listener regardless of the previous play state.
     */
    fun resume() {
        if (player != null) {
            player.playWhenReady = true
            val playbackState = player.playbackState
            if (onPlayListener != null) onPlayListener!!.onPlay(this)
        }
    }

    /**
     * The fullscreen control must be an ImageView in the layout for this lookup.
     */
    fun setFullScreenIcon(icon: Int) {
        val button = findViewById<ImageView>(R.id.exo_fullscreen)!!
        button.setImageResource(icon)
    }

    /**
     * ExoPlayer takes the position in milliseconds within the current window.
     */
    fun goTo(position: Long) {
        if (player != null) player.seekTo(position)
    }

    /**
     * Each event bound for a child is also fed to the detector, so taps over child controls still
     * count as single taps. Returning super's result leaves the children's handling unchanged.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (detector != null) detector?.onTouchEvent(ev)
        return super.onInterceptTouchEvent(ev)
    }

    /**
     * With no listener stored, the detector is bypassed entirely.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return if (onClickListener != null) {
            detector!!.onTouchEvent(ev) || super.onTouchEvent(ev)
        } else super.onTouchEvent(ev)
    }

    /** The view listens to the player it shows, so that player's errors reach [onPlayerError]. */
    override fun setPlayer(player: Player?) {
        // Detaching from the old player before super replaces it stops the previous player from
        // calling this view.
        this.player?.removeListener(this)
        super.setPlayer(player)
        player?.addListener(this)
    }

    override fun onPlayerError(error: ExoPlaybackException) {
        if (exceptionListener != null) exceptionListener!!.onVideoException(error)
    }

    fun setOnPlayListener(onPlayListener: OnPlayListener?) {
        this.onPlayListener = onPlayListener
    }

    fun setExceptionListener(exceptionListener: ExceptionListener?) {
        this.exceptionListener = exceptionListener
    }

    /**
     * Of the player callbacks, only errors are acted on; the rest are deliberately empty.
     */
    override fun onLoadingChanged(isLoading: Boolean) {}
    override fun onPositionDiscontinuity(reason: Int) {}
    override fun onRepeatModeChanged(repeatMode: Int) {}
    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {}
    override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {}
    override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {}
    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {}
    override fun onSeekProcessed() {}
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
    }

    /**
     * Receives this view when its fullscreen button is tapped.
     */
    interface FullScreenListener {
        fun onFullscreenClicked(player: TWXMoviePlayer?)
    }

    /**
     * Receives playback errors forwarded from onPlayerError.
     */
    interface ExceptionListener {
        fun onVideoException(e: ExoPlaybackException?)
    }

    /**
     * Told by loadUrl, pause and resume when playback is requested or stopped.
     */
    interface OnPlayListener {
        fun onPlay(item: TWXMoviePlayer?)
        fun onPause(item: TWXMoviePlayer?)
    }
}
