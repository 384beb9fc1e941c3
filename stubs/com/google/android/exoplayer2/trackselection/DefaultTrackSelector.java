// Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2), whose 2.11 artifacts Maven Central does
// not serve. Written from the app's calls, with the 2.11 names: the player plays the prepared media
// with Android's MediaPlayer onto the given TextureView and reports state changes to its listeners.
package com.google.android.exoplayer2.trackselection;

/**
 * Plays the default tracks.
 */
public class DefaultTrackSelector extends TrackSelector {
    public DefaultTrackSelector() {
    }

    /**
     * The factory is ignored here, while ExoPlayer's selector builds its selections with it.
     */
    public DefaultTrackSelector(TrackSelection.Factory factory) {
    }
}
