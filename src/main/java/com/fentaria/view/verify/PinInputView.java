/*
 * Holds up to four digits in a StringBuilder and redraws all four boxes after every change,
 * drawing a dot in each filled box. add and delete return the PIN so far, so a caller can act once
 * it reaches PIN_LENGTH. showError empties the PIN and paints red borders, which stay until a
 * digit is added or deleted or reset is called.
 */
package com.fentaria.view.verify;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.TranslateAnimation;
import android.view.animation.CycleInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Four boxes showing the digits of a PIN as dots as they are typed.
 */
public class PinInputView extends LinearLayout {

    public static final int PIN_LENGTH = 4;

    /**
     * Only digits are appended, so its length is the number of filled boxes.
     */
    private final StringBuilder pin = new StringBuilder();
    private final TextView[] boxes = new TextView[PIN_LENGTH];

    public PinInputView(Context context) {
        this(context, null);
    }

    public PinInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        float density = context.getResources().getDisplayMetrics().density;
        for (int i = 0; i < PIN_LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            // 48 dp square boxes with 6 dp side margins, e.g. 96 px boxes and 12 px margins at
            // density 2.
            LayoutParams params = new LayoutParams((int) (48 * density), (int) (48 * density));
            params.setMargins((int) (6 * density), 0, (int) (6 * density), 0);
            boxes[i] = box;
            addView(box, params);
        }
        refresh(false);
    }

    /** Adds a digit (ignored when the PIN is full) and returns the PIN so far. */
    public String add(int digit) {
        // A fifth digit and values outside 0..9 are dropped, and the returned string is then
        // unchanged.
        if (pin.length() < PIN_LENGTH && digit >= 0 && digit <= 9) {
            pin.append(digit);
            refresh(false);
        }
        return pin.toString();
    }

    /** Removes the last digit and returns the PIN so far. */
    public String delete() {
        if (pin.length() > 0) {
            pin.deleteCharAt(pin.length() - 1);
            refresh(false);
        }
        return pin.toString();
    }

    public void reset() {
        pin.setLength(0);
        refresh(false);
    }

    public String getPin() {
        return pin.toString();
    }

    /** Clears the wrong PIN, marks the boxes red and shakes them; the next digit clears the mark. */
    public void showError() {
        pin.setLength(0);
        refresh(true);
        // Moves up to 10 dp each way; CycleInterpolator(3) swings three times over 400 ms and ends
        // back at the start position.
        TranslateAnimation shake = new TranslateAnimation(0, 10 * getResources().getDisplayMetrics().density, 0, 0);
        shake.setInterpolator(new CycleInterpolator(3));
        shake.setDuration(400);
        startAnimation(shake);
    }

    private void refresh(boolean error) {
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < PIN_LENGTH; i++) {
            // A new border is made for each box on every call: red when error is true, light grey
            // otherwise.
            GradientDrawable border = new GradientDrawable();
            border.setCornerRadius(6 * density);
            border.setStroke((int) (1 * density), error ? Color.RED : Color.parseColor("#CCCCCC"));
            boxes[i].setBackground(border);
            boxes[i].setText(i < pin.length() ? "\u25CF" : "");
        }
    }
}
