// Stand-in for the Aliyun LinkVisual media SDK, older listener-style player API; not served by any
// registry. Written from the app's calls; the players run on the LV players of this stand-in.
package com.aliyun.iotx.linkvisual.media.audio;

import android.content.Context;

import com.aliyun.iotx.linkvisual.media.audio.listener.LiveIntercomV2Listener;
import com.aliyun.iotx.linkvisual.media.liveintercom.LVLiveIntercom;
import com.aliyun.iotx.linkvisual.media.liveintercom.bean.LVLiveIntercomError;
import com.aliyun.iotx.linkvisual.media.liveintercom.bean.LVLiveIntercomMode;
import com.aliyun.iotx.linkvisual.media.liveintercom.listener.ILVLiveIntercomListener;

/**
 * Talk to a camera: records the microphone and sends it to the device iotId while started.
 * Single talk sends only while not muted; double talk keeps the line open both ways.
 */
public class LiveIntercomV2 {

    public enum LiveIntercomMode {
        SingleTalk,
        DoubleTalk
    }

    private final String iotId;
    private final LVLiveIntercom intercom;
    private volatile LiveIntercomV2Listener listener;

    public LiveIntercomV2(Context context, String iotId, LiveIntercomMode mode, AudioParams params) {
        this.iotId = iotId;
        this.intercom = new LVLiveIntercom(context, params != null ? params : AudioParams.AUDIOPARAM_MONO_8K_G711A);
        intercom.setLiveIntercomMode(mode == LiveIntercomMode.SingleTalk ? LVLiveIntercomMode.SingleTalk : LVLiveIntercomMode.DoubleTalk);
        intercom.setUseExternalVoiceChange(true, (data, length) -> {
            LiveIntercomV2Listener l = listener;
            if (l != null) {
                l.onRecordBufferReceived(data, 0, length);
            }
            return true;
        });
        intercom.setLiveIntercomListener(new ILVLiveIntercomListener() {
            @Override
            public void onTalkReady() {
                LiveIntercomV2Listener l = listener;
                if (l != null) l.onTalkReady();
            }

            @Override
            public void onRecorderStart() {
                LiveIntercomV2Listener l = listener;
                if (l != null) l.onRecordStart();
            }

            @Override
            public void onRecorderEnd() {
                LiveIntercomV2Listener l = listener;
                if (l != null) l.onRecordEnd();
            }

            @Override
            public void onRecorderVolume(int dbValue) {
            }

            @Override
            public void onError(LVLiveIntercomError error) {
                LiveIntercomV2Listener l = listener;
                if (l != null) l.onError(new LiveIntercomException(error.getCode(), error.getMessage()));
            }
        });
    }

    public void setLiveIntercomV2Listener(LiveIntercomV2Listener listener) {
        this.listener = listener;
    }

    public void setMute(boolean mute) {
        intercom.mute(mute);
    }

    public void start() {
        intercom.start(iotId);
    }

    public void stop() {
        intercom.stop();
    }

    public void release() {
        listener = null;
        intercom.release();
    }
}
