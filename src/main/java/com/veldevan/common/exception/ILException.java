/*
 * Checked exception carrying a numeric error code, a message, optional extra info, and a display
 * text that appends the code to the message. Each constructor fills displayMsg. getMessage returns
 * errMsg in place of Throwable's own message.
 */
package com.veldevan.common.exception;

import android.text.TextUtils;

import androidx.annotation.Nullable;

/**
 * 异常类,处理自定义错误码
 */
public class ILException extends Exception{

    protected int errCode;
    protected String errMsg;
    protected String info;
    protected String displayMsg;


    public int getCode() {
        return errCode;
    }

    public String getDisplayMsg() {
        return displayMsg;
    }

    public String getInfo() {
        // Falls back to errMsg when info is null or empty.
        return TextUtils.isEmpty(info)?errMsg:info;
    }

    @Nullable
    @Override
    public String getMessage() {
        return errMsg;
    }

    public void setDisplayMsg(String displayMsg) {
        // Uses the errCode set at that moment, so setErrCode should come first. For example, code
        // 1002 with "Timeout" gives "Timeout(code:1002)".
        this.displayMsg = displayMsg + "(code:" + this.errCode + ")";
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    @Override
    public String toString() {
        return "ILException{" +
                "errCode=" + errCode +
                ", errMsg='" + errMsg + '\'' +
                '}';
    }

    public ILException(Throwable cause) {
        // cause must not be null. errCode stays 0, and displayMsg gets no code suffix here, unlike
        // in the other three constructors.
        super(cause);
        this.errMsg = cause.getMessage();
        this.displayMsg = errMsg;
    }

    public ILException(Throwable cause, int errCode) {
        super(cause);
        this.errCode = errCode;
        this.errMsg = cause.getMessage();

        this.displayMsg = errMsg + "(code:" + this.errCode + ")";
    }

    public ILException(int result, String errMsg){
        this.errCode =result;
        this.errMsg = errMsg;
        this.displayMsg = this.errMsg + "(code:" + this.errCode + ")";
    }

    public ILException(int result, String errMsg, String info){
        this.errCode =result;
        this.errMsg = errMsg;
        this.info = info;
        this.displayMsg = this.errMsg + "(code:" + this.errCode + ")";
    }

}
