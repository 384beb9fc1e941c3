/*
 * Process-wide singleton that queues each command as a CommandRunnable on LanCommManager's shared
 * thread pool, together with the current socket.
 */
package com.veldevan.comm.lancomm.ptop;

import com.veldevan.comm.lancomm.LanCommManager;

import java.net.Socket;

public class CommunicatorImpl implements Communicator {
    private Socket mSocket;

    private CommunicatorImpl() {
    }
    /**
     * The JVM initializes this holder on the first getImpl call, which gives lazy, thread-safe
     * creation of the single instance.
     */
    private static class CommunicatorImplHolder {
        private static final CommunicatorImpl sInstance = new CommunicatorImpl();
    }

    public static CommunicatorImpl getImpl() {
        return CommunicatorImplHolder.sInstance;
    }

    /**
     * Each call replaces mSocket with a new unconnected Socket. sendCommand passes whatever
     * mSocket holds at that moment, which is null before the first call.
     */
    public Socket getSocket() {
        mSocket = new Socket();
        return mSocket;
    }

    @Override
    public void sendCommand(Command command) {
        LanCommManager.thread_pool.execute(new CommandRunnable(command,mSocket));
    }
}
