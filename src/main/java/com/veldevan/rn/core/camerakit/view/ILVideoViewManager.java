/*
 * Exposes a React Native native view, registered as RTCIMIVideoView, that wraps a BaseVideoView
 * and turns JS props and commands into player calls. The dataSource prop picks a player (HLS,
 * cloud VOD or local-camera VOD) and installs it once through setPlayProxy. It then fills a pooled
 * Bundle with the playback parameters and hands it to the view, while other props adjust volume,
 * speed, aspect, zoom, lens correction, split rendering and a mirror display. receiveCommand maps
 * numeric codes from CommandCodes to playback, seek, snapshot and recording calls, and unknown
 * codes fall through to an overridable hook. A PlayerEventForwarder installed with the player
 * relays player callbacks to JS as view events keyed by the view id, while snapshot and record
 * results go out through ReactNativeDataUtils.emit.
 */
package com.veldevan.rn.core.camerakit.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILBundlePool;
import com.veldevan.common.utils.ILFilePathUtils;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.decoder.bean.DecoderType;
import com.veldevan.decoder.bean.RenderType;
import com.veldevan.decoder.utils.VideoRenderFactory;
import com.veldevan.decoder.videoview.OnZoomScaleListener;
import com.veldevan.decoder.videoview.VideoViewGl;
import com.veldevan.iot.ILIotKit;
import com.veldevan.localdevkit.client.camea.bean.ILAVMode;
import com.veldevan.media.alibaba.playerImpl.ALHlsPlayerImpl;
import com.veldevan.media.alibaba.playerImpl.ALVodPlayerImpl;
import com.veldevan.media.localcamera.LocalCameraPlayerImpl;
import com.veldevan.media.localcamera.bean.LocalDeviceInfo;
import com.veldevan.media.player.IPlayer;
import com.melvenex.cameralib.player.listener.IPlayerModeListener;
import com.melvenex.cameralib.player.listener.IRecordTimeListener;
import com.veldevan.media.player.listener.OnCompletionListener;
import com.veldevan.media.player.listener.OnErrorEventListener;
import com.veldevan.media.player.listener.OnPlayerEventListener;
import com.veldevan.media.player.videoview.BasePlayerVideoView;
import com.veldevan.media.player.videoview.BaseVideoView;
import com.veldevan.mp4.IRecordListener;
import com.veldevan.net.utils.RxUtil;
import com.veldevan.rn.core.utils.CameraPlayerUtils;
import com.veldevan.rn.core.ReactNativeDataUtils;
import com.veldevan.vrlib.DisplayMode;
import com.veldevan.vrlib.TextureSourceType;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.fentaria.loglib.Ilog;
import com.fentaria.rn.CommandCodes;
import com.fentaria.rn.CommandCodes.CommandCodeValues;
import com.fentaria.rn.ReactContextProvider;
import com.fentaria.rn.ReactVideoView;
import com.fentaria.rn.RnRuntimeManager;
import com.fentaria.rn.VideoEventNames;

