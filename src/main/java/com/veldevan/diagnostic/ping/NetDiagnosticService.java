/*
 * Runs the whole check in doInBackground on an AsyncTask worker. The steps are network state, a
 * DNS lookup of the base URL's host, an HTTP request to the base URL, and repeated reachability
 * checks for each configured host. Each log line is appended to one StringBuilder and published,
 * so onProgressUpdate forwards it on the main thread, while state and step calls go out directly
 * from the worker. The full log is the task's result, passed to OnNetDiagnosticFinished by
 * onPostExecute, or by onCancelled with what was gathered so far.
 */
package com.veldevan.diagnostic.ping;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.veldevan.diagnostic.bean.DiagnosticInfo;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Checks the phone's network step by step and writes a log: is there a network, can the API
 * server's name be resolved, can the server be reached, and how the hosts of the diagnostic tasks
 * answer to pings. Each step's outcome and every log line go to the listener.
 */
public class NetDiagnosticService extends AsyncTask<Void, String, String> {

    /**
     * Applies to connect, read and each reachability attempt, so one host can take up to pingCount
     * times 5 seconds.
     */
    private static final int TIMEOUT_MS = 5000;

    private final Context context;
    private final String appName;
    private final String appVersion;
    private final String uid;
    private final DiagnosticInfo info;
    private final String baseUrl;
    private final NetDiagnosticListener listener;
    private final StringBuilder log = new StringBuilder();
    /**
     * Volatile because stopNetDiagnostic runs on a different thread from doInBackground, which
     * polls the flag between steps.
     */
    private volatile boolean stopped;

    public NetDiagnosticService(Context context, String appName, String appVersion, String uid,
                                DiagnosticInfo info, String baseUrl, NetDiagnosticListener listener) {
        // Keeps the application context when there is one, so the running task does not hold on to
        // the caller's context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appName = appName;
        this.appVersion = appVersion;
        this.uid = uid;
        // A null info falls back to the defaults: no tasks and three pings.
        this.info = info == null ? new DiagnosticInfo() : info;
        this.baseUrl = baseUrl;
        this.listener = listener;
    }

    public void stopNetDiagnostic() {
        stopped = true;
    }

    private void line(String text) {
        log.append(text).append('\n');
        // publishProgress hands the text to onProgressUpdate on the main thread; the log itself is
        // written only from the worker.
        publishProgress(text);
    }

    private void step(NetDiagnosticListener.SetUpType type, boolean ok) {
        if (listener != null) {
            listener.onSetUpStates(type, ok ? NetDiagnosticListener.SetUpValue.SUCCESS : NetDiagnosticListener.SetUpValue.FAIL);
        }
    }

    private void state(NetDiagnosticListener.States s) {
        if (listener != null) {
            listener.OnNetStates(s);
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        state(NetDiagnosticListener.States.CHECK_START);
        // Locale.ROOT fixes the digits and format; the time is in the device's time zone.
        line("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
        line("app: " + appName + " " + appVersion + " uid: " + uid);

        state(NetDiagnosticListener.States.CHECK_NETWORK);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing ConnectivityManager and having no active network both count as not connected.
        boolean connected = ni != null && ni.isConnected();
        line("network: " + (connected ? ni.getTypeName() : "none"));
        step(NetDiagnosticListener.SetUpType.SET_NETWORK, connected);

        String host = null;
        try {
            // A null or malformed baseUrl leaves host null, which fails the DNS step with "dns: no
            // server".
            host = baseUrl == null ? null : new URL(baseUrl).getHost();
        } catch (Exception ignored) {
        }
        // The network step always runs; a stop only skips the later steps.
        if (!stopped) {
            state(NetDiagnosticListener.States.CHECK_DNS);
            boolean resolved = false;
            if (host != null) {
                try {
                    InetAddress[] addresses = InetAddress.getAllByName(host);
                    resolved = addresses.length > 0;
                    for (InetAddress a : addresses) {
                        line("dns " + host + ": " + a.getHostAddress());
                    }
                } catch (Exception e) {
                    line("dns " + host + " failed: " + e.getMessage());
                }
            } else {
                line("dns: no server");
            }
            step(NetDiagnosticListener.SetUpType.SET_DNS, resolved);
        }
        if (!stopped) {
            state(NetDiagnosticListener.States.CHECK_CONNECT);
            boolean reached = false;
            // With no baseUrl, the step fails without a log line.
            if (baseUrl != null) {
                HttpURLConnection c = null;
                try {
                    c = (HttpURLConnection) new URL(baseUrl).openConnection();
                    c.setConnectTimeout(TIMEOUT_MS);
                    c.setReadTimeout(TIMEOUT_MS);
                    long start = System.currentTimeMillis();
                    int code = c.getResponseCode();
                    // getResponseCode returns -1 when the reply is not valid HTTP, so any real
                    // status, even an error such as 500, counts as reached.
                    reached = code > 0;
                    line("connect " + baseUrl + ": HTTP " + code + " in " + (System.currentTimeMillis() - start) + " ms");
                } catch (Exception e) {
                    line("connect " + baseUrl + " failed: " + e.getMessage());
                } finally {
                    if (c != null) c.disconnect();
                }
            }
            step(NetDiagnosticListener.SetUpType.SET_CONNECT, reached);
        }
        // Reported even after a stop, in which case the loop below ends at once.
        state(NetDiagnosticListener.States.CHECK_PING);
        for (DiagnosticInfo.Task task : info.tasks) {
            if (stopped) {
                break;
            }
            int ok = 0;
            long total = 0;
            // pingCount is raised to at least 1, so a value of 0 or less still sends one ping.
            for (int i = 0; i < Math.max(1, info.pingCount); i++) {
                try {
                    long start = System.currentTimeMillis();
                    // The host is looked up again on each attempt; a failed lookup or I/O error is
                    // swallowed and counts as a miss.
                    if (InetAddress.getByName(task.host).isReachable(TIMEOUT_MS)) {
                        ok++;
                        // Only successful attempts add time, so the average covers them alone.
                        // Example: successes of 40 and 60 ms out of 3 give "2/3 avg 50 ms".
                        total += System.currentTimeMillis() - start;
                    }
                } catch (Exception ignored) {
                }
            }
            line("ping " + (task.name == null ? "" : task.name + " ") + task.host + ": " + ok + "/" + Math.max(1, info.pingCount)
                    + (ok > 0 ? " avg " + (total / ok) + " ms" : ""));
            // One SET_PING per host, so a listener gets one ping outcome per task run.
            step(NetDiagnosticListener.SetUpType.SET_PING, ok > 0);
        }
        return log.toString();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        if (listener != null && values != null && values.length > 0) {
            listener.OnNetDiagnosticUpdated(values[0]);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (listener != null) {
            // The finished log comes before CHECK_END, so a listener has the log when it handles
            // the end state.
            listener.OnNetDiagnosticFinished(result);
            listener.OnNetStates(NetDiagnosticListener.States.CHECK_END);
        }
    }

    @Override
    protected void onCancelled(String result) {
        if (listener != null) {
            listener.OnNetDiagnosticFinished(log.toString());
            listener.OnNetStates(NetDiagnosticListener.States.CHECK_END);
        }
    }
}
