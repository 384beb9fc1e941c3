/*
 * Bridges a native camera video view into React Native under the name RTCIMIVideoView. React props
 * such as dataSource, lensCorrect, volume and scale are mapped onto BaseVideoView calls, and
 * numeric commands from PlayerMethods are routed to playback, seek, speed, record and snapshot
 * methods. The dataSource prop picks a device and an HLS or VOD player, then attaches that player
 * and one PlayerListener to the view. The listener turns player callbacks into React events
 * addressed to the view. The usual order is dataSource first, then the PREPARE command, which
 * hands the view its React context; subclasses can add commands and events through the dispatch
 * hooks.
 */
package com.veldevan.rn.core.camerakit.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.veldevan.comm.bean.DeviceInfo;
import com.veldevan.comm.threadpool.ThreadPool;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.decoder.utils.VideoRenderFactory;
import com.veldevan.decoder.videoview.VideoViewGl;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.mp4.IRecordListener;
import com.veldevan.rn.core.ReactNativeDataUtils;
import com.veldevan.rn.core.avkit.event.VideoEventEmitter;
import com.veldevan.rn.core.avkit.method.PlayerMethods;
import com.veldevan.rn.core.camerakit.view.videoview.IReactNativeContext;
import com.veldevan.rn.core.camerakit.view.videoview.RNCommVideoView;
import com.veldevan.vrlib.DisplayMode;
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
import com.melvenex.cameralib.alibaba.playerImpl.ALHlsPlayerImpl;
import com.melvenex.cameralib.alibaba.playerImpl.ALVodPlayerImpl;
import com.melvenex.cameralib.player.IPlayer;
import com.melvenex.cameralib.player.listener.IPlayerModeListener;
import com.melvenex.cameralib.player.listener.IRecordTimeListener;
import com.melvenex.cameralib.player.listener.ISnapCallback;
import com.melvenex.cameralib.player.listener.OnCompletionListener;
import com.veldevan.media.player.listener.OnErrorEventListener;
import com.melvenex.cameralib.player.listener.OnPlayerEventListener;
import com.melvenex.cameralib.player.videoview.BasePlayerVideoView;
import com.melvenex.cameralib.player.videoview.BaseVideoView;
import com.melvenex.cameralib.utils.CameraPlayerUtils;
import com.melvenex.cameralib.utils.FilePathUtils;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Views are RNCommVideoView instances; commands and events depend on the view also implementing
 * IReactNativeContext and, for data sources, BasePlayerVideoView.
 */
public class IMIVideoViewManager extends SimpleViewManager<BaseVideoView> {

    private static final String TAG = "RTCIMIVideoView";
    private static final String REACT_CLASS = "RTCIMIVideoView";

    /**
     * Key names for event maps sent to JavaScript; the record and snapshot paths below fill only
     * code and extra.
     */
    public static final String EVENT_PROP_WHAT = "what";
    public static final String EVENT_PROP_ERROR = "error";
    public static final String EVENT_PROP_CODE = "code";
    public static final String EVENT_PROP_EXTRA = "extra";
    public static final String EVENT_PROP_DURATION = "duration";
    public static final String EVENT_PROP_CURRENT_TIME = "currentTime";
    public static final String EVENT_PROP_SEEK_TIME = "seekTime";

    /**
     * Keys read from the dataSource prop. The playerClass value also names the nested map holding
     * that class's options, for example {"did":"d1","playerClass":"vod","vod":{"startTime":100}}.
     */
    public static final String DATA_SOURCE_OFFSET_TIME = "offsetTime";
    public static final String DATA_SOURCE_DID = "did";
    public static final String DATA_SOURCE_PLAYER_CLASS = "playerClass";
    public static final String DATA_SOURCE_VOD_START_TIME = "startTime";
    public static final String DATA_SOURCE_VOD_END_TIME = "endTime";
    public static final String DATA_SOURCE_HLS_FILENAME = "fileName";
    public static final String DATA_SOURCE_HLS_EVENT_ID = "eventID";
    public static final String DATA_SOURCE_SPECIAL_CALL_CHANNEL = "isSpecialCallChannel";
    public static final String DATA_SOURCE_INTERCOM_AUDIO_SAMPLE = "intercomAudioSample";

