package com.melvenex.cameralib.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldevan.comm.BasePresenter;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.alibaba.ui.setting.ALSDCardStatusActivity;
import com.melvenex.cameralib.device.MZCameraDevice;
import com.melvenex.cameralib.ui.BaseCameraPluginActivity;
import com.melvenex.cameralib.ui.local.AlbumActivityCamera;

/**
 * File management of a camera (opened from the settings home and from the RN plug-in's
 * "file manager" entry): where its recordings and pictures are kept, i.e. the SD card and the
 * phone's local album. Row clicks go through ItemClickHandler.
 */
public class FileManagerSettingActivity extends BaseCameraPluginActivity<MZCameraDevice> implements View.OnClickListener {

    private static final int ITEM_SDCARD = 1;
    private static final int ITEM_ALBUM = 2;

    private final ItemClickHandler mItemClickHandler = new ItemClickHandler(this);

    public static Intent createIntent(Context context) {
        return new Intent(context, FileManagerSettingActivity.class);
    }

    @Override
    protected void handleIntent(Intent intent) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_camera_setting_home;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initView() {
        super.initView();
        if (isFinishing()) {
            return;
        }
        TextView title = findViewById(R.id.title_bar_title);
        if (title != null) {
            title.setText(R.string.camera_setting_file_manager);
        }
        LinearLayout container = findViewById(R.id.setting_container);
        View.OnClickListener sdcard = v -> mItemClickHandler.onItemClick(ITEM_SDCARD);
        View.OnClickListener album = v -> mItemClickHandler.onItemClick(ITEM_ALBUM);
        CameraSettingRows.addRow(container, getString(R.string.settings_sdcard_title), null, sdcard);
        CameraSettingRows.addRow(container, getString(R.string.camera_setting_album), null, album);
    }

    @Override
    public void initData() {
    }

    @Override
    public void setListener() {
        View back = findViewById(R.id.title_bar_return);
        if (back != null) {
            back.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_return) {
            finish();
        }
    }

    /**
     * Opens the page of a file-management item. FileManagerViewClickListener (a row with its
     * icon, title, status and action views) forwards its clicks to applyEventRecord: a click on
     * the row's back icon closes the page, any other view of the row opens the item.
     */
    public static final class ItemClickHandler {
        private final FileManagerSettingActivity activity;
        private int defaultItem = ITEM_SDCARD;

        public ItemClickHandler(FileManagerSettingActivity activity) {
            this.activity = activity;
        }

        public void setDefaultItem(int item) {
            this.defaultItem = item;
        }

        void onItemClick(int item) {
            if (item == ITEM_ALBUM) {
                activity.startActivity(AlbumActivityCamera.createIntent(activity));
            } else {
                activity.startActivity(new Intent(activity, ALSDCardStatusActivity.class));
            }
        }

        public static void applyEventRecord(ItemClickHandler outer, ImageView backIcon, TextView titleText,
                                            TextView statusText, ImageView iconView, TextView logInfoText,
                                            TextView pauseText, ImageView secondIcon, TextView firstActionText,
                                            TextView secondActionText, View view) {
            if (outer == null) {
                return;
            }
            if (view != null && view == backIcon) {
                outer.activity.finish();
                return;
            }
            outer.onItemClick(view != null && (view == secondIcon || view == secondActionText)
                    ? ITEM_ALBUM : outer.defaultItem);
        }
    }
}
