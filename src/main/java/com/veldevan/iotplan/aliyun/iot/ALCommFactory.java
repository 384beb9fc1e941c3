/*
 * Supplies the platform's manager objects behind the ICommFactory interface. Every create method
 * except createAutoInstance builds its manager on the first call and keeps it in a field, so later
 * calls return that same instance. createAutoInstance only returns the mAutoManager field. The
 * three-argument constructor can pre-fill the user and device-list managers, which are then
 * returned instead of defaults. It also supplies the external device manager that ALDeviceManager
 * is built around. The init and destroy hooks do nothing, and initialisation always reports
 * success.
 */
package com.veldevan.iotplan.aliyun.iot;

import android.content.Context;

import com.veldevan.comm.BaseApplication;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.iot.ICommAutoManager;
import com.veldevan.independent.iot.ICommDeviceListManager;
import com.veldevan.independent.iot.ICommDeviceManager;
import com.veldevan.independent.iot.ICommFactory;
import com.veldevan.independent.iot.ICommLinkManger;
import com.veldevan.independent.iot.ICommMemberManger;
import com.veldevan.independent.iot.ICommMessageManger;
import com.veldevan.independent.iot.ICommUser;

public class ALCommFactory implements ICommFactory {

    private ICommAutoManager mAutoManager;
    private ICommUser mICommUser;
    private ICommLinkManger mLinkDeviceManager;
    private ICommMemberManger mCommMemberManger;
    private ICommDeviceManager mDeviceManager;
    /**
     * Passed to ALDeviceManager when that manager is first created; it is not returned directly by
     * any method here.
     */
    private ICommDeviceManager mEXTDeviceManager;//外部设备

    private ALMessageManager mALMessageManager;

    private ICommDeviceListManager mDeviceListManager;
    private ICommApi imiHostApi;

    /**
     * Lets the caller supply the user, device-list and external device managers. The matching
     * create methods return the supplied objects instead of building defaults, as long as they are
     * non-null.
     */
    public ALCommFactory(ICommUser ICommUser, ICommDeviceListManager deviceListManager, ICommDeviceManager extDeviceManager) {
        mICommUser = ICommUser;
        mDeviceListManager = deviceListManager;
        mEXTDeviceManager = extDeviceManager;
    }

    /**
     * Leaves every field null, so the create methods build their defaults and ALDeviceManager
     * receives a null external manager.
     */
    public ALCommFactory() {
    }

    @Override
    public void onInit(Context context) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean isInitSuccess() {
        // Returns true unconditionally, since onInit does no work that could fail.
        return true;
    }

    @Override
    public ICommUser createUserInstance() {
        if (mICommUser == null)
            mICommUser = new ALUserManager();

        return mICommUser;
    }

    @Override
    public ICommLinkManger createLinkInstance() {
        if (mLinkDeviceManager == null)
            mLinkDeviceManager = new ALLinkDeviceManager();

        return mLinkDeviceManager;
    }

    @Override
    public ICommMessageManger createPushInstance() {
        if (mALMessageManager == null)
            mALMessageManager = new ALMessageManager();

        return mALMessageManager;
    }

    @Override
    public ICommAutoManager createAutoInstance() {
        return mAutoManager;
    }


    @Override
    public ICommDeviceManager createDeviceInstance() {
        // Built once, wrapping the external device manager given to the constructor.
        if (mDeviceManager == null)
            mDeviceManager = new ALDeviceManager(mEXTDeviceManager);

        return mDeviceManager;
    }


    @Override
    public ICommMemberManger createMemberInstance() {
        if (mCommMemberManger == null)
            mCommMemberManger = new ALShareManger();

        return mCommMemberManger;
    }

    @Override
    public ICommDeviceListManager createDeviceListInstance() {
        if (mDeviceListManager == null)
            mDeviceListManager = new ALDeviceListManager();

        return mDeviceListManager;
    }

    @Override
    public ICommApi createCommApiInstance() {
        if (imiHostApi == null)
            imiHostApi = new ALImiHostApi();

        return imiHostApi;
    }

    @Override
    public Context getContext() {
        // Uses the application context held by BaseApplication, not a context passed to onInit.
        return BaseApplication.getAppContext();
    }
}
