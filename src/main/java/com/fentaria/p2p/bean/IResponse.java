/*
 * The callback a P2PMessage carries so its sender learns the outcome; the base client's IOCtrl
 * path calls only onResult.
 */
package com.fentaria.p2p.bean;

/**
 * Answer to a P2P command: onResult gives the outcome code alone (0 success, negative error),
 * onResponse gives data with a code (for RDT transfers the bytes still to come, 0 on the last
 * piece).
 */
public interface IResponse {
    void onResult(int ret);

    void onResponse(int ret, byte[] buf);
}
