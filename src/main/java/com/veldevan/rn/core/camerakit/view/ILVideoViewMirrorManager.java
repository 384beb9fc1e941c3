/*
 * Exposes a GL video view to React Native as a mirror surface under the name
 * RTCIMIVideoViewMirror, turning JS props and numeric commands into calls on VideoViewGl. The
 * dataSource prop finds a device, attaches a listener that forwards click and zoom gestures back
 * to JS as events, and initialises the view, with a hardware decoder and SurfaceTexture input for
 * locally connected devices. Other props switch render modes (lens-corrected OSD, horizontal
 * split) or adjust aspect and scale, mostly deferred through a Handler. Snapshot commands capture
 * a bitmap, optionally rescale it, save it to the path given in the arguments and report a code
 * through onCommCallback.
 */
package com.veldevan.rn.core.camerakit.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.decoder.bean.DecoderType;
import com.veldevan.decoder.bean.RenderType;
import com.veldevan.decoder.utils.VideoRenderFactory;
import com.veldevan.decoder.videoview.OnZoomScaleListener;
import com.veldevan.decoder.videoview.VideoViewGl;
import com.veldevan.iot.ILIotKit;
import com.veldevan.rn.core.utils.CameraPlayerUtils;
import com.veldevan.rn.core.ReactNativeDataUtils;
import com.veldevan.vrlib.DisplayMode;
import com.veldevan.vrlib.TextureSourceType;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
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
import com.fentaria.rn.RnRuntimeManager;
import com.fentaria.rn.VideoEventNames;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ILVideoViewMirrorManager extends SimpleViewManager<VideoViewGl> {
    private static final String REACT_CLASS = "RTCIMIVideoViewMirror";
    private static final String TAG = "RTCIMIVideoViewMirror";
    public static final String DATA_SOURCE_DID = "did";
    public static final String DATA_SOURCE_MIRROR_VIEW_ID = "mirrorViewId";
    public static final int UPDATE_DURATION = 500;
    public static final int MSG_UPDATE_SEEK_PROGRESS = 1001;
    /**
     * Keys of the onCommCallback payload: code is 0 on success, -1 for a null bitmap or failed
     * save, -2 when the saved file is missing.
     */
    public static final String EVENT_PROP_CODE = "code";
    public static final String EVENT_PROP_EXTRA = "extra";
    public static final String EVENT_PROP_ERROR = "error";
    public static final String EVENT_PROP_WHAT = "what";

    /**
     * Set by each createViewInstance call and read in setDataSource, so every listener gets the
     * context of the most recently created view, shared by all views of this manager.
     */
    public ThemedReactContext mThemedReactContext;
    /**
     * One field for the whole manager: each setNativeId call overwrites it, so it holds only the
     * last nativeId set on any view.
     */
    public String reactNativeId;

    /**
     * One instance per view is registered as both its view listener and its zoom listener in
     * setDataSource, and each callback re-emits the gesture as a JS event addressed by the view's
     * React tag.
     */
    public static class MirrorViewListener implements VideoViewGl.IVideoViewListener, OnZoomScaleListener {
        public VideoViewGl videoView;
        public ThemedReactContext reactContext;

        public MirrorViewListener(VideoViewGl view, ThemedReactContext context) {
            videoView = view;
            reactContext = context;
        }

        @Override
        public void onZoomScaleBegin(float scale) {

        }

        @Override
        public void onZoomScale(float scale) {
            Ilog.d(TAG, "onZoomScale:" + scale);
            WritableMap event = Arguments.createMap();
            event.putDouble("scaleRatio", scale);
            // The scale is sent as a double under scaleRatio, so JS receives the raw zoom factor
            // with each zoom step, while begin and end are not reported.
            ReactNativeDataUtils.receiveEvent(reactContext, videoView.getId(), "onVideoZoomScale", event);
        }

        @Override
        public void onZoomScaleEnd(float scale) {

        }

        @Override
        public void onVideoViewClick() {
            Ilog.d(TAG, "onVideoViewClick");
            WritableMap event = Arguments.createMap();
            ReactNativeDataUtils.receiveEvent(reactContext, videoView.getId(), "onVideoViewClick", event);
        }

        /**
         * Copies only String, Integer, Float, Boolean, Long and WritableMap values; keys of any
         * other type are dropped, and a null bundle gives an empty map.
         */
        public static WritableNativeMap bundleToMap(Bundle event) {
            WritableNativeMap map = new WritableNativeMap();
            if (event == null) {
                return map;
            }
            for (String key : event.keySet()) {
                Object object = event.get(key);
                if (object instanceof String) {
                    map.putString(key, event.getString(key));
                } else if (object instanceof Integer) {
                    map.putInt(key, event.getInt(key));
                } else if (object instanceof Float) {
                    map.putDouble(key, event.getFloat(key));
                } else if (object instanceof Boolean) {
                    map.putBoolean(key, event.getBoolean(key));
                } else if (object instanceof Long) {
                    // Narrowing cast: a Long outside int range wraps, so 4294967297 arrives in JS
                    // as 1.
                    map.putInt(key, (int) event.getLong(key));
                } else if (object instanceof WritableMap) {
                    map.putMap(key, (WritableMap) object);
                }
            }
            return map;
        }

    }

    @Override
    @Nullable
    public Map<String, Integer> getCommandsMap() {
        // Command names map to the integer codes that the int overload of receiveCommand switches
        // on.
        return CommandCodes.COMMAND_CODES;
    }

    @Override
    @Nullable
    public Map<String, Object> getConstants() {

        Map<String, Object> constants = new HashMap<>();
        // The same initSuccess value of 300 is also returned by getExportedViewConstants.
        constants.put("initSuccess", 300);
        return constants;
    }

    @Override
    @Nullable
    public Map getExportedCustomBubblingEventTypeConstants() {
        return super.getExportedCustomBubblingEventTypeConstants();
    }

    @Override
    @Nullable
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {

        MapBuilder.Builder builder = MapBuilder.builder();
        // Each event name is registered as a direct event whose JS handler prop has the same name,
        // which is how names such as onVideoZoomScale reach JS.
        for (String eventName : VideoEventNames.eventNames) {
            builder.put(eventName, MapBuilder.of("registrationName", eventName));
        }
        return builder.build();
    }

    @Override
    @Nullable
    public Map<String, Object> getExportedViewConstants() {

        Map<String, Object> exportedViewConstants = new HashMap<>();
        exportedViewConstants.put("initSuccess", 300);

        return exportedViewConstants;
    }

    @ReactProp(name = "lensCorrect")
    public void lensCorrect(VideoViewGl videoView, ReadableMap readableMap) {
        Ilog.d(getName(), "RTCIMIVideoView updateOSDWaterXY ReadableMap ->" + readableMap.toString());

        // Lens correction replaces the renderer, which would discard the split layout, so in split
        // mode the prop is ignored entirely.
        if (videoView.getRenderViewType() == DisplayMode.Plane_HORIZONTAL_SPLIT) {
            Ilog.d(TAG, "horizontal split mode error > cannot be set lensCorrect");
            return;
        }

        // use, x and y are read without hasKey checks and so must be present, while r falls back
        // to 1.1 when absent.
        boolean isOpenCorrect = readableMap.getBoolean("use");
        float offsetX = (float) readableMap.getDouble("x");
        float offsetY = (float) readableMap.getDouble("y");
        float r = 1.1F;
        if (readableMap.hasKey("r")) {
            r = (float) readableMap.getDouble("r");
        }
        DeviceInfo deviceInfo = RnRuntimeManager.getInstance().getCurDeviceInfo();
        boolean isLocal = false;
        if (null != deviceInfo) {
            isLocal = deviceInfo.getIsLocalConnect();
        }

        // use true selects the OSD plane that applies the offset and radius, and false a plain
        // plane; in both cases the offsets are still passed to updateOSDWaterXY below.
        RenderType renderType = VideoRenderFactory.RENDER_PREVIEW_VIDEO_YUV.createPlane(isOpenCorrect ? DisplayMode.Plane_OSD : DisplayMode.Plane);
        // Locally connected devices feed frames through a SurfaceTexture, matching the renderer
        // setDataSource builds for them, so the swapped renderer keeps the same input type.
        if (isLocal)
            renderType.setTextureSourceType(TextureSourceType.SurfaceTexture);
        videoView.changeVideoRender(renderType);
        Log.i(TAG, "lensCorrect: osdR " + r);
        videoView.updateOSDWaterXY(offsetX, offsetY, r);
    }

    @ReactProp(name = "renderAspectRatio")
    public void renderAspectRatio(VideoViewGl videoView, int type) {
        Ilog.d(TAG, "   aspectRatio start  type " + type);
        // Deferred by 1 ms on the calling thread's looper, so the call must come from a thread
        // that has one; type 2 means fill the height, and any other value is passed to
        // setAspectRatio as a ratio mode.
        new Handler(Looper.myLooper()).postDelayed(() -> {
            Ilog.d(TAG, "   aspectRatio  Handler   type " + type);
            if (type == 2) {
                videoView.setFullHeight();
            } else {
                videoView.setAspectRatio(type);
            }
        }, 1L);
    }

    /**
     * Handler for the aspect-ratio command, whose first argument is the ratio type; unlike the
     * prop it applies at once and has no special case for 2.
     */
    private void setAspectRatio(VideoViewGl videoView, ReadableArray args) {
        int type = ReactNativeDataUtils.getArrayPositionInt(args, 0);
        Ilog.d(TAG, "   setAspectRatio " + type + " root " + videoView);
        videoView.setAspectRatio(type);
    }

    @ReactProp(name = "aspectRatio")
    public void aspectRatio(VideoViewGl videoView, int full) {
        Ilog.w(TAG, "aspectRatio 和系统属性冲突， 已废弃函数");
    }

    @ReactProp(name = "scaleRatio")
    public void setScale(VideoViewGl videoView, float type) {
        Ilog.d(TAG, "   setScale  ratio " + type);
        // Posted 1 ms later on the current looper, like renderAspectRatio, so the scale is applied
        // after the current message finishes.
        new Handler(Looper.myLooper()).postDelayed(() -> videoView.setScale(type), 1L);
    }

    /**
     * Not a React prop and not reached from any command in this class; only full equal to 2 has an
     * effect.
     */
    public void setFullHeight(VideoViewGl videoView, int full) {
        Ilog.d(TAG, "   setFullHeight  full " + full);
        new Handler(Looper.myLooper()).postDelayed(() -> {
            if (full == 2) {
                videoView.setFullHeight();
            }
        }, 1L);

    }

    @ReactProp(name = "dataSource")
    public void setDataSource(VideoViewGl videoView, ReadableMap dataSource) {
        Log.d(TAG, "setDataSource: dataSource " + dataSource.toString());
        // The view must be initialised here before frames can render, so a React view without a
        // resolvable dataSource stays blank.
        String did = dataSource.getString(DATA_SOURCE_DID);

        // Looks up the device by did first and falls back to the runtime's current device; with
        // neither, no listener is attached and the view is left uninitialised.
        DeviceInfo deviceInfo = ILIotKit.getDeviceManager().getDev(did);
        if (deviceInfo == null) {
            deviceInfo = RnRuntimeManager.getInstance().getCurDeviceInfo();
        }
        if (deviceInfo == null) {
            return;
        }

        MirrorViewListener listener = new MirrorViewListener(videoView, mThemedReactContext);
        videoView.setVideoViewListener(listener);
        videoView.setZoomScaleListener(listener);
        // Local connections get a hard decoder plus a SurfaceTexture-fed plane; remote ones use
        // the view's default renderer and decoder.
        if (deviceInfo.getIsLocalConnect()) {
            DecoderType decoderType = new DecoderType(DecoderType.Type.DECODER_HARD);
            RenderType renderType = VideoRenderFactory.RENDER_PREVIEW_VIDEO_YUV.createPlane(DisplayMode.Plane);
            renderType.setTextureSourceType(TextureSourceType.SurfaceTexture);
            videoView.initial(renderType, decoderType);
        } else {
            videoView.initial();
        }
    }

    @ReactProp(name = "splitHorizontalMode")
    public void splitHorizontalMode(VideoViewGl videoView, ReadableMap mode) {
        int type = mode.getInt("renderSplitMode");
        Ilog.i(TAG, "splitHorizontal: splitMode" + type);

        // Negative modes are ignored, leaving the current renderer and split mode unchanged.
        if (type < 0) return;

        // The renderer is rebuilt only when leaving another mode, so repeated calls, for example
        // mode 1 then 2, only change the split mode on the existing split renderer.
        if (videoView.getRenderViewType() != DisplayMode.Plane_HORIZONTAL_SPLIT) {
            RenderType renderType = VideoRenderFactory.RENDER_PREVIEW_VIDEO_YUV.createPlane(DisplayMode.Plane_HORIZONTAL_SPLIT);
            DeviceInfo deviceInfo = RnRuntimeManager.getInstance().getCurDeviceInfo();
            boolean isLocal = false;
            if (deviceInfo != null) {
                isLocal = deviceInfo.getIsLocalConnect();
            }
            if (isLocal) {
                renderType.setTextureSourceType(TextureSourceType.SurfaceTexture);
            }
            videoView.changeVideoRender(renderType);
        }
        videoView.setSplitMode(type);
    }

    @Override
    public void addEventEmitters(@Nonnull ThemedReactContext reactContext, @Nonnull VideoViewGl view) {

        super.addEventEmitters(reactContext, view);

        Log.d(getName(), "addEventEmitters: " + view);
    }

    @Override
    @Nonnull
    public VideoViewGl createViewInstance(@Nonnull ThemedReactContext reactContext) {
        mThemedReactContext = reactContext;

        VideoViewGl videoView = new VideoViewGl(reactContext);
        Log.d(getName(), "  createViewInstance " + videoView);
        return videoView;
    }

    @Override
    public void onDropViewInstance(VideoViewGl videoView) {
        Log.d(getName(), "  onDropViewInstance :VideoViewGl " + videoView);
        // Releases the view's video resources before the base class detaches it.
        videoView.release();
        super.onDropViewInstance(videoView);

    }

    @Override
    public void setNativeId(@NonNull VideoViewGl videoView, @androidx.annotation.Nullable String nativeId) {
        super.setNativeId(videoView, nativeId);
        reactNativeId = nativeId;

        Log.d(TAG, "setNativeId: nativeId: " + nativeId);
    }

    @Override
    public void receiveCommand(@NonNull VideoViewGl root, String commandId, @androidx.annotation.Nullable ReadableArray args) {
        super.receiveCommand(root, commandId, args);
        Ilog.i(getName(), "receiveCommand String commandId : " + commandId + " args ：" + args);
    }

    @Override
    public void receiveCommand(@Nonnull VideoViewGl root, int commandId, @Nullable ReadableArray args) {
        Ilog.i(getName(), "receiveCommand  commandId : " + commandId + " args ：" + args);
        super.receiveCommand(root, commandId, args);
        // super.receiveCommand runs first, and any code other than the three handled here throws
        // IllegalArgumentException naming the code and this class.
        switch (commandId) {
            case CommandCodeValues.SNAP_CODE:
                screenshot(root, args);
                break;
            case CommandCodeValues.SCREEN_SHOT_WITH_RESOLUTION_CODE:
                screenShotWithResolution(root, args);
                break;
            case CommandCodeValues.ASPECT_RATIO_CODE:
                setAspectRatio(root, args);
                break;
            default:
                throw new IllegalArgumentException(
                        String.format(Locale.US, "Unsupported command %d received by %s.", commandId, getClass().getSimpleName()));
        }


    }

    /**
     * Arguments are path at 0, width at 1 and height at 2; a positive width and height rescale the
     * snapshot, so a 1920x1080 capture with 960 and 540 gets scale factors 0.5 and 0.5 and becomes
     * 960x540.
     */
    public void screenShotWithResolution(VideoViewGl videoView, ReadableArray args) {

        float width = (float) ReactNativeDataUtils.getArrayPositionDouble(args, 1);
        float height = (float) ReactNativeDataUtils.getArrayPositionDouble(args, 2);

        videoView.snap(bitmap -> {
            // A zero or negative width or height, or a null bitmap, skips scaling and hands the
            // bitmap on unchanged.
            if (width > 0 && height > 0 && bitmap != null) {

                Matrix matrix = new Matrix();
                matrix.postScale(width / bitmap.getWidth(), height / bitmap.getHeight());
                // The final true enables filtering for a smoother downscale; the scaled copy
                // replaces the local reference before it is saved.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            onSnapCallback(videoView, args, bitmap);
        });

    }


    public void screenshot(VideoViewGl videoView, ReadableArray args) {
        // Plain snapshot: the bitmap is saved at its captured size to the path at argument 0.
        videoView.snap(bitmap -> onSnapCallback(videoView, args, bitmap));


    }

    /**
     * Reports every outcome through onCommCallback, and the view must also be a
     * ReactContextProvider, since the cast is used to reach the context for emitting.
     */
    private void onSnapCallback(VideoViewGl videoView, ReadableArray args, Bitmap bitmap) {
        WritableMap commCallback = Arguments.createMap();
        // A null capture is reported at once with code -1, without touching the path.
        if (bitmap == null) {
            Ilog.d(TAG, "screenshot bitmap is null");
            commCallback.putInt(EVENT_PROP_CODE, -1);
            commCallback.putString(EVENT_PROP_EXTRA, " screenshot bitmap is null !");
            ReactNativeDataUtils.emit(((ReactContextProvider) videoView).getReactContext(), "onCommCallback", commCallback);
            return;
        }
        // Saving and reporting run as a task posted through the shared main-thread handler, so the
        // emitted result arrives after the snapshot callback returns.
        ILThreadPool.MainThreadHandler.getInstance().post(() -> {
            final String path = ReactNativeDataUtils.getArrayPositionStr(args, 0);
            int ret = CameraPlayerUtils.saveToLocal(bitmap, path);


            Ilog.d(TAG, "screenshot ret = " + ret);

            // Any nonzero result from saveToLocal is reported as -1 with no file check.
            if (ret != 0) {
                commCallback.putInt(EVENT_PROP_CODE, -1);
                commCallback.putString(EVENT_PROP_EXTRA, " save io fail !");
                ReactNativeDataUtils.emit(((ReactContextProvider) videoView).getReactContext(), "onCommCallback", commCallback);
                return;
            }
            File file = new File(path);
            // The file is checked again after a successful save, and code 0 is sent only if it
            // exists, otherwise -2.
            if (file.exists()) {
                commCallback.putInt(EVENT_PROP_CODE, 0);
                commCallback.putString(EVENT_PROP_EXTRA, " save success");
                Uri uri = Uri.parse("file://" + path);
                // The media-scanner broadcast lets the saved picture appear in gallery apps
                // without a rescan of storage.
                videoView.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            } else {
                commCallback.putInt(EVENT_PROP_CODE, -2);
                commCallback.putString(EVENT_PROP_EXTRA, "  file not found  !");
            }

            ReactNativeDataUtils.emit(((ReactContextProvider) videoView).getReactContext(), "onCommCallback", commCallback);
        });
    }

    @Nonnull
    @Override
    public String getName() {
        return REACT_CLASS;
    }


}
