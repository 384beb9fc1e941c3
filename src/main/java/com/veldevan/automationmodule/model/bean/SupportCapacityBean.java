/*
 * Maps one capability entry to a bean whose configType decides how the other fields are read, so a
 * caller branches on configType before using configParam or automationTag. Nothing here checks
 * that configType holds one of the listed values or that the matching field is filled in.
 */
package com.veldevan.automationmodule.model.bean;

import java.io.Serializable;

/**
 * One capability of a product usable in automations (api/app/automation/getConf): configType 0 =
 * a fixed value (configParam is its JSON), 1 = a value chosen on SaveActionActivity (configParam
 * is the property identifier), 2 = set up on the device's own plug-in page (automationTag is the
 * identifier handed to it). automationName is the label shown.
 */
public class SupportCapacityBean implements Serializable {
    private int id;
    private String productKey;
    /**
     * Int as received; the class gives it no meaning of its own.
     */
    private int category;
    private int configType;
    /**
     * Holds either JSON text or a property identifier, depending on configType; the bean never
     * parses it.
     */
    private String configParam;
    private String automationName;
    /**
     * Null when the field is absent; nothing here ties its presence to configType.
     */
    private String automationTag;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getConfigType() {
        return configType;
    }

    public void setConfigType(int configType) {
        this.configType = configType;
    }

    public String getConfigParam() {
        return configParam;
    }

    public void setConfigParam(String configParam) {
        this.configParam = configParam;
    }

    public String getAutomationName() {
        return automationName;
    }

    public void setAutomationName(String automationName) {
        this.automationName = automationName;
    }

    public String getAutomationTag() {
        return automationTag;
    }

    public void setAutomationTag(String automationTag) {
        this.automationTag = automationTag;
    }

    @Override
    public String toString() {
        // Leaves out id and category.
        return "SupportCapacityBean{" +
                "productKey='" + productKey + '\'' +
                ", configType=" + configType +
                ", configParam='" + configParam + '\'' +
                ", automationName='" + automationName + '\'' +
                ", automationTag='" + automationTag + '\'' +
                '}';
    }
}
