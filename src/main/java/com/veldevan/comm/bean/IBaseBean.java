/*
 * Generic contract whose transformBeanInfo returns a converted T instead of void.
 */
package com.veldevan.comm.bean;

public interface IBaseBean<T> {
    T transformBeanInfo(Object obj);
}
