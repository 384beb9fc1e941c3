/*
 * Adds a multi-select mode on top of BaseImiActivity. After the base setup, onCreate binds the
 * select title bar, bottom bar and buttons from the subclass layout and registers this activity as
 * their click listener. setMultiSelectMode swaps between the edit button and the select bars.
 * refreshSelectTitle reads the subclass counts to word the title and the select-all button, and a
 * back press leaves select mode before closing.
 */
package com.veldevan.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.independent.R;
import com.xiaomi.smarthome.common.ui.util.TitleBarUtil;

public abstract class BaseSelectActivity extends BaseImiActivity implements View.OnClickListener {

    public boolean mIsMultiSelectMode = false;

    public TextView mSelectTitleView;
    public ImageView mEditBtn;

    public TextView mSelectAllBtn;
    private View mDoSelectAll;

    public boolean mSelectAllShowed = true;
    public View mSelectTop, mSelectBottom;
    public TextView mSelectCancel;
    private Vibrator mVibrator;

    protected abstract void deleteSelected();

    protected abstract int getTotalCount();

    protected abstract int getSelectedCount();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVibrator = (Vibrator) activity().getSystemService(Context.VIBRATOR_SERVICE);
        // Runs after super.onCreate has set the content view, so the layout from getLayoutId must
        // contain every id looked up there.
        initSelectView();
    }


    public void initSelectView() {
        int title_bar_edit_id = R.id.select_all_title_bar_edit;
        TitleBarUtil.setTitleBarPadding(findView(title_bar_edit_id));
        mSelectTitleView = findViewById(R.id.select_all_title);
        mEditBtn = findViewById(R.id.title_bar_share);

        mSelectAllBtn = findViewById(R.id.select_all_select);
        mSelectCancel = findViewById(R.id.select_all_cancel);
        // Only a non-empty cancelName replaces the cancel button's text from the layout.
        if (!TextUtils.isEmpty(cancelName()))
            mSelectCancel.setText(cancelName());
        mSelectTop = findViewById(title_bar_edit_id);
        mSelectBottom = findViewById(R.id.layout_select_bottom);
        mDoSelectAll = findViewById(R.id.btn_delete_all_selected);
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        mEditBtn.setOnClickListener(this);

        mSelectAllBtn.setOnClickListener(this);
        mSelectCancel.setOnClickListener(this);
        mDoSelectAll.setOnClickListener(this);
    }

    public String cancelName() {
        return "";
    }

    public void setMultiSelectMode(boolean isMutiSelect) {
        setMultiSelectMode(isMutiSelect, false);
    }

    public void setMultiSelectMode(boolean isMutiSelect, boolean doVibrate) {
        // A request for the mode already in effect returns early, so it neither vibrates again nor
        // refreshes the title.
        if (mIsMultiSelectMode == isMutiSelect)
            return;
        if (isMutiSelect) {
            mSelectAllShowed = true;
            mEditBtn.setVisibility(View.GONE);
            mSelectTop.setVisibility(View.VISIBLE);
            mSelectBottom.setVisibility(View.VISIBLE);
            if (doVibrate) {
                mVibrator.vibrate(200L);
            }
        } else {
            mEditBtn.setVisibility(View.VISIBLE);
            mSelectTop.setVisibility(View.GONE);
            mSelectBottom.setVisibility(View.GONE);
        }
        // The title is refreshed before mIsMultiSelectMode changes, so getSelectedCount runs while
        // the old mode is still recorded.
        refreshSelectTitle();
        mIsMultiSelectMode = isMutiSelect;
    }

    public void refreshSelectTitle() {
        int selectedCount = getSelectedCount();
        if (selectedCount == 0) {
            mSelectTitleView.setText(R.string.select_title_1);
        } else {
            mSelectTitleView.setText(getString(R.string.select_title_2, selectedCount));
        }
        // Shows unselect-all only when something is selected and everything is: with 5 of 5
        // selected, mSelectAllShowed becomes false, while 0 of 0 keeps select-all because the
        // count is zero.
        if (selectedCount != 0 && selectedCount == getTotalCount()) {
            mSelectAllShowed = false;
            mSelectAllBtn.setText(R.string.unselect_all);
        } else {
            mSelectAllShowed = true;
            mSelectAllBtn.setText(R.string.select_all);
        }
    }

    @Override
    public void onBackPressed() {
        if (mIsMultiSelectMode) {
            setMultiSelectMode(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // Only cancel and delete are handled here; clicks on the return, edit and select-all views
        // registered in initSelectView take no action in this class.
        if (view == mSelectCancel)
            setMultiSelectMode(false);
        else if (view == mDoSelectAll) {
            deleteSelected();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume disables the edit button, whatever state it was left in.
        if (mEditBtn != null)
            mEditBtn.setEnabled(false);
    }
}
