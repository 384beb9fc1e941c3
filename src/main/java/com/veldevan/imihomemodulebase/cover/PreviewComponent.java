/*
 * Covers the player with the last saved preview image of a device, loaded from a path built from
 * the device model and id. The constructor flag sets the starting visibility. Player event 99007
 * and receiver event 2009 show the cover and reload the image. Player event 10015 and receiver
 * events 2012 and 20012 hide it. Changing the device info reloads the image once the views exist.
 * A main-thread handler hides the cover if its message arrives, and onDestroy removes any pending
 * one.
 */
package com.veldevan.imihomemodulebase.cover;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.signature.MediaStoreSignature;
import com.veldevan.comm.imagerequest.ImageLoaderOptions;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihomemodulebase.R;
import com.veldevan.media.player.component.CameraViewComponent;
import com.fentaria.loglib.Ilog;
import com.melvenex.cameralib.utils.CameraPlayerUtils;

import java.io.File;

/**
 * 显示播放的预览图片
 *
 */
public class PreviewComponent extends CameraViewComponent {

    /**
     * The handler matches this code to hide the cover.
     */
    private final int MSG_CODE_DELAY_HIDDEN_CONTROLLER = 101;
    protected View rootView;
    protected AppCompatImageView previewImage;
    //默认是false
    protected boolean showPreview = false;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_CODE_DELAY_HIDDEN_CONTROLLER) {
                setControllerState(false);
            }
        }
    };

    public PreviewComponent(DeviceInfo deviceInfo) {
        this.mDeviceInfo = deviceInfo;
    }

    /**
     * Stores the flag as showPreview. initComponent applies it as the starting visibility, and a
     * true value also triggers the first image load.
     */
    public PreviewComponent(DeviceInfo deviceInfo, boolean showController) {
        this.mDeviceInfo = deviceInfo;
        this.showPreview = showController;
    }

    @Override
    public String getName() {
        return "preview_cover";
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
        if (rootView == null) {
            rootView = View.inflate(mContext, R.layout.layout_view_camera_preview, null);
        }
        return rootView;
    }

    @Override
    public void initComponent(Context context) {
        super.initComponent(context);
        getView();
        previewImage = rootView.findViewById(R.id.iv_preview);
        // Goes through setControllerState rather than setting visibility directly, so a true flag
        // also loads the image now that previewImage has been found.
        setControllerState(showPreview);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeDelayHiddenMessage();
    }

    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {

    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        Ilog.i(getName(), "onPlayerEvent eventCode " + eventCode + " bundle " + bundle);

        // Only these two player codes change the cover, and onErrorEvent ignores errors.
        switch (eventCode) {
            case 99007:
                setControllerState(true);
                break;
            case 10015:
                setControllerState(false);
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
     * Reloads the image each time the cover is shown, so a preview file written since the last
     * show is picked up; hiding keeps the old image in the view.
     */
    private void setControllerState(boolean showOrHide) {
        if (showOrHide) {
            rootView.setVisibility(View.VISIBLE);
            setPreviewImage();
        } else {
            rootView.setVisibility(View.GONE);
        }
    }

    private void removeDelayHiddenMessage() {
        mHandler.removeMessages(MSG_CODE_DELAY_HIDDEN_CONTROLLER);
    }

    @Override
    public void setDeviceInfo(DeviceInfo mDeviceInfo) {
        super.setDeviceInfo(mDeviceInfo);
        // previewImage is null until initComponent, so an earlier call only stores the device and
        // the image loads when the cover is shown. After init, the image reloads even while the
        // cover is hidden.
        if (previewImage != null) {
            setPreviewImage();
        }
    }

    //设置播放预览图片
    private void setPreviewImage() {
        String previewPath = CameraPlayerUtils.getPreviewPath(mDeviceInfo.getModel(), mDeviceInfo.getDeviceId());
        // An empty path leaves whatever image is already shown.
        if (TextUtils.isEmpty(previewPath)) {
            return;
        }
        File file = new File(previewPath);
        if (file.exists()) {
            // The Glide signature includes the file's last-modified time, so a rewritten file
            // counts as a new image instead of being served from cache; if the load fails, the
            // default cover drawable is shown.
            ImageLoaderOptions.Builder builder = new ImageLoaderOptions.Builder(previewImage, previewPath)
                    .signatureObjectKey(new MediaStoreSignature("image/jpeg", file.lastModified(), 0))
                    .error(R.drawable.imi_home_play_cover)
                    .isCrossFade(true);

            ImageUtils.getInstance().display(builder.build());
        } else {
            // A missing file shows the same default cover that a failed load falls back to.
            previewImage.setImageResource(R.drawable.imi_home_play_cover);
        }
    }
}
