/*
 * Finds an IPv4 address for this device by walking its network interfaces and returning the first
 * match. Any failure during the walk ends in the all-zero fallback.
 */
package com.veldevan.comm.lancomm.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Local network helpers.
 */
public class Utils {

    /**
     * The phone's IPv4 address on its active non-loopback interface, or "0.0.0.0" when it has
     * none.
     */
    public static String getDeviceIp() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        // When several interfaces are up, the enumeration order decides which
                        // address is returned.
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "0.0.0.0";
    }
}
