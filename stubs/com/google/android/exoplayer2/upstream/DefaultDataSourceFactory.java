// Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2), whose 2.11 artifacts Maven Central does
// not serve. Written from the app's calls, with the 2.11 names: the player plays the prepared media
// with Android's MediaPlayer onto the given TextureView and reports state changes to its listeners.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

/**
 * Reads local files, content and network urls.
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {
    public final Context context;
    public final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        // This stub only keeps these two values, while ExoPlayer's factory also builds DataSources
        // from them.
        this.context = context.getApplicationContext();
        this.userAgent = userAgent;
    }
}
