/*
 * Subclasses override checkLockRegion to run their own check, and they must end by calling
 * onSuccess or onFail on the listener. actionSuccess is the only entry point, and it skips
 * everything when the listener is null.
 */
package com.veldevan.imihome.iview.bindsetup;

/**
 * A step a bound device must pass before it is set up (for example the lock-region check);
 * actionSuccess runs the step after the bind succeeded and tells the listener how it went.
 */
public abstract class BindSetupBusiness {

    /**
     * Result of a setup step; onFail returns true when it handled the failure itself.
     */
    public interface IBindSetupListener {
        boolean onFail(int code, String msg);

        void onSuccess();
    }

    /**
     * Called once the device is bound; runs the check.
     */
    public void actionSuccess(IBindSetupListener listener) {
        // A null listener means the check is never run, because no one would receive its result.
        if (listener == null) {
            return;
        }
        checkLockRegion(listener);
    }

    /**
     * Checks the device may be used where the phone is; the default passes.
     */
    protected void checkLockRegion(IBindSetupListener listener) {
        // The default calls onSuccess at once, on the caller's thread, so the result arrives
        // before actionSuccess returns.
        listener.onSuccess();
    }
}
