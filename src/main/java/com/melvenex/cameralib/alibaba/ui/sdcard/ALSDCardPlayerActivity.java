/*
 * Plays back video recorded on a camera's SD card along a timeline, reusing the timeline player
 * screen it extends and plugging in a VOD player and an SD-specific time-pick component. initView
 * layers a full-screen "no SD card" overlay over the content and shows or hides it from the
 * device's SD-card status property, checking once immediately and again when an asynchronous
 * status query succeeds. onCreate then sends an event to the time-pick component through the video
 * view once super.onCreate returns.
 */
package com.melvenex.cameralib.alibaba.ui.sdcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.media.alibaba.playerImpl.ALVodPlayerImpl;
import com.veldevan.media.player.IPlayer;
import com.veldevan.media.player.videoview.BasePlayerVideoView;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.alibaba.component.TimePickSDPlayerComponent;
import com.melvenex.cameralib.alibaba.ui.alarm.TimeLineVideoPlayerActivity;
import com.melvenex.cameralib.cloudbuy.CloudBuyBrowserActivity;
import com.melvenex.cameralib.manager.ALCameraSdcardFileManager;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.model.SDCardInfo;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;
import com.xiaomi.smarthome.common.ui.util.TitleBarUtil;

public class ALSDCardPlayerActivity extends TimeLineVideoPlayerActivity {

    /**
     * Full-screen overlay from initView with its own title bar; it starts hidden and checkSDCardUI
     * toggles it.
     */
    private View mNoSdCardRoot;
    private ALCameraSdcardFileManager mSdcardFileManager;

    private void checkSDCardUI() {
        // Reads the status from the device's property store, so the result is whatever value that
        // store holds at call time.
        int sdcardStatus = CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo)
                .getIntProperty(CameraPropertiesMethod.ATTR_KEY_SDCARD_STATUS);
        // status 1 means an SD card is present
        if (sdcardStatus == 1) {
            TitleBarUtil.enableWhiteTranslucentStatus(activity());

            mNoSdCardRoot.setVisibility(View.GONE);
        } else {
            // Any status other than 1 shows the overlay and switches to the plain translucent
            // status bar.
            mNoSdCardRoot.setVisibility(View.VISIBLE);
            // Clicks on the overlay's back button go to this activity's own click handling.
            mNoSdCardRoot.findViewById(R.id.title_bar_return).setOnClickListener(this);
            ImageView more = mNoSdCardRoot.findViewById(R.id.title_bar_more);
            more.setVisibility(View.GONE);
            TitleBarUtil.enableTranslucentStatus(activity());
        }
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, ALSDCardPlayerActivity.class);
    }

    private void startGetCloudData() {
        // The key must match the one registered in setupPlayer, or the event has no component to
        // reach.
        videoView.sendEventToComponent("time_pick_cover", 2001);
    }

    @Override
    protected void setupPlayer(BasePlayerVideoView videoView) {
        // Binds the SD time-pick component to the device and the parent's timeline view.
        timePickComponent = new TimePickSDPlayerComponent(mDeviceInfo, timeLineView);
        videoView.addCameraViewComponent("time_pick_cover", timePickComponent);
    }

    @Override
    protected void bindTitleBar(ImageView btnLeft, TextView tvTitle) {
        Log.d(TAG, "doHandleTitleBarBtn: " + btnLeft);
        tvTitle.setText(R.string.bottom_video_history);
    }

    @Override
    protected void setupToggleViews(View[] toggleViewsHide, View[] toggleViewsVisibility, View[] toggleViewsGone) {
        // Views passed as "hide" become GONE, those passed as "gone" become VISIBLE, and the
        // middle array is left untouched.
        for (View hide : toggleViewsHide) {
            hide.setVisibility(View.GONE);
        }

        for (View v : toggleViewsGone) {
            v.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected IPlayer createPlayer() {
        return new ALVodPlayerImpl(mDeviceInfo, getApplicationContext());
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initView() {
        super.initView();
        playerModeRoot.setVisibility(View.GONE);
        // Inflated without a parent, so addContentView below attaches it with -1 (MATCH_PARENT) in
        // both dimensions, on top of the existing content.
        mNoSdCardRoot = LayoutInflater.from(activity()).inflate(R.layout.no_sd_card_with_title, null);
        mNoSdCardRoot.setVisibility(View.GONE);
        TitleBarUtil.setTitleBarPadding(mNoSdCardRoot.findViewById(R.id.title_bar));
        mNoSdCardRoot.findViewById(R.id.tv_btn_go_buy_cloud).setOnClickListener(v -> {
            // For a shared device the user only gets a toast and the purchase page is not opened.
            if (mDeviceInfo.isShare) {
                ToastUtil.showMessage(activity(), R.string.share_error_tips);
                return;
            }
            startActivity(CloudBuyBrowserActivity.createIntent(activity(), mDeviceInfo));
        });
        addContentView(mNoSdCardRoot, new ViewGroup.LayoutParams(-1, -1));

        // 检查是否有SD卡
        mSdcardFileManager = CameraManagerSDK.getALSdcardFileManager(mDeviceInfo);
        // The callback ignores the returned SDCardInfo and re-reads the property; on failure
        // nothing changes, leaving the result of the immediate check below.
        mSdcardFileManager.getSdCardStatus(new ImiCallback<SDCardInfo>() {
            @Override
            public void onSuccess(SDCardInfo sdCardInfo) {

                checkSDCardUI();
            }

            @Override
            public void onFailed(int i, String s) {
            }
        }, true);
        // Sets the overlay at once from the currently held status, without waiting for the query.
        checkSDCardUI();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startGetCloudData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
