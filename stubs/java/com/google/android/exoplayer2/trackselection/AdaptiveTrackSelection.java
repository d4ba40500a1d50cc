// Stand-in for ExoPlayer 2.9's AdaptiveTrackSelection: only its Factory is constructed by the app.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public final class AdaptiveTrackSelection {
    private AdaptiveTrackSelection() {}

    public static final class Factory {
        /**
         * The meter is ignored; ExoPlayer's Factory keeps it and implements
         * TrackSelection.Factory, which this one does not.
         */
        public Factory(DefaultBandwidthMeter bandwidthMeter) {}
    }
}
