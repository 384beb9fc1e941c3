/*
 * A Gson-filled envelope of the server's answer: a status code, a message and a typed result, with
 * isSuccess testing the code against CODE_SUCCESS.
 */
package com.veldevan.independent.http.retrofit;

/**
 * The app server's answer envelope: {"code": 0, "message": "...", "result": ...}; code 0 is
 * success and result holds the data.
 */
public class ResultData<T> {

    public static final int CODE_SUCCESS = 0;

    /**
     * Defaults to -1, so an answer that lacks "code" is not a success.
     */
    private int code = -1;
    private String message;
    private T result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public boolean isSuccess() {
        // Only code 0 counts; any other value, including the default -1, is a failure.
        return code == CODE_SUCCESS;
    }

    @Override
    public String toString() {
        return "ResultData{code=" + code + ", message='" + message + "', result=" + result + '}';
    }
}
