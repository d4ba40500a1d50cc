// Stand-in for ExoPlayer 2.9's DefaultTrackSelector: there are no tracks to select without decoding.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
    /**
     * The factory is ignored; ExoPlayer's selector keeps it to build adaptive track selections.
     */
    public DefaultTrackSelector(AdaptiveTrackSelection.Factory trackSelectionFactory) {}
}
