// Stand-in for the Aliyun SLS Android SDK: the features switched on at initialisation.
package com.aliyun.sls.android.core.configuration;

public class Configuration {
    public boolean enableCrashReporter;
    public boolean enableBlockDetection;
}
