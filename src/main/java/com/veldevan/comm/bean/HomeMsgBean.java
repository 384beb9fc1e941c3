/*
 * Plain message record with getters for reading and a shallow clone for copying. The int and
 * boolean getters turn unset wrapper fields into 0 or false, so callers never unbox null, while
 * the fields themselves stay null until set.
 */
package com.veldevan.comm.bean;

/**
 * A device message kept in the local database (table HomeMsgBean). Fields are wrapper types so
 * that a bean with only a few values set can serve as a query condition. isWant is the read
 * flag: 0 unread, 1 read.
 */
public class HomeMsgBean implements Cloneable {

    private String id;
    private String did;
    private String type;
    private String model;
    private String name;
    private String subContent;
    private String time;
    private String icon;
    private Integer isWant;
    private Boolean isShare;
    private Boolean useRn;

    public HomeMsgBean() {
    }

    public HomeMsgBean(String did) {
        this.did = did;
    }

    /**
     * Leaves id, icon, isShare and useRn unset.
     */
    public HomeMsgBean(String did, String type, String model, String name, String subContent, String time, int isWant) {
        this.did = did;
        this.type = type;
        this.model = model;
        this.name = name;
        this.subContent = subContent;
        this.time = time;
        this.isWant = isWant;
    }

    /**
     * Leaves type and icon unset.
     */
    public HomeMsgBean(String id, String did, String model, String name, String subContent, String time, int isWant,
                       boolean isShare, boolean useRn) {
        this.id = id;
        this.did = did;
        this.model = model;
        this.name = name;
        this.subContent = subContent;
        this.time = time;
        this.isWant = isWant;
        this.isShare = isShare;
        this.useRn = useRn;
    }

    public String getId() {
        return id;
    }

    public String getDid() {
        return did;
    }

    public String getType() {
        return type;
    }

    public String getModel() {
        return model;
    }

    public String getName() {
        return name;
    }

    public String getSubContent() {
        return subContent;
    }

    public String getTime() {
        return time;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * An unset flag reads as 0, unread.
     */
    public int getIsWant() {
        return isWant == null ? 0 : isWant;
    }

    public void setIsWant(int isWant) {
        this.isWant = isWant;
    }

    /**
     * Null reads as false, the same as for useRn below.
     */
    public boolean getIsShare() {
        return isShare != null && isShare;
    }

    public boolean isUseRn() {
        return useRn != null && useRn;
    }

    @Override
    public HomeMsgBean clone() {
        try {
            return (HomeMsgBean) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, because the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        // Omits type, subContent, icon, isShare and useRn.
        return "HomeMsgBean{id=" + id + ", did=" + did + ", model=" + model + ", name=" + name
                + ", time=" + time + ", isWant=" + isWant + '}';
    }
}
