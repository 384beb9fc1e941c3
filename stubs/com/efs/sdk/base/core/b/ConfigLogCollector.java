// Stand-in for the efs SDK (app statistics, not served by any registry): adds the app id and user to each log.
package com.efs.sdk.base.core.b;

import android.app.Application;

import com.efs.sdk.base.b.a.LogProcessor;
import com.efs.sdk.base.core.d.GlobalState;
import com.efs.sdk.base.protocol.ILogProtocol;

public class ConfigLogCollector extends LogProcessor {
    private final Application application;

    public ConfigLogCollector(Application application) {
        this.application = application;
    }

    @Override
    public void process(ILogProtocol protocol) {
        protocol.insertGlobal("appid", GlobalState.appId);
        protocol.insertGlobal("pkg", application == null ? "" : application.getPackageName());
        if (GlobalState.config != null && GlobalState.config.mUid != null) {
            protocol.insertGlobal("uid", GlobalState.config.mUid);
        }
    }
}
