/*
 * Listens to every global layout pass while attached and compares the window's visible frame with
 * the root view's height to estimate the keyboard height. Bottom padding is reset only when that
 * estimate changes, so repeated passes with the same keyboard trigger no new layout.
 */
package com.veldevan.imifeedbackmodule.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Root of the feedback detail page: while the soft keyboard covers the lower part of the window,
 * the layout pads its bottom by the covered height, so the reply box at the bottom stays above
 * the keyboard.
 */
public class AutoKeyboardConstraintLayout extends ConstraintLayout {

    private final Rect mVisibleFrame = new Rect();
    private int mBasePaddingBottom;
    private int mKeyboardHeight;

    private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = this::checkKeyboard;

    public AutoKeyboardConstraintLayout(Context context) {
        this(context, null);
    }

    public AutoKeyboardConstraintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoKeyboardConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Padding set in XML is read once here and kept as the base. A setPadding call from
        // elsewhere is overwritten at the next keyboard change.
        mBasePaddingBottom = getPaddingBottom();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed before super so the listener stops once the view leaves the window.
        getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        super.onDetachedFromWindow();
    }

    public int getKeyboardHeight() {
        return mKeyboardHeight;
    }

    private void checkKeyboard() {
        getWindowVisibleDisplayFrame(mVisibleFrame);
        int rootHeight = getRootView().getHeight();
        int covered = rootHeight - mVisibleFrame.bottom;
        // Below a sixth of the window it is a navigation bar, not a keyboard.
        int keyboard = covered > rootHeight / 6 ? covered : 0;
        if (keyboard != mKeyboardHeight) {
            mKeyboardHeight = keyboard;
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), mBasePaddingBottom + keyboard);
        }
    }
}
