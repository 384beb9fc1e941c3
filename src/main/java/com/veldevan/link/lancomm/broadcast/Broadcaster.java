/*
 * Implemented in LanCommManager, which hands each command to its thread pool.
 */
package com.veldevan.link.lancomm.broadcast;

import com.veldevan.link.lancomm.ptop.Command;

/**
 * Sends a command to every device on the local network instead of to one address.
 */
public interface Broadcaster {
    void broadcast(Command command);
}
