/*
 * Builds an ILBindError from a code and sub-code only, passing an empty message to the parent.
 */
package com.veldevan.comm.bean;

import com.veldevan.common.iot.exception.ILBindError;

/**
 * A bind error shown on the binding screen by its code alone: the screen keeps its own tip text
 * and ignores the message.
 */
public class ILBindErrorShowUI extends ILBindError {

    public ILBindErrorShowUI(int code, int subCode) {
        super(code, subCode, "");
    }
}
