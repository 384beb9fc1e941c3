/*
 * A discovery source is started with a timeout and a listener and stopped with stop. The listener
 * receives found devices tagged with an ILDiscoveryType, or an ILException on failure.
 */
package com.veldevan.link.telvelia.scan;

import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.model.enums.ILDiscoveryType;
import com.veldevan.link.telvelia.scan.impl.DiscoveryDeviceInfo;

import java.util.List;

/**
 * One way of finding devices waiting to be added (BLE advertising, device hotspots, the LAN),
 * reporting what it found for up to timeout ms.
 */
public interface IDeviceDiscovery {

    void startDiscovery(int timeout, IDeviceDiscoveryListener discoveryListener);

    ILDiscoveryType getDiscoveryType();

    void stop();

    interface IDeviceDiscoveryListener {
        void onDeviceFound(ILDiscoveryType type, List<DiscoveryDeviceInfo> list);

        void onFailed(ILException e);
    }
}
