/*
 * Holds the fields of a start-bind acknowledgement, each public field bound by fastjson to the
 * JSON key named in its annotation, with the bind flags nested in BindResultInfoDTO.
 */
package com.veldevan.iot.link.bindmode.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class StartBindInfoAck {

    @JSONField(name = "productKey")
    public String productKey;

    @JSONField(name = "deviceName")
    public String deviceName;

    @JSONField(name = "mac")
    public String mac;

    @JSONField(name = "bindResultInfo")
    public BindResultInfoDTO bindResultInfo;

    @JSONField(name = "fwVersion")
    public String fwVersion;

    @JSONField(name = "protocolVersion")
    public String protocolVersion;

    @JSONField(name = "token")
    public String token;

    public static class BindResultInfoDTO {

        /**
         * Both flags stay 0 when the JSON omits the key, because the int field is simply left
         * unset.
         */
        @JSONField(name = "isLocal")
        public int isLocal;

        @JSONField(name = "isBind")
        public int isBind;
    }
}
