/*
 * This class never assigns objInfo; each subclass's transformBeanInfo decides how its argument
 * fills the fields.
 */
package com.veldevan.common.model;

/**
 * Beans keep the raw source data in objInfo and map it into their fields in transformBeanInfo.
 */
public abstract class BaseBean {
    public Object objInfo;

    public abstract void transformBeanInfo(Object obj);
}
