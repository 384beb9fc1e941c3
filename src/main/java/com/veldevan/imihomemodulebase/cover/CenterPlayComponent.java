/*
 * Shows a full-size overlay holding a single play button, inflated once and switched between
 * VISIBLE and GONE. The constructor flag sets the starting visibility. Player event 99007 and
 * receiver event 2009 show the overlay. Error events, five other player codes and receiver events
 * 2012 and 20012 hide it. A tap restarts the camera player, hides the overlay and sends receiver
 * event 907 with true and the device id. A main-thread handler hides the overlay when its delayed
 * message arrives, and onDestroy removes any pending one.
 */
package com.veldevan.imihomemodulebase.cover;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.veldevan.comm.util.BundlePool;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihomemodulebase.R;
import com.veldevan.media.player.component.CameraViewComponent;
import com.fentaria.loglib.Ilog;

/**
 * 播放中心播放按钮，播放暂停后点击该按钮继续播放
 *
 */
public class CenterPlayComponent extends CameraViewComponent implements View.OnClickListener {

    /**
     * The handler matches this code. sendDelayHiddenMessage posts it with a 5000 ms delay, and the
     * overlay is hidden when it arrives.
     */
    private final int MSG_CODE_DELAY_HIDDEN_CONTROLLER = 101;
    protected View rootView;
    protected View playButton;
    protected boolean showController = false;

    /**
     * Bound to the main looper so the delayed hide runs on the UI thread, where view visibility
     * may be changed.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_CODE_DELAY_HIDDEN_CONTROLLER) {
                setControllerState(false);
            }
        }
    };

    /**
     * Leaves showController false, so initComponent starts the overlay GONE.
     */
    public CenterPlayComponent(DeviceInfo deviceInfo) {
        this.mDeviceInfo = deviceInfo;
    }

    public CenterPlayComponent(DeviceInfo deviceInfo, boolean showController) {
        this.mDeviceInfo = deviceInfo;
        this.showController = showController;
    }

    @Override
    public String getName() {
        return "controller_cover";
    }

    @Override
    public int getCoverType() {
        return 101;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // -1 is MATCH_PARENT for both width and height, so the cover fills its parent.
        return new FrameLayout.LayoutParams(-1, -1);
    }

    @Override
    public View getView() {
        // Inflates on first call and caches the result, so later calls return the same view;
        // mContext must be set before the first call.
        if (rootView == null) {
            rootView = View.inflate(mContext, R.layout.layout_view_center_play_controller, null);
        }
        return rootView;
    }

    @Override
    public void initComponent(Context context) {
        super.initComponent(context);
        // Called only to make sure rootView is inflated before the lookup below.
        getView();
        playButton = rootView.findViewById(R.id.iv_center_play);
        playButton.setOnClickListener(this);
        rootView.setVisibility(showController ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (R.id.iv_center_play == v.getId()) {
            // Playback restarts and the button is hidden at once, without waiting for a player
            // event to hide it.
            mICameraPlayer.start();
            setControllerState(false);
            // ListControllerCover's pause sends the same code 907, but with arg1 false and no
            // device id.
            Bundle bundle = BundlePool.obtain();
            bundle.putBoolean("arg1", true);
            bundle.putString("arg2", mDeviceInfo.mDeviceId);
            doReceiverEvent(907, bundle);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending delayed hide, so the handler does not touch the view after destroy.
        removeDelayHiddenMessage();
    }

    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {
        setControllerState(false);
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        Ilog.i(getName(), "onPlayerEvent eventCode " + eventCode + " bundle " + bundle);

        // Five codes hide the button and only 99007 shows it; any other code leaves visibility
        // unchanged.
        switch (eventCode) {
            case 10011:
            case 10012:
            case 99004:
            case 99005:
            case 99006:
                setControllerState(false);
                break;
            case 99007:
                setControllerState(true);
                break;
            default:
                break;

        }
    }

    @Override
    public void onReceiverData(int eventCode, Bundle bundle) {
        super.onReceiverData(eventCode, bundle);
        switch (eventCode) {
            case 2009:
                setControllerState(true);
                break;
            case 2012:
            case 20012:
                setControllerState(false);
                break;
            default:
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Switches visibility with no animation; rootView is null until initComponent, so this must
     * not run before it.
     */
    private void setControllerState(boolean showOrHide) {
        rootView.setVisibility(showOrHide ? View.VISIBLE : View.GONE);
    }

    private void removeDelayHiddenMessage() {
        mHandler.removeMessages(MSG_CODE_DELAY_HIDDEN_CONTROLLER);
    }

    /**
     * Removes any earlier message first, so repeated calls restart the 5-second window instead of
     * queuing several hides.
     */
    private void sendDelayHiddenMessage() {
        removeDelayHiddenMessage();
        mHandler.sendEmptyMessageDelayed(MSG_CODE_DELAY_HIDDEN_CONTROLLER, 5 * 1000);
    }
}
