// Stand-in for ExoPlayer 2.9's MediaSource: what a player is prepared with.
package com.google.android.exoplayer2.source;

import java.io.IOException;

/**
 * ExoPlayer's MediaSource has no open(); players prepare sources and read durations from their
 * Timeline.
 */
public interface MediaSource {
    /** Opens the source without decoding it: its duration in ms, or -1 when unknown. */
    long open() throws IOException;
}
