// Stand-in for the efs SDK (app statistics, not served by any registry): the reporter's process-wide state.
package com.efs.sdk.base.core.d;

import android.app.Application;

import com.efs.sdk.base.WPKConfig;
import com.efs.sdk.base.listener.IWPKLogListener;
import com.efs.sdk.base.processor.action.ILogEncryptAction;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GlobalState {
    public static Application application;
    public static String appId;
    public static String secret;
    public static String deviceId = "";
    public static WPKConfig config = new WPKConfig();
    public static ILogEncryptAction logEncryptAction;
    public static final List<IWPKLogListener> logListeners = new CopyOnWriteArrayList<>();
}
