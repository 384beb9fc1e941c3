/*
 * Reserves vertical space equal to the system status bar height, read once at construction from
 * the platform `status_bar_height` dimension. The `use_type` attribute selects the mode. With 0,
 * the default, the view's own height is the status bar height. With 1, that height becomes top
 * padding and the view measures as an ordinary `LinearLayout`.
 */
package com.fentaria.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.xiaomi.common.R;

public class StatusBarHeightView extends LinearLayout {

    private int statusBarHeight;

    private int type;

    public StatusBarHeightView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public StatusBarHeightView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public StatusBarHeightView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(@Nullable AttributeSet attrs) {
        // `getIdentifier` returns 0 when the resource is not found, so `statusBarHeight` then
        // stays 0 and both modes reserve no space.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        if (attrs != null) {
            TypedArray typeArray = getContext().obtainStyledAttributes(attrs, R.styleable.StatusBarHeightView);
            type = typeArray.getInt(R.styleable.StatusBarHeightView_use_type, 0);
            typeArray.recycle();
        }
        // Only the top padding is replaced; the left, right and bottom padding from XML are kept.
        // Any `use_type` other than 0 or 1 gets neither the padding nor the fixed height.
        if (type == 1) {
            setPadding(getPaddingLeft(), statusBarHeight, getPaddingRight(), getPaddingBottom());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent spec through `getDefaultSize`. Height ignores
        // `heightMeasureSpec` entirely, so `match_parent` or a fixed XML height has no effect in
        // this mode.
        if (type == 0) {
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(),
                    widthMeasureSpec), statusBarHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
