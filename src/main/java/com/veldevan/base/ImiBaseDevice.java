/*
 * Wraps a DeviceInfo as a model, keeping it both in the inherited mBean and in mDeviceInfo, and
 * exposes its model, id, name and user id. A static list of devices lets getRecentDeviceID report
 * the id of the last entry.
 */
package com.veldevan.base;

import android.util.Log;

import com.veldevan.comm.model.AbstractModel;
import com.veldevan.common.iot.protocol.properties.PropertiesChangedListener;
import com.veldevan.common.model.DeviceInfo;

import java.util.LinkedList;

public abstract class ImiBaseDevice<T> extends AbstractModel<DeviceInfo> {
    public DeviceInfo mDeviceInfo;

    public abstract void addPropertyChangeListener(PropertiesChangedListener listener);

    public abstract void removePropertyChangeListener(PropertiesChangedListener listener);


    // DeviceInfo 中的方法
    public String getModel() {
        return mBean.getModel();
    }

    public String getDeviceId() {
        return mBean.getDeviceId();
    }

    public String getName() {
        return mBean.getName();
    }

    /**
     * Reads mDeviceInfo rather than mBean, and onDestroy does not clear mDeviceInfo.
     */
    public String getUserid() {
        return mDeviceInfo.getUserId();
    }

    //只读共享设备
    public boolean isReadOnlyShared() {
        return false;
    }

    //是否拥有者
    public boolean isOwner() {
        return false;
    }

    public ImiBaseDevice(DeviceInfo deviceInfo) {
        super(deviceInfo);
        this.mDeviceInfo = deviceInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        // Updates both mBean and mDeviceInfo so all getters see the same object.
        this.mBean = deviceInfo;
        this.mDeviceInfo = deviceInfo;
    }

    /**
     * 释放持有的设备信息
     */
    @Override
    public void onDestroy() {
        mBean = null;
    }

    /**
     * Shared across all instances; getRecentDeviceID treats the tail as the most recent device,
     * and when the list is empty it logs an error and returns an empty string.
     */
    public static LinkedList<ImiBaseDevice> DEVICE_CACHE = new LinkedList<>();

    public static synchronized String getRecentDeviceID() {
        if (DEVICE_CACHE.size() == 0) {
            Log.e("", "getRecentDeviceID: DEVICE_CACHE == 0");
            return "";
        }
        return DEVICE_CACHE.get(DEVICE_CACHE.size() - 1).getDeviceId();
    }


    @Override
    public DeviceInfo getBean() {
        return mBean;
    }
}
