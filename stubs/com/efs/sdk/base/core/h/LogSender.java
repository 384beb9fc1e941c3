// Stand-in for the efs SDK (app statistics, not served by any registry): uploads logs; no upload server exists here, so each answer says not sent.
package com.efs.sdk.base.core.h;

import com.efs.sdk.base.core.f.LogSendRequest;
import com.efs.sdk.base.http.HttpResponse;

public class LogSender {
    public final HttpClient httpClient = new HttpClient();

    public static class HttpClient {
        public void sendSync(LogSendRequest request) {
            request.state.response = new HttpResponse(-1, false, "no log server");
        }
    }

    public static class LogSenderHolder {
        private static final LogSender INSTANCE = new LogSender();

        public static LogSender getInstance() {
            return INSTANCE;
        }
    }
}
