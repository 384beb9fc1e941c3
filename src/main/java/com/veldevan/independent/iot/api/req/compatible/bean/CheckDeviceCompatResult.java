/*
 * Holds the list of disabled device models and answers whether one model is on it.
 */
package com.veldevan.independent.iot.api.req.compatible.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The device models this app version may no longer use (api/app/version/disabled_list).
 */
public class CheckDeviceCompatResult {

    private List<String> models = new ArrayList<>();

    public List<String> getModels() {
        return models;
    }

    public void setModels(List<String> models) {
        // A null list is swapped for an empty one, so isDisabled does not meet a null list through
        // this setter.
        this.models = models == null ? new ArrayList<>() : models;
    }

    public boolean isDisabled(String model) {
        // Exact, case-sensitive match; a null model is never disabled.
        return model != null && models.contains(model);
    }

    @Override
    public String toString() {
        return "CheckDeviceCompatResult{models=" + models + '}';
    }
}
