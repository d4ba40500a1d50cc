// Stand-in for ExoPlayer 2.9's Timeline: only passed to listeners, carries nothing here.
package com.google.android.exoplayer2;

public final class Timeline {
}
