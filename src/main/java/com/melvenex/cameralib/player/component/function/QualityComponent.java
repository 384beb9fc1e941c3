/*
 * Lets the user pick a video quality for the camera player. In landscape it uses an overlay of
 * selectable text views; in portrait it uses a single-choice dialog. Receiver event 2004 opens
 * whichever one matches the current orientation, preselecting the stored quality after
 * CameraViewFactory converts it to a position. Both paths end in selectQuality, which converts a
 * position back to a quality, saves it in the local settings, sends it to the device client and
 * broadcasts it as event 901. onStart must run first, because it inflates the overlay and wires
 * the click handlers the other methods use.
 */
package com.melvenex.cameralib.player.component.function;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.media.player.component.CameraViewComponent;
import com.telvelia.statistics.main.statistics.EventOption;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.factory.CameraViewFactory;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;

public class QualityComponent extends CameraViewComponent implements View.OnClickListener {

    private EventOption mDevOption;
    private View mLandView; // 横屏下 画质选择界面
    /**
     * Option views inside mLandView, found in onStart; changeLandView sets their selected state to
     * mark the chosen option.
     */
    private View mLandSDView, mLandFDView;
    private View mLandLowView,mLandAutoView;
    /**
     * Kept so a later dialog or onDestroy can cancel the one still showing.
     */
    MLAlertDialog qualityDialog;

    public QualityComponent(DeviceInfo info) {
        mDeviceInfo = info;
        mDevOption = EventOption.getDevOption(mDeviceInfo.getModel(), mDeviceInfo.getDeviceId());
    }

