/*
 * Builds a bottom popup from one inflated layout with an optional title, content text, input box,
 * item list and two button sets, stacked or horizontal. Text, button and list setters only record
 * values; build() then applies them to the views, wires the adapter and click listeners, and
 * creates the CustomPopWindow from the shared builder. Item taps record selectPosition and report
 * through OnItemSelectListener, and the positive button later reports the item at that position.
 * dismiss() does nothing until build() has produced a window.
 */
package com.fentaria.view;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StyleableRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentaria.view.base.IMIInputBoxWithClear;
import com.fentaria.view.wheelview.CustomPopWindow;
import com.xiaomi.common.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CommonBottomPopupWindow implements View.OnClickListener{
    /**
     * In onPositiveSelect the item is null when no valid row has been tapped.
     */
    public interface OnItemSelectListener {

        /**
         *
         * @param index     选中项下标
         * @param item      选中项
         */
        void onItemSelect(int index, ItemBean item);

        /**
         *
         * @param item      确定按钮点击时的选中项
         */
        void onPositiveSelect(ItemBean item);

        void onNegativeSelect();
    }

    /**
     * Row model: key is the text shown in the list, value an arbitrary payload, which is null for
     * rows made from a String array.
     */
    public static class ItemBean<T> implements Serializable {
        public String key;
        public T value;

        public ItemBean() {}

        public ItemBean(String key, T value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * True by default, so item taps and button clicks close the popup; when false, they close it
     * only in the extra cases build() and onClick() check for.
     */
    private boolean mDismissInternal = true;

    private final Activity mContext;
    private final View mViewRoot;
    private final View mInflate;
    private final TextView mTitleView;
    private final Button mBtnPositive;
    private final Button mBtnNegative;
    private final Button mBtnPositive2;
    private final Button mBtnNegative2;
    private final RecyclerView mImiDialogRv;
    private final View mLlBtnWrap;
    private final View mLlBtnWrapHorizontal;
    private final IMIInputBoxWithClear mInputBox;
    private final CustomPopWindow.PopupWindowBuilder mPopupWindowBuilder;
    private final TextView mTvContent;
    private String mTitle;
    private CharSequence mContentText;
    private String mPositive;
    private String mNegative;
    private CustomPopWindow mCustomPopWindow;
    private ItemAdapter mDialogAdapter;
    private OnItemSelectListener mOnItemSelectListener;
    private List<ItemBean> mItemList;
    /**
     * Index of the last tapped row; stays -1 until a tap, and onClick reads it for the positive
     * callback.
     */
    private int selectPosition = -1;
    /**
     * Chooses the horizontal button row in build() and which buttons the two button getters
     * return.
     */
    private boolean horizontal = false;

    /**
     * Acts on the input box at once, so it works before or after build().
     */
    public CommonBottomPopupWindow addTextChangedListener(TextWatcher watcher) {
        mInputBox.getEditText().addTextChangedListener(watcher);
        return this;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int index);
    }

    private class ItemHolder extends RecyclerView.ViewHolder {

        private final View mItemRoot;
        private final TextView mTvContent;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            mItemRoot = itemView.findViewById(R.id.item_root);
            mTvContent = itemView.findViewById(R.id.tv_content);
        }
    }


    public class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {
        private Context mContext;
        private List<ItemBean> mList;
        private OnItemClickListener mOnItemClickListener;

        public ItemAdapter(Context context, List<ItemBean> list) {
            this.mContext = context;
            this.mList = list;
        }

        @Override
        public int getItemCount() {
            // build() only creates the adapter when mItemList is non-null, so the list here is
            // set.
            return mList.size();
        }

        /**
         * 刷新数据
         *
         * @param itemBeans 实体
         */
        public void refurbishData(List<ItemBean> itemBeans) {
            if (itemBeans != null) {
                // Wraps the given list rather than copying it; a null argument keeps the old data
                // and skips the refresh.
                mList = Collections.synchronizedList(itemBeans);
                notifyDataSetChanged();
            }
        }

        /**
         * 监听器
         */
        public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
            this.mOnItemClickListener = mOnItemClickListener;
        }

        @Override
        public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
            // The click reports the position from this bind; notifyDataSetChanged in refurbishData
            // rebinds rows so positions follow the new list.
            holder.mTvContent.setText(mList.get(position).key);
            holder.mItemRoot.setOnClickListener(v -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, position);
                }
            });
        }

        @NonNull
        @Override
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflating against the parent without attaching gives the row the RecyclerView's
            // layout params.
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.imi_dialog_bottom_item, parent, false);
            return new ItemHolder(inflate);
        }
    }


    public CommonBottomPopupWindow(Activity context) {
        mContext = context;

        // With a null parent the root's own layout params are dropped; the popup size comes from
        // the builder's MATCH_PARENT by WRAP_CONTENT instead.
        mInflate = LayoutInflater.from(context).inflate(R.layout.imi_dialog_common_bottom, null);
        mViewRoot = mInflate.findViewById(R.id.view_root);
        mTitleView = mInflate.findViewById(R.id.title);
        mBtnPositive = mInflate.findViewById(R.id.btn_positive);
        mBtnNegative = mInflate.findViewById(R.id.btn_negative);
        mBtnPositive2 = mInflate.findViewById(R.id.btn_positive_2);
        mBtnNegative2 = mInflate.findViewById(R.id.btn_negative_2);
        mImiDialogRv = mInflate.findViewById(R.id.imi_dialog_rv);
        mLlBtnWrap = mInflate.findViewById(R.id.ll_btn_wrap);
        mInputBox = mInflate.findViewById(R.id.input_box);
        mLlBtnWrapHorizontal = mInflate.findViewById(R.id.ll_btn_wrap_horizontal);
        mTvContent = mInflate.findViewById(R.id.tv_content);

        // The list needs a layout manager before the adapter set in build() can show rows.
        mImiDialogRv.setLayoutManager(new LinearLayoutManager(context));
        mInputBox.setShowClearBtn(true);

        // The builder, not a window, is kept, so setAnimationStyle and getPopupWindowBuilder can
        // still change it until build() calls create().
        mPopupWindowBuilder = new CustomPopWindow.PopupWindowBuilder(context)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setFocusable(true)
                .setOutsideTouchable(true)
                .setBGAlpha(0.8f)
                .setView(mInflate)
                .setAnimationStyle(R.style.picker_view_slide_anim);
    }

    public CommonBottomPopupWindow setTitle(String title) {
        mTitle = title;
        return this;
    }

    public CommonBottomPopupWindow setContentText(CharSequence text) {
        mContentText = text;
        return this;
    }

    public CommonBottomPopupWindow setPositive(String positive) {
        mPositive = positive;
        return this;
    }
    /**
     * Takes no argument: once called, horizontal stays true for this instance.
     */
    public CommonBottomPopupWindow setBtnHorizontal() {
        horizontal = true;
        return this;
    }

    public CommonBottomPopupWindow setBackground(@DrawableRes int res) {
        mViewRoot.setBackgroundResource(res);
        return this;
    }

    public CommonBottomPopupWindow setNegative(String nagative) {
        mNegative = nagative;
        return this;
    }

    /**
     * Keeps the caller's list reference, which build() hands to the adapter uncopied.
     */
    public CommonBottomPopupWindow setItems(List<ItemBean> items) {
        mItemList = items;
        return this;
    }

    /**
     * Each string becomes a row key with a null value; a null array throws here.
     */
    public CommonBottomPopupWindow setItems(String[] items) {
        List<ItemBean> itemList = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            itemList.add(new ItemBean(items[i], null));
        }
        mItemList = itemList;
        return this;
    }

    public CommonBottomPopupWindow setItemSelectListener(OnItemSelectListener onItemSelectListener) {
        mOnItemSelectListener = onItemSelectListener;
        return this;
    }

    public CommonBottomPopupWindow setAnimationStyle(@StyleableRes int animId) {
        mPopupWindowBuilder.setAnimationStyle(animId);
        return this;
    }

    public CommonBottomPopupWindow setMargin(int left, int top, int right, int bottom) {
        mInflate.setPadding(left, top, right, bottom);
        return this;
    }

    public CommonBottomPopupWindow showInput(boolean visible) {
        mInputBox.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public CommonBottomPopupWindow setInputHint(String hint) {
        mInputBox.setInputHint(hint);
        return this;
    }

    /**
     * Replaces any filters already on the EditText with this single length limit.
     */
    public CommonBottomPopupWindow setInputMaxSize(int maxLen) {
        mInputBox.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});
        return this;
    }

    /**
     * Answers from the current horizontal flag, so it must follow setBtnHorizontal to return the
     * horizontal button.
     */
    public Button getNegativeButton() {
        return horizontal ? mBtnNegative2 : mBtnNegative;
    }

    public Button getPositiveButton() {
        return horizontal ? mBtnPositive2 : mBtnPositive;
    }

    public CustomPopWindow.PopupWindowBuilder getPopupWindowBuilder() {
        return mPopupWindowBuilder;
    }


    /**
     * Applies the recorded fields to the views and creates a new window on each call;
     * mCustomPopWindow then holds the latest window, the one dismiss() closes.
     */
    public CustomPopWindow build() {
        if (TextUtils.isEmpty(mTitle)) {
            mTitleView.setVisibility(View.GONE);
        } else {
            mTitleView.setText(mTitle);
            mTitleView.setVisibility(View.VISIBLE);
        }

        // Link movement is set only when there is content, letting ClickableSpans in the text
        // respond to taps.
        if (TextUtils.isEmpty(mContentText)) {
            mTvContent.setVisibility(View.GONE);
        } else {
            mTvContent.setText(mContentText);
            mTvContent.setVisibility(View.VISIBLE);
            mTvContent.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // Both positive buttons get text and the listener so either layout works; only the wrapper
        // chosen below is shown.
        if (TextUtils.isEmpty(mPositive)) {
            mBtnPositive.setVisibility(View.GONE);
            mBtnPositive2.setVisibility(View.GONE);
        } else {
            mBtnPositive.setText(mPositive);
            mBtnPositive.setVisibility(View.VISIBLE);
            mBtnPositive.setOnClickListener(this);
            mBtnPositive2.setText(mPositive);
            mBtnPositive2.setVisibility(View.VISIBLE);
            mBtnPositive2.setOnClickListener(this);
        }

        if (TextUtils.isEmpty(mNegative)) {
            mBtnNegative.setVisibility(View.GONE);
            mBtnNegative2.setVisibility(View.GONE);
        } else {
            mBtnNegative.setText(mNegative);
            mBtnNegative.setVisibility(View.VISIBLE);
            mBtnNegative.setOnClickListener(this);
            mBtnNegative2.setText(mNegative);
            mBtnNegative2.setVisibility(View.VISIBLE);
            mBtnNegative2.setOnClickListener(this);
        }

        // Shows exactly one of the two button rows, matching the buttons the getters return.
        if (horizontal) {
            mLlBtnWrap.setVisibility(View.GONE);
            mLlBtnWrapHorizontal.setVisibility(View.VISIBLE);
        } else {
            mLlBtnWrap.setVisibility(View.VISIBLE);
            mLlBtnWrapHorizontal.setVisibility(View.GONE);
        }

        // With no items no adapter is set here, so the list stays empty or keeps an adapter from
        // an earlier build.
        if (mItemList != null) {
            mDialogAdapter = new ItemAdapter(mContext, mItemList);
            mDialogAdapter.setOnItemClickListener((v, index) -> {
                selectPosition = index;
                if (mOnItemSelectListener != null) {
                    mOnItemSelectListener.onItemSelect(index, mDialogAdapter.mList.get(index));
                }
                // Example: after dismissInternal(false) with a positive text set, a tap keeps the
                // popup open for confirmation; with neither button text set, a tap still closes
                // it.
                if (mDismissInternal || (TextUtils.isEmpty(mPositive) && TextUtils.isEmpty(mNegative))) {
                    dismiss();
                }
            });
            mImiDialogRv.setAdapter(mDialogAdapter);
        }
        mCustomPopWindow = mPopupWindowBuilder.create();
        return mCustomPopWindow;
    }

    public CommonBottomPopupWindow dismissInternal(boolean disms) {
        mDismissInternal = disms;
        return this;
    }

    public void dismiss() {
        if (mCustomPopWindow != null) {
            mCustomPopWindow.dissmiss();
        }
    }


    /**
     * Only buttons given text in build() have this listener, so only those can reach it.
     */
    @Override
    public void onClick(View v) {
        if (v == mBtnPositive || v== mBtnPositive2) {
            if (mOnItemSelectListener != null) {
                // A row index outside the current adapter list, including -1 before any tap, is
                // reported as null.
                if (selectPosition < 0 || selectPosition >= mDialogAdapter.mList.size()) {
                    mOnItemSelectListener.onPositiveSelect(null);
                } else {
                    mOnItemSelectListener.onPositiveSelect(mDialogAdapter.mList.get(selectPosition));
                }
            }
            // With no listener the popup closes regardless; otherwise mDismissInternal decides.
            if (mDismissInternal || mOnItemSelectListener == null) {
                dismiss();
            }
        } else if (v == mBtnNegative || v == mBtnNegative2) {
            if (mOnItemSelectListener != null) {
                mOnItemSelectListener.onNegativeSelect();
            }
            if (mDismissInternal || mOnItemSelectListener == null) {
                dismiss();
            }
        }
    }

    /**
     * 需要在针对输入框有需求的情况下调用
     * @return 返回输入框组件
     */
    public IMIInputBoxWithClear getInputBox() {
        return mInputBox;
    }
}
