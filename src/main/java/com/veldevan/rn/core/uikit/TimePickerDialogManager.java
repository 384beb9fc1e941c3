/*
 * Backs a JS component that shows a 24-hour time picker inside an alert dialog; the host view
 * itself draws nothing and only holds the dialog state. Text, cancelable and button props are
 * written both to the builder, for a dialog not yet shown, and to the live dialog once it exists.
 * The hour and minute props go straight to the picker, while visible and timeout are only stored.
 * onAfterUpdateTransaction then shows, hides or schedules auto-hide after each prop batch. Button
 * clicks and dismissal reach JS as the direct events onConfirm (with hour and min), onCancel and
 * onDismiss on the host view's tag.
 */
package com.veldevan.rn.core.uikit;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;
import com.xiaomi.smarthome.common.ui.widget.TimePicker;

import java.util.Map;

public class TimePickerDialogManager extends SimpleViewManager {
    private static final String TAG = "MessageDialogManager";
    /**
     * JS refers to this component by this name.
     */
    private static String REACT_CLASS = "RCTTimePickerDialogManager";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    /**
     * The builder and picker are built from the current activity, not the themed context. No
     * dialog exists yet; the first visible update creates it from this builder.
     */
    @Override
    protected View createViewInstance(ThemedReactContext reactContext) {
        MessageDialogHostView dialogHostView = new MessageDialogHostView(reactContext);
        dialogHostView.mReactContext = reactContext;
        MLAlertDialog.Builder builder = new MLAlertDialog.Builder(reactContext.getCurrentActivity());
        TimePicker timePicker = new TimePicker(reactContext.getCurrentActivity());
        timePicker.setIs24HourView(true);
        dialogHostView.builder = builder;
        dialogHostView.timePicker = timePicker;
        builder.setView(timePicker);
        return dialogHostView;
    }

    /**
     * Setting both the builder and the live dialog means a title change after the first show still
     * takes effect.
     */
    @ReactProp(name = "title")
    public void setTitle(MessageDialogHostView dialogHostView, @Nullable String title) {
        if (dialogHostView.builder != null) {
            dialogHostView.builder.setTitle(title);
        }
        if (dialogHostView.mDialog != null) {
            dialogHostView.mDialog.setTitle(title);
        }

    }

    /**
     * The value goes directly to the picker, so it also changes an already open dialog.
     */
    @ReactProp(name = "defaultHour")
    public void setDefaultHour(MessageDialogHostView dialogHostView, @Nullable String hour) {
        if (dialogHostView.timePicker != null && !TextUtils.isEmpty(hour)) {
            // The hour arrives as a string; a null, empty or non-numeric value is skipped.
            try {
                dialogHostView.timePicker.setCurrentHour(Integer.parseInt(hour));
            } catch (NumberFormatException e) {
                Log.w(TAG, "invalid defaultHour: " + hour);
            }
        }
    }

    @ReactProp(name = "defaultMin")
    public void setDefaultMin(MessageDialogHostView dialogHostView, @Nullable String min) {
        if (dialogHostView.timePicker != null && !TextUtils.isEmpty(min)) {
            try {
                dialogHostView.timePicker.setCurrentMinute(Integer.parseInt(min));
            } catch (NumberFormatException e) {
                Log.w(TAG, "invalid defaultMin: " + min);
            }
        }
    }

    /**
     * Only stored here; onAfterUpdateTransaction applies it once the whole prop batch has arrived.
     */
    @ReactProp(name = "visible")
    public void setVisible(MessageDialogHostView dialogHostView, boolean visible) {
        dialogHostView.mVisible = visible;
    }

    /**
     * Used as the postDelayed delay, so it is in milliseconds. For example, 3000 hides the dialog
     * about 3000 ms after it is shown, and 0 or a negative value turns auto-hide off.
     */
    @ReactProp(name = "timeout")
    public void setTimeout(MessageDialogHostView dialogHostView, int ss) {
        dialogHostView.mTimeout = ss;
    }

    /**
     * When the prop is unset or removed, React Native passes the default true, so the dialog
     * becomes cancelable again.
     */
    @ReactProp(name = "cancelable", defaultBoolean = true)
    public void setCancelable(MessageDialogHostView dialogHostView, @Nullable boolean cancelable) {
        if (dialogHostView.builder != null) {
            dialogHostView.builder.setCancelable(cancelable);
        }
        if (dialogHostView.mDialog != null) {
            dialogHostView.mDialog.setCancelable(cancelable);
        }
    }


