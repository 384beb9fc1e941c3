/*
 * Gathers the editable state of one scene in a single Serializable object, so the whole edit,
 * lists included, serializes together. Its two lists are the conditions and actions a save would
 * carry.
 */
package com.veldevan.automationmodule.model.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A scene being edited: its name, icon, switch and the conditions and actions chosen so far.
 */
public class SceneItemBean implements Serializable {
    private String sceneId;
    private String name;
    private String icon;
    private boolean enable;
    /**
     * Both lists start empty, and the getters hand out the live lists, so callers add entries in
     * place. The setters replace the list outright, and nothing stops them being given null.
     */
    private List<TriggerBean.ItemsBean> conditions = new ArrayList<>();
    private List<ActionBean> actions = new ArrayList<>();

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

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public List<TriggerBean.ItemsBean> getConditions() {
        return conditions;
    }

    public void setConditions(List<TriggerBean.ItemsBean> conditions) {
        this.conditions = conditions;
    }

    public List<ActionBean> getActions() {
        return actions;
    }

    public void setActions(List<ActionBean> actions) {
        this.actions = actions;
    }
}
