package com.veldevan.media.player;

public interface ICameraPlayer extends IPlayer {
    /**
     * Bundle keys are plain strings, so senders and readers must use these constants exactly.
     */
    String BUNDLE_PROGRESS = "currentTime";
    String BUNDLE_BPS = "bps";
    String BUNDLE_KEY_PLAY_MODE = "bundle_key_play_mode"; //摄像头的播放类型
    String BUNDLE_KEY_DEVICE_INFO = "bundle_key_device_info"; //摄像头设备信息
    String BUNDLE_KEY_CALL_CHANNEL_IS_SPECIAL = "bundle_key_call_channal_is_special";//呼叫通道是否是特殊通道

    /**
     * 105 names the talk mode, one of the integers that getMode can hold.
     */
    int MODE_SPEAK = 105;    //表示说话

    void setPlayTime(int year, int month, int day);

    long getLastTimeStamp();

    boolean isSpeaking();

    int getSpeakVolume();

    void startSpeak();

    void stopSpeak();

    void setVoiceChangeType(int voiceChangeType);
}
