package com.veldevan.link.telvelia.auth.message.bean;

/**
 * Bind acknowledgement. The one-argument constructor leaves every string null, for replies where
 * only the state is known.
 */
public class BindDevACK extends BaseAck{
    /** 设备名*/
    public String dn;
    public String pda;
    public String pdc;
    /** 设备dsign*/
    public String dsign;


    public BindDevACK(byte state, String dn, String pda, String pdc, String dsign) {
        super(state);
        this.dn = dn;
        this.pda = pda;
        this.pdc = pdc;
        this.dsign = dsign;
    }

    public BindDevACK(byte state) {
        super(state);

    }
}
