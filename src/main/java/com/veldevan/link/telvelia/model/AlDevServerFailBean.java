package com.veldevan.link.telvelia.model;

/**
 * The server's reply to a hub binding; a code above 200 is a refusal.
 */
public class AlDevServerFailBean {
    private int code;
    private String message;
    private String localizedMsg;
    private String id;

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

    public String getLocalizedMsg() {
        return localizedMsg;
    }

    public void setLocalizedMsg(String localizedMsg) {
        this.localizedMsg = localizedMsg;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "AlDevServerFailBean{" +
            "code=" + code +
            ", message='" + message + '\'' +
            ", localizedMsg='" + localizedMsg + '\'' +
            ", id='" + id + '\'' +
            '}';
    }
}
