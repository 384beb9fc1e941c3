package com.veldevan.media.player.component.handle;

import android.os.Bundle;

/**
 * Keys passed to onReceiverEvent. The 80x keys belong to the time picker and the 90x keys to
 * player controls.
 */
public interface IReceiverEventListener {
    int TimePick_UpdateTime_key = 801;// 更新时间
    int TimePick_onPlayLive_key = 802;// 播放直播
    int TimePick_onSelectTime_key = 803;// 选择时间

    int QUALITY = 901;// 清晰度
    int VOLUME_STATE = 902;// 音量
    int RECORD_STATE = 903;// 录制视频
    int SNAP_CLICK = 904;// 截屏
    int STATUS_STOP_UI = 905;
    int SCREEN_STATE = 906;
    /**
     * SLEEP and SCREEN_STATE share the value 906, so a switch on the key can't tell them apart,
     * and two case labels with 906 won't compile.
     */
    int SLEEP = 906;     // 休眠状态
    int PLAY_STATE = 907;    //播放状态


    /**
     * @param key - see {@link IReceiverEventListener}
     */
    void onReceiverEvent(int key, Bundle data);
}
