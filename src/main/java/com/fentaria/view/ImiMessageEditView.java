/*
 * Watches its own text and reports only changes between blank and non-blank, where text made of
 * whitespace alone counts as blank. The shared lastEmpty flag holds the last known state.
 * setEditTextListener resets it from the current text and reports at once. After that, the watcher
 * added in the constructor calls the listener only when the state flips.
 */
package com.fentaria.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A message input that tells its listener whenever it turns empty or not empty.
 */
public class ImiMessageEditView extends AppCompatEditText {

    private OnEditTextListener listener;
    /**
     * Starts true to match a field that begins empty.
     */
    private boolean lastEmpty = true;

    public interface OnEditTextListener {
        void onEditTextEmpty(boolean isEmpty);
    }

    public ImiMessageEditView(Context context) {
        this(context, null);
    }

    public ImiMessageEditView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ImiMessageEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: typing "  " keeps empty true and calls nothing; typing "a" then flips
                // it to false and calls the listener once; further letters call nothing.
                boolean empty = TextUtils.isEmpty(s == null ? null : s.toString().trim());
                if (empty != lastEmpty) {
                    lastEmpty = empty;
                    if (listener != null) {
                        listener.onEditTextEmpty(empty);
                    }
                }
            }
        });
    }

    /** The listener is told the current state at once. */
    public void setEditTextListener(OnEditTextListener listener) {
        this.listener = listener;
        // Recomputed from the current text, so the value reported below matches the field even
        // before any change.
        lastEmpty = TextUtils.isEmpty(getText() == null ? null : getText().toString().trim());
        if (listener != null) {
            listener.onEditTextEmpty(lastEmpty);
        }
    }
}
