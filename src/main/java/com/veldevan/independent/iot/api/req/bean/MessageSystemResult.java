/*
 * Holds one system or device message with the same id, title, body, time and read fields as
 * MessageShareResult, plus an optional MessageExtData naming the device. MessageExtData keeps the
 * model in its single mode field and offers two accessor pairs for it, getMode/setMode and
 * getModel/setModel, so a mapper using either name fills the same value.
 */
package com.veldevan.independent.iot.api.req.bean;

/**
 * One system or device message of the message centre.
 */
public class MessageSystemResult {

    private String id;
    private String title;
    private String message;
    private long sendTimestamp;
    private int isRead;
    /**
     * Null until set; check it before reading the device fields.
     */
    private MessageExtData extData;

    /**
     * The device a device message is about.
     */
    public static class MessageExtData {
        private String deviceID;
        private String deviceName;
        private String mode;
        private String icon;

        public String getDeviceID() {
            return deviceID;
        }

        public void setDeviceID(String deviceID) {
            this.deviceID = deviceID;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public String getMode() {
            return mode;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        /** the device model; the same value as mode */
        public String getModel() {
            // Reads the same field as getMode, so both names always return one value.
            return mode;
        }

        /**
         * Writes mode, so whichever of setMode and setModel runs last wins.
         */
        public void setModel(String model) {
            this.mode = model;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        @Override
        public String toString() {
            // Leaves icon out of the printed line.
            return "MessageExtData{deviceID='" + deviceID + "', deviceName='" + deviceName + "', mode='" + mode + "'}";
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getSendTimestamp() {
        return sendTimestamp;
    }

    public void setSendTimestamp(long sendTimestamp) {
        this.sendTimestamp = sendTimestamp;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    /**
     * May return null; see extData.
     */
    public MessageExtData getExtData() {
        return extData;
    }

    public void setExtData(MessageExtData extData) {
        this.extData = extData;
    }

    @Override
    public String toString() {
        // Prints extData through MessageExtData.toString and leaves the message body out, so the
        // body text does not reach the log.
        return "MessageSystemResult{id='" + id + "', title='" + title + "', sendTimestamp=" + sendTimestamp + ", isRead=" + isRead + ", extData=" + extData + '}';
    }
}
