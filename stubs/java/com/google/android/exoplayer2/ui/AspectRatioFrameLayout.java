// Stand-in for ExoPlayer 2.9's AspectRatioFrameLayout: keeps the resize mode. With no decoded video there is no
// aspect ratio to apply, so it measures as a plain FrameLayout.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Without an onMeasure override the resize mode changes nothing; ExoPlayer's layout sizes itself
 * to the video's aspect ratio by that mode.
 */
public class AspectRatioFrameLayout extends FrameLayout {
    public static final int RESIZE_MODE_FIT = 0;
    public static final int RESIZE_MODE_ZOOM = 4;

    private int resizeMode = RESIZE_MODE_FIT;

    public AspectRatioFrameLayout(Context context) {
        super(context);
    }

    /**
     * Requests layout on every call; ExoPlayer's does so only when the mode changes.
     */
    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
        requestLayout();
    }

    public int getResizeMode() {
        return resizeMode;
    }
}
