/*
 * Plays one cloud recording at a time. setSource stops any earlier download, builds a task from
 * the device and time range and starts it; when the session reports the proxy url ready, play
 * builds a fresh MediaPlayer for it and prepares it asynchronously. Settings made before
 * preparation (pause, mute, volume, rate, repeat, seek) are kept in fields and applied in the
 * prepared listener, so callers may set them in any order. The Surface comes from the TextureView
 * callbacks and is attached whenever both it and a player exist, and a main-thread handler repeats
 * the progress tick until the player is released.
 */
package com.fentaria.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.ReadableArray;
import com.veldevan.media.player.imicloud.VideoDownloadSessionManager;
import com.veldevan.media.player.imicloud.cache.listener.IDownloadListener;
import com.veldevan.media.player.imicloud.cache.model.VideoTaskItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays a cloud-recorded video: the segments are fetched and decrypted into the local cache by
 * the download session, and the HLS playlist the local proxy serves is played with the platform
 * player onto a TextureView. Events (load, progress, buffer, end, error) go out through
 * PlayerEventEmitter.
 */
public class CloudVideoView extends FrameLayout implements TextureView.SurfaceTextureListener {

    private static final String TAG = "CloudVideoView";

    /** The player handle callers read volume, position and duration from. */
    public class PlayerHandle {
        /**
         * Reports 0 while muted, whatever volume was set, matching what applyVolume gives the
         * player.
         */
        public float getVolume() {
            return muted ? 0f : volume;
        }

        public long getCurrentPosition() {
            // Gives 0 before preparation and after release, when there is no usable player to ask.
            return prepared && mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
        }

        public long getDuration() {
            return prepared && mediaPlayer != null ? mediaPlayer.getDuration() : 0;
        }
    }

    protected final PlayerEventEmitter eventEmitter;
    private final TextureView textureView;
    /**
     * Bound to the main looper, so the progress tick runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PlayerHandle playerHandle = new PlayerHandle();
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private VideoTaskItem taskItem;
    private String playUrl;
    /**
     * True only between the prepared callback and releasePlayer; the calls that query or control
     * playback check it first.
     */
    private boolean prepared;
    private boolean paused;
    private boolean muted;
    private boolean repeat;
    private float volume = 1f;
    private float rate = 1f;
    /**
     * -1 means no seek is waiting; any other value is a seek asked for before preparation, applied
     * once in the prepared listener and then reset.
     */
    private long pendingSeekMs = -1;
    /**
     * Period of progress events in ms; setProgressUpdateInterval keeps it at 50 or more.
     */
    private long progressIntervalMs = 250;
    private int resizeMode = ResizeModeUtil.RESIZE_MODE_FIT;
    private ReadableArray textTracks;

