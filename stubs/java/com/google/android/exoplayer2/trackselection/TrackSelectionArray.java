// Stand-in for ExoPlayer 2.9's TrackSelectionArray: only passed to listeners, carries nothing here.
package com.google.android.exoplayer2.trackselection;

/**
 * Empty here; ExoPlayer's array holds one selection per renderer.
 */
public final class TrackSelectionArray {
}