    static final int MSG_UPDATE_SEEK_PROGRESS = 1001;
    static final int UPDATE_DURATION = 500;

    @Nonnull
    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Nonnull
    @Override
    protected BaseVideoView createViewInstance(@Nonnull ThemedReactContext mReactContext) {
        // requireNonNull throws NullPointerException when no activity is attached, so a view can
        // only be created while the React context has a current activity.
        RNCommVideoView mRNCommVideoView = new RNCommVideoView(Objects.requireNonNull(mReactContext.getCurrentActivity()));
        // while run create videoview  we need cache reactContext
        mRNCommVideoView.mReactContext = mReactContext;
        Log.d(getName(), " RTCIMIVideoView createViewInstance:mRNCommVideoView " + mRNCommVideoView);
        return mRNCommVideoView;
    }

    @Override
    public void onDropViewInstance(BaseVideoView view) {
        Log.d(getName(), " RTCIMIVideoView onDropViewInstance :BaseVideoView " + view);
        // The view's player is torn down before React's own cleanup in super runs.
        view.destroy();
        super.onDropViewInstance(view);
    }

    @Override
    protected void addEventEmitters(@Nonnull ThemedReactContext reactContext, @Nonnull BaseVideoView view) {
        super.addEventEmitters(reactContext, view);
        Log.d(getName(), "addEventEmitters: " + view);
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        // The hook receives the same map object that is returned, so any entries a subclass adds
        // there are part of the exported command map.
        Map<String, Integer> commandsMap = PlayerMethods.commandsMap;
        dispatchCommandsMap(commandsMap);
        return commandsMap;
    }

    /**
     * Empty by default; subclasses register extra command names and ids here.
     */
    protected void dispatchCommandsMap(Map<String, Integer> map) {
    }

    @Override
    public void receiveCommand(@Nonnull BaseVideoView view, int commandId, @Nullable ReadableArray args) {
        Ilog.i(getName(), "receiveCommand  commandId : " + commandId + " args ：" + args);
        super.receiveCommand(view, commandId, args);
        // Every branch below may reach code that casts the view to IReactNativeContext to get its
        // React context, so other views are ignored after super has seen the command.
        if (!(view instanceof IReactNativeContext)) {
            return;
        }
        switch (commandId) {
            case PlayerMethods.PlayerMethodID.STOP_RECORD:
                stopRecord(view, args);
                break;
            case PlayerMethods.PlayerMethodID.PREPARE:
                prepare(view);
                break;
            case PlayerMethods.PlayerMethodID.START:
                view.start();
                break;
            case PlayerMethods.PlayerMethodID.STOP:
                view.stop();
                break;
            case PlayerMethods.PlayerMethodID.PAUSE:
                view.pause();
                break;
            case PlayerMethods.PlayerMethodID.RESUME:
                view.resume();
                break;
            case PlayerMethods.PlayerMethodID.DESTROY:
                view.destroy();
                break;
            case PlayerMethods.PlayerMethodID.SEEKTO:
                doSeekTo(view, args);
                break;
            case PlayerMethods.PlayerMethodID.SPEED:
                doSpeed(view, args);
                break;
            case PlayerMethods.PlayerMethodID.START_RECORD:
                startRecord(view, args);
                break;
            case PlayerMethods.PlayerMethodID.SNAP:
                screenshot(view, args);
                break;
            default:
                // Unknown ids go to the subclass hook; when it returns false an
                // IllegalArgumentException is thrown, e.g. "Unsupported command 42 received by
                // IMIVideoViewManager."
                if (!dispatchReceiveCommand(view, commandId, args)) {
                    throw new IllegalArgumentException(String.format(Locale.US, "Unsupported command %d received by %s.", commandId, this.getClass()
                            .getSimpleName()));
                }
        }
    }

