/*
 * Pairs one device with the cloud storage state reported for it, so a list can carry both as a
 * single item. Both fields start null and are only filled through their setters, and toString
 * prints both fields for logging.
 */
package com.veldevan.imihome.bean.cloud;

import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.iot.api.req.bean.CloudStateInfos;

/**
 * One row of the cloud storage tab: a device of the user and the state of its cloud storage plan
 * as the cloud reports it.
 */
public class HomeCloudStateBean {

    private DeviceInfo deviceInfo;
    private CloudStateInfos cloudStateInfoResult;

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public CloudStateInfos getCloudStateInfoResult() {
        return cloudStateInfoResult;
    }

    public void setCloudStateInfoResult(CloudStateInfos cloudStateInfoResult) {
        this.cloudStateInfoResult = cloudStateInfoResult;
    }

    @Override
    public String toString() {
        // Relies on the toString of DeviceInfo and CloudStateInfos; a field that was never set
        // prints as null.
        return "HomeCloudStateBean{" +
                "deviceInfo=" + deviceInfo +
                ", cloudStateInfoResult=" + cloudStateInfoResult +
                '}';
    }
}
