/*
 * Handed out by IBindDeviceCallback.onBindApSelect; the listener answers with onApDeviceSelect for
 * a chosen entry or with onCancel.
 */
package com.veldevan.common.iot.protocol.listener;

import com.veldevan.common.iot.model.ApDeviceInfo;

/**
 * The user's answer when a binding needs an access point picked from a list.
 */
public interface IApDeviceInfoCallback {

    void onApDeviceSelect(ApDeviceInfo apDeviceInfo);

    void onCancel();
}
