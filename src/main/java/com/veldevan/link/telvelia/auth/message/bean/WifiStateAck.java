package com.veldevan.link.telvelia.auth.message.bean;

/**
 * Wi-Fi state acknowledgement. Both flags default to false with the one-argument constructor.
 */
public class WifiStateAck extends BaseAck{
    /** WiFi是否在线*/
    public boolean existWifi;
    /** WiFi是否已绑定*/
    public boolean alreadyBind;

    public WifiStateAck(byte state) {
        super(state);
    }

    public WifiStateAck(byte state, boolean existWifi, boolean alreadyBind) {
        super(state);
        this.existWifi = existWifi;
        this.alreadyBind = alreadyBind;
    }

    /**
     * State is not printed, so check isSuccess separately when logging.
     */
    @Override
    public String toString() {
        return "WifiStateAck{" +
                "existWifi=" + existWifi +
                ", alreadyBind=" + alreadyBind +
                '}';
    }
}
