// Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2), whose 2.11 artifacts Maven Central does
// not serve. Written from the app's calls, with the 2.11 names: the player plays the prepared media
// with Android's MediaPlayer onto the given TextureView and reports state changes to its listeners.
package com.google.android.exoplayer2;

/**
 * Playback speed and pitch.
 */
public final class PlaybackParameters {
    public static final PlaybackParameters DEFAULT = new PlaybackParameters(1f, 1f);
    public final float speed;
    public final float pitch;

    /**
     * Speed or pitch of zero or below is accepted here, while ExoPlayer rejects it.
     */
    public PlaybackParameters(float speed, float pitch) {
        this.speed = speed;
        this.pitch = pitch;
    }
}
