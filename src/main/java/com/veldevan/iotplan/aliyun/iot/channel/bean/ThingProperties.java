package com.veldevan.iotplan.aliyun.iot.channel.bean;

import java.util.List;
import java.util.Map;

/**
 * Plain holder for the fields of a thing's property record. No logic beyond getters and setters,
 * apart from getItems.
 */
@SuppressWarnings("unused")
public class ThingProperties {

    private String batchId;
    private String categoryKey;
    private String deviceName;
    /**
     * Primitive long, so a missing value reads as 0.
     */
    private long gmtCreate;
    private String groupId;
    private List<String> groupIdList;
    private String iotId;
    /**
     * Holds the property items as raw text, not as a parsed structure. ItemsBean is the shape
     * meant for parsing it.
     */
    private String items;
    private String namespace;
    private String productKey;
    private String tenantId;
    private String tenantInstanceId;
    private String thingType;

    public String getBatchId() {
        return batchId;
    }

    public String getCategoryKey() {
        return categoryKey;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public String getGroupId() {
        return groupId;
    }

    public List<String> getGroupIdList() {
        return groupIdList;
    }

    public String getIotId() {
        return iotId;
    }

    /**
     * Never returns null. A missing value reads as an empty string, so callers can pass it to a
     * parser without a null check.
     */
    public String getItems() {
        return items == null ? "" : items;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getTenantInstanceId() {
        return tenantInstanceId;
    }

    public String getThingType() {
        return thingType;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public void setCategoryKey(String categoryKey) {
        this.categoryKey = categoryKey;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupIdList(List<String> groupIdList) {
        this.groupIdList = groupIdList;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setItems(String items) {
        this.items = items;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public void setTenantInstanceId(String tenantInstanceId) {
        this.tenantInstanceId = tenantInstanceId;
    }

    public void setThingType(String thingType) {
        this.thingType = thingType;
    }

    /**
     * Maps each property identifier to its latest value and the time that value was recorded.
     */
    public static class ItemsBean {
        /**
         * Public and also exposed through a getter and setter, so it can be written either way.
         */
        public Map<String, ValueBean> valueBeanMap;

        public Map<String, ValueBean> getValueBeanMap() {
            return valueBeanMap;
        }

        public void setValueBeanMap(Map<String, ValueBean> valueBeanMap) {
            this.valueBeanMap = valueBeanMap;
        }

        public static class ValueBean {

            private long time;
            /**
             * Object because property values differ in type per identifier. Callers must check or
             * cast the type themselves.
             */
            private Object value;

            public long getTime() {
                return time;
            }

            public Object getValue() {
                return value;
            }

            public void setTime(long time) {
                this.time = time;
            }

            public void setValue(Object value) {
                this.value = value;
            }
        }
    }
}
