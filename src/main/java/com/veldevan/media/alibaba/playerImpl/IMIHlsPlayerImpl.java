/*
 * Adapts an HlsVideoView to the IMIBsePlayer contract for cloud HLS playback of a device's
 * recordings. Data moves through three calls in order. setDataSource copies the time range, token,
 * session and limit from a Bundle into fields. prepare merges those fields with the device model
 * and id from deviceInfo into the shared params JSON. start passes params to setSrc, which checks
 * them, builds a URI and hands everything to the view. Events from the view come back through
 * receiveEvent and are turned into progress, buffering, ready, completion and error notifications.
 */
package com.veldevan.media.alibaba.playerImpl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.TextureView;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILBundlePool;
import com.veldevan.media.player.IMIBsePlayer;
import com.melvenex.cameralib.player.listener.IRecordTimeListener;
import com.veldevan.media.player.listener.ISnapCallback;
import com.veldevan.media.player.listener.OnPlayerEventListener;
import com.veldevan.mp4.IRecordListener;
import com.facebook.react.bridge.ReadableArray;
import com.fentaria.loglib.Ilog;
import com.fentaria.media.HlsVideoView;
import com.fentaria.media.PlayerEventEmitter;

import java.text.MessageFormat;
import java.util.ArrayList;

public class IMIHlsPlayerImpl extends IMIBsePlayer implements PlayerEventEmitter.EventListener {

    /**
     * Keys of the params JSON read by setSrc; the token, session and limit keys are also used to
     * read the Bundle in setDataSource.
     */
    public static final String PROP_PRODUCT_KEY = "productKey";
    public static final String PROP_DEVICE_ID = "deviceId";
    public static final String PROP_START_TIME_KEY = "startTime";
    public static final String PROP_END_TIME_KEY = "endTime";
    public static final String PROP_SESSION_ID_KEY = "sessionId";
    public static final String PROP_TOKEN_KEY = "token";
    public static final String PROP_INTELLIGENTTYPELIST_KEY = "intelligentTypeList";
    public static final String PROP_LIMIT_KEY = "limit";

    public String fileId;

    /**
     * Defaults to -1 when the Bundle lacks the key; prepare copies it into params and setSrc
     * parses it back with Long.parseLong.
     */
    public long startTime;
    public long endTime;
    public String token;
    public String sessionId;
    public int limit;

    public HlsVideoView videoView;
    public ViewGroup container;
    public DeviceInfo deviceInfo;
    public final String TAG = "IMIHlsPlayerImpl";

    /**
     * Taken from the Bundle with a default of 0 and cleared to 0 by playVideoWithName.
     */
    public int offsetTime;

    /**
     * deviceInfo must be non-null before prepare, which reads the model and device id from it.
     */
    public IMIHlsPlayerImpl(Context context, DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
        init(context);
    }

