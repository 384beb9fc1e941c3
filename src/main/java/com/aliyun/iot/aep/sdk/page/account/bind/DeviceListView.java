/*
 * Adds callbacks for loaded TransDevice lists, added and removed string lists, load completion and
 * load failure.
 */
package com.aliyun.iot.aep.sdk.page.account.bind;

import java.util.List;

public interface DeviceListView extends AccountView {
    void onDevicesLoaded(List<TransDevice> devices);
    void onSelectionChanged(List<String> added, List<String> removed);
    void onLoadComplete();
    void onLoadFailure(int code, String message, Exception ex);
}
