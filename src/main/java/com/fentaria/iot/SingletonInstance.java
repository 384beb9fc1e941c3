/*
 * Lazily creates one shared instance; getInstance locks on the class on every call, so concurrent
 * first calls create only one.
 */
package com.fentaria.iot;

public class SingletonInstance {


    public static volatile SingletonInstance sInstance;


    /**
     * 获取单例
     *
     */
    public static SingletonInstance getInstance() {
        synchronized (SingletonInstance.class) {
            if (sInstance == null) {
                sInstance = new SingletonInstance();
            }
        }

        return sInstance;
    }


}