import io.reactivex.Flowable;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ILVideoViewManager extends SimpleViewManager<BaseVideoView> {
    /**
     * Also used as REACT_CLASS, so the name JS uses to mount this component is the same string as
     * the log tag.
     */
    private static final String TAG = "RTCIMIVideoView";
    private static final String REACT_CLASS = TAG;
    public static final int MSG_UPDATE_SEEK_PROGRESS = 1001;
    public static final int UPDATE_DURATION = 500;


    /**
     * Keys of the WritableMaps sent to JS. Of these, the shown code fills only code and extra, and
     * extra holds a message, a file path, a nested map, a mode array or a time, depending on the
     * event.
     */
    public static final String EVENT_PROP_WHAT = "what";
    public static final String EVENT_PROP_CODE = "code";
    public static final String EVENT_PROP_CURRENT_TIME = "currentTime";
    public static final String EVENT_PROP_EXTRA = "extra";
    public static final String EVENT_PROP_SEEK_TIME = "seekTime";
    public static final String EVENT_PROP_DURATION = "duration";
    public static final String EVENT_PROP_ERROR = "error";
    public static final String EVENT_PROP_STREAM_TYPE = "streamConnectType";


    /**
     * Keys read from the dataSource prop map in setDataSource. fileName serves both the hls and
     * the vod sub-maps, and the sub-map itself sits under the key named by the playerClass value.
     */
    public static final String DATA_SOURCE_DID = "did";
    public static final String DATA_SOURCE_HLS_EVENT_ID = "eventID";
    public static final String DATA_SOURCE_HLS_FILENAME = "fileName";
    public static final String DATA_SOURCE_VOD_START_TIME = "startTime";
    public static final String DATA_SOURCE_VOD_END_TIME = "endTime";
    public static final String DATA_SOURCE_OFFSET_TIME = "offsetTime";
    public static final String DATA_SOURCE_INTERCOM_AUDIO_PARAMS = "audioParams";
    public static final String DATA_SOURCE_PLAYER_CLASS = "playerClass";
    public static final String DATA_SOURCE_MIRROR_VIEW_ID = "mirrorViewId";
    /**
     * 是否是特殊通道
     */
    public static final String DATA_SOURCE_SPECIAL_CALL_CHANNEL = "isSpecialCallChannel";


    /**
     * Holds the nativeId from the latest setNativeId call. The field lives on the manager, not on
     * a view, so each call overwrites the value left by the previous view.
     */
    public String reactNativeId;

    /**
     * Source-only annotation used as a namespace for playerClass strings. setDataSource branches
     * only on HLS and VOD, so any other value, LIVE included, installs no player there.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PlayerModeType {
        String HLS = "hls";
        String LIVE = "live";
        String VOD = "vod";
    }

    @Nonnull
    @Override
    public BaseVideoView createViewInstance(@Nonnull ThemedReactContext reactContext) {
        // The view keeps its ThemedReactContext. Code below gets a context back through a
        // ReactContextProvider cast of the view to emit events and to resolve other views by tag.
        ReactVideoView view = new ReactVideoView(reactContext);
        view.reactContext = reactContext;
        Log.d(getName(), " RTCIMIVideoView createViewInstance:mRNCommVideoView " + view);
        return view;
    }

    @Nonnull
    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public void addEventEmitters(@Nonnull ThemedReactContext reactContext,
                                 @Nonnull BaseVideoView view) {
        super.addEventEmitters(reactContext, view);
        Log.d(getName(), "addEventEmitters: " + view);
    }

    @ReactProp(name = "seekTo")
    public void seekTo(BaseVideoView view, double currentTime) {
        Ilog.d(TAG, "   seekTo  position " + currentTime);
        // The JS number is truncated toward zero, so 12.9 seeks to 12.
        view.seekTo((int) currentTime);
    }

    @ReactProp(name = "mute")
    public void isMute(BaseVideoView view, boolean mute) {
        Ilog.d(TAG, "   isMute  mute " + mute);
        // Muting sets volume to 0 and unmuting sets it to full 1.0, so this overrides any value
        // set earlier through the volume prop.
        view.setVolume(mute ? 0.0f : 1.0f);
    }

    /**
     * When JS clears this prop, React Native passes defaultFloat, so the view becomes silent
     * rather than returning to full volume.
     */
    @ReactProp(defaultFloat = 0f, name = "volume")
    public void setVolume(BaseVideoView view, float volume) {
        Ilog.d(TAG, "   setVolume  volume " + volume);
        view.setVolume(volume);
    }

    /**
     * A cleared prop resets speed to 1. The speed command reaches the same view.setSpeed through
     * doSpeed.
     */
    @ReactProp(defaultInt = 1, name = "speed")
    public void setSpeed(BaseVideoView view, int speed) {
        Ilog.d(TAG, "   setSpeed  speed " + speed);
        view.setSpeed(speed);
    }

    /**
     * 已废弃
     */
    @ReactProp(name = "aspectRatio")
    public void aspectRatio(VideoViewGl view, int inArray) {
        // Declared against VideoViewGl rather than BaseVideoView and only logs a warning, so the
        // value has no effect.
        Ilog.w(TAG, "aspectRatio 已废弃函数");
    }

    /**
     * 画面显示比例
     *
     * @param view
     * @param full 2:铺满高度，其余值按显示比例设置
     */
    @ReactProp(name = "renderAspectRatio")
    public void renderAspectRatio(BaseVideoView view, int full) {
        Ilog.d(TAG, "   aspectRatio  full " + full);
        // The change is posted one millisecond later on the calling thread's looper instead of
        // applied inline, so it runs after the current message finishes. A value of 2 selects full
        // height, and any other value, e.g. 1, goes to setAspectRatio unchanged.
        new Handler(Looper.myLooper()).postDelayed(() -> {
            if (full == 2){
                view.setFullHeight();
            }else{
                view.setAspectRatio(full);
            }
        }, 1);
    }

    /**
     * 画面放大比例
     */
    @ReactProp(name = "scaleRatio")
    public void setScale(BaseVideoView view, float ratio) {
        Ilog.d(TAG, "   setScale  ratio " + ratio);
        // Deferred the same way as renderAspectRatio: one millisecond later on the calling
        // thread's looper.
        new Handler(Looper.myLooper()).postDelayed(() -> {
            view.setScale(ratio);
        }, 1);
    }

    @ReactProp(name = "dataSource")
    public void setDataSource(BaseVideoView view, ReadableMap dataSource) {
        Log.d(TAG, "setDataSource: dataSource " + dataSource.toString());
        // Only a BasePlayerVideoView can take the player proxy installed below, so other views
        // ignore the prop.
        if (!(view instanceof BasePlayerVideoView)) {
            return;
        }

        // The Bundle comes from ILBundlePool and is handed to view.setDataSource at the end. The
        // early returns below leave without that hand-off.
        Bundle bundle = ILBundlePool.obtain();
        String did = dataSource.getString(DATA_SOURCE_DID);
        // The device is first looked up by the did in the map and otherwise taken from
        // RnRuntimeManager's current device. With neither available there is nothing to play, and
        // the prop is dropped before any player is created.
        DeviceInfo deviceInfo = ILIotKit.getDeviceManager().getDev(did);
        if (deviceInfo == null) {
            deviceInfo = RnRuntimeManager.getInstance().getCurDeviceInfo();
        }
        if (deviceInfo == null) {
            return;
        }
        IPlayer player = null;
        String playerClass = dataSource.getString(DATA_SOURCE_PLAYER_CLASS);
        // The player is created and installed before its sub-map is checked. setPlayProxy does
        // nothing when the view already has a player, so the first dataSource decides the player
        // type for the life of the view.
        boolean isHls = PlayerModeType.HLS.equals(playerClass);
        if (isHls) {
            // hls 使用默认解码
            player = new ALHlsPlayerImpl(view.getContext(), deviceInfo);
            setPlayProxy(view, player, false, false);
            ReadableMap hls = dataSource.getMap(playerClass);
            // A missing hls sub-map returns after the player is installed but before
            // view.setDataSource, so the view keeps the player with no source.
            if (hls == null) {
                return;
            }
            String id = hls.getString(DATA_SOURCE_HLS_EVENT_ID);
            String fileName = hls.getString(DATA_SOURCE_HLS_FILENAME);
            bundle.putString("bundle_key_file_id", id);
            bundle.putString("bundle_key_file_name", fileName);
        } else if (PlayerModeType.VOD.equals(playerClass)) {
            Log.i(TAG, "setDataSource getIsLocalConnect: " + deviceInfo.getIsLocalConnect());

            // Locally connected devices get a LocalCameraPlayerImpl with hardware decoding and
            // SurfaceTexture input, plus an ILAVMode in the bundle. Remote devices use
            // ALVodPlayerImpl with the view's default initial().
            boolean currentDeviceIsLocal = deviceInfo.getIsLocalConnect();
            if (currentDeviceIsLocal) {
                LocalDeviceInfo localDeviceInfo = new LocalDeviceInfo();
                player = new LocalCameraPlayerImpl(localDeviceInfo);
                // 使用硬解码
                setPlayProxy(view, player, false, true);
                bundle.putSerializable("bundle_key_av_mode", new ILAVMode(902, ""));

            } else {
                player = new ALVodPlayerImpl(deviceInfo, view.getContext());
                setPlayProxy(view, player, false, false);
            }
            ReadableMap vod = dataSource.getMap(playerClass);
            if (vod == null) {
                return;
            }
            // startTime, endTime and fileName default to 0, 0 and an empty string when absent. For
            // example, a vod map of just {startTime: 100} yields start 100, end 0 and fileName "".
            int startTime = 0;
            if (vod.hasKey(DATA_SOURCE_VOD_START_TIME)) {
                startTime = vod.getInt(DATA_SOURCE_VOD_START_TIME);
            }
            int endTime = 0;
            if (vod.hasKey(DATA_SOURCE_VOD_END_TIME)) {
                endTime = vod.getInt(DATA_SOURCE_VOD_END_TIME);
            }
            String fileName = "";
            if (vod.hasKey(DATA_SOURCE_HLS_FILENAME)) {
                fileName = vod.getString(DATA_SOURCE_HLS_FILENAME);
            }


            Log.i(TAG, "setDataSource vod mode : fileName " + fileName
                    + " startTime " + startTime
                    + " endTime :" + endTime
                    + " fileName " + fileName);
            bundle.putInt("bundle_key_start_time", startTime);
            bundle.putInt("bundle_key_end_time", endTime);
            // The vod file name goes under bundle_key_fileName, a different key from the
            // bundle_key_file_name used by the hls branch.
            bundle.putString("bundle_key_fileName", fileName);
        }

        // offsetTime is checked for an explicit null as well as for presence, so {offsetTime:
        // null} adds nothing. This entry, audioParams and the special-channel flag are added for
        // every playerClass, including ones that installed no player here.
        if (dataSource.hasKey(DATA_SOURCE_OFFSET_TIME) && !dataSource.isNull(DATA_SOURCE_OFFSET_TIME)) {
            int offsetTime = dataSource.getInt(DATA_SOURCE_OFFSET_TIME) ;

            bundle.putInt("bundle_key_offset_time", offsetTime);
        }
        if (dataSource.hasKey(DATA_SOURCE_INTERCOM_AUDIO_PARAMS)) {
            int audioParams = dataSource.getInt(DATA_SOURCE_INTERCOM_AUDIO_PARAMS);
            // Stored under the JS key name itself, unlike the other entries, which use bundle_key_
            // names.
            bundle.putInt(DATA_SOURCE_INTERCOM_AUDIO_PARAMS, audioParams);
        }

        // 是否是特殊通道
        if (dataSource.hasKey(DATA_SOURCE_SPECIAL_CALL_CHANNEL)) {
            boolean specialCallChannel = dataSource.getBoolean(DATA_SOURCE_SPECIAL_CALL_CHANNEL);
            bundle.putBoolean("bundle_key_call_channal_is_special", specialCallChannel);
        }

        view.setDataSource(bundle);
    }

    @ReactProp(name = "lensCorrect")
    public void lensCorrect(BaseVideoView videoView, ReadableMap lensOsd) {
        Ilog.d(getName(), "RTCIMIVideoView updateOSDWaterXY ReadableMap ->" + lensOsd.toString());

        // Lens correction and horizontal split rendering exclude each other. While the view
        // renders in Plane_HORIZONTAL_SPLIT this prop is ignored, and splitHorizontalMode replaces
        // whatever mode this sets.
        if (videoView.getRenderViewType() == DisplayMode.Plane_HORIZONTAL_SPLIT) {
            Ilog.d(TAG, "horizontal split mode error > cannot be set lensCorrect");
            return;
        }

        // Missing keys fall back to use false, x 0, y 0 and r 1.1, so an empty map targets the
        // plain Plane mode.
        boolean use = false;
        float x = 0;
        float y = 0;
        float r = 1.1f;

        if (lensOsd.hasKey("use")) {
            use = lensOsd.getBoolean("use");
        }

        if (lensOsd.hasKey("x")) {
            x = (float) lensOsd.getDouble("x");
        }

        if (lensOsd.hasKey("y")) {
            y = (float) lensOsd.getDouble("y");
        }

        if (lensOsd.hasKey("r")) {
            r = (float) lensOsd.getDouble("r");
        }

        // The wanted render type is Plane_OSD when use is true and Plane otherwise. It is built
        // first so its display mode can be compared with the current one.
        RenderType renderType =
                VideoRenderFactory.RENDER_PREVIEW_VIDEO_YUV.createPlane(use ? DisplayMode.Plane_OSD : DisplayMode.Plane);
        // When the view is already in the wanted mode, nothing is rebuilt. With use true only x, y
        // and r are refreshed, and with use false the call simply ends.
        if (renderType.getDisplayMode() == videoView.getRenderViewType()) {
            if (use) {
                videoView.updateOSDWaterXY(x, y, r);
            }
            return;
        }

        // The current device is consulted only when a mode change is needed. Locally connected
        // devices get SurfaceTexture as the texture source, matching the hard-decoding setup in
        // setPlayProxy.
        boolean isLocal = false;
        DeviceInfo curDeviceInfo = RnRuntimeManager.getInstance().getCurDeviceInfo();
        if (curDeviceInfo != null) {
            isLocal = curDeviceInfo.getIsLocalConnect();
        }

        // 纹理类型
        if (isLocal) {
            renderType.setTextureSourceType(TextureSourceType.SurfaceTexture);
        }

        // 渲染模式
        videoView.changeVideoRender(renderType);

        Log.i(TAG, "lensCorrect: osdR " + r);
        // After a switch, x, y and r are pushed even when use is false. For example, {use: false}
        // switches to Plane and still sends 0, 0 and 1.1.
        videoView.updateOSDWaterXY(x, y, r);

    }

    @ReactProp(defaultInt = -1, name = "mirrorViewId")
    public void setMirrorViewID(BaseVideoView view, int mirrorViewId) {
        Log.d(TAG, "setDisplay setMirrorViewID: " + mirrorViewId);
        VideoViewGl videoView = null;
        // Only positive ids are resolved, so the default -1, or 0, leaves the display as it is.
        // The id must also resolve to a VideoViewGl, or the prop is ignored.
        if (mirrorViewId > 0) {
            View viewById = ReactNativeDataUtils.resolveNativeView(((ReactContextProvider) view).getReactContext(), mirrorViewId);
            if (viewById instanceof VideoViewGl) {
                videoView = (VideoViewGl) viewById;
            }
        }

        if (videoView == null) {
            return;
        }

        // The mirror's photo texture view is given to this view's player through setDisplay. This
        // relies on setDataSource having already installed a player on this view.
        Set textureViews = new HashSet<>();
        textureViews.add(videoView.getPhotoGLTextureView());
        view.getPlayer().setDisplay(textureViews);
    }

    @ReactProp(name = "optionMap")
    public void option(BaseVideoView view, ReadableMap option) {
    }

    @ReactProp(name = "splitHorizontalMode")
    public void splitHorizontalMode(BaseVideoView view, ReadableMap params) {
        // renderSplitMode is read with getInt and so must be present. A negative value leaves
        // rendering and split mode unchanged.
        int splitMode = params.getInt("renderSplitMode");
        Ilog.i(TAG, "splitHorizontal: splitMode" + splitMode);
        if (splitMode < 0) return;
        // 水平分屏模式 enum Plane_HORIZONTAL_SPLIT影响lensCorrect

        if (view.getRenderViewType() != DisplayMode.Plane_HORIZONTAL_SPLIT) {
            RenderType renderType = VideoRenderFactory.RENDER_PREVIEW_VIDEO_YUV.createPlane(DisplayMode.Plane_HORIZONTAL_SPLIT);
            boolean isLocal = false;
            DeviceInfo curDeviceInfo = RnRuntimeManager.getInstance().getCurDeviceInfo();
            if (curDeviceInfo != null) {
                isLocal = curDeviceInfo.getIsLocalConnect();
            }
            if (isLocal)
                renderType.setTextureSourceType(TextureSourceType.SurfaceTexture);
            view.changeVideoRender(renderType);
        }
        view.setSplitMode(splitMode);
    }

    public void startRecord(BaseVideoView view, ReadableArray inArray) {
        // Argument 0 is the target path. An empty path puts code -1 in the map and a failed mkdirs
        // puts code -2, and view.startRecord is then called with the path in all three cases.
        String path = ReactNativeDataUtils.getArrayPositionStr(inArray, 0);

        WritableMap map = Arguments.createMap();
        if (!TextUtils.isEmpty(path)) {
            boolean mkdirs = ILFilePathUtils.mkdirs(path);
            if (!mkdirs) {
                map.putInt(EVENT_PROP_CODE, -2);
                map.putString(EVENT_PROP_EXTRA, " mkdirs fail !");
            }
        } else {
            map.putInt(EVENT_PROP_CODE, -1);
            map.putString(EVENT_PROP_EXTRA, "Path data cant't be null");
        }
        view.startRecord(path);

        // The state event goes out at once, before any recording result. On the success path the
        // map is empty, and the outcome of stopping arrives later through stopRecord.
        ReactNativeDataUtils.emit(((ReactContextProvider) view).getReactContext(), "onIRecordState", map);
    }

    public void stopRecord(BaseVideoView view, ReadableArray inArray) {
        WritableMap map = Arguments.createMap();
        // One map is created per stop and filled by whichever callback fires. onFailed sends the
        // recorder's code and message, and onSuccess sends code 0 with the saved file path, both
        // as onIRecordState.
        view.stopRecord(new IRecordListener() {
            @Override
            public void onFailed(int code, String msg) {
                map.putInt(EVENT_PROP_CODE, code);
                map.putString(EVENT_PROP_EXTRA, msg);
                ReactNativeDataUtils.emit(((ReactContextProvider) view).getReactContext(), "onIRecordState", map);
            }

            @Override
            public void onSuccess(String file) {
                map.putInt(EVENT_PROP_CODE, 0);
                map.putString(EVENT_PROP_EXTRA, file);
                ReactNativeDataUtils.emit(((ReactContextProvider) view).getReactContext(), "onIRecordState", map);
            }
        });
    }

    public void screenshot(BaseVideoView view, ReadableArray inArray) {
        // The bitmap comes back through a callback, and argument 0 of the same array is read later
        // as the save path.
        view.screenshot(bitmap -> onSnapCallback(view, inArray, bitmap));
    }

    public void screenShotWithResolution(BaseVideoView view, ReadableArray inArray) {

        // Arguments 1 and 2 are narrowed to float and passed as the requested resolution, while
        // argument 0 remains the save path used by onSnapCallback.
        double positionDouble1 = ReactNativeDataUtils.getArrayPositionDouble(inArray, 1);
        double positionDouble2 = ReactNativeDataUtils.getArrayPositionDouble(inArray, 2);
        view.screenshot((float)positionDouble1, (float)positionDouble2, bitmap -> onSnapCallback(view, inArray, bitmap));
    }

    private void onSnapCallback(BaseVideoView view, ReadableArray inArray, Bitmap bitmap) {
        // Results go out as onCommCallback. The code is -1 for no bitmap or a non-zero result from
        // saveToLocal, -2 when saving returned 0 but the file is absent, and 0 on success.
        WritableMap map = Arguments.createMap();
        if (bitmap == null) {
            Ilog.d(TAG, "screenshot bitmap is null");
            map.putInt(EVENT_PROP_CODE, -1);
            map.putString(EVENT_PROP_EXTRA, " screenshot bitmap is null !");
            ReactNativeDataUtils.emit(((ReactContextProvider) view).getReactContext(), "onCommCallback", map);
            return;
        }

        // Saving and the existence check run in a task posted through
        // ILThreadPool.MainThreadHandler rather than directly inside the screenshot callback.
        ILThreadPool.MainThreadHandler.getInstance().post(() -> {
            String path = ReactNativeDataUtils.getArrayPositionStr(inArray, 0);
            int saveResult = CameraPlayerUtils.saveToLocal(bitmap, path);
            Ilog.d(TAG, "screenshot ret = " + saveResult);
            if (saveResult != 0) {
                map.putInt(EVENT_PROP_CODE, -1);
                map.putString(EVENT_PROP_EXTRA, " save io fail !");
                ReactNativeDataUtils.emit(((ReactContextProvider) view).getReactContext(), "onCommCallback", map);
                return;
            }
            if (new File(path).exists()) {
                map.putInt(EVENT_PROP_CODE, 0);
                map.putString(EVENT_PROP_EXTRA, " save success");
                // 通知媒体库扫描新保存的图片
                Uri uri = Uri.parse("file://" + path);
                view.getContext().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
            } else {
                map.putInt(EVENT_PROP_CODE, -2);
                map.putString(EVENT_PROP_EXTRA, "   file not found  !");
            }
            ReactNativeDataUtils.emit(((ReactContextProvider) view).getReactContext(), "onCommCallback", map);
        });
    }

    public void prepare(BaseVideoView videoView) {
        // The view's own react context is passed to prepare, and this is what the PREPARE command
        // runs.
        videoView.prepare(((ReactContextProvider) videoView).getReactContext());
    }

    public void getSpeed(BaseVideoView videoView, Promise promise) {
        // Resolves synchronously with the view's current speed and never rejects.
        promise.resolve(videoView.getSpeed());
    }


    /**
     * Accepted as a prop with no effect; the player is chosen from playerClass inside the
     * dataSource map instead.
     */
    @ReactProp(name = "playerClass")
    @Deprecated
    public void setPlayer(BaseVideoView videoView, String player) {
    }

    private void setPlayProxy(BaseVideoView view, IPlayer player, boolean isVod, boolean isHardVideo) {
        // Returns at once when a player already exists, so only the first call per view installs a
        // player and its listeners.
        if (view.getPlayer() != null) {
            return;
        }
        ((BasePlayerVideoView) view).setPlayProxy(player);
        // 播放器生命周期回调
        PlayerEventForwarder forwarder = new PlayerEventForwarder(view);
        view.setModeListener(forwarder);
        view.setRecordTimeListener(forwarder);
        view.registerOnErrorEventListener(forwarder);
        view.registerOnPlayerEventListener(forwarder);
        view.setOnPreparedListener(forwarder);
        view.setOnCompletionListener(forwarder);
        view.setVideoViewListener(forwarder);
        view.setZoomScaleListener(forwarder);
        // Hard decoding pairs DECODER_HARD with a Plane render fed from a SurfaceTexture. Every
        // other case uses the view's default initial().
        if (isHardVideo) {
            DecoderType type = new DecoderType(DecoderType.Type.DECODER_HARD);
            RenderType renderType =
                    VideoRenderFactory.RENDER_PREVIEW_VIDEO_YUV.createPlane(DisplayMode.Plane);
            renderType.setTextureSourceType(TextureSourceType.SurfaceTexture);
            view.initial(renderType, type);
        } else {
            view.initial();
        }
    }

    private View getReactView(View view) {
        // Returns its argument unchanged. The lookup of the view by its id only feeds the log
        // line, and it needs the view to be a ReactContextProvider for the cast.
        int tag = view.getId();
        Log.d(TAG, "onSnapCallback: view "
                + ReactNativeDataUtils.resolveNativeView(((ReactContextProvider) view).getReactContext(), tag)
                + " tag " + tag);
        return view;
    }

    @Override
    public void onDropViewInstance(BaseVideoView view) {
        Log.d(getName(), " RTCIMIVideoView onDropViewInstance :BaseVideoView " + view);
        // The view is destroyed before the base class releases the instance.
        view.destroy();
        super.onDropViewInstance(view);
    }

    /**
     * Turns player and view callbacks into React events for one view. Each emission first checks
     * the weak reference and drops the event once the view has been collected.
     */
    public static class PlayerEventForwarder implements OnErrorEventListener, IPlayer.OnPreparedListener,
            OnPlayerEventListener, IPlayerModeListener, IRecordTimeListener, OnCompletionListener,
            VideoViewGl.IVideoViewListener, OnZoomScaleListener {

        public WeakReference<BaseVideoView> viewRef;

        public PlayerEventForwarder(BaseVideoView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @SuppressLint("CheckResult")
        @Override
        public void onErrorEvent(int errorCode, Bundle bundle) {
            // The bundle conversion runs in a one-element Flowable composed with RxUtil.io_main().
            // The Boolean passed along is a placeholder, and the real payload is the captured map,
            // mutated in map and read in subscribe.
            WritableMap upErrorMap = Arguments.createMap();
            upErrorMap.putInt(EVENT_PROP_CODE, errorCode);
            Flowable.just(true)
                    .map(subscribe -> attachExtraForError(bundle, upErrorMap, subscribe))
                    .compose(RxUtil.io_main())
                    .subscribe(subscribe -> emitErrorChange(upErrorMap, subscribe));
        }

        @SuppressLint("CheckResult")
        @Override
        public void onPlayerEvent(int eventCode, Bundle bundle) {

            // Uses the same pipeline as onErrorEvent but ends in an onEventChange event. The code
            // is set before the stream starts, and extra is added only when the bundle is
            // non-null.
            WritableMap upEventMap = Arguments.createMap();
            upEventMap.putInt(EVENT_PROP_CODE, eventCode);
            Flowable.just(true)
                    .map(subscribe -> attachExtraForEvent(bundle, upEventMap, subscribe))
                    .compose(RxUtil.io_main())
                    .subscribe(subscribe -> emitEventChange(upEventMap, subscribe));
        }

        @Override
        public void onModeChange(Set<Integer> modeSet) {

            // The set's integers are copied in iteration order into an array under extra. For
            // example, a set iterating as 1 then 3 becomes extra: [1, 3].
            WritableArray upArray = Arguments.createArray();
            WritableMap upModeMap = Arguments.createMap();
            for (Integer integer : modeSet) {
                upArray.pushInt(integer);
            }
            upModeMap.putArray(EVENT_PROP_EXTRA, upArray);
            if (viewRef.get() != null) {
                ReactNativeDataUtils.receiveEvent(((ReactContextProvider) viewRef.get()).getReactContext(),
                        viewRef.get().getId(), "onModeChange", upModeMap);
            }
        }


        @Override
        public void onPrepare(IPlayer iPlayer, int status) {
            WritableMap upStatusMap = Arguments.createMap();
            // The prepare status goes out as code in onPrepared.
            upStatusMap.putInt(EVENT_PROP_CODE, status);
            if (viewRef.get() != null) {
                ReactNativeDataUtils.receiveEvent(((ReactContextProvider) viewRef.get()).getReactContext(),
                        viewRef.get().getId(), "onPrepared", upStatusMap);
            }
        }

        @Override
        public void onCompletion(IPlayer iPlayer) {
            Ilog.d(TAG, "onCompletion");
            // Completion carries an empty map, so JS learns of it only through the event name
            // onPlayCompletion.
            WritableMap upCompletionMap = Arguments.createMap();
            if (viewRef.get() != null) {
                ReactNativeDataUtils.receiveEvent(((ReactContextProvider) viewRef.get()).getReactContext(),
                        viewRef.get().getId(), "onPlayCompletion", upCompletionMap);
            }
        }

        @Override
        public void onVideoViewClick() {
            Ilog.d(TAG, "onVideoViewClick");
            // A click likewise sends an empty map, identified only by the event name.
            WritableMap upVideoViewClickMap = Arguments.createMap();
            if (viewRef.get() != null) {
                ReactNativeDataUtils.receiveEvent(((ReactContextProvider) viewRef.get()).getReactContext(),
                        viewRef.get().getId(), "onVideoViewClick", upVideoViewClickMap);
            }
        }

        @Override
        public void onZoomScale(float scale) {
            Ilog.d(TAG, "onZoomScale:" + scale);
            WritableMap zoomScaleMap = Arguments.createMap();
            // The float scale is widened to double under scaleRatio. The begin and end callbacks
            // below forward nothing.
            zoomScaleMap.putDouble("scaleRatio", scale);
            if (viewRef.get() != null) {
                ReactNativeDataUtils.receiveEvent(((ReactContextProvider) viewRef.get()).getReactContext(),
                        viewRef.get().getId(), "onVideoZoomScale", zoomScaleMap);
            }
        }

        @Override
        public void onZoomScaleBegin(float scale) {

        }

        @Override
        public void onZoomScaleEnd(float scale) {

        }

        @Override
        public void upDateTime(int time) {
            WritableMap changeTimeMap = Arguments.createMap();
            // Integer division drops the remainder, so 61500 becomes 61 and any value under 1000
            // becomes 0.
            changeTimeMap.putInt(EVENT_PROP_EXTRA, time / 1000);
            if (viewRef.get() != null) {
                ReactNativeDataUtils.receiveEvent(((ReactContextProvider) viewRef.get()).getReactContext(),
                        viewRef.get().getId(), "onRecordTimeChange", changeTimeMap);
            }
        }

        /**
         * Returns true only to keep the stream's value type. The real work is the side effect of
         * putting the converted bundle under extra.
         */
        private Boolean attachExtraForError(Bundle bundle, WritableMap upErrorMap, Boolean subscribe) {
            if (bundle != null) {
                upErrorMap.putMap(EVENT_PROP_EXTRA, bundleToMap(bundle));
            }
            return true;
        }

        private Boolean attachExtraForEvent(Bundle bundle, WritableMap upEventMap, Boolean subscribe) {
            if (bundle != null) {
                upEventMap.putMap(EVENT_PROP_EXTRA, bundleToMap(bundle));
            }
            return true;
        }

        /**
         * Runs in subscribe, after attachExtraForError. The view may have been collected in
         * between, in which case nothing is sent.
         */
        private void emitErrorChange(WritableMap upErrorMap, Boolean subscribe) {
            if (viewRef.get() != null) {
                ReactNativeDataUtils.receiveEvent(((ReactContextProvider) viewRef.get()).getReactContext(),
                        viewRef.get().getId(), "onErrorChange", upErrorMap);
            }
        }

        private void emitEventChange(WritableMap upEventMap, Boolean subscribe) {
            Log.i(TAG, "onPlayerEvent: upEventMap " + upEventMap.toHashMap());
            if (viewRef.get() != null) {
                ReactNativeDataUtils.receiveEvent(((ReactContextProvider) viewRef.get()).getReactContext(),
                        viewRef.get().getId(), "onEventChange", upEventMap);
            }
        }

        /**
         * Converts only String, Integer, Float, Boolean, Long and WritableMap values. Other types,
         * such as Double, arrays or nested Bundles, are skipped, and a null bundle gives an empty
         * map.
         */
        public WritableNativeMap bundleToMap(Bundle bundle) {
            WritableNativeMap extraMap = new WritableNativeMap();
            if (bundle == null) {
                return extraMap;
            }
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String) {
                    extraMap.putString(key, bundle.getString(key));
                } else if (value instanceof Integer) {
                    extraMap.putInt(key, bundle.getInt(key));
                } else if (value instanceof Float) {
                    extraMap.putDouble(key, bundle.getFloat(key));
                } else if (value instanceof Boolean) {
                    extraMap.putBoolean(key, bundle.getBoolean(key));
                } else if (value instanceof Long) {
                    // A Long is cast to int, so values beyond the int range wrap; for example,
                    // 4294967297L becomes 1.
                    extraMap.putInt(key, (int) bundle.getLong(key));
                } else if (value instanceof WritableMap) {
                    extraMap.putMap(key, (WritableMap) value);
                }
            }
            return extraMap;
        }
    }

    //==========================================================================
    // View Commands -><- start
    //==========================================================================
    public boolean dispatchReceiveCommand(@Nonnull final BaseVideoView reactViewGroup, int commandId, @Nullable ReadableArray args) {
        // Returning false makes the default case of receiveCommand throw. An override returns true
        // for the codes it handles.
        return false;
    }

    @Override
    @Nullable
    public Map<String, Integer> getCommandsMap() {
        // The shared CommandCodes.COMMAND_CODES map itself, not a copy, is passed to
        // dispatchCommandsMap and then returned.
        Map<String, Integer> map = CommandCodes.COMMAND_CODES;
        dispatchCommandsMap(map);
        return map;
    }

    /**
     * Empty hook called from getCommandsMap with that map, so an override can register more
     * command names.
     */
    public void dispatchCommandsMap(Map<String, Integer> map) {
    }

    @Override
    public void receiveCommand(@Nonnull final BaseVideoView view, int commandId, @Nullable ReadableArray args) {
        Ilog.i(getName(), "receiveCommand  commandId : " + commandId + " args ：" + args);
        // super runs first. Views that are not ReactContextProvider are then ignored, since
        // prepare and the snapshot and recording helpers cast the view to that type.
        super.receiveCommand(view, commandId, args);
        if (!(view instanceof ReactContextProvider)) {
            return;
        }

        // Each known code maps to one view call or helper. Any other code reaches
        // dispatchReceiveCommand, and an IllegalArgumentException is thrown if that returns false.
        switch (commandId) {
            case CommandCodeValues.PREPARE_CODE: // 准备
                prepare(view);
                break;
            case CommandCodeValues.START_CODE: // 开始
                view.start();
                break;
            case CommandCodeValues.STOP_CODE: // 停止
                view.stop();
                break;
            case CommandCodeValues.RESUME_CODE: // 恢复
                view.resume();
                break;
            case CommandCodeValues.DESTROY_CODE: // 销毁
                view.destroy();
                break;
            case CommandCodeValues.PAUSE_CODE: // 暂停
                view.pause();
                break;

            case CommandCodeValues.SNAP_CODE: // 截图
                screenshot(view, args);
                break;
            case CommandCodeValues.SCREEN_SHOT_WITH_RESOLUTION_CODE: // 按分辨率截图
                screenShotWithResolution(view, args);
                break;

            case CommandCodeValues.SEEK_TO_CODE: // 跳到指定进度
                doSeekTo(view, args);
                break;
            case CommandCodeValues.SPEED_CODE: // 设置speed
                doSpeed(view, args);
                break;
            case CommandCodeValues.START_RECORD_CODE: // 开始录制
                startRecord(view, args);
                break;
            case CommandCodeValues.STOP_RECORD_CODE: // 停止录制
                stopRecord(view, args);
                break;
            case CommandCodeValues.ASPECT_RATIO_CODE: // 设置显示比例
                setAspectRatio(view, args);
                break;
            default: {
                if (!dispatchReceiveCommand(view, commandId, args)) {
                    // The message names the numeric code and this manager's class, e.g.
                    // "Unsupported command 99 received by ILVideoViewManager".
                    throw new IllegalArgumentException(String.format(
                            Locale.US,
                            "Unsupported command %d received by %s.",
                            commandId,
                            getClass().getSimpleName()));
                }
            }
        }
    }

    private void doSpeed(BaseVideoView videoView, ReadableArray inArray) {
        Ilog.d(TAG, "   doSpeed  speed " + inArray.toString());
        // Argument 0 is read as int and sent to the same view.setSpeed as the speed prop.
        int speed = ReactNativeDataUtils.getArrayPositionInt(inArray, 0);
        videoView.setSpeed(speed);
    }

    private void doSeekTo(BaseVideoView view, ReadableArray inArray) {
        // Argument 0 is truncated to int like the seekTo prop, so 30.7 seeks to 30.
        double seekTo = ReactNativeDataUtils.getArrayPositionDouble(inArray, 0);
        Ilog.d(TAG, "   seekTo  doSeekTo " + seekTo);
        view.seekTo((int) seekTo);
    }

    private void setAspectRatio(BaseVideoView view, ReadableArray array) {
        // Unlike renderAspectRatio, the value goes straight to setAspectRatio with no deferral and
        // no special case for 2.
        int inExtra = ReactNativeDataUtils.getArrayPositionInt(array, 0);
        Ilog.d(TAG, "   setAspectRatio " + inExtra);
        view.setAspectRatio(inExtra);
    }
    //==========================================================================
    // View Commands -><- end
    //==========================================================================


    /**
     * 设置 ID
     */
    @Override
    public void setNativeId(@NonNull BaseVideoView view, @androidx.annotation.Nullable String nativeId) {
        // super keeps the base handling of the id, and the id is then also kept on the manager.
        super.setNativeId(view, nativeId);

        this.reactNativeId = nativeId;
        Log.d(TAG, "setNativeId: nativeId: " + nativeId);

    }


    //==========================================================================
    // NativeMap -><- start
    //==========================================================================

    /**
     * @return 定义提供给JS端调用的事件名，key就是事件名
     */
    @Nullable
    @Override
    public Map getExportedCustomBubblingEventTypeConstants() {
        // Returns the base class map unchanged; this manager's custom events are exported as
        // direct events instead.
        return super.getExportedCustomBubblingEventTypeConstants();
    }

    /**
     * Empty hook that lets an override add event types to the builder before it is built.
     */
    public void dispatchExportedCustomDirectEventTypeConstants(MapBuilder.Builder<String, Object> builder) {
    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        MapBuilder.Builder<String, Object> builder = MapBuilder.builder();
        // Each name in VideoEventNames.eventNames is exported as a direct event whose
        // registrationName is the name itself, so a JS handler prop has the same name as the
        // event.
        for (String eventName : VideoEventNames.eventNames) {
            builder.put(eventName, MapBuilder.of("registrationName", eventName));
        }
        dispatchExportedCustomDirectEventTypeConstants(builder);
        return builder.build();
    }


    /**
     * 提供给JS端使用的常量
     *
     * @return key value 形式的常量
     */
    @Nullable
    @Override
    public Map<String, Object> getExportedViewConstants() {
        // Exports the single constant initSuccess with value 300, the same entry getConstants
        // builds.
        Map<String, Object> map = new HashMap<>();
        map.put("initSuccess", 300);
        return map;
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        // Builds a fresh map with the same single entry on each call.
        Map<String, Object> map = new HashMap<>();
        map.put("initSuccess", 300);

        return map;
    }

    //==========================================================================
    // NativeMap -><- end
    //========================================================================


}
