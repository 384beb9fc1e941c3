/*
 * Models one scene record: flags, identity strings, a trigger block and a list of actions, shaped
 * as a tree of nested classes that a JSON mapper such as Gson can fill. The outer class is
 * Parcelable for its twelve scalar fields only. The trigger block and action list live only in
 * memory and do not cross a Parcel. TriggersBean holds items whose Params carry cron, time zone,
 * event and property fields. ActionsBean holds a Params describing a device property, with
 * PropertyItemsBean carrying a sleep status value. Three different nested classes are each named
 * Params, and each use of that simple name resolves to the one declared in the nearest enclosing
 * class.
 */
package com.veldevan.automationmodule.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * sleep timing info
 */
public class SleepTimingInfoBean implements Parcelable {
    /**
     * disableCancel, editable, valid and enable are each parcelled as one byte, 1 for true and 0
     * for false, and read back by treating any non-zero byte as true.
     */
    public boolean isDisableCancel() {
        return disableCancel;
    }

    private boolean disableCancel;

    public boolean isEditable() {
        return editable;
    }

    private boolean editable;
    private String icon;

    public boolean isValid() {
        return valid;
    }

    private boolean valid;

    public String getSceneType() {
        return sceneType;
    }

    private String sceneType;

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    private boolean enable;
    private String sceneId;

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    private String name;

    public void setStatus(int status) {
        this.status = status;
    }

    private int status;
    private String deviceID;

    /**
     * Returns the int entranceTag exactly as stored. It is parcelled as a full int right after
     * deviceID.
     */
    public int isEntranceTag() {
        return entranceTag;
    }

    private int entranceTag;

    public void setUri(String uri) {
        this.uri = uri;
    }

    private String uri;
    /**
     * Returns the list reference held by the bean, so changes the caller makes to it show up here.
     * actions is never parcelled, so after a Parcel round trip this returns null.
     */
    public List<ActionsBean> getActions() {
        return actions;
    }
    /**
     * Like actions, triggers is skipped by writeToParcel, so an instance rebuilt from a Parcel
     * returns null here.
     */
    public TriggersBean getTriggers() {
        return triggers;
    }

    public boolean isEnable() {
        return enable;
    }

    private List<ActionsBean> actions;
    private TriggersBean triggers;