    /**
     * Highlights the overlay option for idx and then applies it: 0 selects the SD view, 1 FD, 2
     * Auto and any other value Low.
     */
    private void changeLandView(int idx) {
        if (idx == 0) {
            mLandLowView.setSelected(false);
            mLandFDView.setSelected(false);
            mLandAutoView.setSelected(false);
            mLandSDView.setSelected(true);
        } else if (idx == 1) {
            mLandLowView.setSelected(false);
            mLandSDView.setSelected(false);
            mLandAutoView.setSelected(false);
            mLandFDView.setSelected(true);
        } else if (idx == 2) {
            mLandLowView.setSelected(false);
            mLandSDView.setSelected(false);
            mLandAutoView.setSelected(true);
        } else {
            mLandSDView.setSelected(false);
            mLandFDView.setSelected(false);
            mLandAutoView.setSelected(false);
            mLandLowView.setSelected(true);

        }
        // The overlay index is shifted for selectQuality: 0 becomes 1, 1 becomes 2 and 2 becomes
        // 3, while 3 is passed unchanged as 3.
        if (idx == 3){
            selectQuality(idx);
        }else {
            selectQuality(idx + 1);
        }

    }
    private void doClickQuality() {
        if (mICameraPlayer == null) {
            return;
        }
        // Quality cannot be changed during a recording, so only a toast is shown and no UI opens.
        if (mICameraPlayer.isRecording()) {
            ToastUtil.showMessage(mContext, R.string.is_recording_not_quit);
            return;

        }
        // The stored quality value is turned into a per-model list position that preselects the
        // current choice.
        int position = CameraViewFactory.qualityToPos(CameraManagerSDK.getCameraLocalSettings(mDeviceInfo).getVideoQuality(), mDeviceInfo.getModel());
        Configuration configuration = mContext.getResources().getConfiguration();
        boolean isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLand) {
            doLandscapeView(position);
        } else {
            doPortraitView(position);/// 竖屏模式使用 对话框样式
        }
    }
    private void doLandscapeView(int d) {
        mLandView.setVisibility(View.VISIBLE);
        // For one model id the Auto view is shown with its own label; for another the SD and FD
        // views are relabelled; all other models keep the layout's text.
        if (TextUtils.equals(mDeviceInfo.getModel(),"a1Ikkj5vsiK")){
            mLandAutoView.setVisibility(View.VISIBLE);
            ((TextView) mLandAutoView).setText(R.string.quality_25K);
        }else if (TextUtils.equals(mDeviceInfo.getModel(),"a1FKrifIRwH")){
            ((TextView) mLandSDView).setText(R.string.quality_sd);
            ((TextView) mLandFDView).setText(R.string.quality_fhd);
        }
        changeLandView(d);
    }
    private void doPortraitView(int d) {
        // Cancels any earlier dialog so that at most one quality dialog is open.
        if (qualityDialog != null) {
            qualityDialog.cancel();
            qualityDialog = null;
        }
        // The builder needs a context, so without one nothing is shown.
        if (mContext == null) {
            return;
        }
        MLAlertDialog.Builder builder = new MLAlertDialog.Builder(mContext);
        builder.setTitle(R.string.quality_choice);
        builder.setSingleChoiceItems(CameraViewFactory.getVideoQualityArray(mContext.getResources(),mDeviceInfo.getModel()), d, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The dialog's item index is zero-based and is raised by one to match
                // selectQuality positions; for example, tapping the first item sends 1.
                selectQuality(which +1);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        // show returns the created dialog, which is stored for later cancellation.
        qualityDialog = builder.show();

    }
    @Override
    public String getName() {
        return "quality_cover";
    }

    @Override
    public int getCoverType() {
        return 101;
    }

    @Override
    public View getView() {
        return mLandView;
    }

    /**
     * Maps the tapped view to an overlay index (Low to 2, SD to 0, FD to 1, Auto to 3), then hides
     * the overlay whichever view was tapped.
     */
    @Override
    public void onClick(View v) {
        if (v == mLandLowView) {
            changeLandView(2);
        } else if (v == mLandSDView) {
            changeLandView(0);
        } else if (v == mLandFDView) {
            changeLandView(1);
        } else if (v == mLandAutoView) {
            changeLandView(3);
        }
        mLandView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (qualityDialog != null) {
            qualityDialog.cancel();
            qualityDialog = null;
        }
    }

    @Override
    public void onReceiverData(int eventCode, Bundle bundle) {
        super.onReceiverData(eventCode, bundle);
        switch (eventCode) {
            case 2004:
                doClickQuality();
                break;
            // When this event arrives while the screen is in portrait, a still-visible landscape
            // overlay is hidden so it does not remain over the portrait layout.
            case 2007:
                Configuration configuration = mContext.getResources().getConfiguration();
                if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT && mLandView.getVisibility() == View.VISIBLE) {
                    mLandView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Inflated without a parent; getView returns it so the host can attach it, and every later
        // method depends on this field being set.
        mLandView = LayoutInflater.from(mContext).inflate(R.layout.view_land_change_quality, null);
        mLandView.setVisibility(View.GONE);
        mLandSDView = mLandView.findViewById(R.id.text_sd_land);
        mLandFDView = mLandView.findViewById(R.id.text_fd_land);
        mLandAutoView = mLandView.findViewById(R.id.text_auto_land);
        // Auto and Low start hidden; doLandscapeView reveals Auto only for one model.
        mLandAutoView.setVisibility(View.GONE);
        mLandLowView = mLandView.findViewById(R.id.text_low_land);
        mLandLowView.setVisibility(View.GONE);
        mLandLowView.setOnClickListener(this);
        mLandSDView.setOnClickListener(this);
        mLandAutoView.setOnClickListener(this);
        mLandFDView.setOnClickListener(this);
        // A tap on the overlay background outside the options closes it without changing quality.
        mLandView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLandView.setVisibility(View.GONE);
            }
        });
        // Sends the stored quality to the device at start, so the device and UI agree before the
        // user picks anything.
        int videoQuality = CameraManagerSDK.getCameraLocalSettings(mDeviceInfo).getVideoQuality();
        CameraManagerSDK.getClientMessage(mDeviceInfo).setQuality(videoQuality, null);
        //UI设置
        Bundle bundle = BundlePool.obtain();
        bundle.putInt("arg1", videoQuality);
        // Event 901 carries the quality value in arg1, the same form selectQuality sends.
        doReceiverEvent(901, bundle);
    }

    /**
     * 切换画质
     *
     * @param i 画质位置
     */
    public void selectQuality(int i) {
        // The position is translated per model into a quality value, which is saved locally first
        // so the next onStart or doClickQuality reads it back.
        int videoQuality = CameraViewFactory.posToQuality(i, mDeviceInfo.getModel());
        CameraManagerSDK.getCameraLocalSettings(mDeviceInfo).setVideoQuality(videoQuality);
        CameraManagerSDK.getClientMessage(mDeviceInfo).setQuality(videoQuality, null);
        Bundle bundle = BundlePool.obtain();
        bundle.putInt("arg1", videoQuality);
        doReceiverEvent(901, bundle);
    }
}
