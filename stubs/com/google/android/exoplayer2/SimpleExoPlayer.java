// Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2), whose 2.11 artifacts Maven Central does
// not serve. Written from the app's calls, with the 2.11 names: the player plays the prepared media
// with Android's MediaPlayer onto the given TextureView and reports state changes to its listeners.
package com.google.android.exoplayer2;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays one prepared media source with the platform MediaPlayer.
 */
public class SimpleExoPlayer implements Player {

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private TextureView textureView;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private boolean prepared;
    private float volume = 1f;

    SimpleExoPlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void setVideoTextureView(TextureView view) {
        this.textureView = view;
        // A null view leaves the old surface attached here, while ExoPlayer clears the video
        // surface.
        if (view == null) return;
        if (view.isAvailable()) {
            setSurface(new Surface(view.getSurfaceTexture()));
        }
        view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture st, int w, int h) {
                setSurface(new Surface(st));
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture st, int w, int h) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
                setSurface(null);
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture st) {
            }
        });
    }

    private void setSurface(Surface s) {
        if (surface != null && surface != s) surface.release();
        surface = s;
        if (mediaPlayer != null) mediaPlayer.setSurface(s);
    }

    public void prepare(MediaSource source) {
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        prepared = false;
        setState(STATE_BUFFERING);
        try {
            mediaPlayer.setDataSource(context, source.getUri());
            if (surface != null) mediaPlayer.setSurface(surface);
            mediaPlayer.setVolume(volume, volume);
            mediaPlayer.setOnPreparedListener(mp -> {
                prepared = true;
                for (EventListener l : listeners) {
                    l.onTimelineChanged(new Timeline() {
                        @Override
                        public int getWindowCount() {
                            return 1;
                        }
                    }, null, TIMELINE_CHANGE_REASON_PREPARED);
                    // Listeners always get an empty track list here, while ExoPlayer reports the
                    // media's real tracks.
                    l.onTracksChanged(TrackGroupArray.EMPTY, new TrackSelectionArray());
                }
                setState(STATE_READY);
                if (playWhenReady) mp.start();
            });
            mediaPlayer.setOnCompletionListener(mp -> setState(STATE_ENDED));
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                ExoPlaybackException error = new ExoPlaybackException(ExoPlaybackException.TYPE_SOURCE,
                        "MediaPlayer error " + what + "/" + extra);
                for (EventListener l : listeners) l.onPlayerError(error);
                setState(STATE_IDLE);
                return true;
            });
            mediaPlayer.setOnSeekCompleteListener(mp -> {
                for (EventListener l : listeners) {
                    l.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
                    l.onSeekProcessed();
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            ExoPlaybackException error = new ExoPlaybackException(ExoPlaybackException.TYPE_SOURCE, String.valueOf(e.getMessage()));
            main.post(() -> {
                for (EventListener l : listeners) l.onPlayerError(error);
            });
            setState(STATE_IDLE);
        }
    }

    private void setState(int newState) {
        state = newState;
        boolean pwr = playWhenReady;
        main.post(() -> {
            for (EventListener l : listeners) l.onPlayerStateChanged(pwr, newState);
        });
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (mediaPlayer != null && prepared) {
            if (playWhenReady && !mediaPlayer.isPlaying()) {
                // After the end, play restarts from zero here, while ExoPlayer stays ended until a
                // seek.
                if (state == STATE_ENDED) mediaPlayer.seekTo(0);
                mediaPlayer.start();
                setState(STATE_READY);
            } else if (!playWhenReady && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                setState(state);
            }
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        // A seek before preparation is dropped here, while ExoPlayer keeps it and applies it once
        // the media is ready.
        if (mediaPlayer != null && prepared) mediaPlayer.seekTo((int) positionMs);
    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        // An unprepared player gives 0 here, while ExoPlayer gives C.TIME_UNSET for an unknown
        // duration.
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public boolean isPlayingAd() {
        return false;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null) mediaPlayer.setVolume(volume, volume);
    }

    public float getVolume() {
        return volume;
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    @Override
    public void release() {
        releasePlayer();
        setSurface(null);
        listeners.clear();
        state = STATE_IDLE;
    }
}
