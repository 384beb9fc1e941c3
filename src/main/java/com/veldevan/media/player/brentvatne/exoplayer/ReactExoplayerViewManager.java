/*
 * Exposes ExoPlayerView to React Native as the native component named RCTIMIVideo. The framework
 * calls createViewInstance for each JS instance, then the @ReactProp setters whenever a prop
 * changes, and onDropViewInstance when the view is removed. Most setters pass the value straight
 * to the view. setSrc instead checks a map of device, session and time-range fields, derives a
 * local URI from the device and session ids, and hands everything to setSource in one call. Direct
 * event names and string-valued scale constants are exported so JS can subscribe to events and
 * choose resize modes.
 */
package com.veldevan.media.player.brentvatne.exoplayer;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.fentaria.media.DirectEventTypes;
import com.fentaria.media.ExoPlayerView;
import com.fentaria.media.ResizeModeUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * <p>
 * App服务：ReactExoplayer 视图管理
 * </p>
 */
public class ReactExoplayerViewManager extends ViewGroupManager<ExoPlayerView> {

    private static final String PROP_RESIZE_MODE = "resizeMode";
    private static final String PROP_REPEAT = "repeat";
    private static final String PROP_PAUSED = "paused";
    private static final String PROP_MUTED = "muted";
    private static final String PROP_VOLUME = "volume";
    private static final String PROP_SEEK = "seek";
    private static final String PROP_RATE = "rate";
    private static final String PROP_SRC = "src";
    private static final String PROP_TEXT_TRACKS = "textTracks";
    private static final String PROP_SRC_URI = "uri";
    private static final String PROP_SRC_TYPE = "type";
    private static final String PROP_SRC_HEADERS = "requestHeaders";
    private static final String PROP_MIN_LOAD_RETRY_COUNT = "minLoadRetryCount";
    private static final String PROP_MAXIMUM_BIT_RATE = "maxBitRate";
    private static final String PROP_PLAY_IN_BACKGROUND = "playInBackground";
    private static final String PROP_DISABLE_FOCUS = "disableFocus";
    private static final String PROP_FULLSCREEN = "fullscreen";
    private static final String PROP_USE_TEXTURE_VIEW = "useTextureView";
    private static final String PROP_SELECTED_VIDEO_TRACK = "selectedVideoTrack";
    /**
     * The three selected-track maps share the keys type and value.
     */
    private static final String PROP_SELECTED_VIDEO_TRACK_TYPE = "type";
    private static final String PROP_SELECTED_VIDEO_TRACK_VALUE = "value";
    private static final String PROP_SELECTED_AUDIO_TRACK = "selectedAudioTrack";
    private static final String PROP_SELECTED_AUDIO_TRACK_TYPE = "type";
    private static final String PROP_SELECTED_AUDIO_TRACK_VALUE = "value";
    private static final String PROP_BUFFER_CONFIG = "bufferConfig";
    /**
     * Keys inside the bufferConfig map, each holding a millisecond count.
     */
    private static final String PROP_BUFFER_CONFIG_MIN_BUFFER_MS = "minBufferMs";
    private static final String PROP_BUFFER_CONFIG_MAX_BUFFER_MS = "maxBufferMs";
    private static final String PROP_BUFFER_CONFIG_BUFFER_FOR_PLAYBACK_MS = "bufferForPlaybackMs";
    private static final String PROP_BUFFER_CONFIG_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = "bufferForPlaybackAfterRebufferMs";
    private static final String PROP_SELECTED_TEXT_TRACK = "selectedTextTrack";
    private static final String PROP_SELECTED_TEXT_TRACK_TYPE = "type";
    private static final String PROP_SELECTED_TEXT_TRACK_VALUE = "value";
    private static final String PROP_REPORT_BANDWIDTH = "reportBandwidth";
    private static final String PROP_CONTROLS = "controls";
    private static final String PROP_PROGRESS_UPDATE_INTERVAL = "progressUpdateInterval";
    private static final String PROP_HIDE_SHUTTER_VIEW = "hideShutterView";

