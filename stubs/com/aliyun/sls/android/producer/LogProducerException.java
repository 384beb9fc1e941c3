// Stand-in for the Aliyun SLS producer: a config or client that cannot be made.
package com.aliyun.sls.android.producer;

public class LogProducerException extends Exception {
    public LogProducerException(String message) {
        super(message);
    }
}
