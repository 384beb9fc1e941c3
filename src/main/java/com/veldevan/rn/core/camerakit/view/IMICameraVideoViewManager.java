/*
 * Defines the React Native view manager for camera video views, built on the shared video view
 * manager. It creates an RNCommCameraVideoView for each JavaScript instance. When a data source
 * arrives, it looks up the device, attaches a camera player proxy and listeners for live playback,
 * then passes device info and intercom audio settings to the view in a pooled Bundle. It adds
 * three speak commands to the inherited command table, routes their IDs to the view and forwards
 * an intercom mode option. Views are destroyed when React Native drops them.
 */
package com.veldevan.rn.core.camerakit.view;

import android.os.Bundle;

import com.veldevan.audio.AudioParams;
import com.veldevan.comm.bean.DeviceInfo;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.rn.core.camerakit.view.videoview.RNCommCameraVideoView;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.fentaria.loglib.Ilog;
import com.melvenex.cameralib.alibaba.videoviewImpl.CommCameraVideoView;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.player.CameraPlayerProxy;
import com.melvenex.cameralib.player.ICameraPlayer;
import com.melvenex.cameralib.player.videoview.BaseCameraVideoView;
import com.melvenex.cameralib.player.videoview.BaseVideoView;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class IMICameraVideoViewManager extends IMIVideoViewManager {

    /**
     * Key in the option map whose string value is forwarded as the intercom mode.
     */
    private static final String IntercomModeKey = "IntercomModeKey";
    /**
     * Component name JavaScript uses for this view; also used as the log tag.
     */
    private static final String REACT_CLASS = "RTCIMICameraVideoView";
    private static final String TAG = REACT_CLASS;


    @Nonnull
    @Override
    protected RNCommCameraVideoView createViewInstance(@Nonnull ThemedReactContext mReactContext) {
        // Needs a current activity: requireNonNull throws NullPointerException if the context has
        // none. The themed context is kept on the view.
        RNCommCameraVideoView rtcCommCameraVideoView = new RNCommCameraVideoView(Objects.requireNonNull(mReactContext.getCurrentActivity()));
        rtcCommCameraVideoView.mReactContext = mReactContext;
        return rtcCommCameraVideoView;
    }

    @Override
    public void onDropViewInstance(BaseVideoView view) {
        Ilog.d(getName(), " RTCIMIVideoView onDropViewInstance :BaseVideoView " + view);
        view.destroy();
    }

    /**
     * The player prop is ignored; for live sources the player is attached in setDataSource
     * instead.
     */
    @Override
    public void setPlayer(BaseVideoView mPlayer, String player) {
    }

    @Override
    public void setDataSource(BaseVideoView mPlayer, ReadableMap source) {
        // Base handling always runs first; a missing did stops after it.
        super.setDataSource(mPlayer, source);
        if (source.isNull("did")) {
            Ilog.e(TAG, "setDataSource  DATA_SOURCE_DID == null ");
            return;
        }
        String did = source.getString("did");
        // A did not found in the device list falls back to the host's current device; if neither
        // exists, nothing more is applied.
        DeviceInfo deviceInfo = IndependentHelper.getCommDeviceList().getDev(did);
        if (deviceInfo == null) {
            deviceInfo = IndependentHelper.getImiHostApi().getCurrentDeviceInfo();
        }
        if (deviceInfo == null) {
            return;
        }
        //  直播
        if ("live".equals(source.getString("playerClass"))) {
            // The proxy is attached only while the view has no player, so later data sources for
            // the same view reuse the existing one.
            if (mPlayer.getPlayer() == null) {
                //set camera play proxy
                setCameraPlayProxy(mPlayer, new CameraPlayerProxy(deviceInfo), false);
            }
        }

        // This pooled bundle is reused for option 999 below, so that call carries the device info
        // and call-channel flag as well as any audio params.
        Bundle dataSource = BundlePool.obtain();
        dataSource.putParcelable("bundle_key_device_info", deviceInfo);
        if (source.hasKey("isSpecialCallChannel")) {
            dataSource.putBoolean("bundle_key_call_channal_is_special",
                    source.getBoolean("isSpecialCallChannel"));
        }
        mPlayer.setDataSource(dataSource);

        // The device property, default -1, is overridden by intercomAudioSample from JavaScript
        // when present. 1 selects AUDIO_PARAM_MONO_16_G711A, 0 selects AUDIO_PARAM_MONO_8K_G711A,
        // and any other value, such as the default -1, adds no audio params.
        int audioSample = CameraManagerSDK.getCameraDeviceProperties(deviceInfo).getIntProperty(CameraPropertiesMethod.IntercomAudioSample, -1);
        if (source.hasKey("intercomAudioSample")) {
            audioSample = source.getInt("intercomAudioSample");
        }

        if (audioSample == 1) {
            dataSource.putSerializable("audio_params", AudioParams.AUDIO_PARAM_MONO_16_G711A);
        } else if (audioSample == 0) {
            dataSource.putSerializable("audio_params", AudioParams.AUDIO_PARAM_MONO_8K_G711A);
        }
        mPlayer.option(999, dataSource);
    }


    /**
     * Attaches the proxy and one PlayerListener that serves every listener role, then calls
     * initial() only after all listeners are set. The cast requires the view to be a
     * CommCameraVideoView.
     */
    private void setCameraPlayProxy(BaseVideoView mPlayer, ICameraPlayer cameraPlayProxy, boolean p2p) {
        if (mPlayer.getPlayer() == null) {
            ((CommCameraVideoView) mPlayer).setCameraPlayProxy(cameraPlayProxy);
            PlayerListener playerListener = new PlayerListener(mPlayer);
            mPlayer.setModeListener(playerListener);
            mPlayer.setRecordTimeListener(playerListener);
            mPlayer.registerOnErrorEventListener(playerListener);
            mPlayer.registerOnPlayerEventListener(playerListener);
            mPlayer.setOnPreparedListener(playerListener);
            mPlayer.setVideoViewListener(playerListener);
            mPlayer.initial();
        }
    }


    /**
     * Command names JavaScript sends; source retention means these annotation types only serve as
     * constant holders.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PlayerMethod {
        String REACT_METHOD_START_SPEAK = "startSpeak";
        String REACT_METHOD_STOP_SPEAK = "stopSpeak";
        String REACT_METHOD_VOICE_TYPE = "voiceType";
    }


    /**
     * Numeric IDs for the commands above; stop is the negated start ID, 201 and -201.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PlayerMethodID {
        int START_SPEAK = 201;
        int STOP_SPEAK = -201;
        int VOICE_TYPE = 202;
    }

    @Override
    public void option(BaseVideoView mPlayer, ReadableMap option) {
        super.option(mPlayer, option);
        // Intercom mode 100 is sent only when the option map carries the intercom mode key.
        if (!option.hasKey(IntercomModeKey)) {
            return;
        }
        String intercomMode = option.getString(IntercomModeKey);
        // The mode string travels as a Serializable under intercom_mode_params.
        Bundle data = BundlePool.obtain();
        data.putSerializable("intercom_mode_params", intercomMode);
        mPlayer.option(100, data);

    }

    @Override
    protected void dispatchCommandsMap(Map<String, Integer> commandsMap) {
        super.dispatchCommandsMap(commandsMap);
        // Added after the inherited entries, so these names replace any base entries with the same
        // name.
        commandsMap.put(PlayerMethod.REACT_METHOD_START_SPEAK, PlayerMethodID.START_SPEAK);
        commandsMap.put(PlayerMethod.REACT_METHOD_STOP_SPEAK, PlayerMethodID.STOP_SPEAK);
        commandsMap.put(PlayerMethod.REACT_METHOD_VOICE_TYPE, PlayerMethodID.VOICE_TYPE);
    }

    @Override
    protected void dispatchExportedCustomDirectEventTypeConstants(MapBuilder.Builder<String, Object> builder) {
        super.dispatchExportedCustomDirectEventTypeConstants(builder);
    }

    @Override
    protected boolean dispatchReceiveCommand(@Nonnull BaseVideoView root, int commandId, @Nullable ReadableArray args) {
        // Returns true when one of the three speak commands was handled and false for any other
        // ID; each branch casts root to BaseCameraVideoView.
        switch (commandId) {
            case PlayerMethodID.START_SPEAK:
                ((BaseCameraVideoView) root).startSpeak();
                return true;
            case PlayerMethodID.VOICE_TYPE:
                Ilog.e(TAG, "commandId=" + commandId + "  args= " + args);
                // The voice type comes from the first argument as a numeric string, e.g. ["2"]
                // gives 2. Null args give 0, and a non-numeric string throws
                // NumberFormatException.
                int pi = 0;
                if (args != null) {
                    pi = Integer.parseInt(args.getString(0));
                }
                ((BaseCameraVideoView) root).setVoiceChangeType(pi);
                return true;
            case PlayerMethodID.STOP_SPEAK:
                ((BaseCameraVideoView) root).stopSpeak();
                return true;

        }

        return false;
    }

    @Nonnull
    @Override
    public String getName() {
        return REACT_CLASS;
    }


}
