/*
 * Request-error payload of code, message and data, posted by EventLogHelper.eventPostNoneAuthError
 * on the no-auth path under ReportType.EVENT.
 */
package com.fentaria.loglib.statistics.strategy.bean;

/**
 * 上报请求错误
 */
public class ErrorPointValueParams extends BasePointParams {
    /**
     * Final fields: the three values are fixed at construction and cannot be changed later.
     */
    private final String errorCode;
    private final String errorMessage;

    private final String data;

    public static ErrorPointValueParams create(String errorCode, String errorMessage, String data) {
        return new ErrorPointValueParams(errorCode, errorMessage, data);
    }

    public ErrorPointValueParams(String errorCode, String errorMessage, String data) {
        super();
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.data = data;
    }

    public String getData() {
        return data == null ? "" : data;
    }

    public String getErrorCode() {
        return errorCode == null ? "" : errorCode;
    }

    public String getErrorMessage() {
        return errorMessage == null ? "" : errorMessage;
    }
    
   
}