    /**
     * Return true when the command was handled, otherwise receiveCommand throws.
     */
    protected boolean dispatchReceiveCommand(@Nonnull BaseVideoView view, int commandId, @Nullable ReadableArray args) {
        return false;
    }

    private void doSeekTo(BaseVideoView view, ReadableArray args) {
        // The first argument is read as a double and truncated by the int cast, so 12.9 seeks to
        // 12.
        double position = ReactNativeDataUtils.getArrayPositionDouble(args, 0);
        Ilog.d(TAG, "   seekTo  doSeekTo " + position);
        view.seekTo(((int) position));
    }

    private void doSpeed(BaseVideoView view, ReadableArray args) {
        Ilog.d(TAG, "   doSpeed  speed " + args.toString());
        // Speed is taken as an integer from the first argument.
        int speed = ReactNativeDataUtils.getArrayPositionInt(args, 0);
        view.setSpeed(speed);
    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        MapBuilder.Builder<String, Object> builder = MapBuilder.builder();
        // Each name in VideoEventEmitter.Events is registered as a direct event whose
        // registrationName is the name itself; the hook may add more entries before the map is
        // built.
        for (String event : VideoEventEmitter.Events) {
            builder.put(event, MapBuilder.of("registrationName", event));
        }
        dispatchExportedCustomDirectEventTypeConstants(builder);
        return builder.build();
    }

    protected void dispatchExportedCustomDirectEventTypeConstants(MapBuilder.Builder<String, Object> builder) {
    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        return super.getExportedCustomBubblingEventTypeConstants();
    }

    @Nullable
    @Override
    public Map<String, Object> getExportedViewConstants() {
        // Same single constant as getConstants, initSuccess mapped to 300.
        Map<String, Object> map = new HashMap<>();
        map.put("initSuccess", 300);
        return map;
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> map = new HashMap<>();
        map.put("initSuccess", 300);
        return map;
    }

    /**
     * Callers must pass a view implementing IReactNativeContext; receiveCommand checks this before
     * reaching here.
     */
    public void prepare(BaseVideoView view) {
        view.prepare(((IReactNativeContext) view).getReactContext());
    }

    @ReactProp(name = "playerClass")
    public void setPlayer(BaseVideoView view, String playerClass) {
    }

    @ReactProp(name = "scaleRatio")
    public void setScale(BaseVideoView view, int scaleRatio) {
        // Only 2 changes anything; 0, 1 and any other value leave the view as it is.
        switch (scaleRatio) {
            case 0:
            case 1:
                break;
            case 2:
                // setFullHeight is posted one millisecond later to the calling thread's looper
                // instead of running inside the prop update.
                new Handler(Looper.myLooper()).postDelayed(() -> {
                    view.setFullHeight();
                }, 1);
                break;
            default:
                break;
        }
    }

    @ReactProp(name = "aspectRatio")
    public void aspectRatio(BaseVideoView view, int aspectRatio) {
        // The post happens for every value; the aspectRatio check runs later inside the posted
        // task, so only 2 applies full height.
        new Handler(Looper.myLooper()).postDelayed(() -> {
            if (aspectRatio == 2) {
                view.setFullHeight();
            }
        }, 1);
    }

    @ReactProp(name = "optionMap")
    public void option(BaseVideoView view, ReadableMap optionMap) {

    }

    @ReactProp(name = "lensCorrect")
    public void lensCorrect(BaseVideoView view, ReadableMap optionMap) {
        Ilog.d(getName(), "RTCIMIVideoView updateOSDWaterXY ReadableMap ->" + optionMap.toString());
        // use, x and y are read without hasKey checks, so the map must carry them; r falls back to
        // 1.1 when absent.
        boolean use = optionMap.getBoolean("use");
        float x = ((float) optionMap.getDouble("x"));
        float y = (float) optionMap.getDouble("y");
        float r = 1.1f;
        if (optionMap.hasKey("r")) {
            r = ((float) optionMap.getDouble("r"));
        }
        // The render plane is replaced on every update, Plane_OSD when use is true and Plane
        // otherwise, and only then is the OSD position applied.
        view.changeVideoRender(VideoRenderFactory.RENDER_PREVIEW_VIDEO_YUV.createPlane(use ? DisplayMode.Plane_OSD : DisplayMode.Plane));
        Log.i(TAG, "lensCorrect: osdR " + r);
        view.updateOSDWaterXY(x, y, r);
    }


