/*
 * Mutable holder for a connection's model, name, region, secret and token, used as the result type
 * of link tasks. The fields are public and also have getters and setters, so both ways of access
 * share the same values.
 */
package com.fentaria.link;

public class ConnectInfo {
    public String model;
    public String name;
    public String region;
    public String secret;
    public String token;

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getModel() {
        return this.model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRegion() {
        return this.region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getSecret() {
        return this.secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }
}
