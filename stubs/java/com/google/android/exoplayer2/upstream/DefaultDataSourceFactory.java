// Stand-in for ExoPlayer 2.9's DefaultDataSourceFactory: keeps the context and user agent for the media source.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

/**
 * Creates no data sources and exposes its arguments as public fields; ExoPlayer's factory keeps
 * them private and implements DataSource.Factory.
 */
public final class DefaultDataSourceFactory {
    public final Context context;
    public final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.context = context;
        this.userAgent = userAgent;
    }
}
