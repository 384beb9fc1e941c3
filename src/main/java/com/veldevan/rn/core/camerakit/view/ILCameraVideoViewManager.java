/*
 * React Native view manager that exposes a camera video view to JavaScript under REACT_CLASS.
 * createViewInstance builds the view. setDataSource then finds the device by did, attaches a live
 * CameraPlayerProxy once when the view has no player, and passes device info, call-channel and
 * audio settings to the view in a pooled Bundle. The audio codec and sample rate come from the JS
 * audioParams code when it is given, otherwise from the device's stored intercom properties.
 * dispatchCommandsMap maps command names to ids, and dispatchReceiveCommand runs them as speak
 * start, speak stop and voice-change calls on the view.
 */
package com.veldevan.rn.core.camerakit.view;

import android.os.Bundle;

import com.veldevan.audio.AudioParams;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILBundlePool;
import com.veldevan.decoder.bean.DecoderType;
import com.veldevan.decoder.bean.RenderType;
import com.veldevan.decoder.utils.VideoRenderFactory;
import com.veldevan.iot.ILIotKit;
import com.veldevan.iot.manager.properties.DevicePropertiesManager;
import com.veldevan.media.player.CameraPlayerProxy;
import com.veldevan.media.player.ICameraPlayer;
import com.veldevan.media.player.videoview.BaseCameraVideoView;
import com.veldevan.media.player.videoview.BaseVideoView;
import com.veldevan.media.videoviewImpl.CommCameraVideoView;
import com.veldevan.rn.core.ReactNativeDataUtils;
import com.veldevan.vrlib.DisplayMode;
import com.veldevan.vrlib.TextureSourceType;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.fentaria.loglib.Ilog;
import com.fentaria.rn.ReactCommCameraVideoView;
import com.fentaria.rn.RnRuntimeManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ILCameraVideoViewManager extends ILVideoViewManager {

  /**
   * The component name JavaScript uses for this view; it also serves as the log tag.
   */
  private static final String REACT_CLASS = "RTCIMICameraVideoView";

  private static final String TAG = REACT_CLASS;

  /**
   * Stream-type values stored in the device property IntercomAudioStreamType, compared in
   * setDataSource.
   */
  public static final int AUDIO_STREAM_TYPE_G711 = 0;
  public static final int AUDIO_STREAM_TYPE_AAC = 1;

  /**
   * Sample-rate values stored in IntercomAudioSample; setDataSource compares against the same
   * literals 0 and 1.
   */
  public static final int AUDIO_SAMPLE_8K = 0;
  public static final int AUDIO_SAMPLE_16K = 1;

  public static final String IntercomAudioStreamType = "IntercomAudioStreamType";
  public static final String IntercomAudioSample = "IntercomAudioSample";
  private static final String IntercomModeKey = "IntercomModeKey";

  /**
   * Left empty; the player is attached in setDataSource instead.
   */
  @Override
  public void setPlayer(BaseVideoView videoView, String uri) {

  }

  @Override
  public void dispatchExportedCustomDirectEventTypeConstants(MapBuilder.Builder<String,Object> builder) {
    super.dispatchExportedCustomDirectEventTypeConstants(builder);
  }

  /**
   * Codes JavaScript can send as audioParams. setDataSource maps each one to an AudioParams
   * constant, for example 3 becomes MONO_16K_AAC_LC.
   */
  public interface AudioParamTypes {
    int audioParam16kG711 = 1;
    int audioParam8kG711 = 2;
    int audioParam16kAac = 3;
    int audioParam8kAac = 4;
  }

  @Override
  public void option(BaseVideoView view, ReadableMap options) {
    super.option(view, options);
    // The IntercomModeKey string is passed through unchanged under "intercom_mode_params" with
    // option code 100.
    String IntercomModeKeyString = ReactNativeDataUtils.getString(options, IntercomModeKey);
    Bundle bundle = ILBundlePool.obtain();
    bundle.putSerializable("intercom_mode_params", IntercomModeKeyString);
    view.option(100, bundle);
  }

  @Override
  public void setDataSource(BaseVideoView view, ReadableMap info) {
    super.setDataSource(view, info);
    // Without a did no device can be resolved, so the call stops after logging.
    if (info.isNull("did")) {
      Ilog.e(TAG, "setDataSource  DATA_SOURCE_DID == null ");
      return;
    }
    final String did = info.getString("did");
    // The device manager is tried first, and the runtime's current device is the fallback; if both
    // are null nothing is configured.
    DeviceInfo deviceInfo = ILIotKit.getDeviceManager().getDev(did);
    if (deviceInfo == null) {
      deviceInfo = RnRuntimeManager.getInstance().getCurDeviceInfo();
    }
    if (deviceInfo == null) {
      return;
    }

    Bundle bundle = ILBundlePool.obtain();
    // A player is attached only for the "live" class and only when the view has none, so repeated
    // setDataSource calls do not replace it. isMedia takes the device's local-connect flag.
    if ("live".equals(info.getString("playerClass")) && view.getPlayer() == null) {
      setCameraPlayProxy(view, new CameraPlayerProxy(deviceInfo),false,deviceInfo.getIsLocalConnect());
    }
    bundle.putParcelable("bundle_key_device_info", deviceInfo);

    //根据hasOwnProperty，设置isSpecialCallChannel是否存在在info中
    //是否需要特殊呼叫通道
    if (info.hasKey("isSpecialCallChannel")) {
      bundle.putBoolean("bundle_key_call_channal_is_special", info.getBoolean("isSpecialCallChannel"));
    }
    view.setDataSource(bundle);
    //设置音频属性
    int audioSample= DevicePropertiesManager.getInstance()
            .getDeviceProperties(did)
            .getIntProperty(IntercomAudioSample,-1);
    int audioStreamType = DevicePropertiesManager.getInstance()
            .getDeviceProperties(did)
            .getIntProperty(IntercomAudioStreamType,-1);
    // An explicit audioParams code wins over the device properties. Codes outside 1–4 leave
    // audio_params unset, for example 0 or 5.
    if(info.hasKey("audioParams")){
      int audioParams = info.getInt("audioParams");
      AudioParams audioParamValue = null;
      switch (audioParams) {
        case AudioParamTypes.audioParam8kAac:
          audioParamValue = AudioParams.AUDIO_PARAM_MONO_8K_AAC_LC;
          break;
        case AudioParamTypes.audioParam8kG711:
          audioParamValue = AudioParams.AUDIO_PARAM_MONO_8K_G711A;
          break;
        case AudioParamTypes.audioParam16kAac:
          audioParamValue = AudioParams.AUDIO_PARAM_MONO_16K_AAC_LC;
          break;
        case AudioParamTypes.audioParam16kG711:
          audioParamValue = AudioParams.AUDIO_PARAM_MONO_16K_G711A;
          break;
        default:
          break;
      }
      if(audioParams > 0 && audioParamValue != null){
        bundle.putSerializable("audio_params", audioParamValue);
      }
    }else {
      // Sample 1 picks the 16k variants and sample 0 the 8k ones; within each, stream type 0 gives
      // G711A and 1 gives AAC_LC. For example, sample 0 with type 1 gives MONO_8K_AAC_LC, and any
      // other stream type adds nothing.
      if(audioSample == 1){
        if(audioStreamType==AUDIO_STREAM_TYPE_G711){
          bundle.putSerializable("audio_params", AudioParams.AUDIO_PARAM_MONO_16K_G711A);
        }else if(audioStreamType == AUDIO_STREAM_TYPE_AAC){
          bundle.putSerializable("audio_params", AudioParams.AUDIO_PARAM_MONO_16K_AAC_LC);
        }
      }else if(audioSample == 0){
        if(audioStreamType==AUDIO_STREAM_TYPE_G711){
          bundle.putSerializable("audio_params", AudioParams.AUDIO_PARAM_MONO_8K_G711A);
        }else if(audioStreamType == AUDIO_STREAM_TYPE_AAC){
          bundle.putSerializable("audio_params", AudioParams.AUDIO_PARAM_MONO_8K_AAC_LC);
        }
      }else{
        Ilog.e(getName(), " Params audioSample default");
      }
    }
    // The same bundle already passed to setDataSource now also carries the audio settings and goes
    // out with option code 999.
    view.option(999, bundle);
  }

  @Override
  public void onDropViewInstance(BaseVideoView view){
    Ilog.d(getName(), " RTCIMIVideoView onDropViewInstance :BaseVideoView " + view);
    // Called when React Native removes the view, so the view and its player are torn down here.
    view.destroy();
  }
  @Deprecated
  private void setCameraPlayProxy(final BaseVideoView view, final ICameraPlayer mCameraPlayProxy,
      boolean hasTitleBar,boolean isMedia) {
    // Checks again for an existing player, so an attached proxy is never replaced. The view must
    // be a CommCameraVideoView or the cast throws ClassCastException.
    if (view.getPlayer() == null) {
      ((CommCameraVideoView) view).setCameraPlayProxy(mCameraPlayProxy);
      // One forwarder is registered for every listener slot, so all mode, record-time, error,
      // player, prepared, view and zoom events go through the same object.
      PlayerEventForwarder playerEventForwarder = new PlayerEventForwarder(view);
      view.setModeListener(playerEventForwarder);
      view.setRecordTimeListener(playerEventForwarder);
      view.registerOnErrorEventListener(playerEventForwarder);
      view.registerOnPlayerEventListener(playerEventForwarder);
      view.setOnPreparedListener(playerEventForwarder);
      view.setVideoViewListener(playerEventForwarder);
      view.setZoomScaleListener(playerEventForwarder);
      // Local-connect devices get hardware decoding with a YUV plane renderer on a SurfaceTexture;
      // other devices use the view's default initial().
      if (isMedia) {
        DecoderType decoderType = new DecoderType(DecoderType.Type.DECODER_HARD);
        RenderType renderType = VideoRenderFactory.RENDER_PREVIEW_VIDEO_YUV.createPlane(DisplayMode.Plane);
        renderType.setTextureSourceType(TextureSourceType.SurfaceTexture);
        view.initial(renderType, decoderType);
      } else {
        view.initial();
      }
    }
  }

  @Nonnull
  @Override
  public ReactCommCameraVideoView createViewInstance(@Nonnull ThemedReactContext reactContext) {
    // The view is built on the application context, and the React context is stored on it
    // separately.
    final ReactCommCameraVideoView cameraVideoView = new ReactCommCameraVideoView(BaseApp.getContext());
    cameraVideoView.reactContext = reactContext;
    return cameraVideoView;
  }

  @Nonnull
  @Override
  public String getName() {
    return REACT_CLASS;
  }

  /**
   * Source-retention annotations used only as holders for constants. stopSpeak's id is the
   * negative of startSpeak's.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface CommandIds {
    int startSpeakId = 201;
    int stopSpeakId = -201;
    int voiceTypeId = 202;
  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface CommandNames {
    String startSpeak = "startSpeak";
    String stopSpeak = "stopSpeak";
    String voiceType = "voiceType";
  }

  @Override
  public void dispatchCommandsMap(Map<String, Integer> commandsMap) {
    // The parent's commands are registered first, and these three names are added to the same map.
    super.dispatchCommandsMap(commandsMap);
    commandsMap.put(CommandNames.startSpeak, CommandIds.startSpeakId);
    commandsMap.put(CommandNames.stopSpeak, CommandIds.stopSpeakId);
    commandsMap.put(CommandNames.voiceType, CommandIds.voiceTypeId);
  }

  @Override
  public boolean dispatchReceiveCommand(@Nonnull BaseVideoView view, int commandid, @Nullable ReadableArray args) {
    switch (commandid) {
      case CommandIds.stopSpeakId:
        ((BaseCameraVideoView) view).stopSpeak();
        break;
      case CommandIds.startSpeakId:
        ((BaseCameraVideoView) view).startSpeak();
        break;
      case CommandIds.voiceTypeId:
        Ilog.e(TAG, "commandId=" + commandid + "  args= " + args);
        // The first argument arrives as a string and is parsed to an int; a non-numeric value
        // throws NumberFormatException, and null args give type 0.
        int type = args != null ? Integer.parseInt(args.getString(0)) : 0;
        ((BaseCameraVideoView) view).setVoiceChangeType(type);
        break;

      default:
        // Ids this manager does not handle return false; handled ids return true.
        return false;
    }
    return true;
  }
}