    /**
     * Registering this object as the view's event listener is what routes playback events into
     * receiveEvent.
     */
    public final void init(Context context) {
        videoView = new HlsVideoView(context);
        videoView.setUseTextureView(true);
        videoView.setPLayerEventListener(this);
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public void screenshot(float width, float height, ISnapCallback iSnapCallback) {
        // Scaling happens only when both sizes are positive; otherwise the captured bitmap is
        // passed through as is. Example: a 1280x720 capture with width=640, height=360 is scaled by 0.5
        // on each axis.
        screenshot(bitmap -> {
            if (height > 0.0f && width > 0.0f) {
                Matrix matrix = new Matrix();
                matrix.postScale(width / bitmap.getWidth(), height / bitmap.getHeight());
                iSnapCallback.onSnap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
                return;
            }
            iSnapCallback.onSnap(bitmap);
        });
    }

    @Override
    public void screenshot(ISnapCallback iSnapCallback) {
        if (videoView == null) {
            iSnapCallback.onSnap(null);
            return;
        }
        // getVideoWidth and getVideoHeight return 0 here, so the bitmap is taken at the texture
        // view's own size.
        TextureView videoSurfaceView = (TextureView) videoView.getExoPlayerView().getVideoSurfaceView();
        // The cast relies on init having asked the view for a texture view; getBitmap then copies
        // the current frame.
        iSnapCallback.onSnap(videoSurfaceView.getBitmap());
    }

    @Override
    public void start() {
        super.start();
        // prepare must have run first so that params holds every key setSrc reads, including the
        // intelligent type list array.
        setSrc(params);
    }

    @Override
    public void stop() {
        super.stop();
        Ilog.d(TAG, "stop() ");
        // Stopping only pauses the view and keeps its source; reset and destroy are the calls that
        // release it.
        setPaused(true);
    }

    @Override
    public void resume() {
        super.resume();
        setPaused(false);
        Ilog.d(TAG, "resume() ");
    }

    public void setSrc(JSONObject jSONObject) {
        Log.d(TAG, " onSuccess setSrc");

        // fastjson's getString returns the text of numeric values, so the long times stored by
        // prepare come back as digit strings.
        String deviceId = jSONObject.getString(PROP_DEVICE_ID);
        String productKey = jSONObject.getString(PROP_PRODUCT_KEY);
        String startTime = jSONObject.getString(PROP_START_TIME_KEY);
        String endTime = jSONObject.getString(PROP_END_TIME_KEY);
        String token = jSONObject.getString(PROP_TOKEN_KEY);
        String sessionId = jSONObject.getString(PROP_SESSION_ID_KEY);
        Object rawTypeList = jSONObject.getJSONArray(PROP_INTELLIGENTTYPELIST_KEY).toJavaList(Object.class);

        ArrayList<Object> intelligentTypeList = (ArrayList) rawTypeList;
        // Invalid input returns silently, without telling listeners; an empty sessionId, the
        // setDataSource default, stops playback here.
        if (TextUtils.isEmpty(productKey) || TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(deviceId)) {
            Log.w(TAG, " productKey || sessionId || deviceId null");
            return;
        }
        if (startTime == null || endTime == null) {
            Log.w(TAG, " startTime || endTime  null");
            return;
        }

        int limit = jSONObject.getIntValue(PROP_LIMIT_KEY);
        // A missing or zero limit becomes 20; for example a Bundle without the limit key gives
        // getInt 0, so 20 is used.
        if (limit == 0) limit = 20;

        String templateUrl = "https://local/video/{0}/{1}.imisv";
        String url = MessageFormat.format(templateUrl, deviceId, sessionId);
        Uri silveruri = Uri.parse(url);
        // Long.parseLong throws NumberFormatException if either time string is not a whole number.
        videoView.setSource(productKey, deviceId, Long.parseLong(startTime), Long.parseLong(endTime), token, limit, sessionId, intelligentTypeList, silveruri, null, null);

    }

    @Override
    public void setDataSource(Bundle bundle) {
        fileId = bundle.getString(BUNDLE_KEY_FILE_ID);
        startTime = bundle.getLong(BUNDLE_KEY_STARTTIME, -1);
        endTime = bundle.getLong(BUNDLE_KEY_ENDTIME, -1);
        // Token and session default to empty strings, limit to 0 when absent.
        token = bundle.getString(PROP_TOKEN_KEY, "");
        sessionId = bundle.getString(PROP_SESSION_ID_KEY, "");
        limit = bundle.getInt(PROP_LIMIT_KEY);

        offsetTime = bundle.getInt(BUNDLE_KEY_OFFSET_TIME, 0);
        Ilog.d(TAG, " setDataSource #  mFileID " + fileId);

        if (TextUtils.isEmpty(fileId)) return;

    }

    public void playVideoWithName(String name, int offset) {
        offsetTime = 0;
    }

    @Override
    public void startRecord(String path) {

    }

    @Override
    public void stopRecord(IRecordListener iRecordListener) {
    }

    @Override
    public boolean unAvailable() {
        return videoView == null;
    }

    public void setPropTextTracks(HlsVideoView ijkVideoView, @javax.annotation.Nullable ReadableArray textTracks) {
        videoView.setTextTracks(textTracks);
    }

    /**
     * Maps view event names to listener callbacks; prepare, load, resume and pause events are only
     * logged.
     */
    @Override
    public void receiveEvent(String event, @Nullable org.json.JSONObject jsonObject) {
        Log.d(TAG, "receiveEvent: key " + event + " info: " + jsonObject);
        switch (event) {
            case "onPrepare":
            case "onVideoLoad":
            case "onVideoResume":
                break;
            case "onVideoProgress": {
                if (jsonObject != null) {
                    double currentTime = jsonObject.optDouble("currentTime");
                    // eventBundle is one instance reused for every progress event, so a null
                    // payload resends the previous currentTime.
                    eventBundle.putDouble("currentTime", currentTime);
                }
                notifyAllOnPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_PROGRESS_CHANGE, eventBundle);
            }
            break;
            case "onVideoEnd":
                notifyOnCompletion(this);
                // falls through to the error handling below
            case "onVideoError": {
                // An end event also reaches here, so listeners get onCompletion followed by error
                // -88012 and the view is paused.
                stop();
                Bundle bundle = ILBundlePool.obtain();
                if (jsonObject != null) {
                    String errorString = jsonObject.optString("errorString");
                    bundle.putString("arg1", errorString);
                }
                notifyAllOnErrorEvent(-88012, bundle);
            }
            break;
            case "onVideoBuffer": {
                if (jsonObject != null) {
                    boolean isBuffering = jsonObject.optBoolean("isBuffering");
                    if (isBuffering) {
                        notifyAllOnPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_BUFFERING, ILBundlePool.obtain());
                    } else {
                        Bundle bundle = ILBundlePool.obtain();
                        // The player duration is in milliseconds; 125400 ms is reported as 125
                        // seconds.
                        int duration = getDuration() / 1000;
                        bundle.putInt("duration", duration);
                        notifyAllOnPlayerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_READY, bundle);
                    }
                }
            }
            break;
            case "onVideoPause":
            default:
            break;
        }

    }

    @Override
    public void pause() {
        super.pause();
        setPaused(true);
        Ilog.d(TAG, "pause() ");
    }

    @Override
    public void seekTo(int i) {
        // The position is treated as seconds by setSeek; seekTo(90) seeks to 90000 ms.
        Ilog.i(TAG, "seekTo: position " + i);
        setSeek(i);
    }

    @Override
    public void setRecordTimeListener(IRecordTimeListener iRecordTimeListener) {
    }

    @Override
    public void setVolume(float volume) {
        setVolume_N(volume);
    }

    @Override
    public boolean isMute() {
        // Any volume at or below zero counts as muted.
        return videoView.getPlayer().getVolume() <= 0;
    }

    @Override
    public void reset() {
        super.reset();
        videoView.release();
    }

    @Override
    public void prepare(Context context) {
        super.prepare(context);
        Log.d(TAG, "prepare: ");
        // Reports -88000 when there are no params; a successful prepare reports 300.
        if (params == null) {
            notifyPrepared(-88000);
            return;
        }
        String model = deviceInfo.getModel();
        String deviceId = deviceInfo.getDeviceId();

        // The device model is stored as the product key that setSrc checks and passes on.
        params.put(PROP_PRODUCT_KEY, model);
        params.put(PROP_DEVICE_ID, deviceId);
        params.put(PROP_START_TIME_KEY, startTime);
        params.put(PROP_END_TIME_KEY, endTime);
        params.put(PROP_SESSION_ID_KEY, sessionId);
        params.put(PROP_TOKEN_KEY, token);
        params.put(PROP_LIMIT_KEY, limit);
        // An empty array keeps setSrc's getJSONArray call on this key from returning null.
        params.put(PROP_INTELLIGENTTYPELIST_KEY, new JSONArray());
        notifyPrepared(300);
    }

    @Override
    public int getSpeed() {
        return 0;
    }

    @Override
    public void setSpeed(int i) {
    }

    @Override
    public void destroy() {
        super.destroy();
        videoView.release();
    }

    @Override
    public int getCurrentPosition() {
        // The player position is a long in milliseconds and is narrowed to int.
        return (int) videoView.getPlayer().getCurrentPosition();
    }

    @Override
    public int getDuration() {
        Log.d(TAG, "getDuration: " + videoView.getPlayer().getDuration());
        return (int) videoView.getPlayer().getDuration();
    }

    @Override
    public String getStreamConnectType() {
        // Reports "ImiCloudHls" while a view exists, else an empty string.
        return videoView != null ? "ImiCloudHls" : "";
    }

    public void setMuted(boolean paramBoolean) {
        videoView.setMutedModifier(paramBoolean);
    }

    @Override
    public void setDisplay(Object paramObject) {
        // Only the first container is used; later calls return early even if they pass a different
        // view.
        if (container != null) return;
        if (paramObject instanceof ViewGroup) {
            container = (ViewGroup) paramObject;
            container.addView(this.videoView);
            Log.d(TAG, "setDisplay:   " + paramObject);
        } else {
            // Anything other than a ViewGroup is rejected with an exception.
            throw new IllegalArgumentException(" must be ViewGroup  ");
        }
    }

    public void setFullscreen(boolean paramBoolean) {
        videoView.setFullscreen(paramBoolean);
    }

    public void setPaused(boolean paramBoolean) {
        videoView.setPausedModifier(paramBoolean);
    }

    public void setProgressUpdateInterval(float paramFloat) {
        videoView.setProgressUpdateInterval(paramFloat);
    }

    public void setSeek(float secode) {
        // Seconds become milliseconds rounded to the nearest unit, so 1.5 gives 1500.
        long tsm = Math.round(secode * 1000.0f);
        videoView.seekTo(tsm);
    }

    public void setVolume_N(float volume) {
        videoView.setVolumeModifier(volume);
    }

    public final void clearState() {

    }

    /**
     * Bundle keys read by setDataSource.
     */
    public static final String BUNDLE_KEY_FILE_ID = "bundle_key_file_id";
    public static final String BUNDLE_KEY_STARTTIME = "bundle_key_startTime";
    public static final String BUNDLE_KEY_ENDTIME = "bundle_key_endTime";
    public static final String BUNDLE_KEY_OFFSET_TIME = "bundle_key_offset_time";

    public static final String BUNDLE_KEY_FILE_NAME = "bundle_key_file_name";
    public static final int EVENT_CODE_FILE_NAME = 820;

    /**
     * Filled by prepare and read by start through setSrc.
     */
    public JSONObject params = new JSONObject();

    /**
     * Obtained once from the pool at construction and reused for every progress event.
     */
    public final Bundle eventBundle = ILBundlePool.obtain();

}
