// Stand-in for the efs SDK (app statistics, not served by any registry): the usage statistics reporter (counts reports; sends nothing).
package com.efs.sdk.base.core.g;

import android.app.Application;
import android.os.Handler;

import com.efs.sdk.base.b.b.WaStatReporter;

public class WaStatSender implements WaStatReporter {
    private final String appId;
    private final String deviceId;
    private final Application application;
    private final Handler.Callback callback;
    private boolean started;
    private boolean intl;
    private int reports;

    public WaStatSender(String appId, String deviceId, Application application, Handler.Callback callback) {
        this.appId = appId;
        this.deviceId = deviceId;
        this.application = application;
        this.callback = callback;
    }

    @Override
    public void start() { started = true; }

    @Override
    public void report() {
        if (started) {
            reports++;
        }
    }

    @Override
    public void setIntl(boolean intl) { this.intl = intl; }

    public int getReportCount() { return reports; }
}
