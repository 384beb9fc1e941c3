// Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2), whose 2.11 artifacts Maven Central does
// not serve. Written from the app's calls, with the 2.11 names: the player plays the prepared media
// with Android's MediaPlayer onto the given TextureView and reports state changes to its listeners.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

/**
 * A progressive media file (MP4 and similar).
 */
public final class ExtractorMediaSource implements MediaSource {
    private final Uri uri;

    private ExtractorMediaSource(Uri uri) {
        this.uri = uri;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /**
         * The data source factory is ignored and the player opens the Uri itself, while ExoPlayer
         * loads through that factory.
         */
        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri);
        }
    }
}
