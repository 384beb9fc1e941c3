/*
 * Dialog with a cancel button and a Sleep check box from the dialog_more layout. The layout is set
 * and the listeners are bound on every show(), so setMoreTypeBg only works after showing. Each
 * click goes first to the plain click listener and, for the Sleep box, also to onMoreClickListener
 * with MoreType.Sleep.
 */
package com.veldevan.cameraipc009.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;

import com.veldevan.cameraipc009.R;

public class MoreDialog extends AlertDialog implements View.OnClickListener {
    private static final String TAG = "MoreDialog";
    private CheckBox mCheckBox;

    public enum MoreType {
        Sleep
    }

    public MoreDialog(Context context, int themeResId) {
        super(context, themeResId);
        // The enter and exit animations come from the dialog_anim style set on the window
        // attributes.
        getWindow().getAttributes().windowAnimations = R.style.dialog_anim;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The plain click listener is cleared on every dismiss, so it must be set again before the
        // next show if it is still wanted.
        mListener = null;
    }

    @Override
    public void show() {
        super.show();
        // Content is set after super.show(), and views are looked up only after that, since
        // findViewById needs the layout in place.
        init();
        initViews();
    }

    private void init() {
        getWindow().setContentView(R.layout.dialog_more);
    }

    private View.OnClickListener mListener;

    public void setOnClickListener(View.OnClickListener listener) {
        mListener = listener;
    }

    private void initViews() {
        findViewById(R.id.tvCancel).setOnClickListener(this);
        mCheckBox = findViewById(R.id.bottom_tvSleep);
        mCheckBox.setOnClickListener(this);
    }

    public void setMoreTypeBg(MoreType moreType, int resId) {
        if (moreType == MoreType.Sleep) {
            // Replaces the check box's top drawable; mCheckBox stays null until show() has run.
            Drawable top = getContext().getResources().getDrawable(resId);
            mCheckBox.setCompoundDrawablesRelativeWithIntrinsicBounds(null, top, null, null);
        }
    }


    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onClick(v);
        }
        // Sleep clicks reach both listeners, while the cancel button only reaches mListener.
        if (v.getId() == R.id.bottom_tvSleep) {
            notifyMoreClickListener(v, MoreType.Sleep);
        }
    }

    private void notifyMoreClickListener(View v, MoreType moreType) {
        if (onMoreClickListener != null) {
            onMoreClickListener.onClick(v, moreType);
        }
    }

    private onMoreClickListener onMoreClickListener;

    public void setOnMoreClickListener(MoreDialog.onMoreClickListener onMoreClickListener) {
        this.onMoreClickListener = onMoreClickListener;
    }

    public interface onMoreClickListener {
        void onClick(View v, MoreType moreType);
    }
}
