/*
 * Holds two lists of RNUpdateBean entries, one called standard and one called custom. Both are set
 * together by the constructor and can be replaced one at a time by the setters. Each list is
 * stored and returned as the same reference it was given, so changes made to it outside this class
 * show up here.
 */
package com.veldevan.rn.core.updatekit.bean;

import java.util.List;

public class AllRNUpdateInfos {

    private List<RNUpdateBean> standard;
    private List<RNUpdateBean> custom;

    public AllRNUpdateInfos(List<RNUpdateBean> standard, List<RNUpdateBean> custom) {
        this.standard = standard;
        this.custom = custom;
    }

    public List<RNUpdateBean> getCustom() {
        return custom;
    }

    public List<RNUpdateBean> getStandard() {
        return standard;
    }

    public void setCustom(List<RNUpdateBean> custom) {
        this.custom = custom;
    }

    public void setStandard(List<RNUpdateBean> standard) {
        this.standard = standard;
    }

    /**
     * Each list prints through its own toString, so a list that was never set prints as null.
     */
    @Override
    public String toString() {
        return "AllRNUpdateInfos{" +
                "standard=" + standard +
                ", custom=" + custom +
                '}';
    }
}
