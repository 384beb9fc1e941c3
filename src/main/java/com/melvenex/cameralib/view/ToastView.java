/*
 * Displays a toast-like overlay with a title line, an optional icon and an optional button, and
 * hides it with a fade-out. A Handler bound to the Looper of the thread that constructs the view
 * runs the two actions in order. MSG_UPDATE_TITLE_TOAST rewrites the title and, while showTime is
 * on, reposts itself each second to show the time elapsed since startTime. MSG_DISMISS_TOAST
 * cancels both message kinds and fades the view out. Click listeners given for the button or the
 * icon are wrapped so the toast is dismissed along with the caller's action, and onFinishInflate
 * must have run before any setter, since it looks up the child views.
 */
package com.melvenex.cameralib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenex.cameralib.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ToastView extends FrameLayout {
    public static final int MSG_DISMISS_TOAST = 1;
    public static final int MSG_UPDATE_TITLE_TOAST = 2;
    public final static int SHOW_TOAST_TIME = 500;

    boolean enabled = false;
    /**
     * Base for the elapsed time shown while showTime is on; set at inflation and by reset.
     */
    long startTime;
    SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
    private final DateFormat mDateFormat = DateFormat.getDateTimeInstance();
    TextView titleView;
    ImageView iconView;
    Button button;
    /**
     * Prefix of the title; the elapsed or supplied time is appended right after it, with no
     * separator.
     */
    String message = "";
    boolean showTime;

    Handler messageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_TITLE_TOAST:
                    updateTitle();
                    break;
                case MSG_DISMISS_TOAST:
                    dismissToast();
                    break;
            }
        }
    };

    public ToastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The elapsed time is formatted as a duration, so no local zone offset may be added.
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, pads each to two digits and drops the
     * hour part when it is zero. For example, 3,725,000 ms gives 1 h, 2 min and 5 s and returns
     * 01:02:05, while 65,000 ms returns 01:05.
     */
    public static String converLongTimeToStr(long time) {
        long hour = time / (1000 * 60 * 60);
        long minute = (time % (1000 * 60 * 60)) / (1000 * 60);
        long sec = (time % (1000 * 60 * 60) % (1000 * 60) / 1000);
        String h = hour < 10 ? "0" + hour : hour + "";
        String m = minute < 10 ? "0" + minute : minute + "";
        String s = sec < 10 ? "0" + sec : sec + "";
        if (hour > 0) {
            return h + ":" + m + ":" + s;
        }
        return m + ":" + s;
    }

    private void dismissToast() {
        // Pending messages are cancelled first, so no delayed dismissal or title refresh runs
        // after the view is hidden.
        messageHandler.removeMessages(MSG_DISMISS_TOAST);
        messageHandler.removeMessages(MSG_UPDATE_TITLE_TOAST);
        Animation hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(hideAnimation);
        // From this point on, isDismissed reports true even while the fade-out animation is still
        // running.
        this.setVisibility(View.INVISIBLE);
    }

    private void updateTitle() {
        // With showTime on, the time since startTime is formatted as mm:ss and another refresh is
        // queued one second later, so the title keeps ticking. With showTime off, pending
        // refreshes are dropped and only the message is shown.
        if (showTime) {
            long time = System.currentTimeMillis() - startTime;
            Date date = new Date(time);
            titleView.setText(message + timeFormat.format(date));
            messageHandler.sendEmptyMessageDelayed(MSG_UPDATE_TITLE_TOAST, 1000);
        } else {
            titleView.setText(message);
            messageHandler.removeMessages(MSG_UPDATE_TITLE_TOAST);
        }
    }

    /**
     * 在指定时间后dismiss
     *
     * @param time ms单位
     */
    public void dismiss(int time) {
        Log.d("", "dismiss: time " + time);
        // A non-positive delay schedules nothing and keeps any earlier pending dismissal; a
        // positive delay replaces it.
        if (time > 0) {
            messageHandler.removeMessages(MSG_DISMISS_TOAST);
            messageHandler.sendEmptyMessageDelayed(MSG_DISMISS_TOAST, time);
        }
    }

    public boolean isDismissed() {
        // The toast counts as dismissed when it is detached from a parent or is INVISIBLE or GONE.
        return getParent() == null || getVisibility() != View.VISIBLE;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        startTime = System.currentTimeMillis();
        titleView = (TextView) findViewById(R.id.title);
        iconView = (ImageView) findViewById(R.id.icon);
        // The icon and button start hidden and only appear once a setter supplies content.
        iconView.setVisibility(GONE);
        button = (Button) findViewById(R.id.btn);
        button.setVisibility(GONE);
    }

    public void reset() {
        // Restarts the elapsed-time count shown while showTime is on.
        startTime = System.currentTimeMillis();
    }

    public void setBotton(int strResId, OnClickListener listener) {
        // Non-positive resource ids are ignored, so the button stays as it was.
        if (strResId > 0) {
            setBotton(getContext().getString(strResId), listener);
        }
    }

    public void setIconImage(Bitmap bitmap) {
        // A null bitmap hides the icon.
        if (bitmap != null) {
            iconView.setVisibility(VISIBLE);
            iconView.setImageBitmap(bitmap);
        } else {
            iconView.setVisibility(GONE);
        }
    }

    /**
     * The same wrapper is also set on the whole view, replacing any click listener that setBotton
     * set earlier, and the reverse also holds.
     */
    public void setIconOnClickListener(final OnClickListener listener) {
        if (listener != null) {
            ToastView.this.iconView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    listener.onClick(v);
                }
            });
            ToastView.this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    listener.onClick(v);
                }
            });
        }
    }

    public void setIconRes(int resourceId) {
        // Non-positive ids leave the current icon and its visibility as they are.
        if (resourceId > 0) {
            iconView.setVisibility(VISIBLE);
            iconView.setImageResource(resourceId);
        }
    }

    public void setMessage(String message) {
        this.message = message;
        updateTitle();
    }

    public void setShowTime(boolean show) {
        this.showTime = show;
        updateTitle();
    }

    public void setBotton(String str, final OnClickListener listener) {
        // Empty or null text leaves the button untouched. The wrapper calls dismiss(), which only
        // queues a message instead of hiding the view at once, and then calls the caller's
        // listener.
        if (!TextUtils.isEmpty(str)) {
            button.setVisibility(VISIBLE);
            button.setText(str);
            if (listener != null) {
                button.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismiss();
                        listener.onClick(v);
                    }
                });
                ToastView.this.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        listener.onClick(v);
                    }
                });
            }
        }
    }

    public void setMessage(int mRessId) {
        // A non-positive id keeps the previous message, but the title is refreshed either way.
        if (mRessId > 0) {
            this.message = getContext().getString(mRessId);
        }
        updateTitle();
    }

    /**
     * Queues an immediate dismissal without cancelling a delayed one; dismissToast clears both
     * message kinds when it runs.
     */
    public void dismiss() {
        messageHandler.sendEmptyMessage(MSG_DISMISS_TOAST);
    }

    /**
     * Shows a caller-supplied duration in milliseconds after the message, using
     * converLongTimeToStr. It does not stop the per-second refresh, which overwrites this text
     * while showTime is on.
     */
    public void updateTitle(int time) {
        (titleView).setText(message + converLongTimeToStr(time));
    }
}
