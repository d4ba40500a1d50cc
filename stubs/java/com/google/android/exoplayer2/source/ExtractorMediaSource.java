// Stand-in for ExoPlayer 2.9's ExtractorMediaSource: a media file by URI. Decodes nothing; a local file must
// open (a missing one fails with the system's own message, as a file source's does), and its duration is read
// through Android's MediaMetadataRetriever when it can be.
package com.google.android.exoplayer2.source;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class ExtractorMediaSource implements MediaSource {
    private final Uri uri;

    private ExtractorMediaSource(Uri uri) {
        this.uri = uri;
    }

    @Override
    public long open() throws IOException {
        String scheme = uri.getScheme();
        // An http, content or other non-file URI is never opened and gives an unknown duration,
        // whereas ExoPlayer reads these through its data source.
        if (scheme != null && !scheme.equals("file")) return -1;
        File file = new File(uri.getPath());
        new RandomAccessFile(file, "r").close();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getPath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? -1 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return -1;
        } finally {
            retriever.release();
        }
    }

    public static final class Factory {
        /**
         * The data source factory is ignored.
         */
        public Factory(DefaultDataSourceFactory dataSourceFactory) {}

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri);
        }
    }
}
