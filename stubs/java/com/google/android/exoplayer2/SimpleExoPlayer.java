// Stand-in for ExoPlayer 2.9's SimpleExoPlayer. It decodes and renders nothing but keeps a player's state: the
// prepared source, play/pause, a position that runs on the clock while playing, the repeat mode, and the end of a
// source whose duration is known; listeners are told of the prepared source's timeline (with no manifest, as for a
// single file), state changes, seeks and errors on the main thread.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable onEnd = this::reachEnd;
    private MediaSource source;
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private int repeatMode = REPEAT_MODE_OFF;
    private long durationMs = -1;
    private long positionMs;
    private long positionSince;

    SimpleExoPlayer() {}

    /**
     * Runs at once on the caller's thread. Listeners hear the timeline and STATE_READY, or the
     * error, before prepare returns. ExoPlayer instead passes through STATE_BUFFERING and reports
     * these later on the application thread.
     */
    public void prepare(MediaSource mediaSource) {
        source = mediaSource;
        positionMs = 0;
        positionSince = SystemClock.elapsedRealtime();
        try {
            durationMs = mediaSource.open();
        } catch (IOException e) {
            durationMs = -1;
            setState(STATE_IDLE);
            ExoPlaybackException error = new ExoPlaybackException(e);
            for (EventListener l : listeners) l.onPlayerError(error);
            return;
        }
        for (EventListener l : listeners) l.onTimelineChanged(new Timeline(), null, TIMELINE_CHANGE_REASON_PREPARED);
        setState(STATE_READY);
    }

    public void release() {
        handler.removeCallbacks(onEnd);
        source = null;
        state = STATE_IDLE;
        listeners.clear();
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.addIfAbsent(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        positionMs = getCurrentPosition();
        positionSince = SystemClock.elapsedRealtime();
        this.playWhenReady = playWhenReady;
        notifyState();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public void setRepeatMode(int repeatMode) {
        if (this.repeatMode == repeatMode) return;
        this.repeatMode = repeatMode;
        for (EventListener l : listeners) l.onRepeatModeChanged(repeatMode);
    }

    @Override
    public int getRepeatMode() {
        return repeatMode;
    }

    @Override
    public void seekTo(long positionMs) {
        this.positionMs = durationMs >= 0 ? Math.min(Math.max(positionMs, 0), durationMs) : Math.max(positionMs, 0);
        positionSince = SystemClock.elapsedRealtime();
        if (state == STATE_ENDED) setState(STATE_READY);
        else scheduleEnd();
        // Told at once, while ExoPlayer calls onSeekProcessed only after the playback thread has
        // handled the seek.
        for (EventListener l : listeners) l.onSeekProcessed();
    }

    @Override
    public long getCurrentPosition() {
        if (!isRunning()) return positionMs;
        long position = positionMs + SystemClock.elapsedRealtime() - positionSince;
        return durationMs >= 0 ? Math.min(position, durationMs) : position;
    }

    private boolean isRunning() {
        return playWhenReady && state == STATE_READY;
    }

    private void setState(int state) {
        this.state = state;
        notifyState();
    }

    private void notifyState() {
        scheduleEnd();
        for (EventListener l : listeners) l.onPlayerStateChanged(playWhenReady, state);
    }

    private void scheduleEnd() {
        handler.removeCallbacks(onEnd);
        if (isRunning() && durationMs >= 0) handler.postDelayed(onEnd, durationMs - getCurrentPosition());
    }

    private void reachEnd() {
        if (repeatMode != REPEAT_MODE_OFF) {
            positionMs = 0;
            positionSince = SystemClock.elapsedRealtime();
            scheduleEnd();
        } else {
            positionMs = durationMs;
            setState(STATE_ENDED);
        }
    }
}
