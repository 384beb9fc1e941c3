// Stand-in for the Aliyun IoT SDK's ILoginAdapter (com.aliyun.iot.aep.sdk.login): the account
// system the SDK logs in through.
package com.aliyun.iot.aep.sdk.login;

public interface ILoginAdapter {
}
