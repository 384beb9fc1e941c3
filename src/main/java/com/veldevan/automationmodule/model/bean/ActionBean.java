/*
 * Holds one scene action as plain beans. ActionBean keeps the action's uri and status and wraps a
 * ParamsBean. ParamsBean names the device by iotId, productKey and deviceName and the property by
 * identifier and propertyName, with the value to set or compare and the display names that go with
 * them. A PropertyItemsBean can ride along for extra properties. All three are Serializable, so
 * the whole tree serializes as one object, and every value stored in it must be Serializable as
 * well.
 */
package com.veldevan.automationmodule.model.bean;

import java.io.Serializable;

/**
 * One action of a scene: the uri names what is done (a device property set, by default), params
 * says on which device, which property, to which value, with the names shown for it.
 * Written to JSON with fastjson when a scene is saved.
 */
public class ActionBean implements Serializable {
    /**
     * Default uri, so a new ActionBean is a property set until setUri says otherwise.
     */
    public static final String URI_PROPERTY_SET = "action/device/setProperty";

    private String uri = URI_PROPERTY_SET;
    /**
     * Null until set, unlike uri, which always starts with a value.
     */
    private Integer status = null;
    private ParamsBean params;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public ParamsBean getParams() {
        return params;
    }

    public void setParams(ParamsBean params) {
        this.params = params;
    }

    @Override
    public String toString() {
        // Leaves out status and prints params through ParamsBean's own shortened toString.
        return "ActionBean{" +
                "uri='" + uri + '\'' +
                ", params=" + params +
                '}';
    }

    /**
     * Says what the action acts on and with; every field starts null.
     */
    public static class ParamsBean implements Serializable {
        private String identifier;
        private String iotId;
        private String productKey;
        private String deviceName;
        private String propertyName;
        /**
         * Kept as a String, with no check against a fixed set of comparison types.
         */
        private String compareType;
        /**
         * Object, so numbers, booleans, strings or nested values are stored as they come; a value
         * that is not Serializable makes serializing the bean fail.
         */
        private Object compareValue;
        /**
         * Same open typing as compareValue, for the value the property is set to.
         */
        private Object propertyValue;
        private String productImage;
        private String deviceNickName;
        /**
         * The localized fields are display names only; the ids above are what identify the device
         * and property.
         */
        private String localizedProductName;
        private String localizedPropertyName;
        private String localizedCompareValueName;
        private String functionName;
        /**
         * Null unless extra properties go with the action.
         */
        private PropertyItemsBean propertyItems;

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

        public String getPropertyName() {
            return propertyName;
        }

        public void setPropertyName(String propertyName) {
            this.propertyName = propertyName;
        }

        public String getCompareType() {
            return compareType;
        }

        public void setCompareType(String compareType) {
            this.compareType = compareType;
        }

        public Object getCompareValue() {
            return compareValue;
        }

        public void setCompareValue(Object compareValue) {
            this.compareValue = compareValue;
        }

        public Object getPropertyValue() {
            return propertyValue;
        }

        public void setPropertyValue(Object propertyValue) {
            this.propertyValue = propertyValue;
        }

        public String getProductImage() {
            return productImage;
        }

        public void setProductImage(String productImage) {
            this.productImage = productImage;
        }

        public String getDeviceNickName() {
            return deviceNickName;
        }

        public void setDeviceNickName(String deviceNickName) {
            this.deviceNickName = deviceNickName;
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

        public String getLocalizedCompareValueName() {
            return localizedCompareValueName;
        }

        public void setLocalizedCompareValueName(String localizedCompareValueName) {
            this.localizedCompareValueName = localizedCompareValueName;
        }

        public String getFunctionName() {
            return functionName;
        }

        public void setFunctionName(String functionName) {
            this.functionName = functionName;
        }

        public PropertyItemsBean getPropertyItems() {
            return propertyItems;
        }

        public void setPropertyItems(PropertyItemsBean propertyItems) {
            this.propertyItems = propertyItems;
        }

        @Override
        public String toString() {
            // Prints only the ids, the value and the value's display name, not device names or
            // images.
            return "ParamsBean{" +
                    "iotId='" + iotId + '\'' +
                    ", identifier='" + identifier + '\'' +
                    ", propertyValue=" + propertyValue +
                    ", localizedCompareValueName='" + localizedCompareValueName + '\'' +
                    '}';
        }

        /**
         * Extra properties set together with the action (the sleep switch of a camera).
         */
        public static class PropertyItemsBean implements Serializable {
            /**
             * Object for the same reason as propertyValue; null until set.
             */
            private Object sleepStatus;

            public Object getSleepStatus() {
                return sleepStatus;
            }

            public void setSleepStatus(Object sleepStatus) {
                this.sleepStatus = sleepStatus;
            }
        }
    }
}
