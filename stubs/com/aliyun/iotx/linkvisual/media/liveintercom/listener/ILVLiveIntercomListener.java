// Stand-in for the Aliyun LinkVisual media SDK (camera live/recorded players and talk); not served by
// any registry. Written from the app's calls: talk captures the phone's microphone with AudioRecord
// and hands the PCM (after the app's voice change) to the device's stream stand-in in LVStreamHub.
package com.aliyun.iotx.linkvisual.media.liveintercom.listener;

import com.aliyun.iotx.linkvisual.media.liveintercom.bean.LVLiveIntercomError;

/**
 * Talk events.
 */
public interface ILVLiveIntercomListener {
    void onTalkReady();

    void onRecorderStart();

    void onRecorderEnd();

    void onRecorderVolume(int dbValue);

    void onError(LVLiveIntercomError error);
}
