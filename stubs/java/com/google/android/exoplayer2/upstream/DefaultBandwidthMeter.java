// Stand-in for ExoPlayer 2.9's DefaultBandwidthMeter: nothing is streamed, so nothing is measured.
package com.google.android.exoplayer2.upstream;

/**
 * Empty here; ExoPlayer's meter estimates bandwidth from the transfers it observes.
 */
public final class DefaultBandwidthMeter {
}