    /**
     * Reposts itself for as long as it is scheduled but emits only while playing, so a paused
     * player keeps the loop alive but silent; only releasePlayer and the prepared listener remove
     * it. Times go out in seconds: 1500 ms gives currentTime 1.5.
     */
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (prepared && mediaPlayer != null && mediaPlayer.isPlaying()) {
                eventEmitter.emit("onVideoProgress", PlayerEventEmitter.info(
                        "currentTime", mediaPlayer.getCurrentPosition() / 1000.0,
                        "playableDuration", mediaPlayer.getDuration() / 1000.0));
            }
            // The interval is read on each run, so a new interval takes effect from the next tick.
            handler.postDelayed(this, progressIntervalMs);
        }
    };

    public CloudVideoView(Context context) {
        super(context);
        eventEmitter = new PlayerEventEmitter(this);
        textureView = new TextureView(context);
        // Registering as the listener lets this view receive the Surface once the TextureView is
        // attached.
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setPLayerEventListener(PlayerEventEmitter.EventListener listener) {
        eventEmitter.setEventListener(listener);
    }

    public CloudVideoView getExoPlayerView() {
        return this;
    }

    public View getVideoSurfaceView() {
        return textureView;
    }

    public PlayerHandle getPlayer() {
        return playerHandle;
    }

    /**
     * Starts the video of deviceId between startTime and endTime; uri names it in the cache.
     */
    public void setSource(String productKey, String deviceId, long startTime, long endTime, String token, int limit,
                          String sessionId, List<?> intelligentTypeList, Uri uri, String type, Map<String, String> headers) {
        // Stops any earlier download and clears playUrl, so the new source's proxy url always
        // rebuilds the player, even when it equals the old one.
        releaseTask();
        Map<String, Object> input = new HashMap<>();
        input.put("productKey", productKey);
        input.put("deviceId", deviceId);
        input.put("startTime", startTime);
        input.put("endTime", endTime);
        input.put("token", token);
        input.put("limit", limit);
        input.put("sessionId", sessionId);
        // Copied, so later changes to the caller's list do not reach the task; null becomes an
        // empty list.
        input.put("intelligentTypeList", intelligentTypeList == null ? new ArrayList<>() : new ArrayList<>(intelligentTypeList));
        // uri must not be null; its string becomes the task's url and is also sent as src in
        // onVideoLoadStart.
        taskItem = new VideoTaskItem(uri.toString(), input, VideoTaskItem.MODE_PLAY);
        eventEmitter.emit("onVideoLoadStart", PlayerEventEmitter.info("src", uri.toString()));
        VideoDownloadSessionManager manager = VideoDownloadSessionManager.getInstance();
        // Registered under the task's url before startDownload, so the listener is in place when
        // the download begins; only prepare, proxy ready, forbidden and error matter here.
        manager.addCallback(taskItem.getUrl(), new IDownloadListener() {
            @Override
            public void onDownloadDefault(VideoTaskItem item) {
            }

            @Override
            public void onDownloadPending(VideoTaskItem item) {
            }

            @Override
            public void onDownloadPrepare(VideoTaskItem item) {
                eventEmitter.emit("onPrepare");
            }

            @Override
            public void onDownloadStart(VideoTaskItem item) {
            }

            @Override
            public void onDownloadProxyReady(VideoTaskItem item) {
                // Playback starts from the proxy url as soon as it is ready, without waiting for
                // onDownloadSuccess.
                play(item.getProxyUrl());
            }

            @Override
            public void onDownloadProgress(VideoTaskItem item) {
            }

            @Override
            public void onDownloadSpeed(VideoTaskItem item) {
            }

            @Override
            public void onDownloadPause(VideoTaskItem item) {
            }

            @Override
            public void onDownloadProxyForbidden(VideoTaskItem item) {
                eventEmitter.emit("onVideoError", PlayerEventEmitter.info("errorString", "video not available", "errorCode", item.getErrorCode()));
            }

            @Override
            public void onDownloadError(VideoTaskItem item) {
                eventEmitter.emit("onVideoError", PlayerEventEmitter.info("errorString", "download failed", "errorCode", item.getErrorCode()));
            }

            @Override
            public void onDownloadSuccess(VideoTaskItem item) {
            }
        });
        // The headers map is copied; null stays null.
        manager.startDownload(taskItem, headers == null ? null : new HashMap<>(headers));
    }

    private void play(String url) {
        // && binds tighter than ||, so this returns for a null url, or for the url already loaded
        // in a live player; a repeated proxy-ready for the same url does not restart playback.
        if (url == null || url.equals(playUrl) && mediaPlayer != null) return;
        playUrl = url;
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        prepared = false;
        try {
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MOVIE).build());
            mediaPlayer.setDataSource(getContext(), Uri.parse(url));
            // Attached now if the TextureView already has a Surface; otherwise
            // onSurfaceTextureAvailable attaches it later.
            if (surface != null) mediaPlayer.setSurface(surface);
            mediaPlayer.setLooping(repeat);
            mediaPlayer.setOnPreparedListener(mp -> {
                prepared = true;
                // Applied here so a mute or volume set before preparation takes effect.
                applyVolume();
                // A seek asked for while preparing lands here, before playback starts.
                if (pendingSeekMs >= 0) {
                    mp.seekTo((int) pendingSeekMs);
                    pendingSeekMs = -1;
                }
                eventEmitter.emit("onVideoLoad", PlayerEventEmitter.info("duration", mp.getDuration() / 1000.0,
                        "width", mp.getVideoWidth(), "height", mp.getVideoHeight()));
                eventEmitter.emit("onVideoBuffer", PlayerEventEmitter.info("isBuffering", false));
                // With paused set, the player stays prepared but idle until
                // setPausedModifier(false) starts it.
                if (!paused) {
                    mp.start();
                    // The rate goes on after start, because applyRate needs a prepared player.
                    applyRate();
                }
                // Removing first keeps a single tick loop, even if a tick was already scheduled.
                handler.removeCallbacks(progressTick);
                handler.post(progressTick);
            });
            mediaPlayer.setOnInfoListener((mp, what, extra) -> {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    eventEmitter.emit("onVideoBuffer", PlayerEventEmitter.info("isBuffering", true));
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    eventEmitter.emit("onVideoBuffer", PlayerEventEmitter.info("isBuffering", false));
                }
                // Returning false leaves the info unhandled for MediaPlayer.
                return false;
            });
            mediaPlayer.setOnCompletionListener(mp -> {
                // With repeat the player loops, so onVideoEnd is sent only for a run that does not
                // repeat.
                if (!repeat) eventEmitter.emit("onVideoEnd");
            });
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                eventEmitter.emit("onVideoError", PlayerEventEmitter.info("errorString", "player error " + what + "/" + extra,
                        "errorCode", what));
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            });
            // Buffering is reported as true until the prepared listener reports false.
            eventEmitter.emit("onVideoBuffer", PlayerEventEmitter.info("isBuffering", true));
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // setDataSource and the setters can throw; the failure is logged and sent as
            // onVideoError, and the player stays unprepared.
            Log.e(TAG, "play " + url + " failed: " + e);
            eventEmitter.emit("onVideoError", PlayerEventEmitter.info("errorString", String.valueOf(e.getMessage())));
        }
    }

    private void applyVolume() {
        if (mediaPlayer != null) {
            // Muted wins over volume, and both channels get the same level.
            float v = muted ? 0f : volume;
            mediaPlayer.setVolume(v, v);
        }
    }

    private void applyRate() {
        // Only a prepared player with a positive rate gets it; a rate of 0 or less is kept but not
        // applied, and a failing setPlaybackParams is ignored, leaving the old speed.
        if (mediaPlayer != null && prepared && rate > 0) {
            try {
                mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(rate));
            } catch (Exception ignored) {
            }
        }
    }

    public void setPausedModifier(boolean paused) {
        // The flag is stored first, so a call made before preparation decides whether the prepared
        // listener starts playback; after that, events are sent only on a real change of state.
        this.paused = paused;
        if (mediaPlayer == null || !prepared) return;
        if (paused && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            eventEmitter.emit("onVideoPause");
        } else if (!paused && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            applyRate();
            eventEmitter.emit("onVideoResume");
        }
    }

    public void setMutedModifier(boolean muted) {
        this.muted = muted;
        applyVolume();
    }

    public void setVolumeModifier(float volume) {
        this.volume = volume;
        applyVolume();
    }

    public void setRepeatModifier(boolean repeat) {
        this.repeat = repeat;
        // Stored for the next player that play builds, and applied now to the current one.
        if (mediaPlayer != null) mediaPlayer.setLooping(repeat);
    }

    public void setRateModifier(float rate) {
        this.rate = rate;
        // When not playing, the rate waits and is applied at the next start.
        if (isPlaying()) applyRate();
    }

    public void seekTo(long positionMs) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo((int) positionMs);
            eventEmitter.emit("onVideoSeek", PlayerEventEmitter.info("currentTime", mediaPlayer.getCurrentPosition() / 1000.0,
                    "seekTime", positionMs / 1000.0));
        } else {
            // Before preparation the position is only remembered; a later call replaces it.
            pendingSeekMs = positionMs;
        }
    }

    public void setProgressUpdateInterval(float intervalMs) {
        // Example: 20 gives 50, and 300.7 gives 300, because the fraction is dropped.
        this.progressIntervalMs = Math.max(50, (long) intervalMs);
    }

    public void setResizeModeModifier(int resizeMode) {
        this.resizeMode = resizeMode;
        // Triggers onMeasure, which sizes the TextureView for the new mode.
        requestLayout();
    }

    public void setFullscreen(boolean fullscreen) {
        // Only sends the event; the view's size is left unchanged.
        eventEmitter.emit(fullscreen ? "onVideoFullscreenPlayerDidPresent" : "onVideoFullscreenPlayerDidDismiss");
    }

    public void setUseTextureView(boolean useTextureView) {
        // the picture is always drawn on a TextureView
    }

    public void setTextTracks(ReadableArray textTracks) {
        this.textTracks = textTracks;
    }

    public void setSelectedTextTrack(String type, Dynamic value) {
    }

    public void setSelectedAudioTrack(String type, Dynamic value) {
    }

    public void setSelectedVideoTrack(String type, Dynamic value) {
    }

    public void setMinLoadRetryCountModifier(int count) {
    }

    public void setMaxBitRateModifier(int maxBitRate) {
    }

    public void setReportBandwidth(boolean report) {
    }

    public void setDisableFocus(boolean disableFocus) {
    }

    public void setHideShutterView(boolean hide) {
    }

    public void setPlayInBackground(boolean playInBackground) {
    }

    public void setBufferConfig(int minBufferMs, int maxBufferMs, int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs) {
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void stop() {
        // Pauses and rewinds but keeps the player and its download, and sends no event; before
        // preparation it does nothing.
        if (mediaPlayer != null && prepared) {
            mediaPlayer.pause();
            mediaPlayer.seekTo(0);
        }
    }

    private void releasePlayer() {
        // The tick is removed first, so it never reads a released player.
        handler.removeCallbacks(progressTick);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    private void releaseTask() {
        if (taskItem != null) {
            VideoDownloadSessionManager.getInstance().stopDownloadTask(taskItem);
            taskItem = null;
        }
        playUrl = null;
    }

    /**
     * Releases the player first, then the download; the Surface is left to the TextureView
     * callbacks.
     */
    public void release() {
        releasePlayer();
        releaseTask();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Fill keeps the full-frame size from super.onMeasure and stretches the picture; fixed
        // width and fixed height are sized the same way as fit.
        if (mediaPlayer == null || !prepared || resizeMode == ResizeModeUtil.RESIZE_MODE_FILL) return;
        int vw = mediaPlayer.getVideoWidth();
        int vh = mediaPlayer.getVideoHeight();
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        if (vw <= 0 || vh <= 0 || w <= 0 || h <= 0) return;
        float videoRatio = (float) vw / vh;
        float viewRatio = (float) w / h;
        int tw = w;
        int th = h;
        boolean crop = resizeMode == ResizeModeUtil.RESIZE_MODE_ZOOM;
        // Example: a 1000x500 view (ratio 2) and 1920x1080 video (ratio about 1.78). Fit gives
        // 889x500 with bars at the sides; zoom gives 1000x563, with the top and bottom cropped.
        if ((videoRatio > viewRatio) != crop) {
            th = Math.round(w / videoRatio);
        } else {
            tw = Math.round(h * videoRatio);
        }
        // Only the TextureView is re-measured; the frame keeps its size, and the child's centre
        // gravity places the picture.
        textureView.measure(MeasureSpec.makeMeasureSpec(tw, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(th, MeasureSpec.EXACTLY));
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
        // If a player already exists it is switched to this new Surface; otherwise play attaches
        // it when it builds the player.
        surface = new Surface(st);
        if (mediaPlayer != null) mediaPlayer.setSurface(surface);
        eventEmitter.emit("onReadyForDisplay");
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
        // The player is detached before the Surface is released, so it never draws to a released
        // one.
        if (mediaPlayer != null) mediaPlayer.setSurface(null);
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true leaves releasing the SurfaceTexture to the TextureView.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture st) {
    }
}
