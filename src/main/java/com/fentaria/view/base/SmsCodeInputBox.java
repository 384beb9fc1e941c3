/*
 * Adds to SmsCodeWidget a startTimer without arguments that starts the countdown with
 * DEFAULT_COUNT.
 */
package com.fentaria.view.base;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The verification-code box whose countdown runs for the default time.
 */
public class SmsCodeInputBox extends SmsCodeWidget {

    public SmsCodeInputBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startTimer() {
        startTimer(DEFAULT_COUNT);
    }
}
