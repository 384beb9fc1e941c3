/*
 * Keeps a list of fields and one button, and on every text change re-checks that each listed field
 * is non-empty, setting the button's enabled state from the result. addEditTexts only records
 * fields. This watcher must also be added to each field with addTextChangedListener, or typing
 * there will not update the button.
 */
package com.fentaria.view;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Enables the next-step button only while every watched field has text.
 */
public class NextStepButtonWatcher implements TextWatcher {

    private final List<EditText> editTexts = new ArrayList<>();
    private View nextStepButton;

    public void setNextStepButton(View button) {
        this.nextStepButton = button;
        // The button takes the current state at once, so fields filled before this call are
        // already counted.
        updateButton();
    }

    public View getNextStepButton() {
        return nextStepButton;
    }

    public void addEditTexts(EditText... texts) {
        // A null array and null entries are ignored, and a field already in the list is not added
        // twice.
        if (texts == null) return;
        for (EditText text : texts) {
            if (text != null && !editTexts.contains(text)) {
                editTexts.add(text);
            }
        }
        updateButton();
    }

    /**
     * With no fields listed, the loop finds nothing empty and returns true. Whitespace counts as
     * text here, since nothing is trimmed.
     */
    public boolean isAllFilled() {
        for (EditText text : editTexts) {
            if (TextUtils.isEmpty(text.getText())) {
                return false;
            }
        }
        return true;
    }

    private void updateButton() {
        if (nextStepButton != null) {
            nextStepButton.setEnabled(isAllFilled());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateButton();
    }
}
