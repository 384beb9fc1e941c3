// Stand-in for the Aliyun SLS Android SDK: keeps the level, credentials and configuration given;
// statistics are not sent anywhere.
package com.aliyun.sls.android.core;

import android.content.Context;

import com.aliyun.sls.android.core.configuration.Configuration;
import com.aliyun.sls.android.core.configuration.Credentials;

public class SLSAndroid {

    public interface OptionConfiguration {
        void onConfiguration(Configuration configuration);
    }

    private static int logLevel;
    private static Credentials credentials;
    private static final Configuration configuration = new Configuration();

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static boolean initialize(Context context, Credentials credentials, OptionConfiguration optionConfiguration) {
        SLSAndroid.credentials = credentials;
        if (optionConfiguration != null) {
            optionConfiguration.onConfiguration(configuration);
        }
        return true;
    }

    public static void setCredentials(Credentials credentials) {
        SLSAndroid.credentials = credentials;
    }

    public static Credentials getCredentials() {
        return credentials;
    }

    public static int getLogLevel() {
        return logLevel;
    }
}
