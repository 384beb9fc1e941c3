/*
 * Hands the shared IoT layer the Telvelia versions of its communication services: host API,
 * messaging, user, device, sharing and device-link managers. Most create methods build their
 * object on the first call, keep it in a field and return that same object on every later call.
 * The link manager is fetched from ILDeviceLinkManager.getInstance() on each call instead of being
 * cached, and the context comes from the application-wide BaseApp rather than from onInit.
 */
package com.veldevan.iotplan.telvelia.iot;

import android.content.Context;

import com.veldevan.common.application.BaseApp;
import com.veldevan.common.iot.protocol.IDeviceLinkManager;
import com.veldevan.common.iot.protocol.IDeviceManager;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.iot.ICommAutoManager;
import com.veldevan.independent.iot.ICommFactory;
import com.veldevan.independent.iot.ICommMemberManger;
import com.veldevan.independent.iot.ICommMessageManger;
import com.veldevan.independent.iot.ICommUser;
import com.veldevan.iot.manager.ILDeviceLinkManager;
import com.veldevan.iotplan.telvelia.iot.impl.TelveLiaDeviceManagerProxy;
import com.veldevan.iotplan.telvelia.iot.impl.TelveLiaHostApi;
import com.veldevan.iotplan.telvelia.iot.impl.TelveLiaMessageManager;
import com.veldevan.iotplan.telvelia.iot.impl.TelveLiaShareManger;
import com.veldevan.iotplan.telvelia.iot.impl.TelveLiaUserManager;

public class TelveLiaCommFactory implements ICommFactory {

    /**
     * Cached service objects, each null until its create method first runs; mICommUser can also be
     * set by the one-argument constructor.
     */
    private ICommApi imiHostApi;
    private IDeviceManager mIDeviceManager;
    private TelveLiaMessageManager mTelveLiaMessageManager;
    private ICommUser mICommUser;
    private ICommAutoManager mAutoManager;
    private ICommMemberManger mCommMemberManger;

    public TelveLiaCommFactory() {
    }

    /**
     * A user passed here is returned by createUserInstance instead of a newly built
     * TelveLiaUserManager.
     */
    public TelveLiaCommFactory(ICommUser user) {
        this.mICommUser = user;
    }

    @Override
    public void onInit(Context context) {

    }

    @Override
    public boolean isInitSuccess() {
        // Reports success unconditionally because onInit performs no setup, so callers that check
        // this before using the factory always go ahead.
        return true;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public Context getContext() {
        // Comes from BaseApp, so the context given to onInit is neither stored nor returned here.
        return BaseApp.getContext();
    }

    @Override
    public ICommAutoManager createAutoInstance() {
        return mAutoManager;
    }

    @Override
    public ICommMessageManger createPushInstance() {
        if (mTelveLiaMessageManager == null) {
            mTelveLiaMessageManager = new TelveLiaMessageManager();
        }
        return mTelveLiaMessageManager;
    }

    @Override
    public ICommUser createUserInstance() {
        // A user given to the constructor skips this branch and is returned as is; passing null to
        // that constructor ends up here and builds a TelveLiaUserManager.
        if (mICommUser == null) {
            mICommUser = new TelveLiaUserManager();
        }
        return mICommUser;
    }

    @Override
    public IDeviceManager createDeviceInstance() {
        if (mIDeviceManager == null) {
            mIDeviceManager = new TelveLiaDeviceManagerProxy();
        }
        return mIDeviceManager;
    }

    @Override
    public ICommApi createCommApiInstance() {
        if (imiHostApi == null) {
            imiHostApi = new TelveLiaHostApi();
        }
        return imiHostApi;
    }

    @Override
    public ICommMemberManger createMemberInstance() {
        if (mCommMemberManger == null) {
            mCommMemberManger = new TelveLiaShareManger();
        }
        return mCommMemberManger;
    }

    @Override
    public IDeviceLinkManager createLinkInstance() {
        // Not stored in a field: each call asks the library singleton, so this factory holds no
        // link state of its own.
        return ILDeviceLinkManager.getInstance();
    }
}
