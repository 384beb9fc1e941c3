/*
 * Control bar layer over the list player: a top toolbar, a lite toolbar and a home toolbar, with
 * mute, full-screen and pause controls. initComponent inflates the layout once and picks the lite
 * bar for portrait and the top bar for landscape; receiver event 2007 redoes that choice after an
 * orientation change. Player events fade the bars in or out over 300 ms, and a main-looper handler
 * can hide them after 5 s. User taps become receiver events (902 from voice, 906 from full screen,
 * 907 from pause, EVENT_GO_TO_DEVICE from the home toolbar), while programmatic checkbox changes
 * are ignored so the mirrored pairs stay in sync without loops.
 */
package com.veldevan.imihome.player.cover;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veldevan.comm.bean.DeviceInfo;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.imihome.R;
import com.fentaria.loglib.Ilog;
import com.melvenex.cameralib.player.component.CameraViewComponent;

/**
 * <pre>
 *     desc   : 列表页面播放器的控制栏
 * </pre>
 */
public class ListControllerCover extends CameraViewComponent implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Receiver event code sent when the home toolbar is tapped; its bundle carries nothing.
     */
    public static int EVENT_GO_TO_DEVICE = 100000;
    protected View rootView;
    protected View toolBarRoot;
    protected View toolBarRootLite;
    protected View homeToolbarLand;
    protected DeviceInfo deviceInfo;
    /**
     * mFull/mFullLite and mVoice/mVoiceLite are kept as mirrored pairs so either toolbar shows the
     * same state.
     */
    private CheckBox mFull;
    private CheckBox mVoice;
    /**
     * Kept so a running fade can be cancelled before a new one starts on the same bar.
     */
    private ObjectAnimator mTopAnimator;
    private ObjectAnimator mBottomAnimator;
    private CheckBox mFullLite;
    private CheckBox mVoiceLite;

    /**
     * what code of the delayed auto-hide message; the handler reacts only to this code.
     */
    private final int MSG_CODE_DELAY_HIDDEN_CONTROLLER = 101;

    /**
     * Bound to the main looper, so the delayed hide animates views on the UI thread.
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
        this.deviceInfo = deviceInfo;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Checked means sound on, so both boxes show the inverse of the player's mute flag.
        mVoice.setChecked(!cameraPlayer.isMute());
        mVoiceLite.setChecked(!cameraPlayer.isMute());
    }

    @Override
    public void initComponent(Context context) {
        super.initComponent(context);
        // Inflates rootView if needed; every findViewById below depends on it.
        getView();
        TextView mTextNickNameView = rootView.findViewById(R.id.item_device_name_land);
        // Falls back to the device name when the nickname is empty.
        mTextNickNameView.setText(TextUtils.isEmpty(deviceInfo.getNickName()) ? deviceInfo.getName() : deviceInfo.getNickName());
        toolBarRoot = rootView.findViewById(R.id.player_tool_bar_root);
        homeToolbarLand = rootView.findViewById(R.id.home_player_toolbar_land);
        homeToolbarLand.setOnClickListener(this);
        //放大缩小全屏
        mFull = (CheckBox) rootView.findViewById(R.id.player_toolbar_full);
        // The listener is set before setChecked, but onCheckedChanged drops non-pressed changes,
        // so this initial state sends no event.
        mFull.setOnCheckedChangeListener(this);
        int orientation = this.context.getResources().getConfiguration().orientation;
        // Checked in portrait; for example a portrait start leaves both full-screen boxes checked
        // and shows only the lite bar.
        mFull.setChecked(orientation == Configuration.ORIENTATION_PORTRAIT);
        //声音
        mVoice = rootView.findViewById(R.id.player_toolbar_voice);
        mVoice.setOnCheckedChangeListener(this);
        //暂停
        rootView.findViewById(R.id.player_toolbar_pause).setOnClickListener(this);
        ////////////////////////////////////需要隐藏的部分////////////////////////////////////
        toolBarRootLite = rootView.findViewById(R.id.player_tool_bar_root_lite);
        mFullLite = (CheckBox) rootView.findViewById(R.id.player_toolbar_full_lite);
        mFullLite.setOnCheckedChangeListener(this);
        mVoiceLite = rootView.findViewById(R.id.player_toolbar_voice_lite);
        mVoiceLite.setOnCheckedChangeListener(this);
        rootView.findViewById(R.id.player_toolbar_pause_lite).setOnClickListener(this);
        //竖屏
        mFullLite.setChecked(orientation == Configuration.ORIENTATION_PORTRAIT);
        toolBarRootLite.setVisibility(orientation == Configuration.ORIENTATION_PORTRAIT ? View.VISIBLE : View.GONE);
        toolBarRoot.setVisibility(orientation == Configuration.ORIENTATION_PORTRAIT ? View.GONE : View.VISIBLE);
    }


    /**
     * Stops the running top fade, then drops its listeners; does nothing before the first fade,
     * when the field is null.
     */
    protected void cancelTopAnimator() {
        if (mTopAnimator != null) {
            mTopAnimator.cancel();
            mTopAnimator.removeAllListeners();
            mTopAnimator.removeAllUpdateListeners();
        }
    }

    protected void animateTopBar(boolean show) {
        // Top bar fades only run in landscape; in portrait this returns at once.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return;
        }
        // Clears any view animation and cancels the previous animator so only one fade drives
        // alpha at a time.
        toolBarRoot.clearAnimation();
        cancelTopAnimator();
        // Alpha runs from 0 to 1 for show and from 1 to 0 for hide, over 300 ms.
        mTopAnimator = ObjectAnimator.ofFloat(toolBarRoot, "alpha", show ? 0.0f : 1f, show ? 1f : 0f).setDuration(300);
        mTopAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The bar is made visible as a fade-in begins and hidden only after a fade-out
                // ends, so the fade itself can be seen.
                if (show) {
                    toolBarRoot.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!show) {
                    toolBarRoot.setVisibility(View.GONE);
                }
            }
        });
        mTopAnimator.start();
    }


    protected void cancelBottomAnimator() {
        if (mBottomAnimator != null) {
            mBottomAnimator.cancel();
            mBottomAnimator.removeAllListeners();
            mBottomAnimator.removeAllUpdateListeners();
        }
    }

    protected void animateBottomBar(final boolean show) {
        homeToolbarLand.clearAnimation();
        cancelBottomAnimator();

        mBottomAnimator = ObjectAnimator.ofFloat(homeToolbarLand, "alpha", show ? 0.0f : 1f, show ? 1f : 0f).setDuration(300);
        mBottomAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Shows the bar when a fade-in starts and hides it when a fade-out starts.
                homeToolbarLand.setVisibility(show ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // For a fade-out this repeats GONE at the end; for a fade-in the bar stays
                // visible.
                if (!show) {
                    homeToolbarLand.setVisibility(View.GONE);
                }
            }
        });
        mBottomAnimator.start();
    }

    /**
     * Fades both bars together; in portrait only the home toolbar changes because animateTopBar
     * returns early.
     */
    private void setControllerState(boolean show) {
        animateTopBar(show);
        animateBottomBar(show);
    }

    /**
     * The home toolbar's visibility stands for the whole controller; because a fade-out sets it
     * GONE at start, this reads false as soon as hiding begins.
     */
    private boolean isControllerShow() {
        return homeToolbarLand.getVisibility() == View.VISIBLE;
    }

    private void toggleController() {
        if (isControllerShow()) {
            setControllerState(false);
        } else {
            setControllerState(true);
        }
    }

    /**
     * Removes any pending hide first so only one is queued, then hides the bars 5000 ms later;
     * each call restarts the 5 s wait.
     */
    private void sendDelayHiddenMessage() {
        removeDelayHiddenMessage();
        mHandler.sendEmptyMessageDelayed(MSG_CODE_DELAY_HIDDEN_CONTROLLER, 5000);
    }

    private void removeDelayHiddenMessage() {
        mHandler.removeMessages(MSG_CODE_DELAY_HIDDEN_CONTROLLER);
    }

    @Override
    public int getCoverType() {
        return 101;
    }

    /**
     * Matches the "controller_cover" key ListDevVideoView uses when adding this layer, and tags
     * this class's log lines.
     */
    @Override
    public String getName() {
        return "controller_cover";
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        // Orientation is read per event, so a rotation without re-initialising still picks the
        // right branch.
        final int orientation = context.getResources().getConfiguration().orientation;
        Ilog.i(getName(), "onPlayerEvent eventCode " + eventCode + " bundle " + bundle);
        // Codes 10011, 99004 and 99006 lead to showing, 99005 and 99007 to hiding; any other code
        // is ignored.
        switch (eventCode) {
            // show the controller
            case 10011:
            case 99004:
            case 99006:
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    animateTopBar(true);
                    break;
                }
                setControllerState(true);
                break;
            // hide the controller
            case 99005:
            case 99007:
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    animateTopBar(false);
                    break;
                }
                setControllerState(false);
                break;
        }
    }

    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {

    }

    @Override
    public void onReceiverData(int eventCode, Bundle bundle) {
        super.onReceiverData(eventCode, bundle);
        switch (eventCode) {
            case 2007:
                int orientation = context.getResources().getConfiguration().orientation;
                // isLand is true for portrait here; that branch also hides the home toolbar, while
                // the landscape branch leaves its visibility unchanged.
                boolean isLand = orientation == Configuration.ORIENTATION_PORTRAIT;
                // These setChecked calls are not presses, so onCheckedChanged returns early and
                // 906 is not sent again.
                mFullLite.setChecked(isLand);
                mFull.setChecked(isLand);
                if (isLand) {
                    toolBarRootLite.setVisibility(View.VISIBLE);
                    toolBarRoot.setVisibility(View.GONE);
                    homeToolbarLand.setVisibility(View.GONE);
                } else {
                    toolBarRootLite.setVisibility(View.GONE);
                    toolBarRoot.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public View getView() {
        // Inflated once and cached, so initComponent and later getView calls share the same root.
        if (rootView == null) {
            rootView = View.inflate(context, R.layout.layout_view_player_controller, null);
        }
        return rootView;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // The layer fills its parent in both directions.
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending auto-hide so the handler does not animate views of a destroyed
        // component.
        removeDelayHiddenMessage();
    }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()) {
            case R.id.home_player_toolbar_land:
                // A fresh pooled bundle is sent even though nothing is put in it.
                bundle = BundlePool.obtain();
                doReceiverEvent(EVENT_GO_TO_DEVICE, bundle);
                break;
            case R.id.player_toolbar_pause:
            case R.id.player_toolbar_pause_lite:
                // Pause hides both bars, cancels the home toolbar fade it just started, and
                // reports 907 with arg1 false.
                setControllerState(false);
                cancelBottomAnimator();
                bundle = BundlePool.obtain();
                bundle.putBoolean("arg1", false);
                doReceiverEvent(907, bundle);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        Ilog.i(getName(), "player_toolbar_full  enter");
        // Only real presses pass; setChecked calls made by this class (mirroring, orientation
        // sync, onStart) stop here, which prevents loops between paired boxes.
        if (!compoundButton.isPressed()) {
            return;
        }
        Bundle bundle;
        switch (compoundButton.getId()) {
            case R.id.player_toolbar_voice:
            case R.id.player_toolbar_voice_lite:
                // Volume is 1.0 when checked and 0.0 otherwise; for example pressing voice to
                // checked sets 1.0, checks both voice boxes and sends 902 with arg1 true.
                cameraPlayer.setVolume(isChecked ? 1.0f : 0.0f);
                mVoice.setChecked(isChecked);
                mVoiceLite.setChecked(isChecked);
                bundle = BundlePool.obtain();
                bundle.putBoolean("arg1", isChecked);
                doReceiverEvent(902, bundle);
                break;
            case R.id.player_toolbar_full:
            case R.id.player_toolbar_full_lite:
                Ilog.i(getName(), "player_toolbar_full ");
                bundle = BundlePool.obtain();
                bundle.putBoolean("arg1", isChecked);
                // 906 carries the new checked state in arg1 and is sent before the paired box is
                // mirrored.
                doReceiverEvent(906, bundle);
                mFullLite.setChecked(isChecked);
                mFull.setChecked(isChecked);
                break;
        }
    }
}
