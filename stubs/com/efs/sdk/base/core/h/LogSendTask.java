// Stand-in for the efs SDK (app statistics, not served by any registry): runs one upload.
package com.efs.sdk.base.core.h;

import com.efs.sdk.base.core.f.LogSendRequest;

public class LogSendTask implements Runnable {
    private final LogSender sender;
    private final LogSendRequest request;

    public LogSendTask(LogSender sender, LogSendRequest request) {
        this.sender = sender;
        this.request = request;
    }

    @Override
    public void run() {
        request.prepare();
        sender.httpClient.sendSync(request);
    }
}
