// Stand-in for the Aliyun IoT SDK's IoTCredentialData (com.aliyun.iot.aep.sdk.credential.data):
// the IoT token pair of the logged-in identity (times in ms since epoch).
package com.aliyun.iot.aep.sdk.credential.data;

public class IoTCredentialData {
    public String identity;
    public String iotToken;
    public long iotTokenCreateTime;
    public long iotTokenExpireTime;
    public String refreshToken;
    public long refreshTokenCreateTime;
    public long refreshTokenExpireTime;

    public boolean isIotTokenExpired() {
        return iotToken == null || System.currentTimeMillis() >= iotTokenExpireTime;
    }

    public boolean isIotTokenExpire() {
        return isIotTokenExpired();
    }

    public boolean isRefreshTokenExpire() {
        return refreshToken == null || System.currentTimeMillis() >= refreshTokenExpireTime;
    }

    @Override
    public String toString() {
        return "IoTCredentialData{identity='" + identity + "', iotTokenCreateTime=" + iotTokenCreateTime
                + ", iotTokenExpireTime=" + iotTokenExpireTime + ", refreshTokenCreateTime=" + refreshTokenCreateTime
                + ", refreshTokenExpireTime=" + refreshTokenExpireTime + '}';
    }
}
