/*
 * Abstract base for player components: it holds a context, records its lifecycle state as an int,
 * and forwards data and events to an injected sender and listener. Both forwarding methods post
 * their work to the main-thread handler. The sender and listener are looked up when that work
 * runs. The receive callbacks do nothing until a subclass overrides them.
 */
package com.veldevan.media.player.component;

import android.content.Context;
import android.os.Bundle;

import com.veldevan.common.utils.ILBundlePool;
import com.veldevan.common.utils.ILThreadPool;
import com.melvenex.cameralib.player.component.handle.ILifeCycle;
import com.melvenex.cameralib.player.component.handle.IReceiver;
import com.melvenex.cameralib.player.component.handle.IReceiverEventListener;
import com.melvenex.cameralib.player.component.handle.IShareDataReceiver;
import com.melvenex.cameralib.player.component.handle.IShareDataSender;
import com.melvenex.cameralib.player.component.handle.IViewCover;

public abstract class BaseComponent implements IViewCover, IReceiver, IShareDataReceiver, ILifeCycle {

    public static final int PREVIEW_VIEW = 101;

    public static final int FUNCTION_VIEW = 102;

    /**
     * Holds 0 initially and after onStart, 1 after onResume, 2 after onPause, 3 after onStop and 4
     * after onDestroy. This means a component that was never started and one that was just started
     * both read 0.
     */
    private int mCurState = 0;

    public IReceiverEventListener mReceiverEventListener;
    public IShareDataSender mShareDataSender;
    public Context mContext;


    /**
     * Does nothing by default, like the two callbacks below, so subclasses override only what they
     * need.
     */
    @Override
    public void onReceiverData(int code, Bundle bundle) {

    }

    @Override
    public void onPlayerEvent(int event, Bundle bundle) {

    }

    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {

    }

    public void sendShareData(String key, int code, Bundle bundle) {
        ILThreadPool.MainThreadHandler.getInstance().post(() -> {
            // Copying the field once lets the null check and the call use the same reference, even
            // if the setter changes it meanwhile. If the sender is null when the post runs, the
            // data is dropped.
            IShareDataSender sender = mShareDataSender;
            if (sender != null) {
                sender.sendEvent(key, code, bundle);
            }
        });
    }

    public void doReceiverEvent(int eventCode, Bundle bundle) {
        ILThreadPool.MainThreadHandler.getInstance().post(() -> {
            // Same pattern as the sender: a listener cleared before the post runs means the event
            // is dropped.
            IReceiverEventListener listener = mReceiverEventListener;
            if (listener != null) {
                listener.onReceiverEvent(eventCode, bundle);
            }
        });
    }

    @Override
    public void initComponent(Context context) {
        this.mContext = context;
    }

    @Override
    public void onStart() {
        mCurState = 0;
    }

    @Override
    public void onResume() {
        mCurState = 1;
    }

    @Override
    public void onPause() {
        mCurState = 2;
    }

    @Override
    public void onStop() {
        mCurState = 3;
    }

    @Override
    public void onDestroy() {
        // Clearing the context means mContext stays null after destroy until initComponent is
        // called again.
        mCurState = 4;
        mContext = null;
    }

    public abstract int getCoverType();

    public void setReceiverEventListener(IReceiverEventListener listener) {
        this.mReceiverEventListener = listener;
    }

    public void setShareDataSender(IShareDataSender shareDataSender) {
        this.mShareDataSender = shareDataSender;
    }

    public void sendShareData(String key, int code) {
        // Passes a bundle taken from ILBundlePool, so callers with no payload need not build one.
        sendShareData(key, code, ILBundlePool.obtain());
    }

    public int getComponentState() {
        return mCurState;
    }
}
