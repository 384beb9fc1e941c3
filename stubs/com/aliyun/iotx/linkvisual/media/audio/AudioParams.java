// Stand-in for the Aliyun LinkVisual media SDK (camera live/recorded players and talk); not served by
// any registry. Written from the app's calls: talk captures the phone's microphone with AudioRecord
// and hands the PCM (after the app's voice change) to the device's stream stand-in in LVStreamHub.
package com.aliyun.iotx.linkvisual.media.audio;

/**
 * Format of talk audio: sample rate, channels, sample size and codec.
 */
public class AudioParams {
    public static final int AUDIO_FORMAT_G711A = 1;
    public static final int AUDIO_FORMAT_AAC_LC = 2;

    public static final AudioParams AUDIOPARAM_MONO_8K_G711A = new AudioParams(8000, 1, 16, AUDIO_FORMAT_G711A);
    public static final AudioParams AUDIOPARAM_MONO_16K_G711A = new AudioParams(16000, 1, 16, AUDIO_FORMAT_G711A);
    public static final AudioParams AUDIOPARAM_MONO_8K_AAC_LC = new AudioParams(8000, 1, 16, AUDIO_FORMAT_AAC_LC);
    public static final AudioParams AUDIOPARAM_MONO_16K_AAC_LC = new AudioParams(16000, 1, 16, AUDIO_FORMAT_AAC_LC);

    public final int mSampleRate;
    public final int mChannelCount;
    public final int mSampleWidth;
    public final int mFormat;

    public AudioParams(int sampleRate, int channelCount, int sampleWidth, int format) {
        this.mSampleRate = sampleRate;
        this.mChannelCount = channelCount;
        this.mSampleWidth = sampleWidth;
        this.mFormat = format;
    }

    @Override
    public String toString() {
        return "AudioParams{sampleRate=" + mSampleRate + ", channels=" + mChannelCount + ", width=" + mSampleWidth
                + ", format=" + (mFormat == AUDIO_FORMAT_G711A ? "G711A" : "AAC_LC") + '}';
    }
}
