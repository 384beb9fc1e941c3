/*
 * A base class for player UI components that records the last lifecycle callback as an int and
 * holds the Android context from initComponent until onDestroy. Components talk outward through
 * two channels: shared data goes to an IShareDataSender, and receiver events go to an
 * IReceiverEventListener. Both are delivered by posting to the main thread. Player, error and data
 * callbacks are empty defaults for subclasses to override.
 */
package com.melvenex.cameralib.player.component;

import android.content.Context;
import android.os.Bundle;

import com.veldevan.comm.threadpool.ThreadPool;
import com.veldevan.comm.util.BundlePool;
import com.melvenex.cameralib.player.component.handle.ILifeCycle;
import com.melvenex.cameralib.player.component.handle.IReceiver;
import com.melvenex.cameralib.player.component.handle.IReceiverEventListener;
import com.melvenex.cameralib.player.component.handle.IShareDataReceiver;
import com.melvenex.cameralib.player.component.handle.IShareDataSender;
import com.melvenex.cameralib.player.component.handle.IViewCover;

/**
 * 组件基类
 */
public abstract class BaseComponent implements ILifeCycle, IReceiver, IShareDataReceiver, IViewCover {

    /**
     * {@link #getCoverType()} 的取值
     */
    public static final int PREVIEW_VIEW = 101;
    public static final int FUNCTION_VIEW = 102;

    /**
     * Set to 0 by onStart, 1 by onResume, 2 by onPause, 3 by onStop and 4 by onDestroy.
     */
    private int mCurState = 0;

    protected IShareDataSender shareDataSender;
    protected IReceiverEventListener receiverEventListener;
    protected Context context;


    @Override
    public void initComponent(Context context) {
        this.context = context;
    }

    public void setShareDataSender(IShareDataSender shareDataSender) {
        this.shareDataSender = shareDataSender;
    }

    public void setReceiverEventListener(IReceiverEventListener receiverEventListener) {
        this.receiverEventListener = receiverEventListener;
    }

    public void sendShareData(final String key, final int code, final Bundle data) {
        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The sender is read when the post runs, so data sent before setShareDataSender,
                // or after the sender is cleared, is dropped.
                if (shareDataSender != null) {
                    shareDataSender.sendEvent(key, code, data);
                }
            }
        });
    }

    public void sendShareData(String key, int code) {
        // Supplies a pooled Bundle so receivers always get a non-null bundle.
        sendShareData(key, code, BundlePool.obtain());
    }

    public void doReceiverEvent(final int eventCode, final Bundle bundle) {
        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // With no listener set at run time the event is discarded without error.
                if (receiverEventListener != null) {
                    receiverEventListener.onReceiverEvent(eventCode, bundle);
                }
            }
        });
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
        mCurState = 4;
        // The context is released here, so code running after destroy must not use it.
        context = null;
    }

    protected int getCurState() {
        return mCurState;
    }

    public abstract int getCoverType();

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {

    }

    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {

    }

    @Override
    public void onReceiverData(int dataCode, Bundle bundle) {

    }
}
