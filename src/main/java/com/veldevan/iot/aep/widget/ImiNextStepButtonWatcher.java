/*
 * Extends NextStepButtonWatcher so the parent's handling runs first on every text event, and then
 * passes the same event to one optional extra TextWatcher set through setTextWatcher.
 */
package com.veldevan.iot.aep.widget;

import android.text.Editable;
import android.text.TextWatcher;

public class ImiNextStepButtonWatcher extends NextStepButtonWatcher {
    /**
     * Holds a single extra watcher: a later setTextWatcher call replaces it, and null stops the
     * forwarding.
     */
    private TextWatcher mTextWatcher;

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
        if (mTextWatcher != null) {
            mTextWatcher.onTextChanged(s, start, before, count);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        super.beforeTextChanged(s, start, count, after);
        if (mTextWatcher != null) {
            mTextWatcher.beforeTextChanged(s, start, count, after);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        if (mTextWatcher != null) {
            mTextWatcher.afterTextChanged(s);
        }
    }

    /**
     * 设置额外的文本监听
     */
    public void setTextWatcher(TextWatcher textWatcher) {
        this.mTextWatcher = textWatcher;
    }
}