    /**
     * Keys of the src map read by setSrc; startTime and endTime must be numeric strings because
     * they are parsed with Long.parseLong.
     */
    public static final String PROP_PRODUCT_KEY = "productKey";
    public static final String PROP_SESSION_ID_KEY = "sessionId";
    public static final String PROP_INTELLIGENTTYPELIST_KEY = "intelligentTypeList";
    public static final String PROP_TOKEN_KEY = "token";
    public static final String PROP_DEVICE_ID = "deviceId";
    public static final String PROP_THUMBKEY_KEY = "thumbKey";
    public static final String PROP_THUMBPATH_KEY = "thumbPath";
    public static final String PROP_START_TIME_KEY = "startTime";
    public static final String PROP_END_TIME_KEY = "endTime";
    public static final String PROP_LIMIT_KEY = "limit";

    /**
     * Returned by getName(); the JS side must request this exact component name.
     */
    private static final String REACT_CLASS = "RCTIMIVideo";

    /**
     * Parses the ordinal string and maps it through ResizeModeUtil. Null or empty gives 0, and a
     * non-numeric string throws NumberFormatException. Example: the exported ScaleToFill value "3"
     * leads to ResizeModeUtil.getResizeMode(3).
     */
    private int convertToIntDef(String resizeModeOrdinalString) {
        if (!TextUtils.isEmpty(resizeModeOrdinalString)) {
            return ResizeModeUtil.getResizeMode(Integer.parseInt(resizeModeOrdinalString));
        }
        return 0;
    }


    @Override
    public ExoPlayerView createViewInstance(ThemedReactContext themedReactContext) {
        // One new view per JS component instance; nothing is shared between instances.
        return new ExoPlayerView(themedReactContext);
    }


    @Override
    public void onDropViewInstance(ExoPlayerView view) {
        // Called by React Native when the component is removed; the view is released here.
        view.release();
    }

