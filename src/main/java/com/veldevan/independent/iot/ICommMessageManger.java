/*
 * Declares the message-center calls: paged system and device message lists, share notifications,
 * feedback categories, a system-message time lookup, and marking device messages as read. Each
 * call returns void and delivers its data through its callback. Six of the seven calls use
 * ImiCallback, and getMessageSystemTime uses ILCallback. The Type and MessageType annotations
 * limit annotated String values to the listed constants. Because their retention is SOURCE, that
 * check happens at compile time only and leaves nothing at runtime. Extending IBaseSdk makes this
 * manager part of that SDK contract.
 */
package com.veldevan.independent.iot;

import androidx.annotation.StringDef;

import com.veldevan.comm.IBaseSdk;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.independent.iot.api.req.bean.FeedbackModelResult;
import com.veldevan.independent.iot.api.req.bean.MessageShareResult;
import com.veldevan.independent.iot.api.req.bean.MessageSystemResult;
import com.veldevan.independent.iot.api.req.bean.MessageTimeResult;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * 消息推送相关
 */
public interface ICommMessageManger extends IBaseSdk {

    /**
     * 获取系统消息列表
     */
    void getMessageSystemList(int pageNum, ImiCallback<List<MessageSystemResult>> callback);

    /**
     * Unlike every other call in this interface, the result arrives through an ILCallback rather
     * than an ImiCallback.
     */
    void getMessageSystemTime(ILCallback<MessageTimeResult> callback);

    /**
     * 获取缺陷分类
     */
    void getFeedbackModelList(ImiCallback<List<FeedbackModelResult>> callback);

    /**
     *  获取设备消息列表
     * @param deviceId 必填,设备ID
     * @param pageNum 必填,当前第几页,从1开始
     * @param pageSize 必填,页大小
     */
    void getDeviceMessageList(String deviceId, int pageNum, int pageSize, ImiCallback<List<MessageSystemResult>> callback);

    /**
     *  设置设备消息已读
     */
    void modifyDeviceMessage(String channelId, String timestamp, ImiCallback<String> callback);

    /**
     *  设置设备消息已读(新)
     */
    void modifyDeviceMessageForId(String channelId,String id, String timestamp, ImiCallback<String> callback);

    /**
     *  获取分享通知列表
     */
    void geShareMessageList(int pageNums, int pageSize, ImiCallback<List<MessageShareResult>> callback);

    /**
     * 消息
     */
    @StringDef(value = {
            Type.MESSAGE,
            Type.NOTICE
    })
    @Retention(RetentionPolicy.SOURCE)
    @interface Type {
        /**
         * 系统消息
         */
        String MESSAGE = "MESSAGE";

        // NOTICE is the second of the two values Type accepts, so lint flags any other string
        // where @Type is required.
        String NOTICE = "NOTICE";
    }

    /**
     * 消息类型
     */
    @StringDef(value = {
            MessageType.DEVICE,
            MessageType.ANNOUNCEMENT,
            MessageType.SHARE
    })
    @Retention(RetentionPolicy.SOURCE)
    @interface MessageType {

        /**
         * 设备消息
         */
        String DEVICE = "device";

        /**
         * 系统公告
         */
        String ANNOUNCEMENT = "announcement";

        /**
         * 分享消息
         */
        String SHARE = "share";
    }

}
