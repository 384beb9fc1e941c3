/*
 * Base for models that keep one bean in mBean from construction; subclasses supply getBean and
 * their own cleanup in onDestroy.
 */
package com.veldevan.comm.model;

/**
 * A model wrapping one bean (e.g. a device's DeviceInfo) for as long as the model lives.
 */
public abstract class AbstractModel<T> {

    protected T mBean;

    public AbstractModel(T bean) {
        this.mBean = bean;
    }

    public abstract T getBean();

    /**
     * Releases what the model holds.
     */
    public abstract void onDestroy();
}
