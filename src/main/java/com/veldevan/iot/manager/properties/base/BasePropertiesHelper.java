package com.veldevan.iot.manager.properties.base;

/**
 * Maps a device property (an action of type T) to its name and to the prefixes of its get and set
 * methods, e.g. the property "DoorState" read with "getDoorState".
 */
public abstract class BasePropertiesHelper<T> {

    /**
     * The property name without prefix; also its key in the local property map.
     */
    public abstract String transform(T t);

    /**
     * Prefix of the method that reads the property (the "get" of getDoorState).
     */
    public abstract String transformGet(T t);

    /**
     * Prefix of the method that writes the property (the "set" of setDoorState).
     */
    public abstract String transformSet(T t);

    /**
     * All property names this helper knows.
     */
    public abstract String[] getKeys();
}
