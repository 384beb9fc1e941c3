// Stand-in for the efs SDK (app statistics, not served by any registry): adds the device facts to each log.
package com.efs.sdk.base.core.b;

import android.os.Build;

import com.efs.sdk.base.b.a.LogProcessor;
import com.efs.sdk.base.protocol.ILogProtocol;

public class DeviceInfoCollector extends LogProcessor {
    @Override
    public void process(ILogProtocol protocol) {
        protocol.insertGlobal("brand", Build.BRAND);
        protocol.insertGlobal("model", Build.MODEL);
        protocol.insertGlobal("sdk", Build.VERSION.SDK_INT);
    }
}
