package com.veldevan.iotplan.aliyun.iot.channel.bean;

/**
 * A device's online status pushed over the channel: value 1 online, with the time it changed.
 */
public class ThingStatus {
    private String iotId;
    private String productKey;
    private String deviceName;
    private StatusBean status;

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

    public StatusBean getStatus() {
        return status;
    }

    public void setStatus(StatusBean status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "ThingStatus{" +
            "iotId='" + iotId + '\'' +
            ", productKey='" + productKey + '\'' +
            ", deviceName='" + deviceName + '\'' +
            ", status=" + status +
            '}';
    }

    public static class StatusBean {
        private int value;
        private long time;

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        @Override
        public String toString() {
            return "StatusBean{" +
                "value=" + value +
                ", time=" + time +
                '}';
        }
    }
}
