/*
 * Entry point for the IoT layer. Static getters hand out binding, device, thing, user and room
 * services, each obtained through a call on one shared IIotFactory. onInit starts the channel
 * manager with the application.
 */
package com.veldevan.iot;

import android.app.Application;

import com.veldevan.common.core.ILInitConfig;
import com.veldevan.common.iot.protocol.IDeviceManager;
import com.veldevan.common.iot.protocol.IUserManager;
import com.veldevan.common.protocol.IHomeSdkInit;
import com.veldevan.iot.mqtt.ChannelManager;
import com.veldevan.iot.protocol.IBinderCenter;
import com.veldevan.iot.protocol.IDeviceApi;
import com.veldevan.iot.protocol.IIotFactory;
import com.veldevan.iot.protocol.IThingManager;
import com.veldevan.iot.protocol.IUserRoomApi;
import com.fentaria.iot.IotFactoryImpl;

public class ILIotKit implements IHomeSdkInit {
    /**
     * Each getter calls the factory again on every call, and whether that yields a new object or a
     * cached one depends on the factory.
     */
    public static final IIotFactory factory = new IotFactoryImpl();

    public static IBinderCenter getBindCenter() {
        return factory.createBindCenter();
    }

    public static IDeviceApi getDeviceApi() {
        return factory.createDeviceApi();
    }

    public static IDeviceManager getDeviceManager() {
        return factory.createDeviceManager();
    }

    public static IThingManager getThingManager() {
        return factory.createThingManager();
    }

    public static IUserManager getUserManager() {
        return factory.createUserManager();
    }

    public static IUserRoomApi getUserRoomApi() {
        return factory.createUserRoomApi();
    }

    @Override
    public void onInit(Application application, ILInitConfig config) {
        // Hands the Application to the ChannelManager instance, and this is the only setup the kit
        // performs on init.
        ChannelManager.getInstance().init(application);
    }
}
