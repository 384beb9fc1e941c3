/*
 * Drives the player's control bars: a top bar with the device name, a landscape bottom bar, and a
 * lite bar used in portrait that has its own fullscreen, voice and pause controls. initComponent
 * picks the visible bars from the current orientation, and receiver event 2007 applies that choice
 * again. Taps on the checkboxes keep each full and lite pair in step and report the new state as
 * receiver events 906 and 902. Pause sends 907, and tapping the bottom bar sends
 * EVENT_GO_TO_DEVICE. Player events fade the top and bottom bars over 300 ms through
 * ObjectAnimators, and each new fade cancels the previous one.
 */
package com.veldevan.imihomemodulebase.cover;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veldevan.comm.util.BundlePool;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihomemodulebase.R;
import com.veldevan.media.player.component.CameraViewComponent;
import com.fentaria.loglib.Ilog;

/**
 * 播放控制器
 *
 */
public class ListControllerCover extends CameraViewComponent implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Code for the delayed hide: sendDelayHiddenMessage posts it after 5000 ms, and the handler
     * then fades both bars out.
     */
    private final int MSG_CODE_DELAY_HIDDEN_CONTROLLER = 101;
    protected View topToolbar;
    /**
     * Holds the current top-bar fade so the next fade can cancel it and remove its listeners.
     */
    private ObjectAnimator mTopAnimator;
    protected View landToolbar;
    private ObjectAnimator mBottomAnimator;
    protected View liteToolbar;
    /**
     * The fullscreen and voice toggles exist twice, once in the lite bar and once in the full bar,
     * and onCheckedChanged keeps each pair in the same checked state.
     */
    private CheckBox mFullLite;
    private CheckBox mVoiceLite;
    private CheckBox mFull;
    private CheckBox mVoice;
    protected View controllerView;

    /**
     * Receiver event code sent when the bottom bar is tapped; it is static and not final, so a
     * change affects every instance.
     */
    public static int EVENT_GO_TO_DEVICE = 100000;

    /**
     * Uses the main looper so the delayed hide, which starts view animations, runs on the UI
     * thread.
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

    public ListControllerCover(DeviceInfo deviceInfo) {
        this.mDeviceInfo = deviceInfo;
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
        return new FrameLayout.LayoutParams(-1, -1);
    }

    @Override
    public View getView() {
        if (controllerView == null) {
            controllerView = View.inflate(mContext, R.layout.layout_view_player_controller, null);
        }
        return controllerView;
    }

    @Override
    public void initComponent(Context context) {
        super.initComponent(context);
        // Inflates controllerView before any of the lookups below.
        getView();
        ((TextView) controllerView.findViewById(R.id.item_device_name_land)).setText(mDeviceInfo.getNickName());
        topToolbar = controllerView.findViewById(R.id.player_tool_bar_root);
        landToolbar = controllerView.findViewById(R.id.home_player_toolbar_land);
        landToolbar.setOnClickListener(this);
        mFull = controllerView.findViewById(R.id.player_toolbar_full);
        mFull.setOnCheckedChangeListener(this);
        // Orientation is read once here. In portrait both fullscreen toggles start checked, and in
        // landscape both start unchecked. These setChecked calls send no event, because
        // onCheckedChanged ignores changes that were not pressed.
        int mWindowOrientation = mContext.getResources().getConfiguration().orientation;
        mFull.setChecked(mWindowOrientation == Configuration.ORIENTATION_PORTRAIT);
        mVoice = controllerView.findViewById(R.id.player_toolbar_voice);
        mVoice.setOnCheckedChangeListener(this);
        controllerView.findViewById(R.id.player_toolbar_pause).setOnClickListener(this);
        //lite的控制栏
        liteToolbar = controllerView.findViewById(R.id.player_tool_bar_root_lite);
        mFullLite = controllerView.findViewById(R.id.player_toolbar_full_lite);
        mFullLite.setOnCheckedChangeListener(this);
        mVoiceLite = controllerView.findViewById(R.id.player_toolbar_voice_lite);
        mVoiceLite.setOnCheckedChangeListener(this);
        controllerView.findViewById(R.id.player_toolbar_pause_lite).setOnClickListener(this);

        mFullLite.setChecked(mWindowOrientation == Configuration.ORIENTATION_PORTRAIT);
        // Portrait shows the lite bar and hides the top bar, and landscape does the reverse;
        // LiteListControllerCover applies the same rule again after this.
        liteToolbar.setVisibility(mWindowOrientation == Configuration.ORIENTATION_PORTRAIT ? View.VISIBLE : View.GONE);
        topToolbar.setVisibility(mWindowOrientation == Configuration.ORIENTATION_PORTRAIT ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Ilog.i(getName(), "player_toolbar_full  enter");
        // Every setChecked call fires this listener, including the mirroring below and the calls
        // in initComponent, onStart and onReceiverData; the isPressed check lets only a real tap
        // send an event and keeps the mirroring from looping.
        if (!buttonView.isPressed()) {
            return;
        }
        if (R.id.player_toolbar_full == buttonView.getId() || R.id.player_toolbar_full_lite == buttonView.getId()) {
            Ilog.i(getName(), "player_toolbar_full ");
            Bundle bundle = BundlePool.obtain();
            bundle.putBoolean("arg1", isChecked);
            doReceiverEvent(906, bundle);
            // The pressed box already holds isChecked, so this only moves its twin to match.
            mFullLite.setChecked(isChecked);
            mFull.setChecked(isChecked);
        } else if (R.id.player_toolbar_voice == buttonView.getId() || R.id.player_toolbar_voice_lite == buttonView.getId()) {
            // A checked voice box means volume 1 and an unchecked one means 0; onStart likewise
            // checks the boxes when the player is not muted.
            mICameraPlayer.setVolume(isChecked ? 1 : 0);
            mVoice.setChecked(isChecked);
            mVoiceLite.setChecked(isChecked);
            Bundle bundle = BundlePool.obtain();
            bundle.putBoolean("arg1", isChecked);
            doReceiverEvent(902, bundle);
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.home_player_toolbar_land == v.getId()) {
            Bundle bundle = BundlePool.obtain();
            doReceiverEvent(EVENT_GO_TO_DEVICE, bundle);
        } else if (R.id.player_toolbar_pause == v.getId() || R.id.player_toolbar_pause_lite == v.getId()) {
            // Starts a fade-out of both bars, then cancels the bottom fade at once.
            // ValueAnimator.cancel notifies the end listener before cancelBottomAnimator removes
            // it, so the bottom bar goes GONE immediately while the top bar still fades in
            // landscape.
            setControllerState(false);
            cancelBottomAnimator();
            Bundle bundle = BundlePool.obtain();
            bundle.putBoolean("arg1", false);
            // arg1 is false here; CenterPlayComponent sends the same code with true when it
            // resumes playback.
            doReceiverEvent(907, bundle);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears any pending delayed hide so the handler cannot animate views after destroy.
        removeDelayHiddenMessage();
    }

    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        // Orientation is re-read on each event. In portrait the animateTopBar branch returns
        // without doing anything, so these codes change nothing there. In landscape both bars fade
        // together: 10011, 99004 and 99006 show them, and 99005 and 99007 hide them.
        int mWindowOrientation = mContext.getResources().getConfiguration().orientation;
        Ilog.i(getName(), "onPlayerEvent eventCode " + eventCode + " bundle " + bundle);
        switch (eventCode) {
            case 10011:
            case 99004:
            case 99006:
                if (mWindowOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    animateTopBar(true);
                } else {
                    setControllerState(true);
                }
                break;
            case 99005:
            case 99007:
                if (mWindowOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    animateTopBar(false);
                } else {
                    setControllerState(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onReceiverData(int eventCode, Bundle bundle) {
        super.onReceiverData(eventCode, bundle);
        if (eventCode == 2007) {
            boolean isPortrait = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            // Portrait checks both fullscreen toggles and landscape unchecks them. The isPressed
            // guard keeps this from sending event 906.
            mFullLite.setChecked(isPortrait);
            mFull.setChecked(isPortrait);
            if (isPortrait) {
                liteToolbar.setVisibility(View.VISIBLE);
                topToolbar.setVisibility(View.GONE);
                landToolbar.setVisibility(View.GONE);
            } else {
                liteToolbar.setVisibility(View.GONE);
                topToolbar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Syncs both voice toggles with the player's mute state on every start, without sending
        // event 902 or changing the volume.
        mVoice.setChecked(!mICameraPlayer.isMute());
        mVoiceLite.setChecked(!mICameraPlayer.isMute());
    }

    private boolean isControllerShow() {
        // The bottom bar's visibility stands for the whole controller.
        return landToolbar.getVisibility() == View.VISIBLE;
    }

    // 切换 ControllerWidget 状态
    private void toggleController() {
        if (isControllerShow()) {
            setControllerState(false);
        } else {
            setControllerState(true);
        }

    }

    /**
     * Fades both bars, although animateTopBar returns early in portrait.
     */
    private void setControllerState(boolean showOrHide) {
        animateTopBar(showOrHide);
        animateBottomBar(showOrHide);
    }

    private void removeDelayHiddenMessage() {
        mHandler.removeMessages(MSG_CODE_DELAY_HIDDEN_CONTROLLER);
    }

    private void sendDelayHiddenMessage() {
        removeDelayHiddenMessage();
        // Removes any queued hide first, so each call starts a fresh 5-second window.
        mHandler.sendEmptyMessageDelayed(MSG_CODE_DELAY_HIDDEN_CONTROLLER, 5 * 1000);
    }

    /**
     * mTopAnimator is null before the first fade. cancel runs the old fade's end callback once,
     * then its listeners are removed; the new fade is set up after this, so a hide that is cut off
     * by a show still ends VISIBLE.
     */
    protected void cancelTopAnimator() {
        if (mTopAnimator != null) {
            mTopAnimator.cancel();
            mTopAnimator.removeAllListeners();
            mTopAnimator.removeAllUpdateListeners();
        }
    }

    protected void cancelBottomAnimator() {
        if (mBottomAnimator != null) {
            mBottomAnimator.cancel();
            mBottomAnimator.removeAllListeners();
            mBottomAnimator.removeAllUpdateListeners();
        }
    }

    protected void animateTopBar(final boolean show) {
        // The top bar is kept GONE in portrait by initComponent and by event 2007, so fades never
        // touch it there.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return;
        }
        topToolbar.clearAnimation();
        cancelTopAnimator();
        // Fades alpha from 0 to 1 when showing and from 1 to 0 when hiding. It always starts from
        // these fixed values, not from the bar's current alpha, so a reversed fade can jump.
        mTopAnimator = ObjectAnimator.ofFloat(topToolbar, "alpha", show ? 0f : 1.0f, show ? 1.0f : 0)
                .setDuration(300);
        // Visibility changes only at the ends of the fade: VISIBLE as a fade-in starts so it can
        // be seen, and GONE after a fade-out so the transparent bar stops taking taps.
        mTopAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!show) {
                    topToolbar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (show) {
                    topToolbar.setVisibility(View.VISIBLE);
                }
            }
        });
        mTopAnimator.start();
    }

    protected void animateBottomBar(final boolean show) {
        // There is no orientation check, so the bottom bar also fades in portrait.
        landToolbar.clearAnimation();
        cancelBottomAnimator();
        mBottomAnimator = ObjectAnimator.ofFloat(landToolbar, "alpha", show ? 0f : 1.0f, show ? 1.0f : 0)
                .setDuration(300);
        mBottomAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!show) {
                    landToolbar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Sets the bar VISIBLE on start when showing.
                if (show) {
                    landToolbar.setVisibility(View.VISIBLE);
                }
            }
        });
        mBottomAnimator.start();
    }
}
