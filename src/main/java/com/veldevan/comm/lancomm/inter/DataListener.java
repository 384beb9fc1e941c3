/*
 * Receives incoming data, split by point-to-point command or broadcast arrival.
 */
package com.veldevan.comm.lancomm.inter;

import com.veldevan.link.lancomm.data.CommData;

public interface DataListener {
    void onCommandArrive(CommData commData);
    void onBroadcastArrive(CommData commData);
}
