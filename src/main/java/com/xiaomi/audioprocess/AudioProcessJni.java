/*
 * Wraps one native audio-processing instance, which is created and configured only through
 * Build.build. Loading the class runs nativeInit once. Build holds the settings and sends them to
 * the native side in a fixed order: create, then format, then each processing stage, then initial.
 * ProcessStream and AnalyzeReverseStream are synchronized on the instance, so calls for captured
 * audio and for played audio never run at the same time on one object.
 */
package com.xiaomi.audioprocess;

public class AudioProcessJni {
    private native int create();

    private native void enableHighPassFilter(boolean b);

    private native void enableAec(boolean b);

    private native void aecEnableComfortNoise(boolean b);

    private native void setAecRoutingMode(int ordinal);

    private native void enableNoiseSuppression(boolean b);

    private native void setNoiseSuppressionLevel(int ordinal);

    private native void enableGainControl(boolean b);

    private native void setGainMode(int ordinal);

    private native void setGainTargetLevelDbfs(int gainTargetLevelDbfs);

    private native void setGainCompressionGainDb(int gainCompressionGainDb);

    private native void gainEnableLimiter(boolean b);

    private native void setSampleRate(int sampleRate);

    private native void setChannels(int channels);

    private native int initial();

    public native void release();

    /**
     * nSamples counts 16-bit samples, not bytes; callers pass byte length / 2.
     */
    public synchronized native int ProcessStream(byte[] data, int nSamples, int sampleRate, int delay);

    /**
     * Takes audio that has already been played, sized in samples like ProcessStream.
     */
    public synchronized native int AnalyzeReverseStream(byte[] data, int nSamples, int sampleRate);

    public static native void processAudioVolume(byte[] data, int length, float targetDB);

    private static native void nativeInit();

    /**
     * Private, so Build.build is the only way to obtain an instance.
     */
    private AudioProcessJni() {
    }

    public int handle;

    static{
        nativeInit();
    }

    /**
     * The ordinal is what gets sent to native code, so reordering these constants changes the
     * values passed.
     */
    public enum RoutingMode {
        kQuietEarpieceOrHeadset,
        kEarpiece,
        kLoudEarpiece,
        kSpeakerphone,
        kLoudSpeakerphone;

        /**
         * Returns the constants in declaration order.
         */
        public static RoutingMode[] all() {
            return new RoutingMode[]{kQuietEarpieceOrHeadset, kEarpiece, kLoudEarpiece, kSpeakerphone, kLoudSpeakerphone};
        }
    }

    /**
     * Passed by ordinal, like RoutingMode: kAdaptiveAnalog is 0 and kFixedDigital is 2.
     */
    public enum Mode {
        kAdaptiveAnalog, kAdaptiveDigital, kFixedDigital;

        public static Mode[] all() {
            return new Mode[]{kAdaptiveAnalog, kAdaptiveDigital, kFixedDigital};
        }
    }

    /**
     * Passed by ordinal; the default kModerate sends 1.
     */
    public enum Level {
        kLow, kModerate, kHigh, kVeryHigh;

        public static Level[] all() {
            return new Level[]{kLow, kModerate, kHigh, kVeryHigh};
        }
    }

    /**
     * Default settings are 16000 Hz mono with every stage on, earpiece routing, moderate noise
     * suppression, and fixed digital gain with target 0 dBFS, compression 90 dB and the limiter
     * on. Setters return this so calls can be chained.
     */
    public static class Build {
        public int sampleRate = 16000;
        public int channels = 1;

        public boolean enableHighPassFilter = true;

        public boolean enableAec = true;

        public boolean aecEnableComfortNoise = true;

        public RoutingMode aecRoutingMode = RoutingMode.kEarpiece;

        public boolean enableNoiseSuppression = true;

        public Level noiseSuppressionLevel = Level.kModerate;

        public boolean enableGainControl = true;

        public Mode gainMode = Mode.kFixedDigital;

        public int gainTargetLevelDbfs = 0;

        public int gainCompressionGainDb = 90;

        public boolean gainEnableLimiter = true;

        public Build() {
        }

        public int getSampleRate() {
            return sampleRate;
        }

