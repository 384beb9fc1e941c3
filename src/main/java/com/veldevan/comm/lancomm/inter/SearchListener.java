/*
 * Follows one device search: its start, each newly found device, then a map of all found devices.
 */
package com.veldevan.comm.lancomm.inter;

import com.veldevan.link.lancomm.data.Device;

import java.util.HashMap;

public interface SearchListener {
    void onSearchedNewOne(Device device);

    void onSearchStart();

    void onSearchFinish(HashMap<String, Device> deviceMap);
}