    @ReactProp(name = "dataSource")
    public void setDataSource(BaseVideoView view, ReadableMap dataSourceMap) {
        Log.d(TAG, "setDataSource: dataSource " + dataSourceMap.toString());
        // setPlayProxy casts to BasePlayerVideoView, so other view types get no data source.
        if (!(view instanceof BasePlayerVideoView)) {
            return;
        }

        Bundle bundle = BundlePool.obtain();
        // The device is looked up by did in the common device list and falls back to the host's
        // current device; with neither found, nothing is set on the view.
        String did = dataSourceMap.getString(DATA_SOURCE_DID);
        DeviceInfo dev = IndependentHelper.getCommDeviceList().getDev(did);
        if (dev == null) {
            dev = IndependentHelper.getImiHostApi().getCurrentDeviceInfo();
        }
        if (dev == null) {
            return;
        }
        String playerClass = dataSourceMap.getString(DATA_SOURCE_PLAYER_CLASS);
        // For hls the player is attached first, then the nested "hls" map supplies event id and
        // file name; if that map is missing the method returns with the player attached but no
        // data source.
        if (PlayerClass.REACT_PLAYER_CLASS_HLS.equals(playerClass)) {
            setPlayProxy(view, new ALHlsPlayerImpl(view.getContext(), dev), false);
            ReadableMap hls = dataSourceMap.getMap(playerClass);
            if (hls == null) {
                return;
            }
            String eventID = hls.getString(DATA_SOURCE_HLS_EVENT_ID);
            String fileName = hls.getString(DATA_SOURCE_HLS_FILENAME);
            bundle.putString("bundle_key_file_id", eventID);
            bundle.putString("bundle_key_file_name", fileName);
        } else if (PlayerClass.REACT_PLAYER_CLASS_VOD.equals(playerClass)) {
            // VOD options default to 0 for start and end time and an empty file name, so
            // {"startTime":100} yields start 100, end 0 and "".
            setPlayProxy(view, new ALVodPlayerImpl(dev, view.getContext()), false);
            ReadableMap vod = dataSourceMap.getMap(playerClass);
            if (vod == null) {
                return;
            }
            int startTime = vod.hasKey(DATA_SOURCE_VOD_START_TIME) ? vod.getInt(DATA_SOURCE_VOD_START_TIME) : 0;
            int endTime = vod.hasKey(DATA_SOURCE_VOD_END_TIME) ? vod.getInt(DATA_SOURCE_VOD_END_TIME) : 0;
            String fileName = "";
            if (vod.hasKey(DATA_SOURCE_HLS_FILENAME)) {
                fileName = vod.getString(DATA_SOURCE_HLS_FILENAME);
            }
            Log.i(TAG, "setDataSource: fileName " + fileName);
            bundle.putInt("bundle_key_start_time", startTime);
            bundle.putInt("bundle_key_end_time", endTime);
            bundle.putString("bundle_key_fileName", fileName);
        }
        // offsetTime is copied only when present and not null; the other two optional keys are
        // checked only for presence.
        if (dataSourceMap.hasKey(DATA_SOURCE_OFFSET_TIME) && !dataSourceMap.isNull(DATA_SOURCE_OFFSET_TIME)) {
            bundle.putInt("bundle_key_offset_time", dataSourceMap.getInt(DATA_SOURCE_OFFSET_TIME));
        }
        if (dataSourceMap.hasKey(DATA_SOURCE_INTERCOM_AUDIO_SAMPLE)) {
            bundle.putInt("intercomAudioSample", dataSourceMap.getInt(DATA_SOURCE_INTERCOM_AUDIO_SAMPLE));
        }
        if (dataSourceMap.hasKey(DATA_SOURCE_SPECIAL_CALL_CHANNEL)) {
            bundle.putBoolean("bundle_key_call_channal_is_special", dataSourceMap.getBoolean(DATA_SOURCE_SPECIAL_CALL_CHANNEL));
        }
        // Any other playerClass, including live, attaches no player here and passes a bundle
        // holding only the shared keys.
        view.setDataSource(bundle);
    }


