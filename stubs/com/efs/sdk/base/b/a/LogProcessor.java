// Stand-in for the efs SDK (app statistics, not served by any registry): one step logs go through before they are stored.
package com.efs.sdk.base.b.a;

import com.efs.sdk.base.protocol.ILogProtocol;

public abstract class LogProcessor {
    public abstract void process(ILogProtocol protocol);
}
