// Stand-in for the efs SDK (app statistics, not served by any registry): told about each log generated.
package com.efs.sdk.base.listener;

import com.efs.sdk.base.protocol.ILogProtocol;

public interface IWPKLogListener {
    void onLogGenerate(ILogProtocol protocol);
}
