/*
 * Builds a bottom popup around a RecyclerView of SleepTimerItem choices and two buttons; the
 * caller chains setList, setOnPopUpWindowClickListener and optionally setOKButtonVisibility before
 * build or showAtLocation. Tick state lives on the isCheckout flags of the items in the caller's
 * list, not in the popup, so the caller sees every tick and untick directly. build wires the
 * adapter and buttons and creates the CustomPopWindow. showAtLocation builds on first use and
 * refreshes the rows before each show.
 */
package com.veldevan.automationmodule.custom.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.automationmodule.R;
import com.veldevan.automationmodule.model.bean.SleepTimerItem;
import com.fentaria.view.wheelview.CustomPopWindow;

import java.util.List;

/**
 * Bottom popup to pick what a timer does to the device (sleep / close): one choice at most is
 * ticked; OK hands the ticked one (or null) to the listener, cancel unticks all.
 */
public class DeviceSleepStatePopupWindow {

    private final View mContentView;
    private final RecyclerView mRecyclerView;
    private final Button mBtnOk;
    private final Button mBtnCancel;
    private final CustomPopWindow.PopupWindowBuilder mPopupWindowBuilder;
    /**
     * Null until build runs; the callbacks receive it so the listener can dismiss the popup
     * itself.
     */
    private CustomPopWindow mCustomPopWindow;
    private List<SleepTimerItem> mList;
    private SleepTimerAdapter mAdapter;
    private OnPopUpWindowClickListener mListener;

    public DeviceSleepStatePopupWindow(Activity activity) {
        mContentView = LayoutInflater.from(activity).inflate(R.layout.imi_dialog_sleep_state_pop, null);
        mRecyclerView = mContentView.findViewById(R.id.rv_list);
        mBtnOk = mContentView.findViewById(R.id.btn_ok);
        mBtnCancel = mContentView.findViewById(R.id.btn_cancel);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Starts with no data; build hands it mList.
        mAdapter = new SleepTimerAdapter(activity, null);
        mPopupWindowBuilder = new CustomPopWindow.PopupWindowBuilder(activity)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setFocusable(true)
                .setOutsideTouchable(true)
                .setBGAlpha(0.8f)
                .setView(mContentView);
    }

    public DeviceSleepStatePopupWindow setOKButtonVisibility(int visibility) {
        mBtnOk.setVisibility(visibility);
        return this;
    }

    public DeviceSleepStatePopupWindow setList(List<SleepTimerItem> list) {
        mList = list;
        return this;
    }

    public DeviceSleepStatePopupWindow setOnPopUpWindowClickListener(OnPopUpWindowClickListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Returns the first ticked item in list order, or null when the list is null or nothing is
     * ticked.
     */
    private SleepTimerItem getChecked() {
        if (mList != null) {
            for (SleepTimerItem item : mList) {
                if (item.isCheckout) {
                    return item;
                }
            }
        }
        return null;
    }

    public DeviceSleepStatePopupWindow build() {
        // mList must be set before build; a later setList is not shown until build runs again.
        mAdapter.refurbishData(mList);
        mAdapter.setOnSelectItem((data, itemBean, position, isChecked) -> {
            // An event that matches the stored flag changes nothing and calls no listener.
            if (itemBean.isCheckout == isChecked) {
                return;
            }
            itemBean.isCheckout = isChecked;
            if (isChecked) {
                // One state at a time: ticking one unticks the others.
                for (SleepTimerItem other : data) {
                    if (other != itemBean) {
                        other.isCheckout = false;
                    }
                }
                // Posted rather than called directly, so the redraw of the cleared ticks runs
                // after the current tap has been handled.
                mRecyclerView.post(() -> mAdapter.notifyDataSetChanged());
            }
            if (mListener != null) {
                // Unticks reach here as well, so onItemClick gets the item whatever its new state
                // is.
                mListener.onItemClick(itemBean, mCustomPopWindow);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mBtnOk.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onOk(getChecked(), mCustomPopWindow);
            }
        });
        mBtnCancel.setOnClickListener(v -> {
            // Cancel clears the ticks on the caller's own items, so reopening the popup shows
            // nothing ticked.
            if (mList != null) {
                for (SleepTimerItem item : mList) {
                    item.isCheckout = false;
                }
            }
            if (mListener != null) {
                // With a listener, dismissing is left to it; without one the popup closes itself.
                mListener.onCancel(mCustomPopWindow);
            } else if (mCustomPopWindow != null) {
                mCustomPopWindow.dissmiss();
            }
        });
        mCustomPopWindow = mPopupWindowBuilder.create();
        return this;
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (mCustomPopWindow == null) {
            build();
        }
        // Redraws the rows so ticks changed on mList since the last show appear.
        mAdapter.notifyDataSetChanged();
        mCustomPopWindow.showAtLocation(parent, gravity, x, y);
    }

    public void dismiss() {
        if (mCustomPopWindow != null) {
            mCustomPopWindow.dissmiss();
        }
    }

    public interface OnPopUpWindowClickListener {
        void onOk(SleepTimerItem dataBean, CustomPopWindow popWindow);

        void onCancel(CustomPopWindow popWindow);

        void onItemClick(SleepTimerItem dataBean, CustomPopWindow popWindow);
    }
}