    public String getIcon() {
        return icon;
    }
    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public String getSceneId() {
        return sceneId;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public String getUri() {
        return uri;
    }

    @Override
    public String toString() {
        return "SleepTimingInfo{" +
                "disableCancel=" + disableCancel +
                ", editable=" + editable +
                ", icon='" + icon + '\'' +
                ", triggers=" + triggers +
                ", valid=" + valid +
                ", sceneType='" + sceneType + '\'' +
                ", enable=" + enable +
                ", sceneId='" + sceneId + '\'' +
                ", name='" + name + '\'' +
                ", actions=" + actions +
                ", status=" + status +
                '}';
    }

    /**
     * Leaves every field at its Java default: false for the flags, 0 for status and entranceTag,
     * and null for strings, triggers and actions. Setters or a reflective mapper fill them
     * afterwards.
     */
    public SleepTimingInfoBean() {
        super();
    }

    /**
     * Reads the twelve parcelled fields in the same order writeToParcel writes them. If one method
     * changes without the other, every later field shifts: for example, sceneId could end up
     * holding the name. triggers and actions are not read, so they stay null.
     */
    protected SleepTimingInfoBean(Parcel in) {
        disableCancel = in.readByte() != 0;
        editable = in.readByte() != 0;
        icon = in.readString();
        valid = in.readByte() != 0;
        sceneType = in.readString();
        enable = in.readByte() != 0;
        sceneId = in.readString();
        name = in.readString();
        status = in.readInt();
        deviceID = in.readString();
        entranceTag = in.readInt();
        uri = in.readString();
    }

    /**
     * Android calls CREATOR to rebuild instances and arrays from a Parcel. It delegates to the
     * protected Parcel constructor.
     */
    public static final Creator<SleepTimingInfoBean> CREATOR = new Creator<SleepTimingInfoBean>() {
        @Override
        public SleepTimingInfoBean createFromParcel(Parcel in) {
            return new SleepTimingInfoBean(in);
        }

        @Override
        public SleepTimingInfoBean[] newArray(int size) {
            return new SleepTimingInfoBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Returning 0 tells Android that the parcelled content holds no special objects such as
        // file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence here is the wire format: disableCancel, editable, icon, valid, sceneType,
        // enable, sceneId, name, status, deviceID, entranceTag, uri. A true flag becomes byte 1
        // and a false flag byte 0. Strings may be null.
        dest.writeByte((byte) (disableCancel ? 1 : 0));
        dest.writeByte((byte) (editable ? 1 : 0));
        dest.writeString(icon);
        dest.writeByte((byte) (valid ? 1 : 0));
        dest.writeString(sceneType);
        dest.writeByte((byte) (enable ? 1 : 0));
        dest.writeString(sceneId);
        dest.writeString(name);
        dest.writeInt(status);
        dest.writeString(deviceID);
        dest.writeInt(entranceTag);
        dest.writeString(uri);
    }

    /**
     * Stores the caller's list by reference. Later edits to that list change this bean too.
     */
    public void setActions(List<ActionsBean> actions) {
        this.actions = actions;
    }

    public void setDisableCancel(boolean disableCancel) {
        this.disableCancel = disableCancel;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setEntranceTag(int entranceTag) {
        this.entranceTag = entranceTag;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public void setSceneType(String sceneType) {
        this.sceneType = sceneType;
    }

    public void setTriggers(TriggersBean triggers) {
        this.triggers = triggers;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }


    /**
     * One action, made of a target uri, an int status and a Params block describing a device
     * property. Instances are never written to a Parcel, because the outer class skips the actions
     * list.
     */
    public static class ActionsBean implements Serializable {
        /**
         * Inside ActionsBean, the name Params resolves to ActionsBean.Params, not to the trigger
         * Params classes further down.
         */
        private Params params;

        public void setStatus(int status) {
            this.status = status;
        }

        public Params getParams() {
            return params;
        }

        public String getUri() {
            return uri;
        }

        public int getStatus() {
            return status;
        }

        private String uri;

        public void setUri(String uri) {
            this.uri = uri;
        }

        /**
         * status is a plain int, so an action built without a status reads as 0.
         */
        private int status;
        public void setParams(Params params) {
            this.params = params;
        }

        @Override
        public String toString() {
            return "ActionsBean{" +
                    "params=" + params +
                    ", uri='" + uri + '\'' +
                    ", status=" + status +
                    '}';
        }

        /**
         * Describes the device property an action refers to. It holds identity strings
         * (productKey, deviceName, iotId, identifier), a property name with an int value, a
         * comparison type and int value, localized display names, an image string, and a nested
         * PropertyItemsBean.
         */
        public static class Params {

            public String getCompareType() {
                return compareType;
            }

            /**
             * compareValue and propertyValue are int here, so a missing value reads as 0. Unlike
             * the trigger item Params, they cannot hold text or fractional numbers.
             */
            public int getCompareValue() {
                return compareValue;
            }

            public String getDeviceName() {
                return deviceName;
            }

            public String getDeviceNickName() {
                return deviceNickName;
            }

            public String getFunctionName() {
                return functionName;
            }

            public String getIdentifier() {
                return identifier;
            }

            public String getIotId() {
                return iotId;
            }

            public String getLocalizedCompareValueName() {
                return localizedCompareValueName;
            }

            public String getLocalizedProductName() {
                return localizedProductName;
            }

            public String getLocalizedPropertyName() {
                return localizedPropertyName;
            }

            public String getProductImage() {
                return productImage;
            }

            public String getProductKey() {
                return productKey;
            }

            public PropertyItemsBean getPropertyItems() {
                return propertyItems;
            }

            public String getPropertyName() {
                return propertyName;
            }

            public int getPropertyValue() {
                return propertyValue;
            }

            /**
             * Defaults to false when the flag is never set.
             */
            public boolean isIgnoreRepeatedPropertyValue() {
                return ignoreRepeatedPropertyValue;
            }

            public void setCompareType(String compareType) {
                this.compareType = compareType;
            }

            private String compareType;
            private int compareValue;

            public void setCompareValue(int compareValue) {
                this.compareValue = compareValue;
            }

            public void setDeviceName(String deviceName) {
                this.deviceName = deviceName;
            }

            public void setDeviceNickName(String deviceNickName) {
                this.deviceNickName = deviceNickName;
            }

            public void setFunctionName(String functionName) {
                this.functionName = functionName;
            }

            public void setIdentifier(String identifier) {
                this.identifier = identifier;
            }

            public void setIgnoreRepeatedPropertyValue(boolean ignoreRepeatedPropertyValue) {
                this.ignoreRepeatedPropertyValue = ignoreRepeatedPropertyValue;
            }

            public void setIotId(String iotId) {
                this.iotId = iotId;
            }

            public void setLocalizedCompareValueName(String localizedCompareValueName) {
                this.localizedCompareValueName = localizedCompareValueName;
            }

            public void setLocalizedProductName(String localizedProductName) {
                this.localizedProductName = localizedProductName;
            }

            public void setLocalizedPropertyName(String localizedPropertyName) {
                this.localizedPropertyName = localizedPropertyName;
            }

            public void setProductImage(String productImage) {
                this.productImage = productImage;
            }

            public void setProductKey(String productKey) {
                this.productKey = productKey;
            }

            public void setPropertyItems(PropertyItemsBean propertyItems) {
                this.propertyItems = propertyItems;
            }

            public void setPropertyName(String propertyName) {
                this.propertyName = propertyName;
            }

            public void setPropertyValue(int propertyValue) {
                this.propertyValue = propertyValue;
            }

            private String identifier;
            /**
             * All four names on this line are String fields, declared together.
             */
            private String deviceName,iotId, productImage, propertyName;
            private boolean ignoreRepeatedPropertyValue;
            private String localizedCompareValueName;

            @Override
            public String toString() {
                return "ParamsBean{" +
                        "identifier='" + identifier + '\'' +
                        ", compareValue=" + compareValue +
                        ", localizedProductName='" + localizedProductName + '\'' +
                        ", functionName='" + functionName + '\'' +
                        ", localizedPropertyName='" + localizedPropertyName + '\'' +
                        ", deviceNickName='" + deviceNickName + '\'' +
                        ", propertyValue=" + propertyValue +
                        ", productKey='" + productKey + '\'' +
                        ", propertyItems=" + propertyItems +
                        ", deviceName='" + deviceName + '\'' +
                        ", iotId='" + iotId + '\'' +
                        ", productImage='" + productImage + '\'' +
                        ", propertyName='" + propertyName + '\'' +
                        ", ignoreRepeatedPropertyValue=" + ignoreRepeatedPropertyValue +
                        ", localizedCompareValueName='" + localizedCompareValueName + '\'' +
                        '}';
            }

            private String localizedProductName, functionName, localizedPropertyName, deviceNickName;
            private int propertyValue;
            private String productKey;

            /**
             * Wraps a single int status inside an action's Params. It is printed as part of the
             * parent's toString.
             */
            public static class PropertyItemsBean {

                public int getSleepStatus() {
                    return sleepStatus;
                }

                public void setSleepStatus(int sleepStatus) {
                    this.sleepStatus = sleepStatus;
                }

                /**
                 * Under Gson, SerializedName maps the JSON key "SleepStatus", with a capital S, to
                 * this field. Without it Gson would look for "sleepStatus" and leave the value at
                 * 0.
                 */
                @SerializedName("SleepStatus")
                private int sleepStatus;

                @Override
                public String toString() {
                    return "PropertyItemsBean{" +
                            "sleepStatus=" + sleepStatus +
                            '}';
                }
            }
            private PropertyItemsBean propertyItems;
        }
    }

    /**
     * Holds a uri, a params object and a list of trigger items. Within TriggersBean, Params means
     * the empty TriggersBean.Params, except inside ItemsBean, where ItemsBean.Params shadows it.
     */
    public static class TriggersBean {
        /**
         * This field's type is the empty TriggersBean.Params, so none of the cron or property data
         * sits here. That data lives in each item.
         */
        private Params params;

        public List<ItemsBean> getItems() {
            return items;
        }

        /**
         * Keeps the caller's list reference. Changes to it are visible through getItems.
         */
        public void setItems(List<ItemsBean> items) {
            this.items = items;
        }

        private List<ItemsBean> items;

        public void setUri(String uri) {
            this.uri = uri;
        }

        public void setParams(Params params) {
            this.params = params;
        }

        public Params getParams() {
            return params;
        }

        public String getUri() {
            return uri;
        }

        private String uri;

        @Override
        public String toString() {
            return "TriggersBean{" +
                    "params=" + params +
                    ", items=" + items +
                    ", uri='" + uri + '\'' +
                    '}';
        }

        /**
         * Declares no fields. A Gson mapping ignores unknown JSON keys, so any params object maps
         * to an empty instance, and toString prints the default Object form of class name and
         * hash.
         */
        public static class Params {
        }

        /**
         * One trigger entry: a Params block, a uri and an int status. The fields uri and status
         * are declared at the end of the class body.
         */
        public static class ItemsBean {
            public Params getParams() {
                return params;
            }

            /**
             * Because ItemsBean declares its own nested Params, this field's type is
             * ItemsBean.Params and not TriggersBean.Params. The field is public, so callers can
             * bypass the setter.
             */
            public Params params;

            public void setStatus(int status) {
                this.status = status;
            }

            public void setParams(Params params) {
                this.params = params;
            }

            public void setUri(String uri) {
                this.uri = uri;
            }

            public int getStatus() {
                return status;
            }

            public String getUri() {
                return uri;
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
             * Condition data for one trigger item: a cron expression with its cronType and
             * timezoneID, an eventCode, a device iotId, and a property name and value with a
             * compare type and value.
             */
            public static class Params {

                public String getCronType() {
                    return cronType;
                }

                public void setCronType(String cronType) {
                    this.cronType = cronType;
                }

                private String cronType;
                private String compareType;
                /**
                 * compareValue and propertyValue are typed Object so they can hold whatever the
                 * source carries. With Gson, a JSON number arrives as Double, a string as String,
                 * an object as a map and an array as a list, so callers must check the runtime
                 * type before casting.
                 */
                private Object compareValue;
                private String cron;
                private String eventCode;
                private String iotId;
                private String propertyName;
                private Object propertyValue;
                private String timezoneID;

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

                public String getCron() {
                    return cron;
                }

                public void setCron(String cron) {
                    this.cron = cron;
                }

                public String getEventCode() {
                    return eventCode;
                }

                public void setEventCode(String eventCode) {
                    this.eventCode = eventCode;
                }

                public String getIotId() {
                    return iotId;
                }

                public void setIotId(String iotId) {
                    this.iotId = iotId;
                }

                public String getPropertyName() {
                    return propertyName;
                }

                public void setPropertyName(String propertyName) {
                    this.propertyName = propertyName;
                }

                public Object getPropertyValue() {
                    return propertyValue;
                }

                public void setPropertyValue(Object propertyValue) {
                    this.propertyValue = propertyValue;
                }

                public String getTimezoneID() {
                    return timezoneID;
                }

                public void setTimezoneID(String timezoneID) {
                    this.timezoneID = timezoneID;
                }

                @Override
                public String toString() {
                    return "Params{" +
                            "cron='" + cron + '\'' +
                            ", cronType='" + cronType + '\'' +
                            ", timezoneID='" + timezoneID + '\'' +
                            ", eventCode='" + eventCode + '\'' +
                            ", compareValue=" + compareValue +
                            ", iotId='" + iotId + '\'' +
                            ", compareType='" + compareType + '\'' +
                            ", propertyName='" + propertyName + '\'' +
                            '}';
                }
            }
            /**
             * uri and status belong to ItemsBean. status defaults to 0 when absent.
             */
            private String uri;
            private int status;
        }

    }
}
