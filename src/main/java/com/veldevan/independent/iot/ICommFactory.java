/*
 * Contract for a factory that sets up a platform and then creates its managers: automation, push,
 * user, device, common API, member and link.
 */
package com.veldevan.independent.iot;

import android.content.Context;

import com.veldevan.common.iot.protocol.IDeviceLinkManager;
import com.veldevan.common.iot.protocol.IDeviceManager;

/**
 * Builds the managers of one IoT platform; IndependentHelper keeps the factory it was given and
 * hands out what it creates.
 */
public interface ICommFactory {

    /**
     * The create methods are meant to follow this call; isInitSuccess reports whether it worked.
     */
    void onInit(Context context);

    boolean isInitSuccess();

    /**
     * Ends the factory's use, after which its managers should not be relied on.
     */
    void onDestroy();

    Context getContext();

    ICommAutoManager createAutoInstance();

    ICommMessageManger createPushInstance();

    ICommUser createUserInstance();

    IDeviceManager createDeviceInstance();

    ICommApi createCommApiInstance();

    ICommMemberManger createMemberInstance();

    IDeviceLinkManager createLinkInstance();
}
