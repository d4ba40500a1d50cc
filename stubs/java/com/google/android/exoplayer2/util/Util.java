// Stand-in for ExoPlayer 2.9's Util: the user agent helper the app calls.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

public final class Util {
    private Util() {}

    public static String getUserAgent(Context context, String applicationName) {
        // Omits the app's version name and ExoPlayer's library version, which the library's user
        // agent places around this text.
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
