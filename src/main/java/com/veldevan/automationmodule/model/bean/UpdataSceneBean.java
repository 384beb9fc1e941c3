/*
 * Serializable data holder for one scene, with plain getters and setters and no logic between
 * them. Both JSON lists start out empty, so their getters return non-null lists until a setter
 * passes null. The setters store the caller's list itself rather than a copy, so the caller's
 * later changes to that list show up here.
 */
package com.veldevan.automationmodule.model.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A scene as the scene info request returns it, ready to be sent back in an update: its
 * conditions and actions each as JSON (one entry per condition / action), its type and mode.
 */
public class UpdataSceneBean implements Serializable {
    private String sceneId;
    private String name;
    private String icon;
    private String catalogId;
    private String sceneType;
    private String mode;
    /**
     * A primitive, so the flag is false until setEnable is called.
     */
    private boolean enable;
    /**
     * Unlike actionsJson, its entries are typed Object, so each entry may be a String or any other
     * value that the serializer accepts.
     */
    private List<Object> caConditionsJson = new ArrayList<>();
    private List<String> actionsJson = new ArrayList<>();
    /**
     * The triggers are one JSON string, not a list with one entry per trigger.
     */
    private String triggersJson;

    public String getSceneId() {
        return sceneId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public String getSceneType() {
        return sceneType;
    }

    public void setSceneType(String sceneType) {
        this.sceneType = sceneType;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public List<Object> getCaConditionsJson() {
        return caConditionsJson;
    }

    public void setCaConditionsJson(List<Object> caConditionsJson) {
        this.caConditionsJson = caConditionsJson;
    }

    public List<String> getActionsJson() {
        return actionsJson;
    }

    public void setActionsJson(List<String> actionsJson) {
        this.actionsJson = actionsJson;
    }

    public String getTriggersJson() {
        return triggersJson;
    }

    public void setTriggersJson(String triggersJson) {
        this.triggersJson = triggersJson;
    }
}
