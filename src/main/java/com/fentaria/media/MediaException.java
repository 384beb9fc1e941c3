package com.fentaria.media;

/**
 * A media failure with its code (for example 2004 no data, 2005 bad video info).
 */
public class MediaException extends Exception {
    private final int errorCode;

    public MediaException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "MediaException{errorCode=" + errorCode + ", message=" + getMessage() + '}';
    }
}
