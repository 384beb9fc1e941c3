/*
 * A single shared communicator that runs each command as a task on a shared thread pool, together
 * with the socket most recently made by getSocket.
 */
package com.veldevan.link.lancomm.ptop;

import com.veldevan.link.lancomm.LanCommManager;

import java.net.Socket;

public class CommunicatorImpl implements Communicator {

    private CommunicatorImpl() {
    }

    public static class CommunicatorImplHolder {
        /**
         * Created only when the holder class first loads, which happens on the first getImpl call.
         */
        private static final CommunicatorImpl sInstance = new CommunicatorImpl();

        private CommunicatorImplHolder() {
        }
    }

    //获取单例对象
    public static CommunicatorImpl getImpl(){
        return CommunicatorImplHolder.sInstance;
    }

    private Socket mSocket; /* 由getSocket创建的socket */


    public Socket getSocket() {
        // Each call replaces the stored socket with a new, unconnected one. sendCommand uses the
        // latest socket, or null if getSocket was never called.
        mSocket = new Socket();
        return mSocket;
    }

    @Override
    public void sendCommand(Command command) {
        LanCommManager.thread_pool.execute(new CommandRunnable(command,mSocket));
    }
}
