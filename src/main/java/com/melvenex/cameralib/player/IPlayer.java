/*
 * The player contract shared by live and playback players. It fixes the numeric state codes
 * returned by getState(), the mode flags held in the getMode() set, the option codes, and the key
 * under which mode events carry their boolean value. It also declares lifecycle, display, speed,
 * recording and listener-registration methods, plus the callback fired when preparation ends.
 */
package com.melvenex.cameralib.player;

import android.content.Context;
import android.os.Bundle;

import com.veldevan.mp4.IRecordListener;
import com.melvenex.cameralib.player.listener.IPlayerModeListener;
import com.melvenex.cameralib.player.listener.IRecordTimeListener;
import com.melvenex.cameralib.player.listener.ISnapCallback;
import com.veldevan.media.player.listener.OnErrorEventListener;
import com.melvenex.cameralib.player.listener.OnPlayerEventListener;

import java.util.Set;

public interface IPlayer extends IFilePlayer {

    /**
     * 播放器正在播放
     */
    int STATE_STARTED = 3;
    /**
     * 初始化状态
     */
    int STATE_PREPARE = 1;
    /**
     * 播放器空配置状态
     */
    int STATE_IDLE = 0;
    /**
     * 播放器暂停状态
     */
    int STATE_PAUSED = 4;
    /**
     * 播放器结束状态
     */
    int STATE_STOPPED = 5;
    /**
     * 播放器 状态 缓冲中
     */
    int STATE_BUFFING = 2;

    /**
     * Mode flags are stored as members of the getMode() set, so several can be active at once.
     */
    int MODE_LIVE = 101;
    int MODE_PLAYBACK = 102;
    /**
     * 用于录像或者截图等事件
     */
    int MODE_COMM = 103;

    /**
     * 表示是否正在录屏
     */
    int MODE_RECORDING = 104;

    /**
     * 用于其他参数获取 Value是bool
     */
    String MODE_VALUE_KEY = "mode_value_key";

    /**
     * 设置 参数 码
     */
    int OPTION_CODE_CLIENT = 200;
    /**
     * 获取音视频的格式
     */
    int OPT_AV_FORMAT_KEY = 999;

    /**
     * 设置播放数据源
     *
     * @param bundle 数据源参数
     */
    void setDataSource(Bundle bundle);

    /**
     * 准备播放器
     */
    void prepare(Context context);

    /**
     * 设置参数
     *
     * @param code {@link #OPTION_CODE_CLIENT}
     */
    void option(int code, Bundle data);

    /**
     * 开启播放
     */
    void start();

    /**
     * 暂停播放
     */
    void pause();

    /**
     * 继续播放
     */
    void resume();


    /**
     * Stops playback; in the base implementation a stopped player can be started again but not
     * resumed.
     */
    void stop();

    /**
     * 播放器重置
     */
    void reset();

    /**
     * 销毁播放器
     */
    void destroy();

    /**
     * 截图，结果通过 iSnapCallback 回调
     */
    void screenshot(ISnapCallback iSnapCallback);

    /**
     * 设置播放器的显示视图
     *
     * @param surfaceHolder 显示用的 View
     */
    void setDisplay(Object surfaceHolder);

    /**
     * @return 当前播放模式
     */

    Set<Integer> getMode();


    /**
     * @return 是否正在播放
     */
    boolean isPlaying();

    /**
     * Returns one of the STATE_* constants above.
     */
    int getState();

    void setVolume(float volume);

    /**
     * 设置播放速度 2的N次倍率
     */
    void setSpeed(int powerOf2);

    /**
     * @return 获取播放速度 2的N次倍率
     */
    int getSpeed();

    /**
     * @return 获取静音状态
     */
    boolean isMute();

    /**
     * 事件在主线程回调
     */
    void registerOnPlayerEventListener(OnPlayerEventListener playerEventListener);

    void registerOnErrorEventListener(OnErrorEventListener onErrorEventListener);

    void unRegisterOnPlayerEventListener(OnPlayerEventListener playerEventListener);

    void unRegisterOnErrorEventListener(OnErrorEventListener onErrorEventListener);


    int getVideoHeight();

    int getVideoWidth();

    AVInfo getAVInfo();

    /**
     * 是否处于录制状态
     *
     * @return the result
     */
    boolean isRecording();

    void setRecordTimeListener(IRecordTimeListener iRecordTimeListener);

    /**
     * The base implementation clears MODE_RECORDING and posts a MODE_RECORDING event whose
     * MODE_VALUE_KEY is false.
     */
    void stopRecord(IRecordListener iRecordListener);

    /**
     * The base implementation ignores the call while MODE_RECORDING is already set.
     */
    void startRecord(String path);

    void setModeListener(IPlayerModeListener IPlayerModeListener);


    void setOnPreparedListener(IPlayer.OnPreparedListener mOnPreparedListener);


    /**
     * Receives the end of preparation as a code, INIT_SUCCESS or ERROR_INIT_INFO_FAIL.
     */
    interface OnPreparedListener {
        // 初始化成功
        int INIT_SUCCESS = 300;
        // 初始化失败
        int ERROR_INIT_INFO_FAIL = -300;

        /**
         * The int parameter receives the code from notifyPrepared, for example INIT_SUCCESS (300).
         */
        void onPrepare(IPlayer iPlayer, int hasCamerInfo);
    }


}
