// Stand-in for ExoPlayer 2.9's TrackGroupArray: only passed to listeners, carries nothing here.
package com.google.android.exoplayer2.source;

/**
 * Empty here; ExoPlayer's TrackGroupArray holds track groups and their count.
 */
public final class TrackGroupArray {
}
