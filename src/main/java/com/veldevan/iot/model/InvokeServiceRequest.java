/*
 * Holds one device service call as plain mutable fields, namely the target iotId, the service
 * identifier and a name-to-value argument map, with a toString that prints all three.
 */
package com.veldevan.iot.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A call of a device service: which device, which service (identifier) and its arguments.
 */
public class InvokeServiceRequest {

    private String iotId;
    private String identifier;
    /**
     * Starts as an empty HashMap, and getArgs returns this same map, so callers can put arguments
     * straight into it without calling setArgs.
     */
    public Map<String, Object> args = new HashMap<>();

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public Map<String, Object> getArgs() {
        return args;
    }

    public void setArgs(Map<String, Object> args) {
        // A null map is replaced by a fresh empty HashMap, so after this setter getArgs still
        // returns a map, never null.
        this.args = args == null ? new HashMap<>() : args;
    }

    @Override
    public String toString() {
        return "InvokeServiceRequest{iotId='" + iotId + "', identifier='" + identifier + "', args=" + args + '}';
    }
}
