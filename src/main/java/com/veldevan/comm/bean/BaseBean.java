/*
 * Abstract bean base: a public objInfo slot plus an abstract, result-less conversion hook.
 */
package com.veldevan.comm.bean;

public abstract class BaseBean{
    public Object objInfo;
    public abstract void transformBeanInfo(Object obj);
}
