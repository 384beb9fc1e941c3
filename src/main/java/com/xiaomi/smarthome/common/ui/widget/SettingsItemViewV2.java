/*
 * A settings row widget that inflates a fixed layout and configures it from XML attributes: a
 * title, subtitle, info text, optional icon, a bottom divider and one of four trailing controls
 * chosen by an integer type. The constructor reads the attributes, then calls setType, which
 * decides which child controls are hidden and where clicks, long clicks and check changes are
 * routed. Child events are re-dispatched to listeners stored in fields, so callers always receive
 * this item view rather than the inner child. In type 3 the mSelected field and the select
 * checkbox are kept in step.
 */
package com.xiaomi.smarthome.common.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatTextView;

import com.fentaria.view.RedDotImageView;
import com.xiaomi.common.R;

public class SettingsItemViewV2 extends FrameLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, View.OnLongClickListener {
    CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;
    View.OnClickListener mOnClickListener;
    View.OnLongClickListener mOnLongClickListener;
    OnSelectedListener mOnSelectedListener;
    /**
     * Selection state used by type 3; setSelect writes it together with the checkbox, and
     * isSelected returns it.
     */
    boolean mSelected;
    private boolean isSelected;
    View mContainerView;
    CheckBox mSelectCheckBox;
    AppCompatTextView mSubTitleTextView;
    SwitchButton mSwitchButton;
    TextView mTitleTextView;

    TextView mTitleInfoTextView;

    View mTitleContainer;
    TextView mInfoTextView;
    ImageView mOnclickImageView;
    private View mLineView;
    /**
     * Row mode from 0 to 3, defaulting to 1 when the attribute is absent; setType interprets it.
     */
    int mType;
    RedDotImageView mIconView;
    private View mViewEndPadding;

    private View mViewStartPadding;

    /**
     * Raw title gravity attribute; -1 when absent, and only the value 0 changes the title layout.
     */
    private int mTitleGravity;

