package com.veldevan.comm.iot.properties;

/**
 * Maps a property key to its method name and the prefixes used to call it.
 */
public abstract class BasePropertiesHelper<T> {

    /**
     * Property name without prefix, also used as the key in the local property map.
     */
    public abstract String transform(T t);


    /**
     * 获取某个属性的 如 getDoorState 中的  get
     */
    public abstract String transformGet(T t);


    /**
     * 设置某个属性的 如 setDoorState 中的  set
     */
    public abstract String transformSet(T t);


    /**
     * All property names this helper knows.
     */
    public abstract String[] getKeys();

}
