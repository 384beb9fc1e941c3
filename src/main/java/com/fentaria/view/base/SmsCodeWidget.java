/*
 * Provides an SMS verification-code input with a send button and a resend countdown. The
 * constructor applies input type, hint and maximum length from the `input_box` attributes. It also
 * wires the send button to forward clicks to the registered listener, but only while the active
 * network is connected. `startTimer` disables the button and runs a `java.util.Timer` that ticks
 * every second on its own thread. Each tick posts to a main-looper `Handler`, which shows
 * `waitText(n)` until the count reaches 0 and then restores the send label. `setSendEnable` and
 * `cancelTimer` end the countdown early, and `isRunningTimer` reports its state.
 */
package com.fentaria.view.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.veldevan.common.application.BaseApp;
import com.xiaomi.common.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Title:带倒计时的短信验证码输入框
 */
public class SmsCodeWidget extends AbsInputBoxWrapper {

    /**
     * `Timer` tasks run on a background thread, so every change to `mSend` is posted through this
     * main-thread handler.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private View.OnClickListener sendClickListener;

    private final Button mSend;

    private Timer timer;

    //默认倒计时为60s
    public static final int DEFAULT_COUNT = 60;

    private boolean isRunningTimer = false;

    /**
     * Field initializers run after the superclass constructor, so `getResources()` is available
     * here.
     */
    protected String waitText = getResources().getString(R.string.imi_resend_verification_code);

    protected String waitColor = "#CCCCCC";

    protected String sendText = getResources().getString(R.string.imi_account_text_re_sms_code_get);

    protected String sendColor = "#4A70A5";


    public SmsCodeWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 初始化发送验证码按钮
        mSend = findViewById(R.id.send);

        if (isInEditMode()) {
            return;
        }

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.input_box);
        // 0 means the attribute is absent; the input type from the layout is then left as it is.
        int inputType = typedArray.getInt(R.styleable.input_box_attrs_editText_inputType, 0);
        String hint = typedArray.getString(R.styleable.input_box_attrs_editText_hint);
        if (inputType != 0) {
            inputBox.getEditText().setInputType(inputType);
        }
        inputBox.getEditText().setHint(hint);

        int maxLength = typedArray.getInt(R.styleable.input_box_attrs_input_maxLength, 0);
        // A value of 0 or below adds no filter. A positive value replaces any filters already on
        // the `EditText` with a single length limit.
        if (maxLength > 0) {
            inputBox.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }

        typedArray.recycle();


        mSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looked up on each click, so later changes in connectivity are seen.
                NetworkInfo networkInfo = ((ConnectivityManager) BaseApp.getContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                // Clicks while offline, or before a listener is set, are silently ignored.
                if (sendClickListener != null && networkInfo != null && networkInfo.isAvailable()
                        && networkInfo.isConnected()) {
                    sendClickListener.onClick(SmsCodeWidget.this);
                }
            }
        });
    }

    public void addSendClickListener(View.OnClickListener sendClickListener) {

        // The listener is always kept; connectivity is checked when the send button is clicked.
        this.sendClickListener = sendClickListener;

    }

    /**
     * 开始启动定时器
     */
    public void startTimer(final int timeSecond) {

        // Cancels any running timer before starting a new countdown.
        if (timer != null) {
            timer.cancel();
        }
        // The local copy lets a late tick cancel the `Timer` it belongs to, not one started by a
        // later `startTimer` call.
        final Timer currentTimer = new Timer();
        timer = currentTimer;
        TimerTask timerTask = new TimerTask() {
            // The counter is read and decremented only inside the posted runnable, on the main
            // thread. For `startTimer(3)`, ticks at 0, 1 and 2 seconds show (3), (2) and (1). At 3
            // seconds the send label returns and the button is re-enabled.
            private int counter = timeSecond;

            public void run() {
                handler.post(() -> {

                    if (counter > 0) {
                        String text = getWaitText() + "(" + counter + ")";
                        mSend.setText(text);
                    } else {
                        mSend.setText(getSendText());
                        mSend.setTextColor(Color.parseColor(sendColor));
                        mSend.setEnabled(true);
                        currentTimer.cancel();
                        isRunningTimer = false;
                    }

                    counter--;
                });
            }
        };

        // A zero initial delay makes the first label appear at once, with one-second steps after
        // that.
        timer.schedule(timerTask, 0, 1000);
        mSend.setEnabled(false);
        mSend.setTextColor(Color.parseColor(waitColor));

        isRunningTimer = true;
    }


    /**
     * Only stops the ticks. The button stays disabled with its last label and `isRunningTimer`
     * stays true; `setSendEnable` restores both.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Cancels the timer but keeps the reference, then restores the send label, colour and enabled
     * state at once.
     */
    public void setSendEnable() {
        if (timer != null) {
            timer.cancel();
        }
        mSend.setText(getSendText());
        mSend.setTextColor(Color.parseColor(sendColor));
        mSend.setEnabled(true);

        isRunningTimer = false;
    }

    public void setSendDisable() {
    }

    public String getWaitText() {
        return waitText;
    }

    /**
     * A new wait text appears from the next countdown tick onward.
     */
    public void seWaitText(String waitText) {
        this.waitText = waitText;
    }

    public String getSendText() {
        return sendText;
    }

    public void setSendText(String sendText) {
        this.sendText = sendText;
    }

    public void setCode(String code) {
        inputBox.setEditText(code);
    }

    public boolean isRunningTimer() {
        return isRunningTimer;
    }

    @Override
    public int getLayoutId(Context context) {
        return R.layout.imi_sms_code_input_box;
    }
}
