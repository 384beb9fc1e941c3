package com.veldevan.independent.bean;

/**
 * Whether a device being paired is bound yet, as the older link managers report it; the same data
 * as the platform's CheckBindBean.
 */
public class CheckBindBean extends com.veldevan.common.iot.model.CheckBindBean {
}
