/*
 * Keeps two lists set by the caller, the repeat types and the days. On each build it copies every
 * item into its own selection list, which the two SleepTimerAdapters show and edit, so ticks never
 * touch the caller's items. The callbacks get the caller's lists along with fresh snapshots of the
 * edited copies and decide what to keep. showDays switches between the type page with OK and the
 * day page with confirm.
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

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom popup to choose when a timer repeats: the first page lists the repeat types (once, every
 * day, weekdays, weekend, custom; one of them ticked). Ticking the last type, custom, opens the
 * second page with the seven days to tick. The popup works on copies: OK (first page) and confirm
 * (second page) hand the held lists and the edited copies to the listener, cancel drops them.
 */
public class SleepTimerPopUpWindow {

    private final View mContentView;
    private final RecyclerView mTypeRecyclerView;
    private final RecyclerView mDayRecyclerView;
    private final Button mBtnOk;
    private final Button mBtnCancel;
    private final Button mBtnConfirm;
    private final CustomPopWindow.PopupWindowBuilder mPopupWindowBuilder;
    private final SleepTimerAdapter mTypeAdapter;
    private final SleepTimerAdapter mDayAdapter;
    private CustomPopWindow mCustomPopWindow;
    /**
     * The setters must not be given null, since build iterates both lists.
     */
    private List<SleepTimerItem> mTypes = new ArrayList<>();
    private List<SleepTimerItem> mDays = new ArrayList<>();
    /**
     * Edited copies of the caller's items; the two adapters are built over these lists.
     */
    private final List<SleepTimerItem> mSelectedTypes = new ArrayList<>();
    private final List<SleepTimerItem> mSelectedDays = new ArrayList<>();
    private OnPopUpWindowClickListener mListener;

    public SleepTimerPopUpWindow(Activity activity) {
        mContentView = LayoutInflater.from(activity).inflate(R.layout.imi_dialog_sleep_timer_pop, null);
        mTypeRecyclerView = mContentView.findViewById(R.id.rv_types);
        mDayRecyclerView = mContentView.findViewById(R.id.rv_days);
        mBtnOk = mContentView.findViewById(R.id.btn_ok);
        mBtnCancel = mContentView.findViewById(R.id.btn_cancel);
        mBtnConfirm = mContentView.findViewById(R.id.btn_confirm);
        mTypeRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mDayRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mTypeAdapter = new SleepTimerAdapter(activity, mSelectedTypes);
        mDayAdapter = new SleepTimerAdapter(activity, mSelectedDays);
        mPopupWindowBuilder = new CustomPopWindow.PopupWindowBuilder(activity)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setFocusable(true)
                .setOutsideTouchable(true)
                .setBGAlpha(0.8f)
                .setView(mContentView);
    }

    public SleepTimerPopUpWindow setTypeList(List<SleepTimerItem> types) {
        mTypes = types;
        return this;
    }

    public SleepTimerPopUpWindow setDaySelectList(List<SleepTimerItem> days) {
        mDays = days;
        return this;
    }

    public SleepTimerPopUpWindow setOnPopUpWindowClickListener(OnPopUpWindowClickListener listener) {
        mListener = listener;
        return this;
    }

    private boolean isCustomType(SleepTimerItem item) {
        // Compares identity with the last copy, so with types once, every day, weekdays, weekend
        // and custom only the fifth copy opens the day page, and the caller's originals never
        // match.
        return !mSelectedTypes.isEmpty() && item == mSelectedTypes.get(mSelectedTypes.size() - 1);
    }

    private void showDays(boolean show) {
        // true shows the day page with confirm, false the type page with OK; the two pages are
        // never visible at once.
        mTypeRecyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
        mBtnOk.setVisibility(show ? View.GONE : View.VISIBLE);
        mDayRecyclerView.setVisibility(show ? View.VISIBLE : View.GONE);
        mBtnConfirm.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public CustomPopWindow build() {
        // Copies are taken afresh on each build, so edits left from a cancelled opening are
        // dropped.
        mSelectedTypes.clear();
        for (SleepTimerItem item : mTypes) {
            mSelectedTypes.add(item.copy());
        }
        mSelectedDays.clear();
        for (SleepTimerItem item : mDays) {
            mSelectedDays.add(item.copy());
        }
        mTypeAdapter.setOnSelectItem((data, itemBean, position, isChecked) -> {
            if (itemBean.isCheckout == isChecked) {
                return;
            }
            itemBean.isCheckout = isChecked;
            if (isChecked) {
                // The repeat types exclude each other.
                for (SleepTimerItem other : data) {
                    if (other != itemBean) {
                        other.isCheckout = false;
                    }
                }
                mTypeRecyclerView.post(mTypeAdapter::notifyDataSetChanged);
                // Only ticking switches pages; unticking the custom type leaves the day page as it
                // is.
                if (isCustomType(itemBean)) {
                    showDays(true);
                }
            }
        });
        // Days are not exclusive: each tick or untick only sets that copy's flag.
        mDayAdapter.setOnSelectItem((data, itemBean, position, isChecked) -> itemBean.isCheckout = isChecked);
        mTypeRecyclerView.setAdapter(mTypeAdapter);
        mDayRecyclerView.setAdapter(mDayAdapter);
        // Each build opens on the type page, even if the previous opening ended on the days.
        showDays(false);

        mBtnCancel.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onCancelListener(mCustomPopWindow);
            } else {
                // Without a listener cancel only closes; the edited copies stay until the next
                // build replaces them.
                mCustomPopWindow.dissmiss();
            }
        });
        mBtnOk.setOnClickListener(v -> {
            if (mListener != null) {
                // The snapshots stay intact when a later build refills the selection lists; mTypes
                // and mDays are passed exactly as the caller set them.
                mListener.onOkListener(mTypes, new ArrayList<>(mSelectedTypes), mDays,
                        new ArrayList<>(mSelectedDays), mCustomPopWindow);
            }
        });
        mBtnConfirm.setOnClickListener(v -> {
            if (mListener != null) {
                // Same arguments as OK; the receiver tells the two apart by which method is
                // called, confirm coming from the day page.
                mListener.onConfirmationListener(mTypes, new ArrayList<>(mSelectedTypes), mDays,
                        new ArrayList<>(mSelectedDays), mCustomPopWindow);
            }
        });
        mCustomPopWindow = mPopupWindowBuilder.create();
        return mCustomPopWindow;
    }

    public interface OnPopUpWindowClickListener {
        void onCancelListener(CustomPopWindow popWindow);

        void onOkListener(List<SleepTimerItem> types, List<SleepTimerItem> selectedTypes, List<SleepTimerItem> days,
                          List<SleepTimerItem> selectedDays, CustomPopWindow popWindow);

        void onConfirmationListener(List<SleepTimerItem> types, List<SleepTimerItem> selectedTypes, List<SleepTimerItem> days,
                                    List<SleepTimerItem> selectedDays, CustomPopWindow popWindow);
    }
}