    @Override
    @Nullable
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        MapBuilder.Builder<String, Object> builder = MapBuilder.builder();
        // Each event is registered with its own name as registrationName, so JS handlers use the
        // same string as the native event.
        for (String event : DirectEventTypes.eventNames) {
            builder.put(event, MapBuilder.of("registrationName", event));
        }
        return builder.build();
    }

    @Override
    @Nullable
    public Map<String, Object> getExportedViewConstants() {
        // Values are strings because the resizeMode prop arrives as a String and is parsed by
        // convertToIntDef. ScaleNone and ScaleAspectFit both map to "0".
        return MapBuilder.<String, Object>of("ScaleNone", Integer.toString(0),
                "ScaleToFill", Integer.toString(3),
                "ScaleAspectFit", Integer.toString(0),
                "ScaleAspectFill", Integer.toString(4));
    }

    @ReactProp(name = PROP_SRC)
    public void setSrc(final ExoPlayerView videoView, @Nullable ReadableMap object) {
        // A null src, whether absent or cleared, only logs and leaves the current source in place.
        if (object == null) {
            Log.w(REACT_CLASS, " src null");
            return;
        }
        Log.d(getName(), " onSuccess setSrc");
        String productKey = object.getString(PROP_PRODUCT_KEY);
        String deviceId = object.getString(PROP_DEVICE_ID);
        String startTime = object.getString(PROP_START_TIME_KEY);
        String endTime = object.getString(PROP_END_TIME_KEY);
        String token = object.getString(PROP_TOKEN_KEY);
        String sessionId = object.getString(PROP_SESSION_ID_KEY);

        // Stays null when the intelligentTypeList array is absent; otherwise it holds the array's
        // elements, possibly none.
        ArrayList<Object> intelligentTypeList = null;
        if (object.getArray(PROP_INTELLIGENTTYPELIST_KEY) != null) {
            intelligentTypeList = object.getArray(PROP_INTELLIGENTTYPELIST_KEY).toArrayList();
            if (intelligentTypeList.isEmpty()) intelligentTypeList = new ArrayList<>();
        }
        // All three ids must be non-empty, or nothing reaches the view. The times only need to be
        // non-null here; a non-numeric value fails later in Long.parseLong with
        // NumberFormatException.
        if (TextUtils.isEmpty(productKey) || TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(deviceId)) {
            Log.w(REACT_CLASS, " productKey || sessionId || deviceId null");
            return;
        }
        if (startTime == null || endTime == null) {
            Log.w(REACT_CLASS, " startTime || endTime  null");
            return;
        }
        // A missing key reads as 0 and so also falls back to 20; negative values pass through
        // unchanged.
        int intLimit = object.hasKey(PROP_LIMIT_KEY) ? object.getInt(PROP_LIMIT_KEY) : 0;
        // A missing limit or a limit of 0 is replaced by 20.
        if (intLimit == 0) {
            intLimit = 20;
        }
        MessageFormat messageFormat = new MessageFormat("https://local/video/{0}/{1}.imisv");
        String uuid = messageFormat.format(new Object[]{deviceId, sessionId});
        // Optional type and headers; absent keys give null, and toStringMap also returns null for
        // an empty header map.
        String type = object.hasKey(PROP_SRC_TYPE) ? object.getString(PROP_SRC_TYPE) : null;
        Map<String, String> headers = object.hasKey(PROP_SRC_HEADERS) ? toStringMap(object.getMap(PROP_SRC_HEADERS)) : null;
        // Only the two times are converted, to long; the ids, token, limit, type list, type and
        // headers go to setSource as read.
        videoView.setSource(productKey, deviceId, Long.parseLong(startTime), Long.parseLong(endTime), token, intLimit,
                sessionId, intelligentTypeList, Uri.parse(uuid), type, headers);
    }

    /**
     * Copies every entry as a string value. A null map and a map without keys both yield null
     * rather than an empty map, so callers must treat null as no headers.
     */
    public static Map<String, String> toStringMap(@Nullable ReadableMap readableMap) {
        if (readableMap == null) {
            return null;
        }
        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        if (!iterator.hasNextKey()) {
            return null;
        }
        Map<String, String> result = new HashMap<>();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            result.put(key, readableMap.getString(key));
        }
        return result;
    }

    private boolean startsWithValidScheme(String uriString) {
        return uriString.startsWith("http://")
                || uriString.startsWith("https://")
                || uriString.startsWith("content://")
                || uriString.startsWith("file://")
                || uriString.startsWith("asset://");
    }

    @ReactProp(name = PROP_RESIZE_MODE)
    public void setResizeMode(final ExoPlayerView videoView, final String resizeModeOrdinalString) {
        // An absent or empty string reaches the view as mode 0 through convertToIntDef.
        videoView.setResizeModeModifier(convertToIntDef(resizeModeOrdinalString));
    }

    /**
     * defaultBoolean is the value React Native passes when the prop is unset or removed, so
     * clearing repeat turns it off.
     */
    @ReactProp(name = PROP_REPEAT, defaultBoolean = false)
    public void setRepeat(final ExoPlayerView videoView, final boolean repeat) {
        videoView.setRepeatModifier(repeat);
    }

    @ReactProp(name = PROP_REPORT_BANDWIDTH, defaultBoolean = false)
    public void setReportBandwidth(final ExoPlayerView videoView, final boolean reportBandwidth) {
        videoView.setReportBandwidth(reportBandwidth);
    }

    @ReactProp(name = PROP_SELECTED_VIDEO_TRACK)
    public void setSelectedVideoTrack(final ExoPlayerView videoView, @Nullable ReadableMap selectedVideoTrack) {
        String typeString = null;
        Dynamic value = null;
        if (selectedVideoTrack != null) {
            // A missing map or missing keys become null, so clearing the prop sends (null, null)
            // to the view.
            typeString = selectedVideoTrack.hasKey(PROP_SELECTED_VIDEO_TRACK_TYPE) ?
                    selectedVideoTrack.getString(PROP_SELECTED_VIDEO_TRACK_TYPE) :
                    null;
            value = selectedVideoTrack.hasKey(PROP_SELECTED_VIDEO_TRACK_VALUE) ?
                    selectedVideoTrack.getDynamic(PROP_SELECTED_VIDEO_TRACK_VALUE) :
                    null;
        }
        videoView.setSelectedVideoTrack(typeString, value);
    }

    @ReactProp(name = PROP_SELECTED_AUDIO_TRACK)
    public void setSelectedAudioTrack(final ExoPlayerView videoView, @Nullable ReadableMap selectedAudioTrack) {
        String typeString = null;
        Dynamic value = null;
        if (selectedAudioTrack != null) {
            // Same null handling as the video track: a missing map or key sends null.
            typeString = selectedAudioTrack.hasKey(PROP_SELECTED_AUDIO_TRACK_TYPE) ?
                    selectedAudioTrack.getString(PROP_SELECTED_AUDIO_TRACK_TYPE) :
                    null;
            value = selectedAudioTrack.hasKey(PROP_SELECTED_AUDIO_TRACK_VALUE) ?
                    selectedAudioTrack.getDynamic(PROP_SELECTED_AUDIO_TRACK_VALUE) :
                    null;
        }
        videoView.setSelectedAudioTrack(typeString, value);
    }

    @ReactProp(name = PROP_TEXT_TRACKS)
    public void setPropTextTracks(final ExoPlayerView videoView, @Nullable ReadableArray textTracks) {
        // The array, or null when cleared, is passed on as received.
        videoView.setTextTracks(textTracks);
    }

    @ReactProp(name = PROP_SELECTED_TEXT_TRACK)
    public void setSelectedTextTrack(final ExoPlayerView videoView, @Nullable ReadableMap selectedTextTrack) {
        String typeString = null;
        Dynamic value = null;
        if (selectedTextTrack != null) {
            // Same null handling as the other track selectors.
            typeString = selectedTextTrack.hasKey(PROP_SELECTED_TEXT_TRACK_TYPE) ?
                    selectedTextTrack.getString(PROP_SELECTED_TEXT_TRACK_TYPE) :
                    null;
            value = selectedTextTrack.hasKey(PROP_SELECTED_TEXT_TRACK_VALUE) ?
                    selectedTextTrack.getDynamic(PROP_SELECTED_TEXT_TRACK_VALUE) :
                    null;
        }
        videoView.setSelectedTextTrack(typeString, value);
    }

    @ReactProp(name = PROP_PAUSED, defaultBoolean = false)
    public void setPaused(final ExoPlayerView videoView, final boolean paused) {
        videoView.setPausedModifier(paused);
    }

    @ReactProp(name = PROP_MUTED, defaultBoolean = false)
    public void setMuted(final ExoPlayerView videoView, final boolean muted) {
        videoView.setMutedModifier(muted);
    }

    @ReactProp(name = PROP_VOLUME, defaultFloat = 1.0f)
    public void setVolume(final ExoPlayerView videoView, final float volume) {
        // An unset volume reaches the view as 1.0.
        videoView.setVolumeModifier(volume);
    }

    /**
     * Math.round of seek times 1000 gives whole milliseconds. Example: 1.5 s becomes 1500, and
     * 0.0004 s becomes 0.
     */
    @ReactProp(name = PROP_SEEK)
    public void setSeek(final ExoPlayerView videoView, final float seek) {
        // Seek value is in seconds so should be converted to ms
        videoView.seekTo((long) Math.round(seek * 1000f));
    }

    /**
     * No default is declared, so an unset rate arrives as ReactProp's default of 0.0f.
     */
    @ReactProp(name = PROP_RATE)
    public void setRate(final ExoPlayerView videoView, final float rate) {

        videoView.setRateModifier(rate);
    }

    /**
     * No default is declared; an unset prop reaches the view as ReactProp's int default of 0.
     */
    @ReactProp(name = PROP_MIN_LOAD_RETRY_COUNT)
    public void minLoadRetryCount(final ExoPlayerView videoView, final int minLoadRetryCount) {
        videoView.setMinLoadRetryCountModifier(minLoadRetryCount);
    }

    /**
     * No default is declared, so an unset bit rate arrives as 0.
     */
    @ReactProp(name = PROP_MAXIMUM_BIT_RATE)
    public void setMaxBitRate(final ExoPlayerView videoView, final int maxBitRate) {
        videoView.setMaxBitRateModifier(maxBitRate);
    }

    @ReactProp(name = PROP_PLAY_IN_BACKGROUND, defaultBoolean = false)
    public void setPlayInBackground(final ExoPlayerView videoView, final boolean playInBackground) {
        videoView.setPlayInBackground(playInBackground);
    }

    @ReactProp(name = PROP_DISABLE_FOCUS, defaultBoolean = false)
    public void setDisableFocus(final ExoPlayerView videoView, final boolean disableFocus) {
        videoView.setDisableFocus(disableFocus);
    }

    @ReactProp(name = PROP_FULLSCREEN, defaultBoolean = false)
    public void setFullscreen(final ExoPlayerView videoView, final boolean fullscreen) {
        videoView.setFullscreen(fullscreen);
    }

    /**
     * Defaults to true, unlike the other boolean props; both branches forward the received value.
     */
    @ReactProp(name = PROP_USE_TEXTURE_VIEW, defaultBoolean = true)
    public void setUseTextureView(final ExoPlayerView videoView, final boolean useTextureView) {
        if(useTextureView){
            videoView.setUseTextureView(true);
        }else {
            videoView.setUseTextureView(false);
        }
    }

    @ReactProp(name = PROP_BUFFER_CONFIG)
    public void setBufferConfig(ExoPlayerView videoView, @Nullable ReadableMap bufferConfig) {
        // A null map skips the call entirely, so clearing the prop keeps the view's previous
        // buffer settings.
        if (bufferConfig != null) {
            // Each missing key falls back on its own. Example: {minBufferMs: 10000} yields (10000,
            // 50000, 2500, 5000).
            int newMinBufferMs = bufferConfig.hasKey(PROP_BUFFER_CONFIG_MIN_BUFFER_MS) ?
                    bufferConfig.getInt(PROP_BUFFER_CONFIG_MIN_BUFFER_MS) :
                    15000;
            int newMaxBufferMs = bufferConfig.hasKey(PROP_BUFFER_CONFIG_MAX_BUFFER_MS) ?
                    bufferConfig.getInt(PROP_BUFFER_CONFIG_MAX_BUFFER_MS) :
                    50000;
            int newBufferForPlaybackMs = bufferConfig.hasKey(PROP_BUFFER_CONFIG_BUFFER_FOR_PLAYBACK_MS) ?
                    bufferConfig.getInt(PROP_BUFFER_CONFIG_BUFFER_FOR_PLAYBACK_MS) :
                    2500;
            int newBufferForPlaybackAfterRebufferMs = bufferConfig.hasKey(PROP_BUFFER_CONFIG_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS) ?
                    bufferConfig.getInt(PROP_BUFFER_CONFIG_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS) :
                    5000;
            videoView.setBufferConfig(
                    newMinBufferMs,
                    newMaxBufferMs,
                    newBufferForPlaybackMs,
                    newBufferForPlaybackAfterRebufferMs
            );
        }
    }

    /**
     * An unset interval reaches the view as 250.0.
     */
    @ReactProp(name = PROP_PROGRESS_UPDATE_INTERVAL, defaultFloat = 250.0f)
    public void setProgressUpdateInterval(final ExoPlayerView videoView, final float progressUpdateInterval) {
        videoView.setProgressUpdateInterval(progressUpdateInterval);
    }

    @ReactProp(name = PROP_HIDE_SHUTTER_VIEW, defaultBoolean = false)
    public void setHideShutterView(final ExoPlayerView videoView, final boolean hideShutterView) {
        videoView.setHideShutterView(hideShutterView);
    }

    @Override
    public String getName() {
        // Must match the name used on the JavaScript side; setSrc also uses it as a log tag.
        return REACT_CLASS;
    }
}
