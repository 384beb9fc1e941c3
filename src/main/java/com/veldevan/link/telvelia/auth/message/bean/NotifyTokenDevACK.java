package com.veldevan.link.telvelia.auth.message.bean;

/**
 * Token acknowledgement received after Wi-Fi configuration. token stays null when only the state
 * is given.
 */
public class NotifyTokenDevACK extends BaseAck{
    public String token;

    public NotifyTokenDevACK(byte state, String token) {
        super(state);
        this.token = token;
    }
    public NotifyTokenDevACK(byte state) {
        super(state);
    }

    /**
     * Never returns null, so callers get an empty string for a missing token.
     */
    public String getToken() {
        return token == null ? "" : token;
    }
    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "NotifyTokenDevACK{" +
                "token='" + token +
                "'state='" + getState() +
                "'}";
    }
}