    // attaches the player and its listeners only once per view
    private void setPlayProxy(BaseVideoView videoView, IPlayer player, boolean autoPlay) {
        // A view that already has a player keeps it, so the first dataSource decides the player
        // class and a player built for a later call is dropped.
        if (videoView.getPlayer() != null) {
            return;
        }
        ((BasePlayerVideoView) videoView).setPlayProxy(player);
        // One listener object serves every listener interface for this view, and initial() runs
        // only after all of them are registered.
        PlayerListener playerListener = new PlayerListener(videoView);
        // register view mode listener
        videoView.setModeListener(playerListener);
        // register record time listener
        videoView.setRecordTimeListener(playerListener);
        // register error listener ,when error happen
        videoView.registerOnErrorEventListener(playerListener);
        // register Player Event listener for player
        videoView.registerOnPlayerEventListener(playerListener);
        // register prepared listener
        videoView.setOnPreparedListener(playerListener);
        // register Play completion listener
        videoView.setOnCompletionListener(playerListener);
        videoView.setVideoViewListener(playerListener);
        videoView.initial();
    }

    @ReactProp(defaultFloat = 0, name = "volume")
    public void setVolume(BaseVideoView view, float volume) {
        // The volume prop defaults to 0 when React sends no value.
        view.setVolume(volume);
    }

    @ReactProp(defaultInt = 1, name = "speed")
    public void setSpeed(BaseVideoView view, int speed) {
        view.setSpeed(speed);
    }

    @ReactProp(name = "mute")
    public void isMute(BaseVideoView view, boolean mute) {
        // Unmuting always sets volume 1, not the value last given through the volume prop.
        view.setVolume(mute ? 0 : 1);
    }

    @ReactProp(name = "seekTo")
    public void seekTo(BaseVideoView view, double position) {
        Ilog.d(TAG, "   seekTo  position " + position);
        // The double position is truncated to whole units before seeking.
        view.seekTo((int) position);
    }

    public void getSpeed(BaseVideoView view, Promise promise) {
        // Resolves the promise with the view's current speed.
        promise.resolve(view.getSpeed());
    }

    public void stopRecord(BaseVideoView view, ReadableArray args) {
        // One event map is shared by both callbacks; success reports code 0 with the extra string,
        // failure reports the player's code and error text, both as onIRecordState.
        WritableMap event = Arguments.createMap();
        view.stopRecord(new IRecordListener() {

            @Override
            public void onSuccess(String extra) {
                event.putInt(EVENT_PROP_CODE, 0);
                event.putString(EVENT_PROP_EXTRA, extra);
                ReactNativeDataUtils.emit(((IReactNativeContext) view).getReactContext(), "onIRecordState", event);
            }

            @Override
            public void onFailed(int code, String error) {
                event.putInt(EVENT_PROP_CODE, code);
                event.putString(EVENT_PROP_EXTRA, error);
                ReactNativeDataUtils.emit(((IReactNativeContext) view).getReactContext(), "onIRecordState", event);
            }
        });
    }


