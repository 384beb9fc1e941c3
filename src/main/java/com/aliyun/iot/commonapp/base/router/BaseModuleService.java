/*
 * Two static wrappers over Class.forName and Class.getMethod for subclasses that reach other
 * modules by name. Nothing is cached, so each call repeats the lookup, and its exceptions pass
 * straight to the caller.
 */
package com.aliyun.iot.commonapp.base.router;

import java.lang.reflect.Method;

/**
 * Base of the services that reach a feature module by reflection, so the caller needs no compile
 * dependency on it: classes and methods are looked up by name.
 */
public class BaseModuleService {

    /**
     * The class of that name; throws ClassNotFoundException when the module is absent.
     */
    public static Class<?> getClazz(String className) throws ClassNotFoundException {
        return Class.forName(className);
    }

    /**
     * The public method of that name and parameter types.
     */
    protected static Method getMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) throws NoSuchMethodException {
        return clazz.getMethod(methodName, parameterTypes);
    }
}
