/*
 * Adds no fields or behaviour: both constructors only pass through to the platform PinCodeData's
 * constructors.
 */
package com.veldevan.independent.iot.api.req.bean;

/**
 * The PIN lock of a device as the older device managers hand it out; the same data as the
 * platform's PinCodeData.
 */
public class PinCodeData extends com.veldevan.common.iot.model.PinCodeData {

    public PinCodeData() {
        super();
    }

    public PinCodeData(String pinCode) {
        super(pinCode);
    }
}
