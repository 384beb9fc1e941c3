// Stand-in for the Aliyun IoT SDK's UserInfo (com.aliyun.iot.aep.sdk.login.data): profile of the
// logged-in account.
package com.aliyun.iot.aep.sdk.login.data;

public class UserInfo {
    public String userId;
    public String userNick;
    public String userAvatarUrl;
    public String userPhone;
    public String userEmail;
}
