/*
 * Binds a camera row: an offline overlay, a cached preview snapshot, an optional battery badge,
 * and either the cover with a play button or the shared live player view. The list pushes playback
 * state in through updateOption as the playing device plus the player ViewGroup. Each convert
 * compares the bound device with the playing device to decide whether this row hosts the player.
 * Tapping play goes to notifyPlayItem, and scroll deactivation goes to notifyDeactivate through
 * either the per-row ListItem or this object's own deactivate.
 */
package com.veldevan.imihomemodule.deviceitem;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import com.bumptech.glide.signature.MediaStoreSignature;
import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.visibility.items.ListItem;
import com.veldevan.comm.imagerequest.ImageLoaderOptions;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.model.enums.DeviceType;
import com.veldevan.imihomemodule.R;
import com.veldevan.imihomemodulebase.player.ListDevVideoView;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.sdk.ImiSDKManager;
import com.fentaria.loglib.Ilog;
import com.melvenex.cameralib.utils.CameraPlayerUtils;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 摄像头
 */
public class ItemCamera extends AbstractDevItemLayout {

    /**
     * Parsed property JSON keyed by device id, written only by renderBatteryIcon's success
     * callback.
     */
    private final ArrayMap<String, JSONObject> POWER = new ArrayMap<>();
    private static final String TAG = "ItemCamera";
    /**
     * Both fields are set only by updateOption; a key missing from the option map leaves its field
     * null, and a null playing device makes every row show its cover.
     */
    private DeviceInfo mPlayingDevInfo = null;
    private ViewGroup mPlayerView;
    /**
     * Overwritten on each convert, so it holds the position of the most recently bound row, which
     * deactivate reports.
     */
    private int mPosition;

    public ItemCamera(Context context) {
        super(context);
    }


    /**
     * 判断子设备的在线状态（主设备也是这个方法）
     */
    public static boolean isSubDeviceOnline(DeviceInfo deviceInfo) {
        if (deviceInfo == null) return false;
        // A parent id that resolves to a known device gates the result: an offline parent forces
        // false even when the sub-device reports online. An empty id or an unknown parent falls
        // back to the device's own flag.
        if (!TextUtils.isEmpty(deviceInfo.getPrentDevID()) && IndependentHelper.getCommDeviceManager().getDev(deviceInfo.getPrentDevID()) != null) {
            if (!IndependentHelper.getCommDeviceManager().getDev(deviceInfo.getPrentDevID()).getOnline()) {
                return false;
            }
            return deviceInfo.isOnline;
        } else {
            return deviceInfo.isOnline;
        }

    }

    private void renderBatteryIcon(String deviceID, final boolean onLine, final ImageView diyBatteryView) {

        ImiSDKManager.getInstance().getHostApi().getProperties(deviceID, new ImiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i(TAG, "onSuccess: result " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    POWER.put(deviceID, jsonObject);
                    renderBatteryView(deviceID, onLine, diyBatteryView);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(int errorCode, String errorInfo) {
                Log.i(TAG, "onFailed: result errorInfo  " + errorInfo);
                diyBatteryView.setVisibility(View.GONE);
            }
        });


    }

