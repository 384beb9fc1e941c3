/*
 * Maps one announcement message, with id, version and method at the top and the device details
 * nested in ParamsBean. Every field is a plain getter and setter pair with no validation, so
 * absent values stay null, or 0 for port. toString nests ParamsBean's toString, which includes the
 * bind token.
 */
package com.veldevan.iotplan.aliyun.iot.bean;

/**
 * What a device announces on the LAN (UDP 5683) once it has joined Wi-Fi: method "device.info.notify"
 * and the product key, device name and bind token in params.
 */
public class ALLinkUdpBean {
    private String id;
    private String version;
    private String method;
    /**
     * Null until set, so readers must check it before reading the product key or token.
     */
    private ParamsBean params;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public ParamsBean getParams() {
        return params;
    }

    public void setParams(ParamsBean params) {
        this.params = params;
    }

    @Override
    public String toString() {
        return "ALLinkUdpBean{" +
            "id='" + id + '\'' +
            ", version='" + version + '\'' +
            ", method='" + method + '\'' +
            ", params=" + params +
            '}';
    }

    /**
     * Device details of the message, each stored exactly as received, with no parsing of addr and
     * no range check on port.
     */
    public static class ParamsBean {
        private String productKey;
        private String deviceName;
        private String token;
        private String type;
        private String addr;
        /**
         * 0 when never set.
         */
        private int port;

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

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getAddr() {
            return addr;
        }

        public void setAddr(String addr) {
            this.addr = addr;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }

        @Override
        public String toString() {
            // Prints the token in plain text, so anything that logs this object logs the token
            // too.
            return "ParamsBean{" +
                "productKey='" + productKey + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", token='" + token + '\'' +
                ", type='" + type + '\'' +
                ", addr='" + addr + '\'' +
                ", port=" + port +
                '}';
        }
    }
}
