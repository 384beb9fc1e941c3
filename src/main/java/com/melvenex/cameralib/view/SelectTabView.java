package com.melvenex.cameralib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of mutually exclusive tabs with an icon over a label (the cruise mode of the camera:
 * off / panorama / collection points). The selected tab shows its "selected" icon and colors;
 * a tap selects a tab and tells the listener. updatePosition selects without telling it.
 */
public class SelectTabView extends LinearLayout {

    public interface OnTabItemSelectListener {
        void onTabItemSelect(int position);
    }

    /** One tab: its label, text color / background when selected, and its two icons. */
    public static class TabItemView extends TextView {
        private final int mSelectTextColor;
        private final int mSelectBgColor;
        private final int mNormalIcon;
        private final int mSelectIcon;
        private final int mNormalTextColor;

        public TabItemView(Context context, String title, @ColorRes int selectTextColor, @ColorRes int selectBgColor,
                           @DrawableRes int normalIcon, @DrawableRes int selectIcon) {
            super(context);
            mSelectTextColor = ContextCompat.getColor(context, selectTextColor);
            mSelectBgColor = ContextCompat.getColor(context, selectBgColor);
            mNormalIcon = normalIcon;
            mSelectIcon = selectIcon;
            mNormalTextColor = getCurrentTextColor();
            setText(title);
            setGravity(Gravity.CENTER);
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            setPadding(pad, pad, pad, pad);
            setCompoundDrawablePadding(pad / 2);
            setTabSelected(false);
        }

        public void setTabSelected(boolean selected) {
            setCompoundDrawablesWithIntrinsicBounds(0, selected ? mSelectIcon : mNormalIcon, 0, 0);
            setTextColor(selected ? mSelectTextColor : mNormalTextColor);
            setBackgroundColor(selected ? mSelectBgColor : 0);
        }
    }

    private final List<TabItemView> mTabs = new ArrayList<>();
    private OnTabItemSelectListener mListener;
    private int mPosition = -1;

    public SelectTabView(Context context) {
        this(context, null);
    }

    public SelectTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabItemViews(List<TabItemView> tabs) {
        removeAllViews();
        mTabs.clear();
        if (tabs == null) {
            return;
        }
        for (int i = 0; i < tabs.size(); i++) {
            final int position = i;
            TabItemView tab = tabs.get(i);
            mTabs.add(tab);
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            tab.setOnClickListener(v -> {
                updatePosition(position);
                if (mListener != null) {
                    mListener.onTabItemSelect(position);
                }
            });
        }
    }

    public void setOnTabItemSelectListener(OnTabItemSelectListener listener) {
        mListener = listener;
    }

    /** Selects tab {@code position} without telling the listener. */
    public void updatePosition(int position) {
        mPosition = position;
        for (int i = 0; i < mTabs.size(); i++) {
            mTabs.get(i).setTabSelected(i == position);
        }
    }

    /** The selected tab, -1 before any. */
    public int getCustomPosition() {
        return mPosition;
    }
}