    public SettingsItemViewV2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("RestrictedApi")
    public SettingsItemViewV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mSelected = false;
        // The layout is inflated without a parent and then added with MATCH_PARENT in both
        // directions (the two -1 values), so it fills this frame.
        this.mContainerView = LayoutInflater.from(context).inflate(R.layout.settings_item_v2, null);
        addView(this.mContainerView, new FrameLayout.LayoutParams(-1, -1));
        // Moves the background already applied by super from the XML attributes onto the inflated
        // container, which is the view that receives clicks.
        this.mContainerView.setBackgroundDrawable(getBackground());
        this.mTitleTextView = (TextView) this.mContainerView.findViewById(R.id.settings_item_title);
        mTitleInfoTextView = (TextView) this.mContainerView.findViewById(R.id.settings_info_title);
        this.mSubTitleTextView = (AppCompatTextView) this.mContainerView.findViewById(R.id.settings_item_sub_title);
        this.mSwitchButton = (SwitchButton) this.mContainerView.findViewById(R.id.settings_item_switch_btn);
        this.mOnclickImageView = (ImageView) this.mContainerView.findViewById(R.id.settings_item_arrow);
        this.mInfoTextView = (TextView) this.mContainerView.findViewById(R.id.settings_item_info);
        this.mSelectCheckBox = (CheckBox) this.mContainerView.findViewById(R.id.settings_item_select);
        this.mViewEndPadding = this.mContainerView.findViewById(R.id.view_end_padding);
        this.mViewStartPadding = this.mContainerView.findViewById(R.id.view_start_padding);
        this.mTitleContainer = this.mContainerView.findViewById(R.id.title_container);
        this.mIconView = (RedDotImageView) findViewById(R.id.settings_icon);
        // Uniform auto-size from 8 to 12 in steps of 1, where unit 2 is
        // TypedValue.COMPLEX_UNIT_SP, so long subtitles shrink instead of overflowing.
        mSubTitleTextView.setAutoSizeTextTypeUniformWithConfiguration(8, 12, 1, 2);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingsItem, 0, 0);
        String titleStr = typedArray.getString(R.styleable.SettingsItem_item_title);
        String subTitleStr = typedArray.getString(R.styleable.SettingsItem_item_subtitle);
        String infoStr = typedArray.getString(R.styleable.SettingsItem_item_info);
        this.mType = typedArray.getInt(R.styleable.SettingsItem_item_type, 1);
        int lineVisible = typedArray.getInt(R.styleable.SettingsItem_item_line_visibility, 0);
        mTitleGravity = typedArray.getInt(R.styleable.SettingsItem_item_title_layout_gravity, -1);
        // Must be read before setType runs below, because type 3 pushes this value into the
        // checkbox through setSelect.
        this.mSelected = typedArray.getBoolean(R.styleable.SettingsItem_item_select, false);

        int leftMargin = typedArray.getDimensionPixelSize(R.styleable.SettingsItem_item_line_margin_left, 0);
        int rightMargin = typedArray.getDimensionPixelSize(R.styleable.SettingsItem_item_line_margin_right, 0);
        // Falls back to the shared horizontal margin dimension; the value becomes the width of
        // both padding spacer views.
        int hor_padding = typedArray.getDimensionPixelSize(R.styleable.SettingsItem_item_setting_hor_padding, (int) getResources().getDimension(R.dimen.activity_horizontal_margin_v2));
        int titleColor = typedArray.getColor(R.styleable.SettingsItem_item_title_color, getResources().getColor(R.color.settings_title_text_color));
        Drawable icon = typedArray.getDrawable(R.styleable.SettingsItem_item_icon);
        if (icon != null) {
            mIconView.setVisibility(View.VISIBLE);
            mIconView.setImageDrawable(icon);
        }
        // The typed array is released only after every attribute, including the icon drawable, has
        // been read.
        typedArray.recycle();
        if (mTitleGravity == 0) {
            // 17 is Gravity.CENTER (CENTER_VERTICAL 16 plus CENTER_HORIZONTAL 1), so an attribute
            // value of 0 centres the title.
            setTitleLayoutParams(17);
        }

        setTitle(titleStr);
        setSubTitle(subTitleStr);
        setInfo(infoStr);
        setType(this.mType);
        setItemStartEndPadding(hor_padding);
        mTitleTextView.setTextColor(titleColor);

        // A line visibility of 0, the default, adds a 1 pixel divider at the bottom of this frame,
        // inset by the left and right margin attributes; any other value leaves mLineView null.
        if (lineVisible == 0) {
            mLineView = new View(getContext());
            mLineView.setBackgroundColor(0xffe5e5e5);
            LayoutParams lineParam = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
            lineParam.gravity = Gravity.BOTTOM;
            lineParam.setMargins(leftMargin, 0, rightMargin, 0);
            addView(mLineView, lineParam);
        }
    }
    /**
     * Sets the width of the start and end spacer views in the inflated layout, so for example a 16
     * pixel value leaves 16 pixels on each side of the content.
     */
    private void setItemStartEndPadding(int hor_padding) {
        ViewGroup.LayoutParams startParam = this.mViewStartPadding.getLayoutParams();
        startParam.width = hor_padding;
        this.mViewStartPadding.setLayoutParams(startParam);

        ViewGroup.LayoutParams endParam = this.mViewEndPadding.getLayoutParams();
        endParam.width = hor_padding;
        this.mViewEndPadding.setLayoutParams(endParam);
    }
    /**
     * A negative gravity is ignored; otherwise the title's layout params are replaced with
     * WRAP_CONTENT params carrying that gravity.
     */
    private void setTitleLayoutParams(int gravity) {
        if(gravity < 0) {
            return;
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = gravity;
        this.mTitleTextView.setLayoutParams(layoutParams);
    }

    public ImageView getIconView() {
        return this.mIconView;
    }

    public View getInfoView() {
        return this.mInfoTextView;
    }

    public CheckBox getSelectCheckBox() {
        return this.mSelectCheckBox;
    }

    public SwitchButton getSwitchButton() {
        return mSwitchButton;
    }

    public TextView getTitleInfoTextView() {
        return mTitleInfoTextView;
    }

    public TextView getTitleTextView() {
        return this.mTitleTextView;
    }

    public boolean isArrowSelect() {
        // True only when the arrow is VISIBLE; INVISIBLE or GONE both read as false.
        return this.mOnclickImageView.getVisibility() == View.VISIBLE;
    }

    public boolean isChecked() {
        if (this.mSwitchButton != null) {
            return this.mSwitchButton.isChecked();
        }
        return false;
    }

    public boolean isSelected() {
        return this.mSelected;
    }

    /**
     * Forwards the inner switch's changes to the caller's listener. It is attached to the switch
     * for type 2 and by setChecked.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (this.mOnCheckedChangeListener != null) {
            this.mOnCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
        }
    }

    public void onClick(View v) {
        if (this.mOnClickListener != null) {
            // Passes this item, not the clicked child, so the caller sees the whole row as the
            // source.
            this.mOnClickListener.onClick(this);
        }
    }

    public boolean onLongClick(View v) {
        if (this.mOnLongClickListener != null) {
            return this.mOnLongClickListener.onLongClick(this);
        }
        // With no listener the long click is reported as not consumed.
        return false;
    }

    public void seClickImageResource(@DrawableRes int res) {
        mOnclickImageView.setImageResource(res);
    }

    /**
     * Has no effect when the divider was never created because the line visibility attribute was
     * not 0.
     */
    public void seLineViewVisibility(int visible) {
        if (this.mLineView == null) {
            return;
        }
        this.mLineView.setVisibility(visible);
    }

    public void setArrowSelect(boolean select) {
        if (select) {
            this.mOnclickImageView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the arrow's space in the layout, so the text does not shift when the
            // arrow toggles.
            this.mOnclickImageView.setVisibility(View.INVISIBLE);
        }
    }

    public void setChecked(boolean isChecked) {
        if (this.mSwitchButton != null) {
            // The listener is removed around the change so a programmatic check does not reach
            // mOnCheckedChangeListener; afterwards this view is attached as the switch listener
            // whatever the current type.
            this.mSwitchButton.setOnCheckedChangeListener(null);
            this.mSwitchButton.setChecked(isChecked);
            this.mSwitchButton.setOnCheckedChangeListener(this);
        }
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (this.mSwitchButton != null) {
            this.mSwitchButton.setEnabled(enabled);
        }
        // The container is the view that holds the click listeners from setType, so disabling it
        // also stops row clicks.
        this.mContainerView.setEnabled(enabled);
        if (enabled) {
            this.mTitleTextView.setAlpha(1.0f);
            this.mSubTitleTextView.setAlpha(1.0f);
            this.mInfoTextView.setAlpha(1.0f);
            return;
        }
        // Disabled rows show title, subtitle and info at 30 percent opacity; enabling restores
        // full opacity.
        this.mTitleTextView.setAlpha(0.3f);
        this.mSubTitleTextView.setAlpha(0.3f);
        this.mInfoTextView.setAlpha(0.3f);
    }

    public void setICon(int resid) {
        this.mIconView.setVisibility(View.VISIBLE);
        this.mIconView.setImageResource(resid);
    }

    public void setInfo(String info) {
        // Null or empty text hides the info view with GONE, so it takes no space.
        if (!TextUtils.isEmpty(info)) {
            this.mInfoTextView.setText(info);
            this.mInfoTextView.setVisibility(View.VISIBLE);
        } else {
            this.mInfoTextView.setVisibility(View.GONE);
        }
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        this.mOnCheckedChangeListener = onCheckedChangeListener;
    }

    public void setOnClickListener(View.OnClickListener l) {
        // The listener is set on this frame as well as stored for forwarding from the container's
        // clicks in onClick.
        super.setOnClickListener(l);
        this.mOnClickListener = l;
    }

    public void setOnLongClickListener(View.OnLongClickListener l) {
        super.setOnLongClickListener(l);
        this.mOnLongClickListener = l;
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.mOnSelectedListener = onSelectedListener;
    }

    public void setRedGon() {
        this.mIconView.setRedGone();
    }

    public void setRedHint() {
        this.mIconView.setRedHint();
    }

    public void setRedNumHint(int num) {
        this.mIconView.setNumHint(num);
    }

    public void setSelect(boolean select) {
        this.mSelected = select;
        // Checking the box programmatically does not update mSelected again, because the type 3
        // checkbox listener ignores changes that are not from a press.
        this.mSelectCheckBox.setChecked(select);
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }

    public void setSubTitle(String subTitle) {
        // Null or empty text hides the subtitle with GONE instead of showing an empty line.
        if (TextUtils.isEmpty(subTitle)) {
            this.mSubTitleTextView.setVisibility(View.GONE);
            return;
        }
        this.mSubTitleTextView.setText(subTitle);
        this.mSubTitleTextView.setVisibility(View.VISIBLE);
    }

    public void setSwitchEnable(boolean enable) {
        if (this.mSwitchButton != null) {
            this.mSwitchButton.setEnabled(enable);
        }
    }

    public void setTitle(String title) {
        this.mTitleTextView.setText(title);
    }

    public void setTitleColor(@ColorInt int color) {
        if(mTitleTextView != null) {
            mTitleTextView.setTextColor(color);
        }
    }

    public void setTitleInfo(String info) {
        // Always made visible, even for empty text.
        mTitleInfoTextView.setVisibility(View.VISIBLE);
        mTitleInfoTextView.setText(info);
    }

    public void setTitleInfoColor(@ColorInt int color) {
        if(mTitleInfoTextView != null) {
            mTitleInfoTextView.setTextColor(color);
        }
    }

    /**
     * Each branch only hides views and wires listeners; views not hidden keep the visibility from
     * the inflated layout. Type 0 hides every trailing control, type 1 leaves the arrow, type 2
     * leaves the switch and forwards its changes, and type 3 leaves the select checkbox.
     */
    public void setType(int type) {
        this.mType = type;
        if (this.mType == 0) {
            this.mSwitchButton.setVisibility(View.GONE);
            this.mOnclickImageView.setVisibility(View.GONE);
            this.mSelectCheckBox.setVisibility(View.GONE);
            this.mContainerView.setOnClickListener(this);
            this.mContainerView.setOnLongClickListener(this);
        } else if (this.mType == 1) {
            this.mSwitchButton.setVisibility(View.GONE);
            this.mContainerView.setOnClickListener(this);
            this.mContainerView.setOnLongClickListener(this);
            this.mSelectCheckBox.setVisibility(View.GONE);
        } else if (this.mType == 2) {
            this.mOnclickImageView.setVisibility(View.GONE);
            this.mSwitchButton.setOnCheckedChangeListener(this);
            this.mSelectCheckBox.setVisibility(View.GONE);
            this.mContainerView.setOnClickListener(this);
            this.mContainerView.setOnLongClickListener(this);
        } else if (this.mType == 3) {
            this.mSwitchButton.setVisibility(View.GONE);
            this.mOnclickImageView.setVisibility(View.GONE);
            // A row tap in type 3 toggles selection. Example: with mSelected false,
            // setSelect(true) sets the field and checks the box, the box listener returns early
            // because the box itself is not pressed, then OnSelectedListener receives true once.
            mContainerView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    SettingsItemViewV2.this.setSelect(!SettingsItemViewV2.this.mSelected);
                    if (SettingsItemViewV2.this.mOnSelectedListener != null) {
                        SettingsItemViewV2.this.mOnSelectedListener.onCheckedChanged(SettingsItemViewV2.this, SettingsItemViewV2.this.mSelected);
                    }
                }
            });
            mContainerView.setOnLongClickListener(this);
            this.mSelectCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only a direct touch on the checkbox counts; programmatic changes from
                    // setSelect return here, which prevents a second notification for the same
                    // tap.
                    if (!buttonView.isPressed()) {
                        return;
                    }
                    SettingsItemViewV2.this.mSelected = isChecked;
                    if (SettingsItemViewV2.this.mOnSelectedListener != null) {
                        SettingsItemViewV2.this.mOnSelectedListener.onCheckedChanged(SettingsItemViewV2.this, isChecked);
                    }
                }
            });
            // Applies the selection read from the attributes so the checkbox matches mSelected
            // from the start.
            setSelect(this.mSelected);
        }
    }

    /**
     * Reports type 3 selection changes from either a row tap or a direct checkbox tap, passing
     * this item view and the new state.
     */
    public interface OnSelectedListener {
        void onCheckedChanged(View view, boolean isSelected);
    }
}
