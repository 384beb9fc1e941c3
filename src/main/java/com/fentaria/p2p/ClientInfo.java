/*
 * A mutable holder for the last sleep probe of one connection; its field is public and is not
 * synchronized.
 */
package com.fentaria.p2p;

/**
 * State of a P2P camera connection as last probed: whether the device sleeps (1) or not (0), -1
 * before a probe.
 */
public class ClientInfo {
    public int sleepState = -1;

    public void resetSleepState() {
        sleepState = -1;
    }

    @Override
    public String toString() {
        return "ClientInfo{sleepState=" + sleepState + '}';
    }
}
