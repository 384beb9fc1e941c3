/*
 * Describes one addable product and its category as plain fields; getters return what setters
 * stored and toString prints all seven, with nothing filtered or checked here.
 */
package com.veldevan.iotplan.aliyun.iot.bean;

/**
 * One product the app can add, grouped by category; status 0 shows only to whitelisted accounts.
 */
public class SupportDeviceItemBean {
    private String productKey;
    private String name;
    private String image;
    /**
     * categoryId and categoryName are stored independently; nothing keeps them in step, so
     * grouping by one may not match grouping by the other.
     */
    private int categoryId;
    private String categoryName;
    /**
     * An int, so an unset status reads 0, the same as the whitelisted-only value described above;
     * a filter on status cannot tell the two apart.
     */
    private int status;
    /**
     * Free text; no set of allowed values is enforced.
     */
    private String netType;

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getNetType() {
        return netType;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    @Override
    public String toString() {
        return "SupportDeviceItemBean{" +
            "productKey='" + productKey + '\'' +
            ", name='" + name + '\'' +
            ", image='" + image + '\'' +
            ", categoryId=" + categoryId +
            ", categoryName='" + categoryName + '\'' +
            ", status=" + status +
            ", netType='" + netType + '\'' +
            '}';
    }
}