        /**
         * AudioProcess.initProcessJni overrides the 16000 default with the record sample rate.
         */
        public Build setSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
            return this;
        }

        public boolean isEnableHighPassFilter() {
            return enableHighPassFilter;
        }

        public Build setEnableHighPassFilter(boolean enableHighPassFilter) {
            this.enableHighPassFilter = enableHighPassFilter;
            return this;
        }

        public boolean isEnableAec() {
            return enableAec;
        }

        public Build setEnableAec(boolean enableAec) {
            this.enableAec = enableAec;
            return this;
        }

        public boolean isAecEnableComfortNoise() {
            return aecEnableComfortNoise;
        }

        public Build setAecEnableComfortNoise(boolean aecEnableComfortNoise) {
            this.aecEnableComfortNoise = aecEnableComfortNoise;
            return this;
        }

        public RoutingMode getAecRoutingMode() {
            return aecRoutingMode;
        }

        public Build setAecRoutingMode(RoutingMode mode) {
            this.aecRoutingMode = mode;
            return this;
        }

        public boolean isEnableNoiseSuppression() {
            return enableNoiseSuppression;
        }

        public Build setEnableNoiseSuppression(boolean enableNoiseSuppression) {
            this.enableNoiseSuppression = enableNoiseSuppression;
            return this;
        }

        public Level getNoiseSuppressionLevel() {
            return noiseSuppressionLevel;
        }

        public Build setNoiseSuppressionLevel(Level noiseSuppressionLevel) {
            this.noiseSuppressionLevel = noiseSuppressionLevel;
            return this;
        }

        public boolean isEnableGainControl() {
            return enableGainControl;
        }

        public Build setEnableGainControl(boolean enableGainControl) {
            this.enableGainControl = enableGainControl;
            return this;
        }

        public Mode getGainMode() {
            return gainMode;
        }

        public Build setGainMode(Mode gainMode) {
            this.gainMode = gainMode;
            return this;
        }

        public int getGainTargetLevelDbfs() {
            return gainTargetLevelDbfs;
        }

        public Build setGainTargetLevelDbfs(int gainTargetLevelDbfs) {
            this.gainTargetLevelDbfs = gainTargetLevelDbfs;
            return this;
        }

        public int getGainCompressionGainDb() {
            return gainCompressionGainDb;
        }

        public Build setGainCompressionGainDb(int gainCompressionGainDb) {
            this.gainCompressionGainDb = gainCompressionGainDb;
            return this;
        }

        public boolean isGainEnableLimiter() {
            return gainEnableLimiter;
        }

        public Build setGainEnableLimiter(boolean gainEnableLimiter) {
            this.gainEnableLimiter = gainEnableLimiter;
            return this;
        }

        public Build setChannels(int channels) {
            this.channels = channels;
            return this;
        }

        public int getChannels() {
            return channels;
        }

        /**
         * Each call creates a new native instance. create must come first and initial last, after
         * all settings have been applied, and enum settings go across as their ordinals.
         */
        public AudioProcessJni build() {
            AudioProcessJni processJni = new AudioProcessJni();
            processJni.create();
            processJni.setSampleRate(sampleRate);
            processJni.setChannels(channels);
            // 设置高通滤波器
            processJni.enableHighPassFilter(enableHighPassFilter);

            // 设置消除回声参数
            processJni.enableAec(enableAec);
            processJni.aecEnableComfortNoise(aecEnableComfortNoise);
            processJni.setAecRoutingMode(aecRoutingMode.ordinal());
            // 设置噪声抑制
            processJni.enableNoiseSuppression(enableNoiseSuppression);
            processJni.setNoiseSuppressionLevel(noiseSuppressionLevel.ordinal());

            // 设置自动增益控制
            processJni.enableGainControl(enableGainControl);
            processJni.setGainMode(gainMode.ordinal());
            processJni.setGainTargetLevelDbfs(gainTargetLevelDbfs);
            processJni.setGainCompressionGainDb(gainCompressionGainDb);
            processJni.gainEnableLimiter(gainEnableLimiter);

            processJni.initial();

            return processJni;
        }
    }

}
