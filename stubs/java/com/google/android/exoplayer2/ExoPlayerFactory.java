// Stand-in for ExoPlayer 2.9's ExoPlayerFactory: makes the stand-in SimpleExoPlayer (no renderers).
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {
    private ExoPlayerFactory() {}

    /**
     * The context and track selector are ignored.
     */
    public static SimpleExoPlayer newSimpleInstance(Context context, DefaultTrackSelector trackSelector) {
        return new SimpleExoPlayer();
    }
}
