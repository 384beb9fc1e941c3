/*
 * Callback interface with one hook for sent and one for received CommData.
 */
package com.fentaria.link;

import com.veldevan.link.lancomm.data.CommData;

public interface CommDataListener {

    void onDataSent(CommData data);

    void onDataReceived(CommData data);
}
