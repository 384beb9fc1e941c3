/*
 * Holds one audio stream's settings, namely sample rate, channel count, an encoding code and a
 * type code, as a mutable serializable value with getters and setters. Four shared presets cover
 * mono 8 kHz and 16 kHz with type codes 1027 and 1030, all with encoding 2. The presets are shared
 * instances whose fields stay writable, so a setter call on one changes it for every holder.
 */
package com.veldevan.audio;

import java.io.Serializable;

public class AudioParams implements Serializable {
    /**
     * 默认参数.
     */
    public final static int VALUE_16K = 16000;
    /**
     * Derived from the 16 kHz value: 16000 / 2 = 8000 and 16000 * 2 = 32000.
     */
    public final static int VALUE_8K = VALUE_16K / 2;
    public static final int VALUE_32K = VALUE_16K * 2;

    /**
     * 采样率.
     */
    public int mSampleRate;
    /**
     * 音频通道个数, 1-单通道，2-双通道.
     */
    public int mChannelCount;
    /**
     * 音频编码.
     */
    public int mAudioEncoding;
    /**
     * 音频类型.
     */
    public int mAudioType;


    /**
     * Constructor argument order in each preset is sample rate, channel count, encoding, type.
     */
    public static final AudioParams AUDIO_PARAM_MONO_16K_G711A = new AudioParams(VALUE_16K, 1, 2, 1027);

    public static final AudioParams AUDIO_PARAM_MONO_16K_AAC_LC = new AudioParams(VALUE_16K, 1, 2, 1030);

    public static final AudioParams AUDIO_PARAM_MONO_8K_AAC_LC = new AudioParams(VALUE_8K, 1, 2, 1030);

    public static final AudioParams AUDIO_PARAM_MONO_8K_G711A = new AudioParams(VALUE_8K, 1, 2, 1027);


    public AudioParams(int sampleRate, int channelCount, int audioEncoding, int audioType) {
        mSampleRate = sampleRate;
        mChannelCount = channelCount;
        mAudioEncoding = audioEncoding;
        this.mAudioType = audioType;
    }


    /**
     * Same effect as setAudioType, but final, so subclasses cannot override it.
     */
    public final void updateAudioType(int audioType) {
        this.mAudioType = audioType;
    }

    public int getAudioEncoding() {
        return mAudioEncoding;
    }

    public int getAudioType() {
        return mAudioType;
    }

    public int getChannelCount() {
        return mChannelCount;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public void setAudioEncoding(int audioEncoding) {
        mAudioEncoding = audioEncoding;
    }

    public void setAudioType(int audioType) {
        mAudioType = audioType;
    }

    public void setChannelCount(int channelCount) {
        mChannelCount = channelCount;
    }

    public void setSampleRate(int sampleRate) {
        mSampleRate = sampleRate;
    }

    @Override
    public String toString() {
        return "AudioParams{" +
                "mSampleRate=" + mSampleRate +
                ", mChannelCount=" + mChannelCount +
                ", mAudioEncoding=" + mAudioEncoding +
                ", mAudioType=" + mAudioType +
                '}';
    }
}
