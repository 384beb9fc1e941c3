package com.veldevan.media.player.listener;

/**
 * 录制时间监听
 */
public interface IRecordTimeListener {
    /***
     * 播放时间更新
     */
    void upDateTime(int playTime);
}
