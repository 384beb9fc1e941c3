// Stand-in for the Aliyun LinkVisual media SDK (camera live/recorded players and talk); not served by
// any registry. Written from the app's calls: talk captures the phone's microphone with AudioRecord
// and hands the PCM (after the app's voice change) to the device's stream stand-in in LVStreamHub.
package com.aliyun.iotx.linkvisual.media.liveintercom.listener;

/**
 * Lets the app change the voice in place before it is sent; return true when the buffer is ready to send,
 * false when there is nothing to send yet.
 */
public interface ILVLiveIntercomVoiceChangeListener {
    boolean onAudioData(byte[] data, int length);
}
