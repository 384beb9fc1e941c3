/*
 * Serializable model of a trigger block: a uri, an empty params object and a list of items. Each
 * item carries a nullable Integer status, a uri and a ParamsBeanX holding cron, time zone, event
 * and device-property fields. Every class in the tree implements Serializable, so a whole
 * TriggerBean can go through Java serialization as long as the Object-typed values inside
 * ParamsBeanX are serializable too. ParamsBeanX can also be copied field by field through clone.
 */
package com.veldevan.automationmodule.model.bean;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.List;

import lombok.SneakyThrows;

public class TriggerBean implements Serializable {
    /**
     * The getter and setter pass this list by reference, so edits made through either side affect
     * the same list.
     */
    private List<ItemsBean> items;
    private ParamsBean params;
    private String uri;

    public List<ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    public ParamsBean getParams() {
        return params;
    }

    public void setParams(ParamsBean params) {
        this.params = params;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        return "TriggerBean{" +
                "params=" + params +
                ", uri='" + uri + '\'' +
                ", items=" + items +
                '}';
    }

    /**
     * ParamsBean declares no fields, so it carries no data and prints in the default Object form
     * of class name and hash.
     */
    public static class ParamsBean implements Serializable{
    }

    public static class ItemsBean implements Serializable{
        private ParamsBeanX params;
        /**
         * status is an Integer rather than an int, so null can mean unset, distinct from 0.
         * Unboxing a null status into an int throws NullPointerException.
         */
        private Integer status = null;
        private String uri;

        public Integer getStatus() {
            return status;
        }

        public void setStatus(Integer status) {
            this.status = status;
        }

        public ParamsBeanX getParams() {
            return params;
        }

        public void setParams(ParamsBeanX params) {
            this.params = params;
        }

        public String getUri() {
            return uri;
        }

        public void setUri(String uri) {
            this.uri = uri;
        }

        @Override
        public String toString() {
            return "ItemsBean{" +
                    "params=" + params +
                    ", uri='" + uri + '\'' +
                    ", status=" + status +
                    '}';
        }

        /**
         * Holds one item's condition data: cron expression, cronType and timezoneID, eventCode,
         * device identity, and a property name and value with a compare type and value. It
         * implements both Serializable and Cloneable.
         */
        public static class ParamsBeanX implements Serializable,Cloneable {
            @Override
            public String toString() {
                // The text starts with a bare brace and omits cron, cronType and timezoneID, so
                // items that differ only in schedule print alike.
                return "{" +
                        "compareValue=" + compareValue +
                        ", identifier='" + identifier + '\'' +
                        ", localizedProductName='" + localizedProductName + '\'' +
                        ", localizedPropertyName='" + localizedPropertyName + '\'' +
                        ", deviceNickName='" + deviceNickName + '\'' +
                        ", propertyValue=" + propertyValue +
                        ", productKey='" + productKey + '\'' +
                        ", deviceName='" + deviceName + '\'' +
                        ", eventCode='" + eventCode + '\'' +
                        ", iotId='" + iotId + '\'' +
                        ", compareType='" + compareType + '\'' +
                        ", productImage='" + productImage + '\'' +
                        ", propertyName='" + propertyName + '\'' +
                        ", localizedCompareValueName='" + localizedCompareValueName + '\'' +
                        '}';
            }

            public String getCronType() {
                return cronType;
            }

            public void setCronType(String cronType) {
                this.cronType = cronType;
            }

            public String getTimezoneID() {
                return timezoneID;
            }

            public void setTimezoneID(String timezoneID) {
                this.timezoneID = timezoneID;
            }

            private String cron;
            private String cronType;
            private String timezoneID;

            public String getCron() {
                return cron;
            }

            public void setCron(String cron) {
                this.cron = cron;
            }

            public Object getCompareValue() {
                return compareValue;
            }

            public void setCompareValue(Object compareValue) {
                this.compareValue = compareValue;
            }

            public String getIdentifier() {
                return identifier;
            }

            public void setIdentifier(String identifier) {
                this.identifier = identifier;
            }

            public String getIotId() {
                return iotId;
            }

            public void setIotId(String iotId) {
                this.iotId = iotId;
            }

            public String getLocalizedProductName() {
                return localizedProductName;
            }

            public void setLocalizedProductName(String localizedProductName) {
                this.localizedProductName = localizedProductName;
            }

            public String getLocalizedPropertyName() {
                return localizedPropertyName;
            }

            public void setLocalizedPropertyName(String localizedPropertyName) {
                this.localizedPropertyName = localizedPropertyName;
            }

            public Object getPropertyValue() {
                return propertyValue;
            }

            public void setPropertyValue(Object propertyValue) {
                this.propertyValue = propertyValue;
            }

            public String getProductKey() {
                return productKey;
            }

            public void setProductKey(String productKey) {
                this.productKey = productKey;
            }

            public String getDeviceName() {
                return deviceName;
            }

            public void setDeviceName(String deviceName) {
                this.deviceName = deviceName;
            }

            public String getCompareType() {
                return compareType;
            }

            public void setCompareType(String compareType) {
                this.compareType = compareType;
            }

            public String getProductImage() {
                return productImage;
            }

            public void setProductImage(String productImage) {
                this.productImage = productImage;
            }

            public String getPropertyName() {
                return propertyName;
            }

            public void setPropertyName(String propertyName) {
                this.propertyName = propertyName;
            }

            public String getLocalizedCompareValueName() {
                return localizedCompareValueName;
            }

            public void setLocalizedCompareValueName(String localizedCompareValueName) {
                this.localizedCompareValueName = localizedCompareValueName;
            }

            public String getEventCode() {
                return eventCode;
            }

            public void setEventCode(String eventCode) {
                this.eventCode = eventCode;
            }

            public String getDeviceNickName() {
                return deviceNickName;
            }

            public void setDeviceNickName(String deviceNickName) {
                this.deviceNickName = deviceNickName;
            }

            private String identifier;
            /**
             * compareValue and propertyValue are typed Object, so Java serialization of the
             * enclosing bean throws NotSerializableException if either holds an object that is not
             * Serializable.
             */
            private Object compareValue = null;
            private String localizedProductName;
            private String localizedPropertyName;
            private Object propertyValue = null;
            private String deviceNickName;
            private String productKey;
            private String iotId;
            private String deviceName;
            private String compareType;
            private String productImage;
            private String propertyName;
            private String localizedCompareValueName;
            private String eventCode;

            /**
             * super.clone copies each field into a new ParamsBeanX. Strings are immutable, so
             * sharing them is fine, but the two Object values are shared by reference, and
             * mutating one in a copy shows in the original. The class implements Cloneable, so
             * super.clone does not throw CloneNotSupportedException. Lombok's SneakyThrows only
             * lifts the need to declare it. The return type is Object, so callers cast the result
             * to ParamsBeanX.
             */
            @NonNull
            @Override
            @SneakyThrows
            public Object clone() {
                return super.clone();
            }
        }
    }
}
