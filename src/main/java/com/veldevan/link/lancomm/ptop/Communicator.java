/*
 * LanCommManager.getCommunicator() returns the implementation used for LAN sends.
 */
package com.veldevan.link.lancomm.ptop;

/**
 * Sends a command to a single peer rather than as a broadcast.
 */
public interface Communicator {
    void sendCommand(Command command);
}
