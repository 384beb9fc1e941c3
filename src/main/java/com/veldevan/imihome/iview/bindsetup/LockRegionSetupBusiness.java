/*
 * Bind setup step that checks the lock region for one device before binding goes on. It reports
 * the outcome to the listener on the main thread.
 */
package com.veldevan.imihome.iview.bindsetup;

import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.independent.lockregion.LockRegionManager;
import com.fentaria.loglib.Ilog;

/**
 * 用于需要检测锁区的绑定业务
 */
public class LockRegionSetupBusiness extends BindSetupBusiness {

    private static final String TAG = "LockRegionSetupBusiness";

    /**
     * Device id given to a new LockRegionManager on each check.
     */
    private final String mDid;

    public LockRegionSetupBusiness(String did) {
        mDid = did;
    }

    @Override
    protected void checkLockRegion(IBindSetupListener listener) {
        // Both outcomes are posted through the main thread handler, so the listener is always
        // called on the main thread whatever thread the manager calls back on; a failure passes
        // the code and message on unchanged.
        LockRegionManager regionManager = new LockRegionManager(mDid);
        regionManager.checkCurrentLockRegion(new LockRegionManager.OnLockRegionCallback() {
            @Override
            public void onCheckFailure(int i, String s) {
                Ilog.d(TAG, "onCheckFailure errorInfo -> " + s + " errorCode " + i);
                ILThreadPool.MainThreadHandler.getInstance().post(() -> {
                    listener.onFail(i, s);
                });

            }

            @Override
            public void onCheckSuccess() {
                ILThreadPool.MainThreadHandler.getInstance().post(() -> {
                    Ilog.d(TAG, "onCheckSuccess");
                    listener.onSuccess();
                });
            }
        });
    }
}
