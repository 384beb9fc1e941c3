/*
 * Binds a camera row in the device list. It shows an offline marker and loads the stored preview
 * image. For sub-devices it fetches and draws battery state, and it places the shared player view
 * inside the row whose device is playing. updateOption must run before convert for the playing row
 * to be recognised, because convert compares against the mPlayingDevInfo and mPlayerView that
 * updateOption stores. Battery data is fetched asynchronously into the POWER cache keyed by device
 * id, and both the fetch callback and a layout listener redraw from that cache, with view tags
 * tying each battery view to its current device.
 */
package com.veldevan.imihome.adapter.deviceitem;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import com.bumptech.glide.signature.MediaStoreSignature;
import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.visibility.items.ListItem;
import com.veldevan.comm.bean.DeviceInfo;
import com.veldevan.comm.imagerequest.ImageLoaderOptions;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.sdk.ImiSDKManager;
import com.veldevan.imihome.R;
import com.veldevan.imihome.widget.batteryviewlibrary.BatteryView;
import com.melvenex.cameralib.utils.CameraPlayerUtils;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemCamera extends AbstractDevItemLayout {
    private static final String TAG = "ItemCamera";


    /**
     * Position from the most recent convert call, which deactivate reports instead of the position
     * it is given.
     */
    private int mPosition;
    /**
     * Last properties JSON per device id. renderBatteryIcon fills it and renderBatteryView reads
     * it; each successful fetch replaces an entry, and nothing here removes entries.
     */
    private final ArrayMap<String, JSONObject> POWER = new ArrayMap<>();
    /**
     * Playing device and the view hosting its player, both set by updateOption and null when the
     * map has no entry.
     */
    private DeviceInfo mPlayingDevInfo = null;
    private ViewGroup mPlayerView;


    public ItemCamera(Context context) {
        super(context);
    }

    @Override
    public void convert(BaseRecyclerHolder holder, DeviceInfo deviceInfo, int position, boolean needAnimation) {
        mPosition = position;
        DeviceInfo info = deviceInfo;
        // Per-row visibility callbacks. Unlike the layout-level deactivate below, this one reports
        // the position and device captured by this bind.
        holder.setListItem(new ListItem() {
            @Override
            public void setActive(View newActiveView, int newActiveViewPosition) {
                Log.i(TAG, "convert setActive: " + info.getNickName());
            }

            @Override
            public void deactivate(View currentView, int currentPosition) {
                Log.i(TAG, "convert deactivate: " + info.getNickName() + " mPosition " + currentPosition + " position " + position);
                notifyDeactivate(currentView, position, info);
            }
        });
        holder.getView(R.id.camera_device_offline_image).setVisibility(info.getOnline() ? View.GONE : View.VISIBLE);
        ImageView startPlayIcon = holder.getView(R.id.start_play_icon);
        ViewCompat.setTransitionName(startPlayIcon, "share_element_picture");
        holder.getViews();
        Log.i(TAG, "convert: views " + this);
        ViewGroup playerContainer = holder.getView(R.id.player_container);
        ImageView itemImage = holder.getView(R.id.item_device_img);
        ViewCompat.setTransitionName(itemImage, "share_element_picture");

        String previewPath = CameraPlayerUtils.getPreviewPath(info.getModel(), info.getDeviceId());
        File file = new File(previewPath);

        // The signature uses the file's modification time, so a newer preview on disk gives a new
        // cache key and reloads, while an absent file gives 0. The placeholder keeps the previous
        // image visible during the cross-fade.
        ImageUtils.getInstance().display(
                new ImageLoaderOptions.Builder(itemImage, previewPath)
                        .signatureObjectKey(new MediaStoreSignature("image/jpeg", file.lastModified(), 0))
                        .placeholder(itemImage.getDrawable())
                        .isCrossFade(true)
                        .build());
        BatteryView batteryView = holder.getView(R.id.diy_battery_view);
        // A recycled holder still carries the listener added by an earlier bind under this tag,
        // and it is removed first so listeners don't pile up on the view tree.
        Object oldListener = batteryView.getTag(R.id.item_device_img);
        if (oldListener instanceof ViewTreeObserver.OnGlobalLayoutListener) {
            batteryView.getViewTreeObserver().removeOnGlobalLayoutListener((ViewTreeObserver.OnGlobalLayoutListener) oldListener);
            batteryView.setTag(R.id.item_device_img, null);
        }
        // Records which device this view now shows: a device id for a subset, null otherwise.
        // Async callbacks compare against it and skip the view once it has been rebound elsewhere.
        batteryView.setTag(R.id.diy_battery_view, info.isSubset() ? info.getDeviceId() : null);
        if (info.isSubset()) {
            // The previous bind's listener is removed, so each layout pass redraws this row's
            // device from the cached POWER entry.
            ViewTreeObserver.OnGlobalLayoutListener layoutListener = () -> {
                renderBatteryView(info.getDeviceId(), info.isOnline, batteryView);
            };
            batteryView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            batteryView.setTag(R.id.item_device_img, layoutListener);

            // Starts the fetch that fills POWER. Until it returns, the layout listener finds no
            // entry and draws nothing.
            renderBatteryIcon(info.getDeviceId(), info.isOnline, batteryView);
        } else {
            batteryView.setVisibility(View.GONE);
        }
        Log.i(TAG, "convert: isSubset" + info.isSubset());

        // Only the row of the playing device hosts the player, and the preview image and play icon
        // are hidden there.
        if (mPlayingDevInfo != null && TextUtils.equals(mPlayingDevInfo.getDeviceId(), info.getDeviceId())) {
            itemImage.setVisibility(View.GONE);
            startPlayIcon.setVisibility(View.GONE);

            // Move the shared player view into this item's container
            if (mPlayerView != null) {
                // Skipped when the container already has a child, so rebinding the playing row
                // doesn't add the view twice. Otherwise the view is detached first, since a View
                // can't have two parents, and removeAllViews clears every child of that old
                // parent.
                if (playerContainer.getChildAt(0) == null) {
                    ViewGroup parent = (ViewGroup) mPlayerView.getParent();
                    if (parent != null) {
                        parent.removeAllViews();
                    }
                    playerContainer.addView(mPlayerView);
                }
            }
        } else {
            // Rows that aren't playing drop any player left behind in a recycled container.
            playerContainer.removeAllViews();

            itemImage.setVisibility(View.VISIBLE);
            startPlayIcon.setVisibility(View.VISIBLE);
        }
        startPlayIcon.setOnClickListener(v -> {
            notifyPlayItem(holder, info, position);
        });

    }

    /**
     * Draws only from the cached entry; with no entry, the view is left as it was. Example: a
     * BatteryLevel value of 80 shows the view at 80, while a missing value reads as -1 and changes
     * nothing.
     */
    private void renderBatteryView(String deviceId, boolean aBoolean, BatteryView batteryView) {
        JSONObject result = POWER.containsKey(deviceId) ? POWER.get(deviceId) : null;
        if (result == null) return;

        JSONObject batteryLevel = result.optJSONObject("BatteryLevel");
        if (batteryLevel != null) {
            int value = batteryLevel.optInt("value", -1);
            if (value >= 0) {
                batteryView.setVisibility(View.VISIBLE);
                batteryView.setPower(value);
            }
        }
        // The charge animation runs only for an online device whose status is 0, 1 or 2. Any other
        // status, a missing BatteryStatus2 or an offline device stops it, whether or not a level
        // was drawn.
        JSONObject batteryStatus = result.optJSONObject("BatteryStatus2");
        if (batteryStatus != null && aBoolean) {
            int value = batteryStatus.optInt("value", -1);
            if (value == 0 || value == 1 || value == 2) {
                batteryView.setVisibility(View.VISIBLE);
                batteryView.startCharge();
            } else {
                batteryView.stopCharge();
            }
        } else {
            batteryView.stopCharge();
        }

    }

    private void renderBatteryIcon(String deviceId, boolean isOnline, BatteryView batteryView) {
        // The result arrives later. The cache is updated even if the view has since been rebound,
        // but the view is redrawn only while its tag still holds this device id.
        ImiSDKManager.getInstance().getHostApi().getProperties(deviceId, new ImiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i(TAG, "onSuccess: result " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    POWER.put(deviceId, jsonObject);
                    if (TextUtils.equals(deviceId, (CharSequence) batteryView.getTag(R.id.diy_battery_view))) {
                        renderBatteryView(deviceId, isOnline, batteryView);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int code, String errorInfo) {
                Log.i(TAG, "onFailed: result errorInfo  " + errorInfo);
                // A failure hides the battery view only while it still belongs to this device.
                if (TextUtils.equals(deviceId, (CharSequence) batteryView.getTag(R.id.diy_battery_view))) {
                    batteryView.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public void updateOption(Map<String, Object> saveSparseArrayOfCurrentList) {
        // Absent keys give null, so no row counts as playing. The casts fail if the map holds
        // other types under these keys.
        mPlayingDevInfo = (DeviceInfo) saveSparseArrayOfCurrentList.get(Constant.Camera_playing_item_key);
        mPlayerView = (ViewGroup) saveSparseArrayOfCurrentList.get(Constant.Camera_player_view_key);
    }

    @Override
    public int getLayout() {
        return R.layout.list_item_device_camera;
    }

    @Override
    public void setActive(View view, int position) {
        Log.i(TAG, "setActive: newActiveViewPosition " + position);
    }


    @Override
    public void deactivate(View currentView, int position) {
        Log.i(TAG, "deactivate: mPosition " + mPosition);
        // Reports the last bound position and the playing device rather than the deactivated
        // view's own row.
        notifyDeactivate(currentView, mPosition, mPlayingDevInfo);
    }
}
