/*
 * Builds a three-column grid of twelve keys and reports taps to one listener. Each key maps to an
 * int code: digits to themselves, delete to -1 and back to -2.
 */
package com.fentaria.view.verify;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.GridLayout;
import android.widget.TextView;

/**
 * A number pad for PIN entry: 1-9, then back, 0 and delete.
 */
public class PinSoftKeyboard extends GridLayout {

    private OnPinSoftKeyboardClickListener clickListener;

    public interface OnPinSoftKeyboardClickListener {
        void onNumberClick(int number);

        void onDeleteClick();

        void onBackClick();
    }

    public PinSoftKeyboard(Context context) {
        this(context, null);
    }

    public PinSoftKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Keys fill the grid in add order, three per row: 1 2 3, 4 5 6, 7 8 9, then back, 0,
        // delete.
        setColumnCount(3);
        for (int i = 1; i <= 9; i++) {
            addKey(String.valueOf(i), i);
        }
        addKey("\u2190", -2);
        addKey("0", 0);
        addKey("\u232B", -1);
    }

    private void addKey(String label, final int value) {
        TextView key = new TextView(getContext());
        key.setText(label);
        key.setGravity(Gravity.CENTER);
        key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        int height = (int) (56 * getResources().getDisplayMetrics().density);
        // Width 0 with column weight 1 shares each row equally among its three keys; each key is
        // 56 dp tall.
        LayoutParams params = new LayoutParams(spec(UNDEFINED, 1f), spec(UNDEFINED, 1f));
        params.width = 0;
        params.height = height;
        key.setOnClickListener(v -> {
            // With no listener set, taps are ignored.
            if (clickListener == null) {
                return;
            }
            // Codes below 0 other than -1 are treated as back.
            if (value >= 0) {
                clickListener.onNumberClick(value);
            } else if (value == -1) {
                clickListener.onDeleteClick();
            } else {
                clickListener.onBackClick();
            }
        });
        addView(key, params);
    }

    public void setClickListener(OnPinSoftKeyboardClickListener listener) {
        this.clickListener = listener;
    }
}
