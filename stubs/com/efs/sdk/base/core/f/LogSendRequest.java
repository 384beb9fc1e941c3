// Stand-in for the efs SDK (app statistics, not served by any registry): one upload of logs.
package com.efs.sdk.base.core.f;

import com.efs.sdk.base.http.HttpResponse;
import com.efs.sdk.base.protocol.ILogProtocol;

import java.io.File;

public class LogSendRequest {
    public final String beanType;
    public final byte protocolType;
    public File file;
    public ILogProtocol protocol;
    public final State state = new State();
    private int method;
    private String body;
    private int type;
    private boolean prepared;

    public LogSendRequest(String beanType, byte protocolType) {
        this.beanType = beanType;
        this.protocolType = protocolType;
    }

    public static LogSendRequest create(ILogProtocol protocol) {
        LogSendRequest request = new LogSendRequest(protocol.getLogType(), (byte) 1);
        request.protocol = protocol;
        return request;
    }

    public void setMethod(int method) { this.method = method; }
    public void setBody(String body) { this.body = body; }
    public void setType(int type) { this.type = type; }
    public void prepare() { prepared = true; }
    public boolean isPrepared() { return prepared; }

    public static class State {
        public boolean sync;
        public HttpResponse response;
    }
}
