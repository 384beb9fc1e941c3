// Stand-in for the Aliyun LinkVisual media SDK (camera live/recorded players and talk); not served by
// any registry. Written from the app's calls: the players pull frames from a stream stand-in
// registered in LVStreamHub, keep the newest picture for the app's own renderer and report state,
// size, first frame, end and errors the way the app expects.
package com.aliyun.iotx.linkvisual.media.player.listener;

/**
 * The app renders the pictures (and may play the audio) itself.
 */
public interface ILVPlayerExternalRenderListener {
    void onVideoFrameUpdate(int width, int height, long timestamp);

    void onAudioHeader(int sampleRate, int channels, int bitsPerSample);

    /** Return true when the app played the audio itself. */
    boolean onAudioData(byte[] data, int length, long timestamp);
}
