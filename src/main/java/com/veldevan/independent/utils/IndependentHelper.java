/*
 * Keeps one process-wide ICommFactory set by init, and each getter calls that factory's matching
 * create method. init must run before any getter, or the getter throws. Replacing the factory
 * destroys the previous one first.
 */
package com.veldevan.independent.utils;

import com.veldevan.common.iot.protocol.IDeviceLinkManager;
import com.veldevan.common.iot.protocol.IDeviceManager;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.iot.ICommAutoManager;
import com.veldevan.independent.iot.ICommFactory;
import com.veldevan.independent.iot.ICommMemberManger;
import com.veldevan.independent.iot.ICommMessageManger;
import com.veldevan.independent.iot.ICommUser;

/**
 * Holds the IoT platform factory the application chose at start (HomeApplication:
 * init(new TelveLiaCommFactory())) and hands out its managers.
 */
public class IndependentHelper {

    /**
     * The field is volatile so that getters on other threads see the factory set by the
     * synchronized init.
     */
    private static volatile ICommFactory sFactory;

    private IndependentHelper() {
    }

    public static synchronized void init(ICommFactory factory) {
        // Passing the same factory again does not destroy it, but onInit runs a second time;
        // passing null destroys the old factory and leaves the helper uninitialised.
        if (sFactory != null && sFactory != factory) {
            sFactory.onDestroy();
        }
        sFactory = factory;
        if (factory != null) {
            factory.onInit(factory.getContext());
        }
    }

    /**
     * Returns false instead of throwing when init has not run.
     */
    public static boolean isInitSuccess() {
        return sFactory != null && sFactory.isInitSuccess();
    }

    private static ICommFactory factory() {
        // Every getter goes through this check.
        if (sFactory == null) {
            throw new IllegalStateException("IndependentHelper.init() has not been called");
        }
        return sFactory;
    }

    /**
     * Each getter returns whatever the factory's create method gives; whether that is a new object
     * or a shared one is up to the factory.
     */
    public static ICommApi getImiHostApi() {
        return factory().createCommApiInstance();
    }

    public static ICommUser getCommUser() {
        return factory().createUserInstance();
    }

    public static IDeviceManager getCommDeviceManager() {
        return factory().createDeviceInstance();
    }

    /**
     * The device list is kept by the device manager.
     */
    public static IDeviceManager getCommDeviceList() {
        // This is the same call as getCommDeviceManager.
        return factory().createDeviceInstance();
    }

    public static IDeviceLinkManager getCommLink() {
        return factory().createLinkInstance();
    }

    public static ICommMessageManger getCommMessageManger() {
        return factory().createPushInstance();
    }

    public static ICommMemberManger getCommMemberManger() {
        return factory().createMemberInstance();
    }

    public static ICommAutoManager getCommAutoManager() {
        return factory().createAutoInstance();
    }
}
