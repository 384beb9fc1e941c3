// Stand-in for the Aliyun LinkVisual media SDK, older listener-style player API; not served by any
// registry. Written from the app's calls; the players run on the LV players of this stand-in.
package com.aliyun.iotx.linkvisual.media.video.player;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.iotx.linkvisual.media.player.LVBasePlayer;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayInfo;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerCode;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerError;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.player.bean.LVStreamConnectType;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVPlayerExternalRenderListener;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVPlayerListener;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.beans.Yuv420pFrame;
import com.aliyun.iotx.linkvisual.media.video.listener.OnCompletionListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnErrorListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnExternalRenderListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnVideoSizeChangedListener;

import java.io.File;
import java.io.IOException;

/**
 * Common part of the listener-style players: prepare() reports onPrepared once a data source is
 * set, start() plays, and the LV player's events come back as the old listeners with int states
 * (1 idle, 2 buffering, 3 ready, 4 ended).
 */
public abstract class BaseVideoPlayer {
    public static final int STATE_IDLE = 1;
    public static final int STATE_BUFFERING = 2;
    public static final int STATE_READY = 3;
    public static final int STATE_ENDED = 4;

    protected final Handler main = new Handler(Looper.getMainLooper());
    protected final LVBasePlayer player;
    private volatile OnPreparedListener preparedListener;
    private volatile OnErrorListener errorListener;
    private volatile OnCompletionListener completionListener;
    private volatile OnPlayerStateChangedListener stateListener;
    private volatile OnVideoSizeChangedListener sizeListener;
    private volatile OnRenderedFirstFrameListener firstFrameListener;
    private volatile OnExternalRenderListener renderListener;
    private volatile boolean useExternalRender;
    private volatile float volume = 1f;
    protected volatile boolean sourceSet;

    protected BaseVideoPlayer(LVBasePlayer player) {
        this.player = player;
        player.setPlayerListener(new ILVPlayerListener() {
            @Override
            public void onPlayerStateChange(LVPlayerState state) {
                OnPlayerStateChangedListener l = stateListener;
                if (l != null) l.onPlayerStateChange(toInt(state));
                if (state == LVPlayerState.STATE_ENDED) {
                    OnCompletionListener c = completionListener;
                    if (c != null) c.onCompletion();
                }
            }

            @Override
            public void onError(LVPlayerError error) {
                OnErrorListener l = errorListener;
                if (l != null) l.onError(new PlayerException(error.getCode(), error.getSubCode(), error.getMessage()));
            }

            @Override
            public void onRenderedFirstFrame(int elapsedTimeInMs) {
                OnRenderedFirstFrameListener l = firstFrameListener;
                if (l != null) l.onRenderedFirstFrame();
            }

            @Override
            public void onVideoSizeChanged(int width, int height) {
                OnVideoSizeChangedListener l = sizeListener;
                if (l != null) l.onVideoSizeChanged(width, height);
            }

            @Override
            public void onSeiInfoUpdate(byte[] bytes, int length, long timestamp) {
            }

            @Override
            public void onStandardSeiInfoUpdate(byte[] bytes, int length, long timestamp) {
            }

            @Override
            public void onVideoJitterBufferEmpty() {
            }
        });
    }

    private static int toInt(LVPlayerState state) {
        switch (state) {
            case STATE_BUFFERING:
                return STATE_BUFFERING;
            case STATE_READY:
                return STATE_READY;
            case STATE_ENDED:
                return STATE_ENDED;
            default:
                return STATE_IDLE;
        }
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        errorListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        completionListener = l;
    }

    public void setOnPlayerStateChangedListener(OnPlayerStateChangedListener l) {
        stateListener = l;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
        sizeListener = l;
    }

    public void setOnRenderedFirstFrameListener(OnRenderedFirstFrameListener l) {
        firstFrameListener = l;
    }

    public void setOnExternalRenderListener(OnExternalRenderListener l) {
        renderListener = l;
        applyRender();
    }

    /** With external render the app draws getYuvFrame() when told of a new picture. */
    public void setUseExternalRender(boolean use) {
        useExternalRender = use;
        applyRender();
    }

    private void applyRender() {
        player.setUseExternalRender(useExternalRender, false, new ILVPlayerExternalRenderListener() {
            @Override
            public void onVideoFrameUpdate(int width, int height, long timestamp) {
                OnExternalRenderListener l = renderListener;
                if (l != null) l.onVideoFrameUpdate(width, height, timestamp);
            }

            @Override
            public void onAudioHeader(int sampleRate, int channels, int bitsPerSample) {
            }

            @Override
            public boolean onAudioData(byte[] data, int length, long timestamp) {
                return false;
            }
        });
    }

    /** Reports onPrepared (on the main thread) when a data source is set; an error otherwise. */
    public void prepare() {
        main.post(() -> {
            if (!sourceSet) {
                OnErrorListener l = errorListener;
                if (l != null) l.onError(new PlayerException(PlayerException.SOURCE_ERROR, 0, "no data source"));
                return;
            }
            OnPreparedListener l = preparedListener;
            if (l != null) l.onPrepared();
        });
    }

    public abstract void start();

    public abstract void stop();

    public void reset() {
        player.reset();
    }

    public void release() {
        player.release();
        preparedListener = null;
        errorListener = null;
        completionListener = null;
        stateListener = null;
        sizeListener = null;
        firstFrameListener = null;
        renderListener = null;
    }

    public Yuv420pFrame getYuvFrame() {
        return player.getYuv420pFrame();
    }

    public Bitmap snapShot() {
        return player.snapShot();
    }

    /** 0 mutes; the stand-in plays no separate audio level. */
    public void setVolume(float volume) {
        this.volume = volume;
        player.mute(volume <= 0f);
    }

    public float getVolume() {
        return volume;
    }

    public int getPlayState() {
        return toInt(player.getPlayerState());
    }

    public LVStreamConnectType getStreamConnectType() {
        return player.getStreamConnectType();
    }

    public LVPlayInfo getCurrentPlayInfo() {
        return player.getCurrentPlayInfo();
    }

    /** Records the pictures to the file; false if a recording runs already. */
    public boolean startRecordingContent(File file) throws IOException {
        LVPlayerCode code = player.startRecordingContent(file.getAbsolutePath());
        if (code == LVPlayerCode.LV_PLAYER_ERROR_IO) {
            throw new IOException("cannot write " + file);
        }
        return code == LVPlayerCode.LV_PLAYER_SUCCESS;
    }

    public boolean stopRecordingContent() {
        return player.stopRecordingContent() == LVPlayerCode.LV_PLAYER_SUCCESS;
    }

    /** Length of the running recording in ms; 0 when none runs. */
    public long getCurrentRecordingContentDuration() {
        return player.getCurrentRecordingContentDurationInMs();
    }
}
