// Stand-in for the Aliyun SLS Android SDK (log service, not served by any registry): the access
// credentials of a log project.
package com.aliyun.sls.android.core.configuration;

public class Credentials {
    public String instanceId;
    public String endpoint;
    public String project;
    public String accessKeyId;
    public String accessKeySecret;
}