    public void startRecord(BaseVideoView view, ReadableArray args) {
        // Path checks only shape the event: an empty path gives code -1, a failed mkdirs gives
        // code -2, and a passing path leaves the map empty.
        String pathName = ReactNativeDataUtils.getArrayPositionStr(args, 0);
        WritableMap event = Arguments.createMap();
        if (!TextUtils.isEmpty(pathName)) {
            boolean mkdirs = FilePathUtils.mkdirs(pathName);
            if (!mkdirs) {
                event.putInt(EVENT_PROP_CODE, -2);
                event.putString(EVENT_PROP_EXTRA, " mkdirs fail !");
            }
        } else {
            event.putInt(EVENT_PROP_CODE, -1);
            event.putString(EVENT_PROP_EXTRA, "Path data cant't be null");
        }
        // Recording is started and the event emitted right away, without waiting for any recording
        // result.
        view.startRecord(pathName);
        ReactNativeDataUtils.emit(((IReactNativeContext) view).getReactContext(), "onIRecordState", event);
    }


    public void screenshot(BaseVideoView view, ReadableArray args) {
        view.screenshot(new ISnapCallback() {

            @Override
            public void onSnap(final Bitmap bitmap) {
                // A null bitmap ends the snapshot with no event sent to JavaScript.
                if (bitmap == null) {
                    return;
                }
                // Saving and result reporting run on the main thread; the save path is read from
                // the first command argument inside the task.
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {

                    @Override
                    public void run() {
                        WritableMap event = Arguments.createMap();
                        String savePath = ReactNativeDataUtils.getArrayPositionStr(args, 0);
                        int ret = CameraPlayerUtils.saveToLocal(bitmap, savePath);
                        // A nonzero result from saveToLocal is reported as code -1 and stops
                        // before the file check.
                        if (ret != 0) {
                            event.putInt(EVENT_PROP_CODE, -1);
                            event.putString(EVENT_PROP_EXTRA, " save io fail !");
                            ReactNativeDataUtils.emit(((IReactNativeContext) view).getReactContext(), "onCommCallback", event);
                            return;
                        }
                        File dstFile = new File(savePath);
                        // When the file exists, code 0 is sent and a media scanner broadcast for
                        // its file URI asks the system to index it; otherwise code -2 is sent.
                        if (dstFile.exists()) {
                            event.putInt(EVENT_PROP_CODE, 0);
                            event.putString(EVENT_PROP_EXTRA, " save success");
                            Uri uri = Uri.parse("file://" + savePath);
                            Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                            view.getContext()
                                    .sendBroadcast(scannerIntent);
                        } else {
                            event.putInt(EVENT_PROP_CODE, -2);
                            event.putString(EVENT_PROP_EXTRA, "   file not found  !");
                        }
                        ReactNativeDataUtils.emit(((IReactNativeContext) view).getReactContext(), "onCommCallback", event);
                    }
                });
            }

        });
    }

    /**
     * Source-retention annotation used here only to hold the playerClass strings; setDataSource
     * acts on vod and hls, and live has no branch.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PlayerClass {

        String REACT_PLAYER_CLASS_LIVE = "live";
        String REACT_PLAYER_CLASS_VOD = "vod";
        String REACT_PLAYER_CLASS_HLS = "hls";
    }


    /**
     * Holds the view it serves and sends each callback as a React event through receiveEvent with
     * the view's id, unlike record and snapshot results, which go through emit without one.
     */
    public static class PlayerListener implements VideoViewGl.IVideoViewListener, IPlayer.OnPreparedListener, IPlayerModeListener, IRecordTimeListener, OnCompletionListener, OnErrorEventListener, OnPlayerEventListener {

        private final BaseVideoView baseVideoView;

        public PlayerListener(BaseVideoView videoViewImp) {
            this.baseVideoView = videoViewImp;
        }


        @Override
        public void onPrepare(IPlayer player, int code) {
            Log.d(TAG, "  onPrepare code :" + code);
            WritableMap event = Arguments.createMap();
            event.putInt("code", code);
            // The prepare result code is forwarded unchanged as onPrepared.
            ReactNativeDataUtils.receiveEvent(((IReactNativeContext) baseVideoView).getReactContext(), baseVideoView.getId(), "onPrepared", event);
        }

        @Override
        public void onModeChange(Set<Integer> modes) {
            WritableArray extra = Arguments.createArray();
            WritableMap event = Arguments.createMap();
            // Modes are pushed in the set's iteration order into the extra array.
            for (Integer mode : modes) {
                extra.pushInt(mode);
            }
            event.putArray("extra", extra);
            ReactNativeDataUtils.receiveEvent(((IReactNativeContext) baseVideoView).getReactContext(), baseVideoView.getId(), "onModeChange", event);
        }

        @Override
        public void upDateTime(int timeMillis) {
            WritableMap event = Arguments.createMap();
            // Integer division turns milliseconds into whole seconds, so 2999 ms reports 2.
            event.putInt("extra", timeMillis / 1000);
            ReactNativeDataUtils.receiveEvent(((IReactNativeContext) baseVideoView).getReactContext(), baseVideoView.getId(), "onRecordTimeChange", event);
        }

        @Override
        public void onErrorEvent(int errorCode, Bundle msgBundle) {
            WritableMap event = Arguments.createMap();
            event.putInt("code", errorCode);
            if (msgBundle != null) {
                // The bundle is converted to a map only when present; without one the event
                // carries just the code.
                event.putMap("extra", bundleToMap(msgBundle));
            }
            ReactNativeDataUtils.receiveEvent(((IReactNativeContext) baseVideoView).getReactContext(), baseVideoView.getId(), "onErrorChange", event);
        }

        @Override
        public void onPlayerEvent(int eventCode, Bundle msgBundle) {
            WritableMap event = Arguments.createMap();
            event.putInt("code", eventCode);
            if (msgBundle != null) {
                event.putMap("extra", bundleToMap(msgBundle));
            }
            ReactNativeDataUtils.receiveEvent(((IReactNativeContext) baseVideoView).getReactContext(), baseVideoView.getId(), "onEventChange", event);
        }

        /**
         * Only String, Integer, Float, Long and WritableMap values are copied, and values of other
         * types are skipped; a null bundle gives an empty map.
         */
        public static WritableNativeMap bundleToMap(Bundle bundle) {
            WritableNativeMap writableNativeMap = new WritableNativeMap();
            if (bundle == null) {
                return writableNativeMap;
            }
            Set<String> keySet = bundle.keySet();
            for (String key : keySet) {

                Object value = bundle.get(key);
                if (value instanceof String) {
                    writableNativeMap.putString(key, bundle.getString(key));
                    continue;
                }
                if (value instanceof Integer) {
                    writableNativeMap.putInt(key, bundle.getInt(key));

                    continue;
                }
                if (value instanceof Float) {
                    // Floats are widened to double, the numeric type React maps carry.
                    writableNativeMap.putDouble(key, bundle.getFloat(key));
                    continue;
                }
                if (value instanceof Long) {
                    // Longs are cut to int by intValue, keeping the low 32 bits, so 4294967297
                    // becomes 1.
                    writableNativeMap.putInt(key, Long.valueOf(bundle.getLong(key)).intValue());
                    continue;
                }
                if (value instanceof WritableMap) {
                    writableNativeMap.putMap(key, (WritableMap) value);
                }
            }
            return writableNativeMap;
        }

        @Override
        public void onCompletion(IPlayer mediaPlayer) {
            Ilog.d(TAG, "onCompletion");
            WritableMap event = Arguments.createMap();
            // Completion is sent with an empty map; only the event name matters.
            ReactNativeDataUtils.receiveEvent(((IReactNativeContext) baseVideoView).getReactContext(), baseVideoView.getId(), "onPlayCompletion", event);
        }

        @Override
        public void onVideoViewClick() {
            Ilog.d(TAG, "onVideoViewClick");
            WritableMap event = Arguments.createMap();
            // Taps on the video surface become onVideoViewClick with an empty payload.
            ReactNativeDataUtils.receiveEvent(((IReactNativeContext) baseVideoView).getReactContext(), baseVideoView.getId(), "onVideoViewClick", event);
        }
    }

}
