/*
 * Static hub for LAN work. Broadcasts become BroadcastRunnable tasks on the shared daemon pool,
 * and point-to-point commands go through the CommunicatorImpl singleton. resolveHost reads a
 * redirect table that can swap a target address before a socket connects, as CommandRunnable does
 * for each command.
 */
package com.veldevan.comm.lancomm;

import com.veldevan.comm.lancomm.broadcast.Broadcaster;
import com.veldevan.comm.lancomm.broadcast.BroadcastRunnable;
import com.veldevan.comm.lancomm.ptop.Communicator;
import com.veldevan.comm.lancomm.ptop.CommunicatorImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Entry to LAN communication with devices: the worker pool every LAN task runs on, the
 * broadcaster for UDP broadcasts and the communicator for commands to one device.
 * <p>
 * Device addresses the code names (a hotspot's gateway, the broadcast address) go through
 * {@link #resolveHost(String)}, so a run can point them at a device elsewhere (a stand-in on
 * loopback) with {@link #setHostRedirect(String, String)}.
 */
public class LanCommManager {

    /**
     * Cached pool: idle threads are reused and new ones made on demand with no upper bound; daemon
     * threads let the process exit without shutting the pool down.
     */
    public static final ExecutorService thread_pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "lancomm");
        t.setDaemon(true);
        return t;
    });

    /**
     * Limited broadcast address, reaching every host on the local link.
     */
    public static final String BROADCAST_ADDRESS = "255.255.255.255";

    /**
     * Concurrent map because redirects may be set while worker threads resolve hosts; it holds no
     * null keys or values, hence the remove for a null target, and a null host throws
     * NullPointerException.
     */
    private static final Map<String, String> hostRedirects = new ConcurrentHashMap<>();

    /**
     * Each broadcast call returns at once; the send runs later on the pool.
     */
    private static final Broadcaster broadcaster = command ->
            thread_pool.execute(new BroadcastRunnable(command));

    public static Broadcaster getBroadcaster() {
        return broadcaster;
    }

    public static Communicator getCommunicator() {
        return CommunicatorImpl.getImpl();
    }

    /**
     * Sends traffic meant for host to target instead; a null target removes the redirect.
     */
    public static void setHostRedirect(String host, String target) {
        if (target == null) {
            hostRedirects.remove(host);
        } else {
            hostRedirects.put(host, target);
        }
    }

    /**
     * Unmapped hosts pass through unchanged: after setHostRedirect("a", "b"), resolveHost("a")
     * gives "b" and resolveHost("c") gives "c".
     */
    public static String resolveHost(String host) {
        String target = hostRedirects.get(host);
        return target == null ? host : target;
    }
}
