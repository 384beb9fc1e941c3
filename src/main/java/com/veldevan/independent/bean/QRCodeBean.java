/*
 * Pairs a QR code string with its bind key. The constructor sets both values, and the setters let
 * either one be replaced later.
 */
package com.veldevan.independent.bean;

public class QRCodeBean {
    private String qrCode;
    private String bindKey;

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
}
