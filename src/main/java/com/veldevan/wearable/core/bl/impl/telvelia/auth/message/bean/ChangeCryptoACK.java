/*
 * Acknowledgement carrying the Bluetooth device name dn, which stays null when only the status is
 * given.
 */
package com.veldevan.wearable.core.bl.impl.telvelia.auth.message.bean;

public class ChangeCryptoACK extends BaseAck{
    /** 蓝牙的deviceName*/
    public String dn;


    public ChangeCryptoACK(byte state, String dn) {
        super(state);
        this.dn = dn;
    }
    public ChangeCryptoACK(byte state) {
        super(state);
    }
}
