/*
 * Runs loading steps as a chain: each step's performLoading reports success, then the next step
 * runs, and the success of the last step calls the caller's listener.
 */
package com.veldevan.comm.plugin;

import android.content.Context;

/**
 * 责任链模式
 */
public abstract class LoadingBusiness{

   protected LoadingBusiness nextBusiness;
   public Context context;

    public LoadingBusiness(Context context) {
        this.context = context;
    }

    public void setNextLoadingBusiness(LoadingBusiness nextBusiness) {
        this.nextBusiness = nextBusiness;
    }

    /**
     * With A linked to B, A.actionSuccess(L) runs A's loading, then B's, then L.onSuccess. A step
     * that never reports success stops the chain there.
     */
    public void actionSuccess(BasePluginApplication.ILoadingListener listener) {

        performLoading(new BasePluginApplication.ILoadingListener() {
            @Override
            public void onSuccess() {
                if (nextBusiness != null) {
                    nextBusiness.actionSuccess(listener);
                } else {
                    listener.onSuccess();
                }
            }
        });
    }

    protected abstract void performLoading(BasePluginApplication.ILoadingListener listener);

}
