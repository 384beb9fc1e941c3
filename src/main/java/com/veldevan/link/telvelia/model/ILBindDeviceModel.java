/*
 * Mutable bean holding the data used to bind a device: product key and name, category key, link
 * type, an SSID and a pwd value, and an untyped extra payload. Every field starts as null and
 * changes only through its setter, except extData, which is public and can also be written
 * directly.
 */
package com.veldevan.link.telvelia.model;

import com.veldevan.common.iot.model.enums.ILLinkType;

public class ILBindDeviceModel {

    private String productKey;
    private String pwd;
    private String ssid;
    private ILLinkType type;
    private String productName;
    private String categoryKey;
    /**
     * Public as well as behind a getter and setter; subclasses such as ILBlePeripheral read it
     * directly in toString.
     */
    public Object extData;

    public String getCategoryKey() {
        return categoryKey;
    }

    public Object getExtData() {
        return extData;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getProductName() {
        return productName;
    }

    public String getPwd() {
        return pwd;
    }

    public String getSsid() {
        return ssid;
    }

    public ILLinkType getType() {
        return type;
    }

    public void setCategoryKey(String categoryKey) {
        this.categoryKey = categoryKey;
    }

    public void setExtData(Object extData) {
        this.extData = extData;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setType(ILLinkType type) {
        this.type = type;
    }

}
