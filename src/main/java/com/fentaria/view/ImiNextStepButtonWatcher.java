/*
 * Extends the next-step watcher by passing each of the three text callbacks to one optional extra
 * watcher after the parent has handled it. A single registration on a field then drives both the
 * button and other logic.
 */
package com.fentaria.view;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * The next-step watcher that also forwards every text event to at most one extra watcher.
 */
public class ImiNextStepButtonWatcher extends NextStepButtonWatcher {

    private TextWatcher mTextWatcher;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        super.beforeTextChanged(s, start, count, after);
        if (mTextWatcher != null) {
            mTextWatcher.beforeTextChanged(s, start, count, after);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
        if (mTextWatcher != null) {
            mTextWatcher.onTextChanged(s, start, before, count);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The parent updates the button first, so the extra watcher already sees the button's new
        // enabled state.
        super.afterTextChanged(s);
        if (mTextWatcher != null) {
            mTextWatcher.afterTextChanged(s);
        }
    }

    /**
     * Replaces any earlier extra watcher; null stops the forwarding.
     */
    public void setTextWatcher(TextWatcher textWatcher) {
        this.mTextWatcher = textWatcher;
    }
}
