/*
 * Shows a bottom sheet with a title, a right-side action and a single-choice list of ItemCheck
 * rows. The constructor inflates the layout and hands the list to an inner adapter, which tracks
 * the chosen row in mSelectIndex while flipping each item's check flag. The right action clears
 * every flag. The positive and negative buttons report the selection to an IBottomClickListener
 * and then dismiss the sheet.
 */
package com.xiaomi.smarthome.common.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fentaria.view.bean.ItemCheck;
import com.xiaomi.common.R;

import java.util.List;

public class BottomRecyclerDialog extends BottomSheetDialog implements View.OnClickListener {
    private final Context mContext;
    private TextView tvTitle;
    private TextView tvRight;
    private RecyclerView rvEventType;
    /**
     * Handed to the adapter as its data list; the positive button reads the chosen item from it by
     * mSelectIndex.
     */
    private List<ItemCheck> mData;

    private IBottomClickListener mBottomClickListener;
    private BottomRecyclerAdapter mBottomAdapter;

    /**
     * Position of the checked row, or -1 when none; set by row taps, cleared by toggling the
     * checked row off or by the right action.
     */
    private int mSelectIndex = -1;

    public BottomRecyclerDialog(Context context, List<ItemCheck> data) {
        super(context);
        mContext = context;
        init(data);
    }

    /**
     * Resets the selection and clears each non-null item's flag, then gives the list back to the
     * adapter so all rows redraw unchecked.
     */
    private void handleDeSelectAll() {
        mSelectIndex = -1;
        for (ItemCheck mDatum : mData) {
            if (mDatum == null) {
                continue;
            }
            mDatum.setCheck(false);
        }

        if (mBottomAdapter != null) {
            mBottomAdapter.setNewData(mData);
        }
    }

    private void init(List<ItemCheck> data) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.imi_comm_bottom_recycler_dialog, null);
        tvTitle = view.findViewById(R.id.tv_title);
        tvRight = view.findViewById(R.id.tv_right);
        rvEventType = view.findViewById(R.id.rv_event);
        // The recycler is set up before setContentView, using views found in the inflated layout
        // rather than through the dialog.
        initRecycler(data);
        setContentView(view);
        view.findViewById(R.id.tv_negative).setOnClickListener(this);
        view.findViewById(R.id.tv_positive).setOnClickListener(this);
        tvRight.setOnClickListener(this);
    }


    private void initRecycler(List<ItemCheck> data) {
        // mData is still null on the call from the constructor, so the caller's list is used
        // directly; a later call would copy the new items into the existing list instead.
        if (mData != null) {
            mData.clear();
            mData.addAll(data);
        } else {
            mData = data;
        }
        mBottomAdapter = new BottomRecyclerAdapter(R.layout.imi_comm_event_type_item, mData);
        rvEventType.setLayoutManager(new LinearLayoutManager(mContext));
        rvEventType.setAdapter(mBottomAdapter);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_positive) {
            if (mBottomClickListener != null) {
                // A tapped row that was toggled off clears mSelectIndex, so null is passed
                // when nothing shows checked.
                mBottomClickListener.onPositiveClick(mSelectIndex >= 0 ? mData.get(mSelectIndex) : null);
            }
            dismiss();
        } else if (id == R.id.tv_negative) {
            if (mBottomClickListener != null) {
                // Unlike the positive path, this passes the raw index, so -1 reaches the listener
                // when nothing is checked.
                mBottomClickListener.onNegativeClick(mSelectIndex);
            }
            dismiss();
        } else if (id == R.id.tv_right) {
            handleDeSelectAll();
        }
    }

    public BottomRecyclerDialog setBottomTitle(int resid) {
        String content = mContext.getString(resid);
        // An empty string leaves the layout's title unchanged; returning the dialog allows calls
        // to be chained.
        if (!TextUtils.isEmpty(content)) {
            tvTitle.setText(content);
        }
        return this;
    }

    public BottomRecyclerDialog setItemSelectListener(IBottomClickListener listener) {
        mBottomClickListener = listener;
        return this;
    }

    public BottomRecyclerDialog setRightText(int resId) {
        String content = mContext.getString(resId);
        if (!TextUtils.isEmpty(content)) {
            tvRight.setText(content);
        }
        return this;
    }

    private class BottomRecyclerAdapter extends BaseQuickAdapter<ItemCheck, BaseViewHolder> {

        public BottomRecyclerAdapter(int layoutResId, @Nullable List<ItemCheck> data) {
            super(layoutResId, data);
        }

        @NonNull
        @Override
        public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            BaseViewHolder holder = super.onCreateViewHolder(parent, viewType);
            // Registers rl_content as a child click target so row taps reach the item child click
            // listener set in convert.
            holder.addOnClickListener(R.id.rl_content);
            return holder;
        }

        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            return super.onCreateDefViewHolder(parent, viewType);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, ItemCheck item) {
            if (item == null) {
                return;
            }
            helper.setText(R.id.tv_type, item.getValue());
            // Checked rows get the check colour and selected icon, others the plain colour and the
            // unselect icon.
            helper.setTextColor(R.id.tv_type, item.isCheck() ? ContextCompat.getColor(mContext, R.color.imi_common_text_check) : ContextCompat.getColor(mContext, R.color.color_333333));
            helper.setImageDrawable(R.id.iv_check, item.isCheck() ? ContextCompat.getDrawable(mContext, R.drawable.imi_icon_select_v2) : ContextCompat.getDrawable(mContext, R.drawable.unselect_icon));
            helper.addOnClickListener(R.id.rl_content);
            // mData here is the adapter's own list
            setOnItemChildClickListener((adapter, view, position) -> {
                if (mData == null || mData.isEmpty()) {
                    return;
                }
                // Tapping the current row toggles only its check mark and clears the selection
                // when unchecked; only that row is redrawn.
                if (position == mSelectIndex) {
                    // Example: tapping checked row 2 unchecks it and sets mSelectIndex to -1, so a
                    // second tap on row 2 takes the other branch and checks it again.
                    for (int i = 0; i < mData.size(); i++) {
                        if (position == i) {
                            if (mData.get(i) != null) {
                                mData.get(i).setCheck(!mData.get(i).isCheck());
                                if (!mData.get(i).isCheck()) {
                                    mSelectIndex = -1;
                                }
                            }
                            break;
                        }

                    }
                    notifyItemChanged(position);
                } else {
                    // Example: with row 2 checked, tapping row 0 sets mSelectIndex to 0 and sets
                    // only row 0's flag, and setNewData redraws every row so row 2 loses its mark.
                    mSelectIndex = position;
                    for (int i = 0; i < mData.size(); i++) {
                        if (mData.get(i) != null) {
                            mData.get(i).setCheck(position == i);
                        }
                    }
                    setNewData(mData);
                }
            });
        }
    }


    /**
     * Abstract with empty defaults, so a listener overrides only the callbacks it needs.
     */
    public static abstract class IBottomClickListener {

        public void onPositiveClick(ItemCheck selectIndex) {

        }

        public void onNegativeClick(int selectIndex) {

        }

    }
 }
