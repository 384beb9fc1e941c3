/*
 * Holds one server reply with public getters and setters. isOk only compares code with 0, and an
 * int left unset stays 0, so a reply without a code reads as success.
 */
package com.veldevan.net.model;

import java.io.Serializable;

/**
 * 服务器统一返回结构: {"code":0,"message":"...","result":...}, code 为 0 表示成功
 */
public class ILResult<T> implements Serializable {

    private int code;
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

    /**
     * Any nonzero code, negative or positive, counts as a failure.
     */
    public boolean isOk() {
        return code == 0;
    }

    @Override
    public String toString() {
        return "ILResult{" + "code=" + code + ", message='" + message + '\'' + ", result=" + result + '}';
    }
}