    /**
     * The string is parsed as a JSON object of properties, each with a value field; convert passes
     * dev.deviceModel. Empty input hides the badge, while a parse failure is only logged and
     * leaves the badge as it was.
     */
    private void renderBatteryView(String deviceID, boolean onLine, ImageView diyBatteryView) {
        String currentBatteryStr = deviceID;
        if (TextUtils.isEmpty(currentBatteryStr)) {
            diyBatteryView.setVisibility(View.GONE);
        } else {
            try {
                JSONObject json = new JSONObject(currentBatteryStr);
                JSONObject batteryLevelJson = json.optJSONObject("BatteryLevel");
                // Stays 0 when BatteryLevel is absent and becomes -1 when it has no value; only a
                // level of 0 or more makes the badge visible here.
                int batteryLevel = 0;
                if (batteryLevelJson != null) {
                    batteryLevel = batteryLevelJson.optInt("value", -1);
                    if (batteryLevel >= 0) {
                        diyBatteryView.setVisibility(View.VISIBLE);
                    }
                }
                JSONObject batteryJson = json.optJSONObject("BatteryStatus2");
                // While online, a BatteryStatus2 value of 0, 1 or 2 shows icon_battery6. Any other
                // value shows the level icon and leaves visibility as the level check set it.
                if (batteryJson != null && onLine) {
                    int value = batteryJson.optInt("value", -1);
                    if (value == 0 || value == 1 || value == 2) {
                        diyBatteryView.setVisibility(View.VISIBLE);
                        diyBatteryView.setImageResource(R.drawable.icon_battery6);
                    } else
                        showBatteryElectric(diyBatteryView, batteryLevel);
                } else {
                    // When offline or without BatteryStatus2, the level icon is still set but the
                    // badge is hidden.
                    showBatteryElectric(diyBatteryView, batteryLevel);
                    diyBatteryView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Ilog.e(TAG, "renderBatteryView : " + e.getMessage());
            }
        }
    }

    private void showBatteryElectric(final ImageView diyBatteryView, int batteryLevel) {
        // Integer buckets of 20: 45/20=2 gives icon_battery3, 60 through 99 give icon_battery4,
        // and 100/20=5 gives icon_battery5. -1/20 truncates to 0, giving icon_battery1.
        switch (batteryLevel / 20) {
            case 0:
                diyBatteryView.setImageResource(R.drawable.icon_battery1);
                break;
            case 1:
                diyBatteryView.setImageResource(R.drawable.icon_battery2);
                break;
            case 2:
                diyBatteryView.setImageResource(R.drawable.icon_battery3);
                break;
            case 3:
            case 4:
                diyBatteryView.setImageResource(R.drawable.icon_battery4);
                break;
            default:
                diyBatteryView.setImageResource(R.drawable.icon_battery5);
                break;
        }
    }

    @Override
    public void convert(final BaseRecyclerHolder viewHolder, final DeviceInfo dev, final int position, boolean isEditModel) {
        this.mPosition = position;

        // This ListItem captures this call's position and dev, so its deactivate reports the row
        // it was bound for. The class's own deactivate uses mPosition and mPlayingDevInfo instead.
        viewHolder.setListItem(new ListItem() {
            @Override
            public void setActive(View item, int position) {
                Log.i(TAG, "convert setActive: " + dev.getNickName());
            }

            @Override
            public void deactivate(View view, int newActiveViewPosition) {
                Log.i(TAG, "convert deactivate: " + dev.getNickName() + " mPosition " + newActiveViewPosition + " position " + position);
                notifyDeactivate(view, position, dev);

            }
        });
        viewHolder.getView(R.id.camera_device_offline_image).setVisibility(!isSubDeviceOnline(dev) ? View.VISIBLE : View.GONE);

        ImageView startPlayVideoIcon = viewHolder.getView(R.id.start_play_icon);
        ViewCompat.setTransitionName(startPlayVideoIcon, "share_element_picture");
        ViewGroup playerContainer = viewHolder.getView(R.id.player_container);
        ImageView imageView = viewHolder.getView(R.id.item_device_img);
        ViewCompat.setTransitionName(imageView, "share_element_picture");
        // An empty preview path leaves the image view untouched; a path whose file is missing
        // shows the default cover.
        String previewPath = CameraPlayerUtils.getPreviewPath(dev.getModel(), dev.getDeviceId());
        if (!TextUtils.isEmpty(previewPath)) {
            File file = new File(previewPath);
            if (file.exists()) {
                // The signature keys the image cache on the file's last-modified time, so a
                // rewritten snapshot at the same path is reloaded.
                ImageLoaderOptions.Builder builder = new ImageLoaderOptions.Builder(imageView, previewPath)
                        .signatureObjectKey(new MediaStoreSignature("image/jpeg", file.lastModified(), 0))
                        .error(R.drawable.imi_home_play_cover)
                        .isCrossFade(true);
                ImageUtils.getInstance().display(builder.build());

            } else {
                imageView.setImageResource(R.drawable.imi_home_play_cover);
            }


        }
        ImageView diyBatteryView = viewHolder.getView(R.id.diy_battery_view);
        // Only sub-devices and doorbells get a battery badge.
        if (dev.isSubset() || DeviceType.DOORBELL == dev.getDeviceType()) {
            String deviceID = dev.deviceModel;
            renderBatteryView(deviceID, dev.isOnline, diyBatteryView);
        } else {
            diyBatteryView.setVisibility(View.GONE);
        }
        Log.i(TAG, "convert: isSubset" + dev.isSubset());
        if (mPlayingDevInfo != null && TextUtils.equals(mPlayingDevInfo.getDeviceId(), dev.getDeviceId())) {
            imageView.setVisibility(View.GONE);
            startPlayVideoIcon.setVisibility(View.GONE);
            if (mPlayerView != null) {
                notifyPlayerVideoSizeChange(playerContainer);
                // The player is attached only when the container is empty. A view can have just
                // one parent, so the player is first detached by clearing its current parent of
                // all children.
                View videoView = playerContainer.getChildAt(0);
                if (videoView == null) {
                    ViewGroup parent = (ViewGroup) mPlayerView.getParent();
                    if (parent != null) {
                        parent.removeAllViews();
                    }
                    playerContainer.addView(mPlayerView);
                }
            }
        } else {
            // Rows that are not playing drop any player view they held and show the cover and play
            // icon.
            playerContainer.removeAllViews();
            imageView.setVisibility(View.VISIBLE);
            startPlayVideoIcon.setVisibility(View.VISIBLE);
        }
        startPlayVideoIcon.setOnClickListener(v -> notifyPlayItem(viewHolder, dev, position));
    }


    @Override
    public void updateOption(Map<String, Object> option) {
        mPlayingDevInfo = (DeviceInfo) option.get("Camera_playing_position_key");
        mPlayerView = (ViewGroup) option.get("Camera_player_view_key");
    }

    @Override
    public int getLayout() {
        return R.layout.list_item_device_camera;
    }

    public void notifyPlayerVideoSizeChange(ViewGroup playerContainer) {
        if (playerContainer == null) return;
        // Posted so the size is computed after layout, when the parent's width is known.
        playerContainer.post(() -> {
            ViewGroup viewGroup = (ViewGroup) playerContainer.getParent();

            if (viewGroup != null) {
                ViewGroup.LayoutParams layoutParams = playerContainer.getLayoutParams();
                int width = viewGroup.getWidth();
                layoutParams.width = width;
                // 16:9 normally, or 16:18 for a binocular camera: a width of 1080 gives 607
                // (9720/16 truncated) or 1215.
                layoutParams.height = width * (ListDevVideoView.get().isBinocularCamera() ? 18 : 9) / 16;
                playerContainer.setLayoutParams(layoutParams);
                Ilog.d(TAG, "initPlayerView  width:" + layoutParams.width + "  height:" + layoutParams.height);
            }
        });
    }

    @Override
    public void setActive(View item, int position) {
        Log.i(TAG, "setActive: newActiveViewPosition " + position);

    }

    @Override
    public void deactivate(View view, int newActiveViewPosition) {
        Log.i(TAG, "deactivate: mPosition " + mPosition);
        notifyDeactivate(view, mPosition, mPlayingDevInfo);
    }
}
