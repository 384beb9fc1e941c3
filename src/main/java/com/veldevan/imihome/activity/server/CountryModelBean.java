package com.veldevan.imihome.activity.server;

import com.veldevan.comm.adapter.fuzzy.IFuzzySearchItem;
import com.veldevan.third_base.model.ILIotCountry;

/**
 * One country of the country / region pickers: the country itself, its index letter (pointer,
 * "#" for the rest) for the side bar and the section headers, whether it is the one chosen now,
 * and the keys the search box filters on.
 */
public class CountryModelBean implements IFuzzySearchItem {

    private ILIotCountry appCountry;
    private String pointer;
    private boolean current;
    /** A row pinned above the lettered sections (e.g. the current region); it gets no header. */
    private boolean top;
    private String sourceKey;
    private String fuzzyKey;

    public ILIotCountry getAppCountry() {
        return appCountry;
    }

    public void setAppCountry(ILIotCountry appCountry) {
        this.appCountry = appCountry;
    }

    public String getPointer() {
        return pointer;
    }

    public void setPointer(String pointer) {
        this.pointer = pointer;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    @Override
    public String getSourceKey() {
        return sourceKey;
    }

    public void setSourceKey(String sourceKey) {
        this.sourceKey = sourceKey;
    }

    @Override
    public String getFuzzyKey() {
        return fuzzyKey;
    }

    public void setFuzzyKey(String fuzzyKey) {
        this.fuzzyKey = fuzzyKey;
    }

    @Override
    public String toString() {
        return "CountryModelBean{" +
                "appCountry=" + appCountry +
                ", pointer='" + pointer + '\'' +
                ", current=" + current +
                '}';
    }
}
