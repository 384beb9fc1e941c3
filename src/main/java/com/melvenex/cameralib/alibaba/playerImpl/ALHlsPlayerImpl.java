/*
 * Plays back recorded device video through the LinkVisual HlsPlayer behind the IMIBsePlayer
 * contract, starting either from a record file name or from a record id that is first looked up
 * through IPCManager. Callers pass a Bundle to setDataSource and then call prepare, which either
 * hands the file name and offset to the SDK directly or queries the record list and uses the first
 * entry's file name. Frames are rendered externally: each SDK frame-update callback asks a
 * PhotoGLTextureView to redraw, and that view pulls YUV frames back through a provider installed
 * in setDisplay, which also records the frame size that getVideoWidth, getVideoHeight and
 * screenshot rely on. SDK errors and state changes become numeric events for registered listeners.
 * A Timer started on the ready state posts the playback position every 500 ms until isPlaying() is
 * false or the ended state arrives.
 */
package com.melvenex.cameralib.alibaba.playerImpl;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.beans.Yuv420pFrame;
import com.aliyun.iotx.linkvisual.media.video.listener.OnErrorListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnExternalRenderListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnVideoSizeChangedListener;
import com.aliyun.iotx.linkvisual.media.video.player.HlsPlayer;
import com.veldevan.comm.bean.DeviceInfo;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.decoder.videoview.IPhotoView;
import com.veldevan.decoder.videoview.IYuvFrameProvider;
import com.veldevan.decoder.videoview.PhotoGLTextureView;
import com.veldevan.iotplan.aliyun.ipc.IPCManager;
import com.veldevan.vrlib.texture.yuv.YUVRenderFrame;
import com.veldevan.vrlib.texture.yuv.YUVRenderResolve;
import com.fentaria.loglib.Ilog;
import com.melvenex.cameralib.player.IMIBsePlayer;
import com.melvenex.cameralib.player.IPlayer;
import com.melvenex.cameralib.player.listener.ISnapCallback;
import com.melvenex.cameralib.player.listener.OnCompletionListener;
import com.veldevan.media.player.listener.OnErrorEventListener;
import com.melvenex.cameralib.player.listener.OnPlayerEventListener;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ALHlsPlayerImpl extends IMIBsePlayer {
    public static final String BUNDLE_KEY_FILE_NAME = "bundle_key_file_name";
    public static final String BUNDLE_KEY_FILE_ID = "bundle_key_file_id";
    public static final String BUNDLE_KEY_OFFSET_TIME = "bundle_key_offset_time";
    /**
     * Event code sent with a Bundle whose "arg1" holds the record file name resolved in playVideo.
     */
    public static final int EVENT_CODE_FILE_NAME = 820;
    public final String TAG = "ALHlsPlayerImpl";
    private final HlsPlayer mExoHlsPlayer;
    private Timer mProgressTimesTimer;
    private DeviceInfo mDeviceInfo;
    private String mFileName;
    private String mFileID;
    /**
     * Start offset handed to the SDK; it is reset to 0 once a source has been set, so a later
     * prepare without a new setDataSource starts at offset 0.
     */
    private int mOffsetTime;
    /**
     * Cached only by setSpeed; getSpeed returns this value rather than asking the SDK.
     */
    private int mSpeed = 1;
    private YUVRenderResolve mYUVRenderResolve;
    private IPhotoView mRenderPhotoView;
    /**
     * Chooses the screenshot path; its initial true is passed to the SDK by the constructor, and
     * setUseExternal later changes only this flag, not the SDK's render mode.
     */
    private boolean isUseExternal = true;
    /**
     * Written by the YUV provider on each pulled frame and 0 until the first one, which makes
     * screenshot return null.
     */
    private int mVideoFrameWidth;
    private int mVideoFrameHeight;
    /**
     * One Bundle reused for every progress event, so listeners receive the same object overwritten
     * on each tick.
     */
    private final Bundle mProgressBundle = BundlePool.obtain();

    public ALHlsPlayerImpl(Context context, DeviceInfo deviceInfo) {
        mDeviceInfo = deviceInfo;
        mExoHlsPlayer = new HlsPlayer(context.getApplicationContext());
        // Installs external rendering and the frame-update listener at construction, so redraw
        // requests reach the view as soon as setDisplay supplies one.
        setUseExternalRender(isUseExternal);
    }

    @Override
    public void setDataSource(Bundle bundle) {
        mFileID = bundle.getString(BUNDLE_KEY_FILE_ID);
        mFileName = bundle.getString(BUNDLE_KEY_FILE_NAME);
        // A missing offset defaults to 0.
        mOffsetTime = bundle.getInt(BUNDLE_KEY_OFFSET_TIME, 0);
        Ilog.d(TAG, " setDataSource #  mFileID " + mFileID + " mFileName " + mFileName);
    }


    @Override
    public void prepare(Context context) {
        super.prepare(context);
        // A file name takes precedence over an id; when both are empty, the SDK is not touched and
        // prepared is reported with code -88000.
        if (!TextUtils.isEmpty(mFileName)) {
            playVideoWithName(mFileName, mOffsetTime);
        } else if (!TextUtils.isEmpty(mFileID)) {
            playVideo(mFileID, mOffsetTime);
        } else {
            notifyPrepared(-88000);
        }

    }

    @Override
    public void start() {
        super.start();
        mExoHlsPlayer.start();
    }

    @Override
    public void setDisplay(Object surfaceHolder) {
        // Only the first display is accepted; later calls are ignored until destroy clears the
        // reference.
        if (mRenderPhotoView != null) return;
        Log.d(TAG, "setDisplay: mExoHlsPlayer " + surfaceHolder);
        // Anything that is not an IPhotoView throws; an IPhotoView that is not a
        // PhotoGLTextureView is stored but gets no frame provider and no redraw requests.
        if (!(surfaceHolder instanceof IPhotoView)) {
            throw new IllegalArgumentException(" must be TextureView  ");
        }
        mRenderPhotoView = (IPhotoView) surfaceHolder;
        if (surfaceHolder instanceof PhotoGLTextureView) {
            ((PhotoGLTextureView) mRenderPhotoView).setYuvFrameProvider(new IYuvFrameProvider() {
                @Override
                public YUVRenderFrame poolYuvFrame() {
                    if (mExoHlsPlayer == null) return null;
                    // Each pull takes the SDK's current frame; null means there is nothing to draw
                    // yet. The resolver is created once and reused to wrap the frame's direct
                    // buffer at its size, for example 1280x720, which also becomes the reported
                    // video size.
                    Yuv420pFrame cacheYuvFrame = mExoHlsPlayer.getYuvFrame();
                    if (cacheYuvFrame == null) return null;
                    if (mYUVRenderResolve == null) {
                        mYUVRenderResolve = new YUVRenderResolve();
                    }
                    mVideoFrameWidth = cacheYuvFrame.width;
                    mVideoFrameHeight = cacheYuvFrame.height;
                    return mYUVRenderResolve.createFrame(cacheYuvFrame.width, cacheYuvFrame.height, cacheYuvFrame.getDirectBuffer());
                }
            });
        }
    }

    @Override
    public void reset() {
        super.reset();
        // Listeners are cleared before the SDK reset so callbacks raised from then on no longer
        // reach this wrapper; registerOnErrorEventListener and setOnPreparedListener attach them
        // again.
        mExoHlsPlayer.setOnPreparedListener(null);
        mExoHlsPlayer.setOnCompletionListener(null);
        mExoHlsPlayer.setOnErrorListener(null);
        mExoHlsPlayer.reset();
    }

    @Override
    public void destroy() {
        super.destroy();
        // After release, the view and resolver references are dropped, so a later setDisplay is
        // accepted again.
        mExoHlsPlayer.release();
        mRenderPhotoView = null;
        mYUVRenderResolve = null;
        mExoHlsPlayer.setOnPreparedListener(null);
        mExoHlsPlayer.setOnErrorListener(null);
        mExoHlsPlayer.setOnVideoSizeChangedListener(null);
    }

    @Override
    public void screenshot(ISnapCallback snapCallback) {
        // The external path reads the GL view's bitmap at the last pulled frame size and yields
        // null when there is no view, no frame yet, or a view that is not GL; otherwise the SDK
        // takes the snapshot itself.
        if (isUseExternal) {
            if (mRenderPhotoView == null || getVideoWidth() == 0 || getVideoHeight() == 0) {
                snapCallback.onSnap(null);
                return;
            }
            if (!(mRenderPhotoView instanceof PhotoGLTextureView)) {
                snapCallback.onSnap(null);
                return;
            }
            snapCallback.onSnap(((PhotoGLTextureView) mRenderPhotoView).getBitmap(getVideoWidth(), getVideoHeight()));
        } else {
            snapCallback.onSnap(mExoHlsPlayer.snapShot());
        }
    }

    @Override
    public void resume() {
        super.resume();
        // Resume reuses the SDK's start, just as start does.
        mExoHlsPlayer.start();
    }

    @Override
    public void stop() {
        super.stop();
        mExoHlsPlayer.stop();
    }

    @Override
    public void pause() {
        super.pause();
        mExoHlsPlayer.pause();
    }


    @Override
    public boolean unAvailable() {
        return mExoHlsPlayer == null;
    }

    @Override
    public void setVolume(float volume) {
        mExoHlsPlayer.setVolume(volume);
    }


    @Override
    public boolean isMute() {
        // Counts as muted only when the volume is exactly 0.0.
        return mExoHlsPlayer.getVolume() == 0.0f;
    }

    @Override
    public void setSpeed(int speed) {
        this.mSpeed = speed;
        // The integer is passed straight to the SDK, for example 2 for double speed.
        mExoHlsPlayer.setPlaybackSpeed(speed);
    }

    @Override
    public int getSpeed() {
        return mSpeed;
    }

    @Override
    public int getVideoWidth() {
        return mVideoFrameWidth;
    }

    @Override
    public int getVideoHeight() {
        return mVideoFrameHeight;
    }

    @Override
    public void registerOnErrorEventListener(OnErrorEventListener onErrorEventListener) {
        super.registerOnErrorEventListener(onErrorEventListener);
        // The SDK error listener is attached only once a wrapper listener registers; unregistering
        // changes only the wrapper-level list and leaves the SDK listener in place.
        mExoHlsPlayer.setOnErrorListener(mOnErrorListener);
    }


    @Override
    public void registerOnPlayerEventListener(OnPlayerEventListener onPlayerEventListener) {
        super.registerOnPlayerEventListener(onPlayerEventListener);
        mExoHlsPlayer.setOnPlayerStateChangedListener(playerStateListener);
    }

    @Override
    public void unRegisterOnErrorEventListener(OnErrorEventListener onErrorEventListener) {
        super.unRegisterOnErrorEventListener(onErrorEventListener);
    }

    @Override
    public void unRegisterOnPlayerEventListener(OnPlayerEventListener onPlayerEventListener) {
        super.unRegisterOnPlayerEventListener(onPlayerEventListener);
    }

    @Override
    public void setOnPreparedListener(IPlayer.OnPreparedListener onPreparedListener) {
        super.setOnPreparedListener(onPreparedListener);
        // Every SDK prepare is reported with code 300, compared with -88000 when prepare finds no
        // source.
        mExoHlsPlayer.setOnPreparedListener(new com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener() {
            @Override
            public void onPrepared() {
                notifyPrepared(300);
            }
        });
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        super.setOnCompletionListener(onCompletionListener);
        mExoHlsPlayer.setOnCompletionListener(new com.aliyun.iotx.linkvisual.media.video.listener.OnCompletionListener() {
            @Override
            public void onCompletion() {
                notifyOnCompletion(ALHlsPlayerImpl.this);
            }
        });
    }

    @Override
    public int getCurrentPosition() {
        // The SDK's long position is cast to int, so values above Integer.MAX_VALUE wrap.
        return (int) mExoHlsPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        Log.d(TAG, "getDuration: " + mExoHlsPlayer.getDuration());
        return (int) mExoHlsPlayer.getDuration();
    }

    @Override
    public void seekTo(int position) {
        long videoDuration = mExoHlsPlayer.getDuration();
        // A seek beyond the duration is ignored with a log line; for example, duration 60000 and
        // position 65000 returns without seeking, while a position equal to the duration still
        // seeks.
        if (videoDuration < position) {
            Ilog.i(TAG, "HLS seekTo Duration <position  Duration : " + mExoHlsPlayer.getDuration() + " position :" + position);
            return;
        }
        Log.d(TAG, " seekTo :position -> " + position);
        mExoHlsPlayer.seekTo(position);
    }

    private final OnErrorListener mOnErrorListener = new OnErrorListener() {
        @Override
        public void onError(PlayerException e) {
            // Codes 6, 7 and 8 are only logged by name; every error, named or not, stops playback
            // and forwards the SDK code with the exception text under "arg1".
            switch (e.getCode()) {
                case 6:
                    Log.d(TAG, "PlayerException: SOURCE_ERROR");
                    break;
                case 7:
                    Log.d(TAG, "PlayerException: RENDER_ERROR");
                    break;
                case 8:
                    Log.d(TAG, "PlayerException: UNEXPECTED_ERROR");
                    break;
                default:
                    break;
            }
            stop();
            Bundle bundle = BundlePool.obtain();
            bundle.putString("arg1", e.toString());
            notifyAllOnErrorEvent(e.getCode(), bundle);
            Ilog.e(TAG, "onError PlayerException -> " +
                    "code : " + e.getCode() + " subCode: " + e.getSubCode());
        }
    };

    final OnPlayerStateChangedListener playerStateListener = new OnPlayerStateChangedListener() {
        @Override
        public void onPlayerStateChange(int state) {
            // State 2 sends event 10012, state 3 sends 10011 and starts the progress timer, state
            // 4 cancels it, and state 1 is only logged.
            switch (state) {
                case 1:
                    Ilog.d(TAG, "onPlayerStateChange STATE_IDLE");
                    break;
                case 2:
                    Ilog.d(TAG, "onPlayerStateChange STATE_BUFFERING");
                    Bundle bundle = BundlePool.obtain();
                    notifyAllOnPlayerEvent(10012, bundle);
                    break;
                case 3:// 准备完成
                    Ilog.d(TAG, "onPlayerStateChange STATE_READY");
                    notifyAllOnPlayerEvent(10011, BundlePool.obtain());
                    startProgressTimesTimer();
                    break;
                case 4:
                    Ilog.d(TAG, "onPlayerStateChange STATE_ENDED");
                    cancelProgressTimesTimer();
                    break;
                default:
                    break;
            }
        }
    };

    private void playVideo(String vodId, final int timeOffset) {
        // Both a request failure and a response code other than 200 report error event -88000; a
        // 200 response with null data returns with no event at all.
        IPCManager.getInstance().getDevice(mDeviceInfo.getDeviceId()).getbyEventid(mDeviceInfo.getDeviceId(), vodId, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                Ilog.d(TAG, " playVideo  onFailure > " + e.toString());
                notifyAllOnErrorEvent(-88000, BundlePool.obtain());
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                int errorCode = ioTResponse.getCode();
                String errMsg = ioTResponse.getLocalizedMsg();
                if (errorCode != 200) {
                    notifyAllOnErrorEvent(-88000, BundlePool.obtain());
                    return;
                }

                Object vodResult = ioTResponse.getData();
                if (vodResult == null) return;
                Log.d(TAG, "onResponse: data " + vodResult.toString());
                // The data is cast to a JSONObject, and only the first "vodList" entry is used; a
                // missing list or entry reports -88000.
                JSONObject jsonObjectCloudRecordGetResult = (JSONObject) vodResult;

                JSONArray jarray = jsonObjectCloudRecordGetResult.optJSONArray("vodList");

                JSONObject recordInfo = jarray == null ? null : jarray.optJSONObject(0);
                if (recordInfo == null) {
                    notifyAllOnErrorEvent(-88000, BundlePool.obtain());
                    return;
                }

                String beginTime = recordInfo.optString("beginTime");
                String endTime = recordInfo.optString("endTime");
                String vodUrl = recordInfo.optString("vodUrl");
                String fileName = recordInfo.optString("fileName");
                Bundle bundle = BundlePool.obtain();
                bundle.putString("arg1", fileName);
                // The file name is announced before the SDK receives the source, so listeners
                // learn the name before any state events.
                notifyAllOnPlayerEvent(EVENT_CODE_FILE_NAME, bundle);
                // Uses the timeOffset captured when playVideo was called, not mOffsetTime at
                // response time.
                mExoHlsPlayer.setDataSourceByIPCRecordFileName(mDeviceInfo.getDeviceId(), fileName, timeOffset);
                mExoHlsPlayer.prepare();
                mOffsetTime = 0;

            }

        });
    }


    /**
     * Sets the source and prepares at once; the stored offset is then cleared as in the lookup
     * path.
     */
    public void playVideoWithName(final String fileName, final int offsetTime) {
        mExoHlsPlayer.setDataSourceByIPCRecordFileName(mDeviceInfo.getDeviceId(), fileName, offsetTime);
        mExoHlsPlayer.prepare();
        mOffsetTime = 0;
    }

    /**
     * Affects only which screenshot path is used; the SDK render mode stays as set in the
     * constructor.
     */
    public void setUseExternal(boolean useExternal) {
        isUseExternal = useExternal;
    }

    public void setUseExternalRender(boolean useExternal) {
        mExoHlsPlayer.setUseExternalRender(useExternal);
        // Each SDK frame update asks the GL view to redraw, and that view then pulls the frame
        // through the provider from setDisplay; updates before setDisplay are dropped.
        mExoHlsPlayer.setOnExternalRenderListener(new OnExternalRenderListener() {
            @Override
            public void onVideoFrameUpdate(int i, int i1, long l) {
                if (mRenderPhotoView instanceof PhotoGLTextureView)
                    ((PhotoGLTextureView) mRenderPhotoView).requestRender();
            }
        });

        mExoHlsPlayer.setOnRenderedFirstFrameListener(new OnRenderedFirstFrameListener() {
            @Override
            public void onRenderedFirstFrame() {
                Log.i(TAG, "first frame!");

            }
        });

        // Size changes are only logged; the reported size comes from the pulled frames instead.
        mExoHlsPlayer.setOnVideoSizeChangedListener(new OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(int width, int height) {
                Log.i(TAG, "onVideoSizeChanged: width: " + width + " height: " + height);
            }
        });
    }


    /**
     * 更新当前播放的时间
     */
    private void startProgressTimesTimer() {
        // Any running timer is cancelled first, so repeated ready states do not stack timers.
        if (mProgressTimesTimer != null) {
            mProgressTimesTimer.cancel();
            mProgressTimesTimer = null;
        }
        mProgressTimesTimer = new Timer();
        // The first tick runs after 1000 ms and then every 500 ms on the Timer's own background
        // thread, so progress events arrive off the calling thread.
        mProgressTimesTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Once isPlaying() is false, the timer cancels itself; only another ready state
                // (state 3) starts a new one.
                if (!isPlaying()) {
                    cancelProgressTimesTimer();
                    return;
                }
                long recordDuration = mExoHlsPlayer.getCurrentPosition();
                Log.d(TAG, "run: recordDuration " + recordDuration);
                mProgressBundle.putLong("currentTime", recordDuration);
                // Event 10014 carries the SDK position as a long under "currentTime".
                notifyAllOnPlayerEvent(10014, mProgressBundle);
            }
        }, 1000, 500);
    }

    /**
     * 关闭计时器
     */
    private void cancelProgressTimesTimer() {
        // A second call finds null and does nothing, so both the ended state and the self-stopping
        // task can call this.
        if (mProgressTimesTimer != null) {
            mProgressTimesTimer.cancel();
            mProgressTimesTimer = null;
        }
    }
}
