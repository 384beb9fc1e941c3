package com.veldevan.link.telvelia.auth.message.bean;

/**
 * Login acknowledgement. Its fields stay null when it is built from the state alone.
 */
public class LoginDevACK extends BaseAck{
    /** 设备名*/
    public String dn;
    public String pda;
    /** 设备dsign*/
    public String dsign;


    public LoginDevACK(byte state, String dn, String pda, String dsign) {
        super(state);
        this.dn = dn;
        this.pda = pda;
        this.dsign = dsign;
    }

    public LoginDevACK(byte state) {
        super(state);
    }
}
