// Stand-in for the efs SDK (app statistics, not served by any registry): adds the activity in front to each log.
package com.efs.sdk.base.core.b;

import android.app.Application;

import com.efs.sdk.base.b.a.LogProcessor;
import com.efs.sdk.base.core.util.ActivityLifeCycleManager;
import com.efs.sdk.base.protocol.ILogProtocol;

public class ActivityLogCollector extends LogProcessor {
    public ActivityLogCollector(Application application) {
    }

    @Override
    public void process(ILogProtocol protocol) {
        String top = ActivityLifeCycleManager.getInstance().getTopActivityName();
        if (top != null) {
            protocol.insertGlobal("activity", top);
        }
    }
}
