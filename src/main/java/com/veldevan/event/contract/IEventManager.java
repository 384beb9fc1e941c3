package com.veldevan.event.contract;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.download.model.EventItemInfo;
import com.veldevan.event.model.EventDevice;
import com.veldevan.event.model.EventTypeInfo;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.List;
import java.util.Map;

/**
 * @desc 事件相关管理
 */
public interface IEventManager {

    /**
     * 获取所有设备的录制类型
     *
     * @param callBack 回调
     */
    void queryAllDeviceType(ILCallback<Boolean> callBack);

    /**
     * 查询设备的允许的能力
     *
     * @param callBack 回调
     */
    void queryAllDeviceEventType(ILCallback<Map<String, List<EventTypeInfo>>> callBack);

    /**
     * 查询所有的事件
     *
     * @param device   设备信息
     * @param callback 返回参数
     */
    void getEventsList(EventDevice device, ILCallback<List<EventItemInfo>> callback);


    /**
     * 删除指定的事件
     *
     * @param device 设备信息
     * @param mList  资源群
     */
    void deleteEvents(EventDevice device, List<EventItemInfo> mList, ILCallback<Boolean> callBack);

    /**
     * 查询设备云服务是否过期
     *
     * @param callback 回调
     */
    void queryDevicesCloudState(ILCallback<Boolean> callback);

    /**
     * 删除ALi 相关事件
     *
     * @param currentDeviceId 当前设备id
     * @param mSelectMedias   删除事件的群
     */
    void deleteAliCloudEvents(String currentDeviceId, List<EventItemInfo> mSelectMedias, ILCallback<Boolean> callBack);

    /**
     * 删除ALi 图片事件
     *
     * @param currentDeviceId 设备ID
     * @param mSelectMedias   选中的资源群
     */
    void deleteAliPicEvents(String currentDeviceId, List<EventItemInfo> mSelectMedias, ILCallback<Boolean> callBack);

    /**
     * 删除一个IMI存储介质以外的视频
     * @param device 设备
     * @param modelName 模型
     * @param storageId 介质ID
     * @param mediaInfoList 选中的资源群
     */
    void deleteIMIStorage(EventDevice device, String modelName, String storageId, List<EventItemInfo> mediaInfoList, ILCallback<Boolean> callback);



    /*****
     * 云存储中查询
     *********/

    void queryAliAllEventsList(EventDevice device, int pageSize, long startTime, long endTime, ILCallback<List<EventItemInfo>> callBack);

    /**
     * Results arrive only through the callback as CalendarDay values for one device and month. The
     * year is an int and the month is a String.
     */
    void queryAliCloudRecord(String deviceId, int year, String month, ILCallback<List<CalendarDay>> callBack);

    /**
     * Same inputs and result type as queryAliCloudRecord, with card records as the source.
     */
    void queryCardRecord(String deviceId, int year, String month, ILCallback<List<CalendarDay>> callBack);

    /**
     * Both ends of the range are passed as long values, and the list comes back through the
     * callback.
     */
    void queryAliCloudEventsList(EventDevice device, long startTime, long endTime, ILCallback<List<EventItemInfo>> callBack);

    /**
     * Same range parameters as queryAliCloudEventsList, returning picture items instead.
     */
    void queryAliCloudPicList(EventDevice device, long startTime, long endTime, ILCallback<List<EventItemInfo>> callBack);

    /**
     * 将所选的时间更新到云存中
     *
     * @param currentDay
     */
    void UpdateCurrentDate(int currentDay);

    /**
     * 判断当前sd卡录制状态
     *
     * @param device 设备
     * @param callBack 回调
     */
    void checkSdCardStatus(EventDevice device, ILCallback<Boolean> callBack);


    /**
     * 查询IMI历史列表
     * @param device
     * @param callback
     */
    void queryIMIHistoryEvents(EventDevice device, ILCallback<List<EventItemInfo>> callback);

    /**
     * 查询IMI 录制状态
     * @param localDeviceId
     * @param modelName
     * @param mYear
     * @param mMonth
     * @param mPath
     * @param callBack
     */
    void queryIMIRecord(String localDeviceId, String modelName, int mYear, String mMonth, String mPath, ILCallback<List<CalendarDay>> callBack);

    /**
     * 查询IMI事件列表
     * @param deviceInfo
     * @param mStartTimeMills
     * @param mEndTimeMills
     * @param list
     * @param callback
     */
    void queryIMIEventsList(EventDevice deviceInfo, long mStartTimeMills, long mEndTimeMills,List<String> list, ILCallback<List<EventItemInfo>> callback);

    /**
     * 查询ali 历史列表
     * @param deviceInfo
     * @param callback
     */
    void queryAlHistoryEvents(EventDevice deviceInfo, ILCallback<List<EventItemInfo>> callback);
}