    @ReactProp(name = "cancel")
    public void setCancel(final MessageDialogHostView hostView, @Nullable String text) {
        // An empty or null label leaves any earlier negative button and listener as they were.
        if (!TextUtils.isEmpty(text)) {
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    WritableMap event = Arguments.createMap();
                    // which is the button constant DialogInterface.BUTTON_NEGATIVE, which is -2,
                    // so JS receives position -2.
                    event.putInt("position", which);
                    hostView.mReactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                            hostView.getId(),
                            "onCancel",
                            event);
                }
            };
            if (hostView.builder != null) {
                hostView.builder.setNegativeButton(text, onClickListener);
            }
            if (hostView.mDialog != null) {
                hostView.mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, text, onClickListener);
                // This also writes the label onto the button widget of the shown dialog, not only
                // its stored text.
                hostView.mDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(text);
            }
        }
    }

    @ReactProp(name = "confirm")
    public void setConfirm(final MessageDialogHostView hostView, @Nullable String text) {
        if (!TextUtils.isEmpty(text)) {
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    WritableMap event = Arguments.createMap();
                    event.putInt("position", which);
                    // The picker is read when the button is clicked, so the event carries the time
                    // the user picked, not the default props. Position here is BUTTON_POSITIVE,
                    // which is -1.
                    event.putInt("hour", hostView.timePicker.getCurrentHour());
                    event.putInt("min", hostView.timePicker.getCurrentMinute());
                    hostView.mReactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                            hostView.getId(),
                            "onConfirm",
                            event);
                }
            };
            if (hostView.builder != null) {
                hostView.builder.setPositiveButton(text, onClickListener);
            }
            if (hostView.mDialog != null) {
                hostView.mDialog.setButton(DialogInterface.BUTTON_POSITIVE, text, onClickListener);
                hostView.mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(text);
            }
        }
    }


    @javax.annotation.Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        Log.i(TAG, "getExportedCustomDirectEventTypeConstants...");
        // Each key is the native event name and registrationName is the JS prop that receives it;
        // the three are delivered as direct events to this view only.
        return MapBuilder.<String, Object>builder()
                .put("onConfirm", MapBuilder.of("registrationName", "onConfirm"))
                .put("onCancel", MapBuilder.of("registrationName", "onCancel"))
                .put("onDismiss", MapBuilder.of("registrationName", "onDismiss"))
                .build();
    }

    @Override
    protected void addEventEmitters(ThemedReactContext reactContext, View view) {
        if (view != null && view instanceof MessageDialogHostView) {
            final MessageDialogHostView hostView = (MessageDialogHostView) view;
            // This runs after createViewInstance, so the builder is already set; the hook is
            // attached to the builder and therefore to the dialog it later creates.
            hostView.builder.setDismissCallBack(new MLAlertDialog.DismissCallBack() {
                @Override
                public void beforeDismissCallBack() {
                    Log.i(TAG, "rn dismiss  is exec...");
                    // onDismiss is sent with an empty map from the before-dismiss hook.
                    hostView.mReactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                            hostView.getId(),
                            "onDismiss",
                            Arguments.createMap());
                }

                @Override
                public void afterDismissCallBack() {

                }
            });
        }
    }

    @Override
    protected void onAfterUpdateTransaction(View view) {
        if (view != null && view instanceof MessageDialogHostView) {
            final MessageDialogHostView hostView = (MessageDialogHostView) view;
            try {
                MLAlertDialog dialog = hostView.mDialog;
                // Any pending auto-hide is cancelled first, so a timer from an earlier show cannot
                // close the dialog early, and hiding also stops it.
                view.removeCallbacks(hostView.mHideRunnable);
                if (hostView.mVisible) {
                    if (dialog != null) {
                        if (!dialog.isShowing()) {
                            dialog.show();
                        }
                        // Each update while visible schedules a fresh timer in place of the
                        // pending one.
                        if (view != null && hostView.mTimeout > 0) {
                            // The runnable sets mVisible to false and re-runs this method, which
                            // then takes the dismiss branch. Keeping it in mHideRunnable lets the
                            // next update remove it.
                            view.postDelayed(hostView.mHideRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    hostView.mVisible = false;
                                    onAfterUpdateTransaction(view);
                                }
                            }, hostView.mTimeout);
                        }
                    } else {
                        if (hostView.builder != null) {
                            // The first visible update creates and shows the dialog. Later updates
                            // reuse mDialog, which is why the prop setters also write to mDialog.
                            hostView.mDialog = hostView.builder.show();
                            if (view != null && hostView.mTimeout > 0) {
                                view.postDelayed(hostView.mHideRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        hostView.mVisible = false;
                                        onAfterUpdateTransaction(view);
                                    }
                                }, hostView.mTimeout);
                            }
                        }
                    }
                } else {
                    // Hiding only dismisses the dialog; mDialog is kept, so a later visible update
                    // shows the same dialog again.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            } catch (Throwable e) {

            }
        }
    }


    @Override
    public void onDropViewInstance(View view) {
        if (view != null && view instanceof MessageDialogHostView) {
            MessageDialogHostView hostView = (MessageDialogHostView) view;
            // This runs before super so a showing dialog is dismissed and its references are
            // released when JS unmounts the component.
            hostView.cleanData();
            Log.i("RCTMessageDialog", "onDropViewInstance..." + view.getId());
        }
        super.onDropViewInstance(view);
    }


    /**
     * Each mounted component has its own instance. The manager's setters reach its private fields
     * directly because this is an inner class.
     */
    private class MessageDialogHostView extends View {
        private MLAlertDialog.Builder builder;
        private ThemedReactContext mReactContext;
        private MLAlertDialog mDialog;
        private boolean mVisible;
        /**
         * Defaults to 0, which means no auto-hide until the timeout prop sets a positive value.
         */
        private long mTimeout;
        private Runnable mHideRunnable;

        private TimePicker timePicker;

        public MessageDialogHostView(Context context) {
            super(context);
        }

        /**
         * A showing dialog is dismissed first, then the builder, dialog, context and picker are
         * all set to null so the view no longer holds them.
         */
        public void cleanData() {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            builder = null;
            mDialog = null;
            mReactContext = null;
            timePicker = null;
        }
    }
}
