/*
 * Builds in code a row made of a single-line EditText, which takes the free width, followed by a
 * fixed-size clear button. One helper, updateClearButton, decides the button's visibility. It runs
 * on every text change, on every focus change and when clearing is switched, so the button shows
 * only while clearing is on and the field is enabled, focused and non-empty. The other methods
 * pass text, hint, watchers and the password mode through to the inner field.
 */
package com.fentaria.view.base;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.LinearLayout;

/**
 * A one-line text field with a clear button at its end; the button shows while the field has
 * focus and text (when clearing is on).
 */
public class IMIInputBoxWithClear extends LinearLayout {

    private final EditText editText;
    private final TextView clearButton;
    private boolean showClearBtn = true;

    public IMIInputBoxWithClear(Context context) {
        this(context, null);
    }

    public IMIInputBoxWithClear(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        editText = new EditText(context);
        editText.setSingleLine(true);
        // No background, so the row's own background frames both the field and the button.
        editText.setBackground(null);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        clearButton = new TextView(context);
        clearButton.setText("\u2715");
        clearButton.setGravity(Gravity.CENTER);
        clearButton.setVisibility(GONE);
        // Clearing the text fires the watcher below, which hides the button again.
        clearButton.setOnClickListener(v -> editText.setText(""));
        // A 24 dp square, e.g. 72 px at density 3.
        int size = (int) (24 * context.getResources().getDisplayMetrics().density);
        addView(clearButton, new LayoutParams(size, size));

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearButton();
            }
        });
        // Losing focus hides the button. Setting another focus listener on the field through
        // getEditText replaces this one, and the button then stops following focus.
        editText.setOnFocusChangeListener((v, hasFocus) -> updateClearButton());
    }

    private void updateClearButton() {
        // The enabled state is read only when one of these events occurs; disabling the field
        // later does not by itself hide a button that is showing.
        boolean show = showClearBtn && editText.isEnabled() && editText.hasFocus()
                && !TextUtils.isEmpty(editText.getText());
        clearButton.setVisibility(show ? VISIBLE : GONE);
    }

    public EditText getEditText() {
        return editText;
    }

    /** The clear button (a "✕" text). */
    public TextView getClearTextView() {
        return clearButton;
    }

    public void setShowClearBtn(boolean show) {
        this.showClearBtn = show;
        updateClearButton();
    }

    /**
     * Watchers go to the inner field, so they see the same events as the clear-button logic.
     */
    public void addTextChangedListener(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    public void setInputHint(String hint) {
        editText.setHint(hint);
    }

    public String getEditTextContent() {
        return editText.getText().toString();
    }

    public void setEditText(String text) {
        editText.setText(text);
        // The cursor moves to the end of the new text; a null text skips that step.
        if (text != null) {
            editText.setSelection(text.length());
        }
    }

    /** Hides the text (password) or shows it; the cursor stays at the end. */
    public void setPassword(boolean password) {
        editText.setTransformationMethod(password
                ? PasswordTransformationMethod.getInstance()
                : HideReturnsTransformationMethod.getInstance());
        // The cursor is put at the end after the switch, e.g. index 6 for a 6-character password.
        editText.setSelection(editText.getText().length());
    }
}
