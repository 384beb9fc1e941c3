package com.veldevan.event.contract;

import android.content.Context;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.download.model.EventItemInfo;

/**
 * @desc 事件相关管理
 */
public interface IEventDownloadManager {


    /**
     * Download lifecycle codes. ERROR is the only negative value, and the rest rise from IDLE to
     * COMPLETE in order.
     */
    interface State {

        int ERROR = -1; // 错误
        int IDLE = 0;  // 未下载
        int PREPARE = 1; // 准备中
        int START = 2;  // 开始
        int PROGRESS = 3; // 正在下载
        int COMPLETE = 4; // 下载完成
    }

    /**
     * 下载一个视频
     *
     * @param context 上下文
     * @param item   事件项
     */
    void downloadEvent(Context context, EventItemInfo item);



    /**
     * 查询视频地址
     *
     * @param eventId 事件ID
     * @param deviceId deviceID
     * @param callback 回调
     */
    void getCloudByEventId(String eventId, String deviceId, ILCallback<String> callback);

}
