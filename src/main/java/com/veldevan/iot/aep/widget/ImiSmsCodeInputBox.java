/*
 * Provides an SMS-code input row whose send button enforces a growing cooldown. The constructor
 * applies XML attributes to the inherited edit text and forwards button clicks to the listener set
 * by addSendClickListener. startTimer disables the button, then a Timer ticks each second and
 * posts countdown text through the main-thread handler until it restores the button.
 */
package com.veldevan.iot.aep.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.veldevan.iot.login.R;
import com.fentaria.view.base.AbsInputBoxWrapper;

import java.util.Timer;
import java.util.TimerTask;

public class ImiSmsCodeInputBox extends AbsInputBoxWrapper {
    /**
     * Field initializers run after the superclass constructor, so this lookup finds the button
     * only if that view already exists by then.
     */
    protected Button sendButton = findViewById(R.id.send);
    //倒计时文案
    protected String waitText = getResources().getString(R.string.imi_account_text_count_down);
    protected String disabledColor = "#B2B2B2";

    protected String sendText = getResources().getString(R.string.imi_account_text_re_sms_code_get);
    protected String enabledColor = "#496EE0";
    protected Handler handler = new Handler(Looper.getMainLooper());
    //发送按钮点击事件
    protected View.OnClickListener sendClickListener;
    private boolean isRunningTimer = false;

    public ImiSmsCodeInputBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.input_box);
        int inputType = typedArray.getInt(R.styleable.input_box_attrs_editText_inputType, 0);
        // Zero means the attribute is absent, so the default input type stays.
        if (0 != inputType) {
            inputBox.getEditText().setInputType(inputType);
        }

        String hint = typedArray.getString(R.styleable.input_box_attrs_editText_hint);
        inputBox.getEditText().setHint(hint);

        int maxLength = typedArray.getInt(R.styleable.input_box_attrs_input_maxLength, 0);
        // A positive value replaces any existing filters with one LengthFilter; zero leaves them
        // untouched.
        if (maxLength > 0) {
            InputFilter inputFilter = new InputFilter.LengthFilter(maxLength);
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = inputFilter;
            inputBox.getEditText().setFilters(filterArray);
        }
        typedArray.recycle();

        sendButton.setOnClickListener(view -> {
            if (null != sendClickListener) {
                // The listener receives this box, not the button, as its view; clicks do nothing
                // until one is set.
                sendClickListener.onClick(ImiSmsCodeInputBox.this);
            }
        });
        sendButton.setText(R.string.imi_account_text_sms_code_get);
    }

    public void addSendClickListener(View.OnClickListener listener) {
        this.sendClickListener = listener;
    }

    public String geWaitText() {
        return waitText;
    }

    @Override
    public int getLayoutId(Context context) {
        return R.layout.imi_sdk_openaccount_sms_code_input_box;
    }

    public Button getSend() {
        return sendButton;
    }

    public String getSendText() {
        return sendText;
    }

    public boolean isRunningTimer() {
        return isRunningTimer;
    }

    public void seWaitText(String waitText) {
        this.waitText = waitText;
    }

    public void setSendText(String sendText) {
        this.sendText = sendText;
    }

    private int multiple = 1;
    private static final int MAX_MULTIPLE = 5;

    public void startTimer() {

        final Timer timer = new Timer();
        Log.d("TAG", "startTimer: Timer " + multiple);

        // multiple is incremented after scheduling and can reach six, so it is clamped here:
        // successive calls give 60, 120, 180, 240, 300, then 300 seconds.
        if (multiple > MAX_MULTIPLE) {
            multiple = MAX_MULTIPLE;
        }
        // The first tick runs immediately, then every second; with multiple 1 the button shows 60
        // down to 1, and the sixty-first tick restores it.
        timer.schedule(new TimerTask() {
            //当前发送计时
            private int counter = 60 * multiple;

            @Override
            public void run() {
                //修改ui必须在ui线程
                handler.post(() -> {
                    if (counter > 0) {
                        // The wait text serves as a format string with the remaining seconds as
                        // its argument.
                        sendButton.setText(String.format(geWaitText(), counter));
                    } else {
                        sendButton.setText(getSendText());
                        sendButton.setTextColor(Color.parseColor(enabledColor));
                        sendButton.setEnabled(true);
                        timer.cancel();
                        isRunningTimer = false;
                    }
                    counter--;
                });
            }
        }, 0, 1000);
        // Called on the main thread, this disables the button before any posted tick runs.
        sendButton.setEnabled(false);
        sendButton.setTextColor(Color.parseColor(disabledColor));
        isRunningTimer = true;
        multiple ++;

    }
}
