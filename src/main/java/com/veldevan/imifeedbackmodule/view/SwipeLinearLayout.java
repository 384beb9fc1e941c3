/*
 * Shows or hides the menu by changing the row's horizontal scroll offset, not by moving children:
 * offset 0 shows the menu, and an offset equal to the menu's width hides it. mMenuOpen holds the
 * wanted state. Every layout pass snaps the offset back to that state unless an animation is
 * running, so a row that is laid out again keeps its menu state.
 */
package com.veldevan.imifeedbackmodule.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A horizontal row whose first child is a menu (the record list's select box) kept scrolled out
 * of sight on the left: openMenu slides the row right so the menu shows, closeMenu hides it again.
 * The duration is in milliseconds; 0 moves at once.
 */
public class SwipeLinearLayout extends LinearLayout {

    private static final int DEFAULT_DURATION = 200;

    private boolean mMenuOpen;
    private ValueAnimator mAnimator;

    public SwipeLinearLayout(Context context) {
        this(context, null);
    }

    public SwipeLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mAnimator == null || !mAnimator.isRunning()) {
            scrollTo(mMenuOpen ? 0 : getMenuWidth(), 0);
        }
    }

    private int getMenuWidth() {
        // With fewer than two children there is no menu to hide, so the width is 0 and both states
        // scroll to 0.
        if (getChildCount() < 2) {
            return 0;
        }
        View menu = getChildAt(0);
        LayoutParams lp = (LayoutParams) menu.getLayoutParams();
        // Margins count toward the width. For example, a 48 px box with 8 px margins on each side
        // hides at offset 64.
        return menu.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
    }

    public boolean isMenuOpen() {
        return mMenuOpen;
    }

    public void openMenu() {
        openMenu(DEFAULT_DURATION);
    }

    public void openMenu(int duration) {
        mMenuOpen = true;
        smoothScrollTo(0, duration);
    }

    public void closeMenu() {
        closeMenu(DEFAULT_DURATION);
    }

    public void closeMenu(int duration) {
        mMenuOpen = false;
        smoothScrollTo(getMenuWidth(), duration);
    }

    private void smoothScrollTo(int x, int duration) {
        // Cancelling the running animator first stops two animations from fighting over scrollX
        // when open and close come in quick succession.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // A duration of 0, or an offset already reached, jumps at once. The cancelled animator is
        // no longer running, so onLayout resumes snapping.
        if (duration <= 0 || getScrollX() == x) {
            scrollTo(x, 0);
            return;
        }
        mAnimator = ValueAnimator.ofInt(getScrollX(), x);
        mAnimator.setDuration(duration);
        mAnimator.addUpdateListener(animation -> scrollTo((Integer) animation.getAnimatedValue(), 0));
        mAnimator.start();
    }
}
