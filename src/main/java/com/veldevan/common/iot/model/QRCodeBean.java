package com.veldevan.common.iot.model;

/**
 * Content of the binding QR code the phone shows to a camera, and the bind key that the cloud
 * later matches against the device.
 */
public class QRCodeBean {

    private String qrCode;
    private String bindKey;

    public QRCodeBean() {
    }

    public QRCodeBean(String qrCode, String bindKey) {
        this.qrCode = qrCode;
        this.bindKey = bindKey;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getBindKey() {
        return bindKey;
    }

    public void setBindKey(String bindKey) {
        this.bindKey = bindKey;
    }

    @Override
    public String toString() {
        return "QRCodeBean{qrCode=" + qrCode + ", bindKey=" + bindKey + '}';
    }
}
