/*
 * Provides a password field on top of `AbsInputBoxWrapper` using the `imi_password_input_box`
 * layout. Its wrapped `EditText` gets password input type, a hint from the `input_box` attributes
 * and no clear button. An eye `ImageButton` flips `isPassword`, passes it to
 * `inputBox.setPassword` and swaps the icon. `eyeArray[0]` is shown while the text is visible and
 * `eyeArray[1]` while it is hidden.
 */
package com.fentaria.view.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.DrawableRes;

import com.fentaria.view.guideview.DimenUtil;
import com.xiaomi.common.R;

public class PasswordInputBox extends AbsInputBoxWrapper {

    private boolean isPassword = true;

    @DrawableRes
    private int eyeArray[] = new int[]{R.drawable.icon_eye, R.drawable.icon_noeye};

    /**
     * The constructor has already shown the default hidden-state icon, so a new array only takes
     * effect on the next toggle. It must hold at least two entries.
     */
    public void eyeIconArray(@DrawableRes int[] eyeArray) {
        this.eyeArray = eyeArray;
    }

    public PasswordInputBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor preview, all `EditText` and eye-button setup is skipped.
        if (isInEditMode()) {
            return;
        }
        final ImageButton eyeButton = findViewById(R.id.open_eye);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.input_box);
        String hint = typedArray.getString(R.styleable.input_box_attrs_editText_hint);
        inputBox.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        inputBox.getEditText().setHint(hint);
        inputBox.getEditText().setTypeface(Typeface.SANS_SERIF);
        inputBox.setShowClearBtn(false);
        typedArray.recycle();

        eyeButton.setImageResource(eyeArray[1]);
        inputBox.setPassword(isPassword);
        eyeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isPassword = !isPassword;
                inputBox.setPassword(isPassword);
                if (isPassword) {
                    eyeButton.setImageResource(eyeArray[1]);
                } else {
                    eyeButton.setImageResource(eyeArray[0]);
                }
            }
        });
    }


    @Override
    public int getLayoutId(Context context) {
        return R.layout.imi_password_input_box;
    }

    /**
     * Arguments are in dp and converted to pixels with `DimenUtil.dp2px` before being applied to
     * the wrapped `inputBox`.
     */
    public void setInputPadding(int left, int top, int right, int bottom){
        if(inputBox != null){
            inputBox.setPadding(DimenUtil.dp2px(getContext(), left),
                    DimenUtil.dp2px(getContext(), top),
                    DimenUtil.dp2px(getContext(), right),
                    DimenUtil.dp2px(getContext(), bottom));
        }
    }

}
