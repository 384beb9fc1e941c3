/*
 * Builds a horizontal row in its constructor. It inflates the subclass's layout into itself, then
 * searches the result depth-first for the first IMIInputBoxWithClear. When the search finds
 * nothing it creates one, so inputBox is always set once construction ends and getEditText can
 * rely on it.
 */
package com.fentaria.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * An input box with extra controls (send button, eye button, ...): the subclass's layout is
 * inflated into this view and its {@link IMIInputBoxWithClear} becomes {@link #inputBox}. When
 * the layout holds none, a new one is put first.
 */
public abstract class AbsInputBoxWrapper extends LinearLayout {

    protected IMIInputBoxWithClear inputBox;

    public AbsInputBoxWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Called from the constructor, before the subclass's own fields are initialised, so an
        // override must not rely on them. Returning 0 skips inflation.
        int layoutId = getLayoutId(context);
        if (layoutId != 0) {
            LayoutInflater.from(context).inflate(layoutId, this, true);
        }
        inputBox = findInputBox(this);
        if (inputBox == null) {
            inputBox = new IMIInputBoxWithClear(context);
            // Width 0 with weight 1 lets the new box take all the space left by the other
            // controls, at the front of the row.
            addView(inputBox, 0, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    /**
     * Checks the view itself and then its children in order, returning the first match, so a
     * layout holding two boxes yields the earlier one.
     */
    private static IMIInputBoxWithClear findInputBox(View view) {
        if (view instanceof IMIInputBoxWithClear) {
            return (IMIInputBoxWithClear) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                IMIInputBoxWithClear found = findInputBox(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The layout of the controls around the input box. */
    public abstract int getLayoutId(Context context);

    public IMIInputBoxWithClear getInputBoxWithClear() {
        return inputBox;
    }

    public EditText getEditText() {
        return inputBox.getEditText();
    }
}
