// Stand-in for the Aliyun IoT device-center SDK (device provisioning and LAN discovery); not served by
// any registry. Written from the app's calls: it provisions over UDP to the device's access point and
// listens for the devices' LAN announcements, as the real SDK does, with no canned answers.
package com.aliyun.alink.business.devicecenter.base;

/**
 * Why a provisioning step failed.
 */
public class DCErrorCode {
    public String codeName;
    public String code;
    public String msg;
    public String subcode;
    public Object extra;

    public DCErrorCode(String codeName, String code) {
        this.codeName = codeName;
        this.code = code;
    }

    public DCErrorCode setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public DCErrorCode setSubcode(String subcode) {
        this.subcode = subcode;
        return this;
    }

    @Override
    public String toString() {
        return "DCErrorCode{codeName='" + codeName + "', code='" + code + "', msg='" + msg + "', subcode='" + subcode + "'}";
    }
}
