// Stand-in for ExoPlayer 2.9's ExoPlaybackException: a playback failure carrying its cause.
package com.google.android.exoplayer2;

/**
 * Carries no type, unlike ExoPlayer's, which marks a source failure.
 */
public final class ExoPlaybackException extends Exception {
    ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
