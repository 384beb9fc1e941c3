package com.veldevan.media.player.listener;

/**
 * 录制状态监听
 */
public interface IRecordStatusListener {
    /**
     * Negative error codes passed to onStartFailed and onStopFailed.
     */
    int RECORD_STOP_FAILED_MERGE = -1;// 合并视频失败
    int RECORD_STOP_FAILED_SHORT = -2;// 录制时间太短
    int RECORD_START_FAILED = -3;// 录制启动失败
    int RECORD_START_PERMISSIONS = -4;//  录制启动权限不足

    /**
     * 录制启动成功
     */
    void onStartSuccess(String playTime);

    /**
     * 录制启动失败
     */
    void onStartFailed(int errorCode);

    /**
     * 录制停止成功
     */
    void onStopSuccess(String tempVideo);

    /**
     * 录制停止失败
     */
    void onStopFailed(int errorCode);

}
