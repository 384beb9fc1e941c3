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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatTextView;

import com.fentaria.view.RedDotImageView;
import com.xiaomi.common.R;

public class SettingsItemView extends FrameLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        View.OnLongClickListener {
    boolean mSelected = false;
    /**
     * The m type.
     */
    int mType;
    /**
     * The m on checked change listener.
     */
    CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;
    /**
     * The m on click listener.
     */
    OnClickListener mOnClickListener;
    /**
     * The m on long click listener.
     */
    OnLongClickListener mOnLongClickListener;
    View mContainerView;
    /**
     * The m title text view.
     */
    TextView mTitleTextView;
    TextView mTitleInfoTextView;
    /**
     * The m sub title text view.
     */
    AppCompatTextView mSubTitleTextView;
    /**
     * The m switch button.
     */
    SwitchButton mSwitchButton;
    /**
     * The m onclick image view.
     */
    ImageView mOnclickImageView;
    /**
     * The m info text view.
     */
    TextView mInfoTextView;
    /**
     * The m select check box.
     */
    CheckBox mSelectCheckBox;
    /**
     * The m on selected listener.
     */
    OnSelectedListener mOnSelectedListener;
    /**
     * The m icon view.
     */
    RedDotImageView mIconView;
    /**
     * The m title container.
     */
    View mTitleContainer;
    private View mLineView;
    private int mTitleGravity;
    private boolean isSelected;

