/*
 * Plain holder filled from the JSON asset. NetDiagnosticService reads the tasks in order and pings
 * each host pingCount times, at least once.
 */
package com.veldevan.diagnostic.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * What the network check does (the app's asset diagnostic/info.json): the hosts to ping and how
 * often.
 */
public class DiagnosticInfo {

    /**
     * Empty by default, in which case the ping step does nothing.
     */
    public List<Task> tasks = new ArrayList<>();

    /** pings sent to each host */
    public int pingCount = 3;

    public static class Task {
        /** host name or address to check */
        public String host;
        /** what the host is, for the log */
        public String name;

        @Override
        public String toString() {
            return "Task{host='" + host + "', name='" + name + "'}";
        }
    }
}
