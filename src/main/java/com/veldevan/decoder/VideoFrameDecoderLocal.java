/*
 * Plays a local media file through MediaPlayer onto the SurfaceTexture of the view's texture
 * source, rather than decoding queued frames. initial must run before openVideoPlayer, because it
 * fetches the SurfaceTexture that the player's Surface wraps. Player callbacks start playback once
 * the player is prepared and resize the texture when the video size changes. They also forward
 * prepared, completion and error events to the caller's listeners, while the prepared flag gates
 * seeking and duration.
 */
package com.veldevan.decoder;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;

import com.veldevan.vrlib.texture.SurfaceTextureSourceImage;
import com.xiaomi.fastvideo.LogUtil;

public class VideoFrameDecoderLocal extends VideoFrameDecoder {
    public static final String TAG = "VideoPlayerRender";

    /**
     * Called at the end of initial, after the SurfaceTexture has been fetched.
     */
    public interface RenderCallback {

        void onInitialed();

    }

    public VideoFrameDecoderLocal() {

    }

    public RenderCallback renderCallback;

    public void setRenderCallback(RenderCallback renderCallback) {
        this.renderCallback = renderCallback;
    }

    public Surface surface;
    public MediaPlayer mediaPlayer;

    public MediaPlayer.OnPreparedListener onPreparedListener;
    public MediaPlayer.OnErrorListener onErrorListener;
    public MediaPlayer.OnCompletionListener onCompletionListener;


    public boolean prepared = false;
    public SurfaceTexture surfaceTexture;

    public SurfaceTextureSourceImage surfaceTextureSource;
    /**
     * Kept so a volume set before the player exists is applied when openVideoPlayer creates it.
     */
    public float volume = 1.0f;


    @Override
    public void initial() {
        // Casts without a check; the view's source must be a SurfaceTextureSourceImage or this
        // throws ClassCastException.
        surfaceTextureSource = (SurfaceTextureSourceImage) videoSurfaceView.getGlTextureSource();
        surfaceTexture = surfaceTextureSource.getSurfaceTexture();
        if (renderCallback != null) {
            renderCallback.onInitialed();
        }
    }

    @Override
    public Bitmap getCurrentPixels() {
        return null;
    }


    @Override
    public void release() {
        super.release();
        // Tears down the texture source and SurfaceTexture before the player, detaching the frame
        // listener first; afterwards openVideoPlayer needs initial to run again to get a
        // SurfaceTexture.
        if (surfaceTextureSource != null) {
            surfaceTextureSource.destroy();
            surfaceTextureSource = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.setOnFrameAvailableListener(null);
            surfaceTexture.release();
            surfaceTexture = null;
        }
        releaseVideoPlayer();
    }

    public void releaseVideoPlayer() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (mediaPlayer != null) {
            // prepared is cleared below so seekTo and getDuration stop using the player.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    public void openVideoPlayer(String path) {
        // With a player already present this only resumes it and ignores path, so a different file
        // needs releaseVideoPlayer first.
        if (mediaPlayer != null) {
            mediaPlayer.start();
            return;
        }
        surface = new Surface(surfaceTexture);
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(mediaPlayer -> handlePrepared(mediaPlayer));
            mediaPlayer.setVolume(volume, volume);
            mediaPlayer.setOnVideoSizeChangedListener((mp, videoWidth, videoHeight) -> onVideoSizeChanged(mp, videoWidth, videoHeight));
            mediaPlayer.setOnInfoListener((mp, what, extra) -> {
                Log.e(TAG, "onInfo: " + what);
                return false;
            });
            mediaPlayer.setOnCompletionListener(mp -> handleCompletion(mp));
            mediaPlayer.setOnErrorListener((mp, what, extra) -> handleError(mp, what, extra));
            mediaPlayer.setSurface(surface);
            mediaPlayer.setDataSource(path);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // prepareAsync returns at once; playback begins in handlePrepared when the player
            // reports it is ready.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // Any setup exception is reported as MEDIA_ERROR_UNKNOWN with extra 0, then the whole
            // decoder is released, including the texture source.
            handleError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            release();
            return;
        }
    }

    private void handlePrepared(MediaPlayer mp) {
        // The listener runs before start, so it sees the player prepared but not yet playing;
        // prepared is set only after start.
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(mp);
        }
        mediaPlayer.start();
        prepared = true;
    }

    private void onVideoSizeChanged(MediaPlayer mp, int videoWidth, int videoHeight) {
        if (surfaceTextureSource != null) {
            // Keeps the texture sized to the video's pixel size, for example 1280x720, as reported
            // by the player.
            surfaceTextureSource.setTextureSize(videoWidth, videoHeight);
            LogUtil.d(TAG, "  width " + videoWidth + " height  " + videoHeight);
        }
    }

    private void handleCompletion(MediaPlayer mp) {
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(mp);
        }
    }

    private boolean handleError(MediaPlayer mp, int what, int extra) {
        if (onErrorListener != null) {
            // The listener's result goes back to MediaPlayer; true marks the error handled, while
            // false, also returned when no listener is set, makes MediaPlayer call the completion
            // listener.
            return onErrorListener.onError(mp, what, extra);
        }
        return false;
    }


    public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
        this.onPreparedListener = onPreparedListener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
        this.onCompletionListener = onCompletionListener;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }


    public void seekTo(int time) {
        // Ignored until prepared, since seeking before preparation is not allowed; time is in
        // milliseconds.
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(time);
        }
    }

    public int getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public int getDuration() {
        // Returns 0 before preparation instead of querying the player.
        if (mediaPlayer != null && prepared) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    public void resume() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }


}
