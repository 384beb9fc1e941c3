/*
 * Supplies the IoT layer's managers and APIs. The device, thing and user managers and the bind
 * center come from the shared instances those classes expose. The device API and room API are
 * built on the first request and then held in this factory's fields.
 */
package com.fentaria.iot;

import com.veldevan.common.iot.protocol.IUserManager;
import com.veldevan.iot.manager.ILBindCenter;
import com.veldevan.iot.manager.ILDeviceManager;
import com.veldevan.iot.manager.ILThingManager;
import com.veldevan.iot.manager.ILUserManager;
import com.veldevan.iot.protocol.IBinderCenter;
import com.veldevan.iot.protocol.IDeviceApi;
import com.veldevan.iot.protocol.IIotFactory;
import com.veldevan.iot.protocol.IUserRoomApi;

public class IotFactoryImpl implements IIotFactory {

    public ImiDeviceApi deviceApi ;
    public UserRoomApiImpl roomApi ;
    @Override
    public ILDeviceManager createDeviceManager() {
        return ILDeviceManager.getInstance();
    }

    @Override
    public ILThingManager createThingManager() {
        return ILThingManager.getInstance();
    }

    @Override
    public IBinderCenter createBindCenter() {
        return ILBindCenter.getDefault();
    }

    @Override
    public IDeviceApi createDeviceApi() {
        // The ImiDeviceApi is created on the first call and kept in the public field. Repeated
        // calls return the same object unless the field is reassigned from outside.
        if (deviceApi == null) {
            deviceApi = new ImiDeviceApi();
        }
        return deviceApi;
    }

    @Override
    public IUserManager createUserManager() {
        return ILUserManager.getInstance();
    }

    @Override
    public IUserRoomApi createUserRoomApi() {
        if (roomApi == null) {
            roomApi = new UserRoomApiImpl();
        }
        return roomApi;
    }
}
