/*
 * Adds a multi-select mode to a camera plugin page. onCreate looks up the optional select views
 * once the base has built the page, and setMultiSelectMode swaps the edit button for the select
 * title and bottom bars. Back and cancel both consult the single flag mIsMultiSelectMode.
 * refreshSelectTitle turns the subclass's getTotalCount and getSelectedCount into the title text
 * and the select-all label, and mSelectAllShowed records that state for the subclass's select-all
 * click.
 */
package com.melvenex.cameralib.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvelia.attach.edit.IQuantityChangeListener;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.device.CameraDeviceI;
import com.melvenex.cameralib.ui.BaseCameraPluginActivity;
import com.xiaomi.smarthome.common.ui.util.TitleBarUtil;

/**
 * Camera plugin page with a multi-select mode (album, SD-card files, housekeeping pictures):
 * the same select title bar and bottom bar as com.veldevan.base.BaseSelectActivity, for pages
 * that run as camera plugin screens. The layout holds the select views (select_all_title_bar_edit
 * with select_all_title / select_all_select / select_all_cancel, layout_select_bottom,
 * btn_delete_all_selected) and the normal title bar (title_bar_return, title_bar_share as edit
 * button); any that a layout lacks are skipped.
 *
 * Subclasses handle the clicks of return, edit, select-all and their bottom buttons in
 * onClick; this base only leaves multi-select mode on cancel. They call onSelectChanged (or
 * refreshSelectTitle) when the selection changes; as IQuantityChangeListener of their adapter
 * they get onQuantityChange.
 */
public abstract class BaseCameraSelectActivity extends BaseCameraPluginActivity<CameraDeviceI>
        implements View.OnClickListener, IQuantityChangeListener {

    public boolean mIsMultiSelectMode = false;

    public TextView mSelectTitleView;
    public ImageView mEditBtn;
    public TextView mSelectAllBtn;
    /**
     * True while the select-all button offers to select all; false once every item is selected and
     * the button offers to unselect.
     */
    public boolean mSelectAllShowed = true;
    public View mSelectTop, mSelectBottom;
    public TextView mSelectCancel;
    private View mDoSelectAll;
    private Vibrator mVibrator;

    protected abstract int getTotalCount();

    protected abstract int getSelectedCount();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has set the content view and run initView, so the select views exist.
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Skipped when the base setup has already closed the page.
        if (!isFinishing()) {
            initSelectView();
        }
    }

    public void initSelectView() {
        View selectTop = findViewById(R.id.select_all_title_bar_edit);
        if (selectTop != null) {
            TitleBarUtil.setTitleBarPadding(selectTop);
        }
        mSelectTop = selectTop;
        mSelectTitleView = findViewById(R.id.select_all_title);
        // The normal title bar's share view serves as the edit button; it is hidden in select mode
        // and shown again afterwards.
        mEditBtn = findViewById(R.id.title_bar_share);
        mSelectAllBtn = findViewById(R.id.select_all_select);
        mSelectCancel = findViewById(R.id.select_all_cancel);
        if (mSelectCancel != null && !TextUtils.isEmpty(cancelName())) {
            mSelectCancel.setText(cancelName());
        }
        // A subclass that has already set mSelectBottom keeps it; the standard
        // layout_select_bottom is looked up only while the field is null.
        if (mSelectBottom == null) {
            mSelectBottom = findViewById(R.id.layout_select_bottom);
        }
        mDoSelectAll = findViewById(R.id.btn_delete_all_selected);
        setClick(findViewById(R.id.title_bar_return));
        setClick(mEditBtn);
        setClick(mSelectAllBtn);
        setClick(mSelectCancel);
        // Every button found here reports to this page's onClick, so subclasses handle return,
        // edit, select-all and delete clicks there.
        setClick(mDoSelectAll);
    }

    private void setClick(View view) {
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    public String cancelName() {
        return "";
    }

    public void setMultiSelectMode(boolean isMultiSelect) {
        setMultiSelectMode(isMultiSelect, false);
    }

    /** Switches the title / bottom bars; {@code doVibrate} gives a short vibration (long press). */
    public void setMultiSelectMode(boolean isMultiSelect, boolean doVibrate) {
        // Asking for the current mode does nothing, so a repeated long press neither vibrates
        // again nor resets the labels.
        if (mIsMultiSelectMode == isMultiSelect) {
            return;
        }
        if (isMultiSelect) {
            // Entering select mode resets the label state before the title refresh below.
            mSelectAllShowed = true;
            setVisibility(mEditBtn, View.GONE);
            setVisibility(mSelectTop, View.VISIBLE);
            setVisibility(mSelectBottom, View.VISIBLE);
            if (doVibrate && mVibrator != null) {
                mVibrator.vibrate(200L);
            }
        } else {
            setVisibility(mEditBtn, View.VISIBLE);
            setVisibility(mSelectTop, View.GONE);
            setVisibility(mSelectBottom, View.GONE);
        }
        // The title and the select-all label are recomputed from the subclass's current counts on
        // both entry and exit.
        mIsMultiSelectMode = isMultiSelect;
        refreshSelectTitle();
    }

    private static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /** The selection changed: refreshes the count title and the select-all label. */
    public void onSelectChanged() {
        refreshSelectTitle();
    }

    /** The selection count of the page's adapter changed. */
    @Override
    public void onQuantityChange(int count) {
        refreshSelectTitle();
    }

    public void refreshSelectTitle() {
        int selectedCount = getSelectedCount();
        if (mSelectTitleView != null) {
            // With nothing selected the plain title shows; otherwise the count is formatted into
            // select_title_2.
            if (selectedCount == 0) {
                mSelectTitleView.setText(R.string.select_title_1);
            } else {
                mSelectTitleView.setText(getString(R.string.select_title_2, selectedCount));
            }
        }
        // Selecting everything flips the button to unselect all. For example, 3 of 3 gives
        // unselect and 2 of 3 gives select all. 0 of 0 also gives select all, because a zero count
        // never counts as everything selected.
        if (selectedCount != 0 && selectedCount == getTotalCount()) {
            mSelectAllShowed = false;
            if (mSelectAllBtn != null) {
                mSelectAllBtn.setText(R.string.unselect_all);
            }
        } else {
            mSelectAllShowed = true;
            if (mSelectAllBtn != null) {
                mSelectAllBtn.setText(R.string.select_all);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves select mode, and only outside it does the page go back.
        if (mIsMultiSelectMode) {
            setMultiSelectMode(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // Only cancel is handled here, so a subclass that overrides onClick must call super to
        // keep cancel working.
        if (view == mSelectCancel) {
            setMultiSelectMode(false);
        }
    }
}
