/*
 * Persists one camera event record in the Room table event_info, with its device, timing, picture
 * and thumbnail data plus download state and UI flags that the list adapters toggle. It is
 * Serializable and reports item type 2 to the multi-item adapter library. Equality and hashing
 * depend only on deviceId, eventId and fileName, so two rows with different ids or flags count as
 * the same event.
 */
package com.veldevan.download.model;

import android.text.TextUtils;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.Objects;

@Entity(tableName = "event_info")
public class EventItemInfo implements Serializable, MultiItemEntity {
    /**
     * Left at 0 on new objects; with autoGenerate Room treats 0 as unset and assigns the key on
     * insert.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    /**
     * 下载状态
     */
    @ColumnInfo(name = "state")
    private int state = 0;

    @ColumnInfo(name = "percent")
    private int percent;

    // 事件信息
    @ColumnInfo(name = "account")
    private String account;

    @ColumnInfo(name = "product_key")
    private String productKey;

    @ColumnInfo(name = "device_id")
    private String deviceId;

    @ColumnInfo(name = "device_name")
    private String deviceName;

    @ColumnInfo(name = "start_time")
    private long startTime;

    @ColumnInfo(name = "end_time")
    private long endTime;

    @ColumnInfo(name = "event_time")
    private long eventTime;

    @ColumnInfo(name = "hour")
    private int hour;

    @ColumnInfo(name = "is_video")
    private boolean isVideo;

    @ColumnInfo(name = "file_name")
    private String fileName;

    @ColumnInfo(name = "event_type")
    private int eventType;

    @ColumnInfo(name = "event_id")
    private String eventId;

    @ColumnInfo(name = "session_id")
    private String sessionId;

    @ColumnInfo(name = "event_type_name")
    private String eventTypeName;

    @ColumnInfo(name = "picture_id")
    private String pictureId;

    @ColumnInfo(name = "picture_url")
    private String pictureUrl;

    @ColumnInfo(name = "picture_time_utc")
    private String pictureTimeUTC;

    @ColumnInfo(name = "picture_time")
    private String pictureTime;

    @ColumnInfo(name = "bucket")
    private String bucket;

    @ColumnInfo(name = "thumb_key")
    private String thumbKey;

    @ColumnInfo(name = "thumb_url")
    private String thumbUrl;

    // 记录文件输出路径
    @ColumnInfo(name = "out_path")
    private String outPath;
    //是否被选中
    @ColumnInfo(name = "is_select")
    private boolean isSelect;
    //是否为选中状态
    @ColumnInfo(name = "is_check")
    private boolean isCheck;
    //长按状态
    @ColumnInfo(name = "long_click")
    private boolean longClick;
    // 是否为当前页面选中的事件
    @ColumnInfo(name = "is_page_select")
    private boolean isPageSelect;
    // 是否为ali
    @ColumnInfo(name = "is_ali")
    private boolean isAli;
    // 是否停止
    @ColumnInfo(name = "is_stop")
    private boolean isStop;

    public boolean isAli() {
        return isAli;
    }

    public void setAli(boolean ali) {
        isAli = ali;
    }

    /**
     * Fixed at 2 for every instance, matching EventMainAdapter.ITEM_SECOND_LEVEL so events bind to
     * the event-row layout there; EventDetailAdapter overrides getItemViewType and ignores this
     * value.
     */
    @Override
    public int getItemType() {
        return 2;
    }

    /**
     * True makes EventDetailAdapter show the fl_pause overlay on a video row; tapping iv_pause
     * sets it back to false.
     */
    public boolean isStop() {
        return isStop;
    }

    public void setStop(boolean stop) {
        isStop = stop;
    }

    /**
     * When true, EventDetailAdapter moves the shared camera view into this item's fl_camera; when
     * false it removes it from there.
     */
    public boolean isPageSelect() {
        return isPageSelect;
    }

    public void setPageSelect(boolean pageSelect) {
        isPageSelect = pageSelect;
    }

    /**
     * True shows the ll_download_delete panel in the main list; download and delete taps toggle
     * it, and tapping the panel or another row clears it.
     */
    public boolean isLongClick() {
        return longClick;
    }

    public void setLongClick(boolean longClick) {
        this.longClick = longClick;
    }
    /**
     * Chooses the selected or unselected icon on iv_circle; flipped by a tap on iv_circle and set
     * for many rows at once by selectAllEvents.
     */
    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public String getPictureTimeUTC() {
        return pictureTimeUTC;
    }

    public void setPictureTimeUTC(String pictureTimeUTC) {
        this.pictureTimeUTC = pictureTimeUTC;
    }

    /**
     * Edit-mode flag: editEventsData sets it for the rows it visits, and the main list shows
     * iv_circle only while it is true.
     */
    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    /**
     * Stays 0 until Room assigns a key; equals and hashCode ignore it.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getDeviceId() {

        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }


    public void setVideo(boolean video) {
        isVideo = video;
    }

    public boolean isVideo() {
        return isVideo;
    }

    /**
     * Returns "" for both null and empty, so callers never get null, but equals and hashCode read
     * the raw field, where null and "" differ.
     */
    public String getFileName() {
        return TextUtils.isEmpty(fileName)?"":fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getEventTypeName() {
        return eventTypeName;
    }

    public void setEventTypeName(String eventTypeName) {
        this.eventTypeName = eventTypeName;
    }

    public String getPictureId() {
        return pictureId;
    }

    public void setPictureId(String pictureId) {
        this.pictureId = pictureId;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getPictureTime() {
        return pictureTime;
    }

    public void setPictureTime(String pictureTime) {
        this.pictureTime = pictureTime;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getThumbKey() {
        return thumbKey;
    }

    public void setThumbKey(String thumbKey) {
        this.thumbKey = thumbKey;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getOutPath() {
        return outPath;
    }

    public void setOutPath(String outPath) {
        this.outPath = outPath;
    }



    /**
     * Lists only state, isAli, device, event, file, picture and type-name fields; times, account,
     * paths and selection flags are left out.
     */
    @Override
    public String toString() {
        return "EventsItemInfo{" +
                "state="+state + "',"+
                "isAli="+isAli + "', "+
                "deviceName='" + deviceName + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", eventId='" + eventId + '\'' +
                ", fileName='" + fileName + '\'' +
                ", pictureUrl='" + pictureUrl + '\'' +
                ", eventTypeName='" + eventTypeName + '\'' +
                ", pictureTime='" + pictureTime + '\'' +
                '}';
    }

    /**
     * Built from the same three fields equals compares, so equal objects hash alike; changing any
     * of them while the object sits in a HashSet or as a HashMap key strands it.
     */
    @Override
    public int hashCode() {
        return Objects.hash(deviceId, fileName, eventId);
    }

    /**
     * EventMainAdapter relies on this through mData.indexOf, which returns the first entry with
     * the same deviceId, eventId and fileName, not necessarily the same object.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // instanceof also admits subclasses, and null falls through here to false.
        if (!(obj instanceof EventItemInfo)) return false;

        EventItemInfo objectInfo = (EventItemInfo) obj;
        return Objects.equals(deviceId, objectInfo.deviceId) &&
                Objects.equals(eventId, objectInfo.eventId) &&
                Objects.equals(fileName, objectInfo.fileName);
    }
}
