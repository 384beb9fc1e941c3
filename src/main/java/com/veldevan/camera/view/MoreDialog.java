/*
 * onCreate inflates the sheet, pins its window to the bottom at full width and wires up the three
 * taps. Item icons can be set before or after the dialog is first shown: setMoreTypeBg stores the
 * resource and applies it at once if the ImageView exists, and onCreate applies any stored value.
 * Listeners are read at tap time, so they may be set or replaced at any point.
 */
package com.veldevan.camera.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.veldevan.camera.R;

/**
 * The "more" sheet of the live page, at the bottom of the screen: sleep (turns the camera off or
 * on) and calibration (re-centres the pan-tilt motor), and a cancel button. A tap on an item goes
 * to the OnMoreClickListener with its MoreType, a tap on cancel to the plain click listener.
 */
public class MoreDialog extends Dialog {

    public enum MoreType {
        Sleep,
        Calibration
    }

    /**
     * While null, taps on the sleep or calibration row do nothing.
     */
    private onMoreClickListener mOnMoreClickListener;
    /**
     * While null, cancel just dismisses the sheet. Once set, closing the sheet is left to this
     * listener.
     */
    private View.OnClickListener mOnClickListener;
    private ImageView mIvSleep;
    private ImageView mIvCalibration;
    /**
     * Integer rather than int, so null means no icon was chosen and the layout's own image stays.
     */
    private Integer mSleepBg;
    private Integer mCalibrationBg;

    public MoreDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_camera_more);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        mIvSleep = findViewById(R.id.iv_more_sleep);
        mIvCalibration = findViewById(R.id.iv_more_calibration);
        // The click is wired to the whole row (ll_...), not only its icon.
        findViewById(R.id.ll_more_sleep).setOnClickListener(v -> notifyMoreClick(v, MoreType.Sleep));
        findViewById(R.id.ll_more_calibration).setOnClickListener(v -> notifyMoreClick(v, MoreType.Calibration));
        findViewById(R.id.tvCancel).setOnClickListener(v -> {
            if (mOnClickListener != null) {
                mOnClickListener.onClick(v);
            } else {
                dismiss();
            }
        });
        // Applies icons that were chosen before the views existed.
        if (mSleepBg != null) {
            mIvSleep.setImageResource(mSleepBg);
        }
        if (mCalibrationBg != null) {
            mIvCalibration.setImageResource(mCalibrationBg);
        }
    }

    private void notifyMoreClick(View view, MoreType moreType) {
        if (mOnMoreClickListener != null) {
            mOnMoreClickListener.onClick(view, moreType);
        }
    }

    public void setOnMoreClickListener(onMoreClickListener listener) {
        mOnMoreClickListener = listener;
    }

    /**
     * Used only for the cancel button. Item taps go to setOnMoreClickListener instead.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    /**
     * The icon of an item (e.g. sleep on / off); kept until the sheet is shown when it isn't yet.
     */
    public void setMoreTypeBg(MoreType moreType, int drawableRes) {
        // Any type other than Sleep takes the calibration branch.
        if (moreType == MoreType.Sleep) {
            mSleepBg = drawableRes;
            if (mIvSleep != null) {
                mIvSleep.setImageResource(drawableRes);
            }
        } else {
            mCalibrationBg = drawableRes;
            if (mIvCalibration != null) {
                mIvCalibration.setImageResource(drawableRes);
            }
        }
    }

    public interface onMoreClickListener {
        void onClick(View view, MoreType moreType);
    }
}