    /**
     * Instantiates a new settings item view.
     *
     * @param context  the context
     * @param attrs the attrs
     */
    public SettingsItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Instantiates a new settings item view.
     *
     * @param context  the context
     * @param attrs      the attrs
     * @param defStyleAttr the def style attr
     */
    @SuppressLint("RestrictedApi")
    public SettingsItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        // Inflated without a parent, so the layout's root params are discarded and replaced by the
        // MATCH_PARENT params below.
        mContainerView = layoutInflater.inflate(R.layout.settings_item, null);
        addView(mContainerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The background given to this frame through XML is copied to the inflated container; the
        // frame keeps its own background as well.
        mContainerView.setBackgroundDrawable(getBackground());
        mTitleTextView = (TextView) mContainerView.findViewById(R.id.settings_item_title);
        mTitleInfoTextView=(TextView) mContainerView.findViewById(R.id.settings_info_title);
        mSubTitleTextView = (AppCompatTextView) mContainerView.findViewById(R.id.settings_item_sub_title);
        mSwitchButton = (SwitchButton) mContainerView.findViewById(R.id.settings_item_switch_btn);
        mOnclickImageView = (ImageView) mContainerView.findViewById(R.id.settings_item_arrow);
        mInfoTextView = (TextView) mContainerView.findViewById(R.id.settings_item_info);
        mSelectCheckBox = (CheckBox) mContainerView.findViewById(R.id.settings_item_select);
        mTitleContainer = mContainerView.findViewById(R.id.title_container);
        // Looked up from this frame rather than mContainerView; it resolves through the child
        // added just above.
        mIconView = (RedDotImageView) findViewById(R.id.settings_icon);
        // Subtitle auto-sizes between 8 and 12 in 1-unit steps, unit type 2 being
        // TypedValue.COMPLEX_UNIT_SP.
        mSubTitleTextView.setAutoSizeTextTypeUniformWithConfiguration(8, 12, 1, 2);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingsItem, 0, 0);
        String mTitleString = typedArray.getString(R.styleable.SettingsItem_item_title);
        String mSubTitleString = typedArray.getString(R.styleable.SettingsItem_item_subtitle);
        String mInfoString = typedArray.getString(R.styleable.SettingsItem_item_info);
        // Type defaults to 1, the arrow row, when the attribute is absent.
        mType = typedArray.getInt(R.styleable.SettingsItem_item_type, 1);
        // A value of 0, the default, draws the bottom divider; any other value leaves mLineView
        // null so seLineViewVisibility does nothing.
        int mLineVisibility = typedArray.getInt(R.styleable.SettingsItem_item_line_visibility, 0);
        // -1 means unset; only 0 centres the title, other values are ignored.
        mTitleGravity = typedArray.getInt(R.styleable.SettingsItem_item_title_layout_gravity, -1);
        mSelected = typedArray.getBoolean(R.styleable.SettingsItem_item_select, false);
        int mLineLml = typedArray.getDimensionPixelSize(R.styleable.SettingsItem_item_line_margin_left, 0);
        int mLineMarginRight = typedArray.getDimensionPixelSize(R.styleable.SettingsItem_item_line_margin_right, 0);
        int mTextColor = typedArray.getColor(R.styleable.SettingsItem_item_title_color,
                getResources().getColor(R.color.settings_title_text_color));
        Drawable icon = typedArray.getDrawable(R.styleable.SettingsItem_item_icon);
        if (icon != null) {
            mIconView.setVisibility(View.VISIBLE);
            mIconView.setImageDrawable(icon);
        }
        // Recycled after all attributes are read; no typedArray access may follow this line.
        typedArray.recycle();
        if(mTitleGravity==0)
            setTitleLayoutParams(Gravity.CENTER);
        setTitle(mTitleString);
        setSubTitle(mSubTitleString);
        setInfo(mInfoString);
        // setType runs after setTitle and setInfo but before line creation; type 3 needs
        // mSelected, already read above.
        setType(mType);
        mTitleTextView.setTextColor(mTextColor);
        if (mLineVisibility == 0) {
            mLineView = new View(getContext());
            // Opaque light gray; the alpha byte is ff.
            mLineView.setBackgroundColor(0xffe5e5e5);
            // Divider is 1 pixel tall and pinned to the bottom, inset by the left and right margin
            // attributes; e.g. margins 16 and 0 leave it flush with the right edge.
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.setMargins(mLineLml, 0, mLineMarginRight, 0);
            addView(mLineView, layoutParams);
        }
    }

    private void setTitleLayoutParams(int gravity){
        // A negative gravity leaves the title's existing layout params untouched.
        if(gravity<0)return;
        // Replaces the title's params with WRAP_CONTENT in both directions, dropping any weight or
        // margins it had in the layout.
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity=gravity;
        mTitleTextView.setLayoutParams(layoutParams);
    }

    /**
     * Gets the icon view.
     *
     * @return the icon view
     */
    public ImageView getIconView() {
        return mIconView;
    }

    /**
     * Gets the info text view.
     *
     * @return the info text view
     */
    public View getInfoView() {
        return mInfoTextView;
    }

    /**
     * Gets the select check box.
     *
     * @return the select check box
     */
    public CheckBox getSelectCheckBox() {
        return mSelectCheckBox;
    }

    /**
     * Method for Get switch button.
     *
     * @return the switch button
     */
    public SwitchButton getSwitchButton() {
        return mSwitchButton;
    }

    public TextView getTitleInfoTextView(){
        return mTitleInfoTextView;
    }

    public TextView getTitleTextView(){
        return mTitleTextView;
    }

    /**
     * Method for Checks if is arrow select.
     *
     * @return true, if is arrow select
     */
    public boolean isArrowSelect() {
        return mOnclickImageView.getVisibility() == View.VISIBLE;
    }

    /**
     * Method for Checks if is checked.
     *
     * @return true, if is checked
     */
    public boolean isChecked() {
        // Returns false when the layout has no switch instead of throwing.
        return mSwitchButton != null ? mSwitchButton.isChecked() : false;
    }

    @Override
    public boolean isSelected() {
        // Reports mSelected, the checkbox selection, not the View selected state set through
        // setSelected.
        return mSelected;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
        }
    }

    @Override
    public void onClick(View view) {
        if (mOnClickListener != null) {
            // Forwards this view, not the clicked child, so callers can identify the row.
            mOnClickListener.onClick(this);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (mOnLongClickListener != null) {
            return mOnLongClickListener.onLongClick(this);
        }
        // Returning false lets the long click fall through when no listener is set.
        return false;
    }

    /**
     * Sets the click image resource.
     *
     * @param drawableRes the new click image resource
     */
    public void seClickImageResource(@DrawableRes int drawableRes) {
        mOnclickImageView.setImageResource(drawableRes);
    }

    /**
     * Sets the line view visibility.
     *
     * @param visibility the new line view visibility
     */
    public void seLineViewVisibility(int visibility) {
        if (mLineView == null) {
            return;
        }
        mLineView.setVisibility(visibility);
    }

    /**
     * Sets the arrow select.
     *
     * @param selected the new arrow select
     */
    public void setArrowSelect(boolean selected) {
        if (selected) {
            mOnclickImageView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the arrow's space, so the row's layout does not
            // shift.
            mOnclickImageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets the checked.
     *
     * @param isChecked the new checked
     */
    public void setChecked(boolean isChecked) {
        if (mSwitchButton != null) {

            // Detaching the listener while setting the state keeps programmatic changes from
            // reaching mOnCheckedChangeListener; only user toggles are forwarded.
            mSwitchButton.setOnCheckedChangeListener(null);
            mSwitchButton.setChecked(isChecked);
            // Reattaches this view even when the type is not 2, so after any setChecked call the
            // switch forwards changes regardless of type.
            mSwitchButton.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (mSwitchButton != null) {
            mSwitchButton.setEnabled(enabled);
        }
        // The container owns the click handlers set in setType, so disabling it stops row taps as
        // well.
        mContainerView.setEnabled(enabled);

        if (enabled) {
            mTitleTextView.setAlpha(1.0f);
            mSubTitleTextView.setAlpha(1.0f);
            mInfoTextView.setAlpha(1.0f);
        } else {
            // Disabled text is dimmed to 30% opacity; the icon and arrow keep full opacity.
            mTitleTextView.setAlpha(0.3f);
            mSubTitleTextView.setAlpha(0.3f);
            mInfoTextView.setAlpha(0.3f);
        }
    }

    /**
     * Sets the i con.
     *
     * @param res the new i con
     */
    public void setICon(int res) {
        mIconView.setVisibility(View.VISIBLE);
        mIconView.setImageResource(res);
    }

    /**
     * Sets the info.
     *
     * @param text the new info
     */
    public void setInfo(String text) {
        // Null or empty hides the info view entirely; its old text is left in place.
        if (!TextUtils.isEmpty(text)) {
            mInfoTextView.setText(text);
            mInfoTextView.setVisibility(View.VISIBLE);
        } else {
            mInfoTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Method for Sets the on checked change listener.
     *
     * @param onCheckedChangeListener the new on checked change listener
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        mOnCheckedChangeListener = onCheckedChangeListener;
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // Stored too so taps on the inner container, which receives the taps in most types, reach
        // the same listener.
        super.setOnClickListener(onClickListener);
        mOnClickListener = onClickListener;
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
        super.setOnLongClickListener(onLongClickListener);
        mOnLongClickListener = onLongClickListener;
    }

    /**
     * Sets the on selected listener.
     *
     * @param OnSelectedListener the new on selected listener
     */
    public void setOnSelectedListener(OnSelectedListener OnSelectedListener) {
        mOnSelectedListener = OnSelectedListener;
    }

    /**
     * Sets the red gon.
     */
    public void setRedGon() {
        mIconView.setRedGone();
    }

    /**
     * Sets the red hint.
     */
    public void setRedHint() {
        mIconView.setRedHint();
    }

    /**
     * Sets the red num hint.
     *
     * @param num the new red num hint
     */
    public void setRedNumHint(int num) {
        mIconView.setNumHint(num);
    }


    /**
     * Sets the select.
     *
     * @param selected the new select
     */
    public void setSelect(boolean selected) {
        // Updates the field before checking the box, so the checkbox listener sees the new value
        // if it runs.
        mSelected = selected;
        mSelectCheckBox.setChecked(selected);
    }

    @Override
    public void setSelected(boolean selected) {
        // Stores only a private flag; it does not call the View implementation, so the framework
        // selected state and drawable state never change.
        isSelected=selected;
    }

    /**
     * Sets the sub title.
     *
     * @param text the new sub title
     */
    public void setSubTitle(String text) {
        if (TextUtils.isEmpty(text)) {
            mSubTitleTextView.setVisibility(GONE);
        } else {
            mSubTitleTextView.setText(text);
            mSubTitleTextView.setVisibility(VISIBLE);
        }
    }

    /**
     * Sets the switch enable.
     *
     * @param enable the new switch enable
     */
    public void setSwitchEnable(boolean enable) {
        if (mSwitchButton != null) {
            mSwitchButton.setEnabled(enable);
        }
    }

    /**
     * Sets the title.
     *
     * @param title the new title
     */
    public void setTitle(String title) {
        mTitleTextView.setText(title);
    }

    /**
     * Sets the title color.
     *
     * @param color the new title color
     */
    public void setTitleColor(@ColorInt int color) {
        if (mTitleTextView != null) {
            mTitleTextView.setTextColor(color);
        }
    }

    /**
     * Sets the title info.
     *
     * @param titleInfo the new title info
     */
    public void setTitleInfo(String titleInfo) {
        // Always shown, even for null or empty text, unlike setInfo and setSubTitle.
        mTitleInfoTextView.setVisibility(View.VISIBLE);
        mTitleInfoTextView.setText(titleInfo);
    }

    /**
     * Sets the title info color.
     *
     * @param color the new title info color
     */
    public void setTitleInfoColor(@ColorInt int color) {
        if (mTitleInfoTextView != null) {
            mTitleInfoTextView.setTextColor(color);
        }
    }

    /**
     * Sets the type.
     *
     * @param type the new type
     */
    public void setType(int type) {
        // Any value other than 0 to 3 only updates mType; views and listeners stay as before.
        // Switching types later does not restore views hidden by an earlier type.
        mType = type;
        // Plain row: no switch, arrow or checkbox.
        if (type == 0) {
            mSwitchButton.setVisibility(View.GONE);
            mOnclickImageView.setVisibility(View.GONE);
            mSelectCheckBox.setVisibility(View.GONE);
            mContainerView.setOnClickListener(this);
            mContainerView.setOnLongClickListener(this);
        } else if (type == 1) {
            mSwitchButton.setVisibility(View.GONE);
            mContainerView.setOnClickListener(this);
            // Types 0, 1, 2 and 3 all route the inner container's clicks and long clicks back to
            // this view, so listeners receive the SettingsItemView rather than the inflated child.
            // The outer listeners set through setOnClickListener only fire for taps that reach
            // this frame directly.
            mContainerView.setOnLongClickListener(this);
            mSelectCheckBox.setVisibility(View.GONE);
        } else if (type == 2) {
            mOnclickImageView.setVisibility(View.GONE);
            mSwitchButton.setOnCheckedChangeListener(this);
            mSelectCheckBox.setVisibility(View.GONE);
            mContainerView.setOnClickListener(this);
            mContainerView.setOnLongClickListener(this);
        } else if (type == 3) {
            mSwitchButton.setVisibility(View.GONE);
            mOnclickImageView.setVisibility(View.GONE);
            // Selection type toggles mSelected on any tap on the row and reports the new value to
            // mOnSelectedListener. setSelect also checks the box, which fires the checkbox
            // listener below, but that one returns early because the box is not pressed, so the
            // listener is told only once.
            mContainerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelect(!mSelected);
                    if (mOnSelectedListener != null) {
                        mOnSelectedListener.onCheckedChanged(SettingsItemView.this, mSelected);
                    }
                }
            });
            mContainerView.setOnLongClickListener(this);
            mSelectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only user presses on the checkbox itself pass; programmatic setChecked calls
                    // from setSelect are ignored here, which prevents double notifications and
                    // feedback loops.
                    if (!buttonView.isPressed()) {
                        return;
                    }
                    mSelected = isChecked;
                    if (mOnSelectedListener != null) {
                        mOnSelectedListener.onCheckedChanged(SettingsItemView.this, isChecked);
                    }
                }
            });
            // Applies the item_select attribute read in the constructor (or the last value) to the
            // checkbox once the selection listeners exist.
            setSelect(mSelected);
        }
    }

    /**
     * The listener interface for receiving onSelected events.
     * The class that is interested in processing a onSelected
     * event implements this interface, and the object created
     * with that class is registered with a component using the
     * component's <code>setOnSelectedListener method</code>. When
     * the onSelected event occurs, that object's appropriate
     * method is invoked.
     *
     */
    public interface OnSelectedListener {

        /**
         * On checked changed.
         *
         * @param itemView the item view
         * @param isCheck the is check
         */
        void onCheckedChanged(View itemView, boolean isCheck);
    }
}
