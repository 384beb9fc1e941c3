/*
 * NetDiagnosticService calls onSetUpStates and most OnNetStates from its worker thread, but the
 * log callbacks and the final CHECK_END on the main thread.
 */
package com.veldevan.diagnostic.ping;

/**
 * Progress and result of a network check.
 */
public interface NetDiagnosticListener {

    /**
     * Reported in this order. After a stop, DNS and CONNECT are skipped, but PING and END still
     * come.
     */
    enum States {
        CHECK_START,
        CHECK_NETWORK,
        CHECK_DNS,
        CHECK_CONNECT,
        CHECK_PING,
        CHECK_END
    }

    enum SetUpType {
        SET_NETWORK,
        SET_DNS,
        SET_CONNECT,
        SET_PING
    }

    enum SetUpValue {
        SUCCESS,
        FAIL
    }

    /** the whole log, once the check is over */
    void OnNetDiagnosticFinished(String log);

    /** one more line of the log */
    void OnNetDiagnosticUpdated(String log);

    void OnNetStates(States states);

    /** the outcome of one step */
    void onSetUpStates(SetUpType setUpType, SetUpValue setUpValue);
}
