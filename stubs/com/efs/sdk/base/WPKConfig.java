// Stand-in for the efs SDK (app statistics, not served by any registry): the reporter settings.
package com.efs.sdk.base;

public class WPKConfig {
    public String mRootDirName = "efs";
    public boolean mEnableWaStat = true;
    public boolean mIsIntl = false;
    public long mLogSendDelayMills = 10_000L;
    public boolean mEnableSendLog = true;
    public String mUid;
}
