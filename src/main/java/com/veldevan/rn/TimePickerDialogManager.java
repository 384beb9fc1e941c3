/*
 * A React Native view manager that exposes a time picker dialog to JS as the component
 * "RCTTimePickerDialogManager". Each instance is a host View that holds a dialog builder whose
 * content is a 24-hour TimePicker. Props such as title, default hour and minute, button labels and
 * cancelable go to the builder and, once the dialog exists, to the live dialog as well. After each
 * batch of props, onAfterUpdateTransaction shows or dismisses the dialog according to the visible
 * flag, and it can schedule an automatic hide after the timeout. Button clicks and dismissal reach
 * JS as the direct events onConfirm (with hour and min), onCancel and onDismiss.
 */
package com.veldevan.rn;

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
import com.fentaria.loglib.Ilog;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;
import com.xiaomi.smarthome.common.ui.widget.TimePicker;

import java.util.Map;

public class TimePickerDialogManager extends SimpleViewManager {
    private final static String TAG = "MessageDialogManager";
    /**
     * The JS side must reference this exact name to create the component.
     */
    private static String REACT_CLASS = "RCTTimePickerDialogManager";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected View createViewInstance(ThemedReactContext reactContext) {
        MessageDialogHostView messageDialogHostView = new MessageDialogHostView(reactContext);
        messageDialogHostView.mReactContext = reactContext;
        // The builder and picker are made on the current Activity rather than on reactContext,
        // since a dialog window needs an Activity. The picker is the dialog's content view, and
        // the confirm listener reads this same instance.
        messageDialogHostView.builder = new MLAlertDialog.Builder(reactContext.getCurrentActivity());
        messageDialogHostView.timePicker = new TimePicker(reactContext.getCurrentActivity());
        messageDialogHostView.timePicker.setIs24HourView(true);
        messageDialogHostView.builder.setView(messageDialogHostView.timePicker);
        return messageDialogHostView;
    }

    /**
     * Props can arrive before or after the dialog is first shown, so both the builder (for the
     * first show) and any existing dialog are updated.
     */
    @ReactProp(name = "title")
    public void setTitle(final MessageDialogHostView view, @Nullable String title) {
        if (view.builder != null) {
            view.builder.setTitle(title);
        }
        if (view.mDialog != null) {
            view.mDialog.setTitle(title);
        }
    }

    @ReactProp(name = "defaultHour")
    public void setDefaultHour(final MessageDialogHostView view, @Nullable String hour) {
        if (view.timePicker != null) {
            // The hour arrives as a string. Null, empty or non-numeric input, for example "7h", is
            // skipped.
            if (!TextUtils.isEmpty(hour)) {
                try {
                    // For example "7" sets hour 7. The range is not checked here.
                    view.timePicker.setCurrentHour(Integer.parseInt(hour));
                } catch (NumberFormatException e) {
                    Log.w(TAG, "invalid defaultHour: " + hour);
                }
            }
        }
    }

    @ReactProp(name = "defaultMin")
    public void setDefaultMin(final MessageDialogHostView view, @Nullable String min) {
        if (view.timePicker != null) {
            // The minute is parsed the same way as the hour: null, empty or non-numeric is skipped.
            if (!TextUtils.isEmpty(min)) {
                try {
                    view.timePicker.setCurrentMinute(Integer.parseInt(min));
                } catch (NumberFormatException e) {
                    Log.w(TAG, "invalid defaultMin: " + min);
                }
            }
        }
    }

    @ReactProp(name = "visible")
    public void setVisible(final MessageDialogHostView view, boolean visible) {
        // Only stored. The dialog is shown or dismissed in onAfterUpdateTransaction once the whole
        // prop batch is applied.
        view.mVisible = visible;
    }

    @ReactProp(name = "timeout")
    public void setTimeout(final MessageDialogHostView view, int timeout) {
        // The timeout is in milliseconds, as passed to postDelayed. A value of 0 or less means the
        // dialog is never hidden automatically.
        view.mTimeout = timeout;
    }

    /**
     * With defaultBoolean true, the dialog stays cancelable when JS omits the prop.
     */
    @ReactProp(name = "cancelable", defaultBoolean = true)
    public void setCancelable(final MessageDialogHostView view, @Nullable boolean is) {
        if (view.builder != null) {
            view.builder.setCancelable(is);
        }
        if (view.mDialog != null) {
            view.mDialog.setCancelable(is);
        }

    }

    @ReactProp(name = "cancel")
    public void setCancel(final MessageDialogHostView view, @Nullable String cancel) {
        // A null or empty label installs no listener and leaves any earlier negative button
        // unchanged.
        if (!TextUtils.isEmpty(cancel)) {
            DialogInterface.OnClickListener cancleLister = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    WritableMap event = Arguments.createMap();
                    event.putInt("position", which);
                    // The event is addressed by the host view's id, so only the JS component that
                    // owns this dialog receives onCancel.
                    view.mReactContext.getJSModule(RCTEventEmitter.class).receiveEvent(view.getId(), "onCancel", event);
                }
            };
            if (view.builder != null) {
                view.builder.setNegativeButton(cancel, cancleLister);
            }
            if (view.mDialog != null) {
                view.mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancel, cancleLister);
                // After setButton on an existing dialog, the visible button's text is also set
                // directly.
                view.mDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(cancel);
            }
        }
    }

    @ReactProp(name = "confirm")
    public void setConfirm(final MessageDialogHostView view, @Nullable String confirm) {
        if (!TextUtils.isEmpty(confirm)) {
            DialogInterface.OnClickListener confirmLister = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Ilog.sout("mytest:" + view.timePicker.getCurrentHour().intValue() + ":" + view.timePicker.getCurrentMinute().intValue());
                    WritableMap event = Arguments.createMap();
                    event.putInt("position", which);
                    // Hour and minute are read at click time, so they reflect what the user picked
                    // rather than the default props.
                    event.putInt("hour",view.timePicker.getCurrentHour());
                    event.putInt("min",view.timePicker.getCurrentMinute());
                    view.mReactContext.getJSModule(RCTEventEmitter.class).receiveEvent(view.getId(), "onConfirm", event);
                }
            };
            if (view.builder != null) {
                view.builder.setPositiveButton(confirm, confirmLister);
            }
            if (view.mDialog != null) {
                view.mDialog.setButton(DialogInterface.BUTTON_POSITIVE, confirm, confirmLister);
                view.mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(confirm);
            }
        }
    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        Log.i(TAG,"getExportedCustomDirectEventTypeConstants...");
        // Each key must match the event name passed to receiveEvent. registrationName is the prop
        // on the JS component that receives it.
        return MapBuilder.<String, Object>builder()
                .put("onConfirm", MapBuilder.of("registrationName", "onConfirm"))
                .put("onCancel", MapBuilder.of("registrationName", "onCancel"))
                .put("onDismiss", MapBuilder.of("registrationName", "onDismiss"))
                .build();
    }

    @Override
    protected void addEventEmitters(final ThemedReactContext reactContext, final View view) {
        if (view != null && view instanceof MessageDialogHostView) {
            final MessageDialogHostView hostView = (MessageDialogHostView) view;
            // React Native calls addEventEmitters right after createViewInstance, so the callback
            // is set on the builder before any dialog is built from it. JS gets an empty onDismiss
            // map just before the dialog goes away.
            hostView.builder.setDismissCallBack(new MLAlertDialog.DismissCallBack() {
                @Override
                public void beforeDismissCallBack() {
                    Log.i(TAG,"rn dismiss  is exec...");
                    hostView.mReactContext.getJSModule(RCTEventEmitter.class).receiveEvent(hostView.getId(), "onDismiss", Arguments.createMap());
                }

                @Override
                public void afterDismissCallBack() {
                }
            });
        }
    }

    /**
     * Runs once after every prop batch, so show, hide and timeout decisions see all the props
     * updated together, such as visible and timeout.
     */
    @Override
    protected void onAfterUpdateTransaction(final View view) {
        if (view != null && view instanceof MessageDialogHostView) {
            final MessageDialogHostView hostView = (MessageDialogHostView) view;
            try {
                MLAlertDialog dialog = hostView.mDialog;
                // Any pending hide is cancelled first on every update, including when visible
                // turns false. For example, with timeout 3000 and an update at 2000 ms, the hide
                // moves to 5000 ms.
                view.removeCallbacks(hostView.mHideRunnable);
                if (hostView.mVisible) {
                    if (dialog != null) {
                        if (!dialog.isShowing()) {
                            dialog.show();
                        }
                        // A new delayed hide is posted on every update while visible, replacing
                        // any pending one. The pending hide clears mVisible when it fires.
                        if (view != null && hostView.mTimeout > 0) {
                            hostView.mHideRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // Only the native flag is reset. Running the method again then
                                    // takes the dismiss branch below.
                                    hostView.mVisible = false;
                                    onAfterUpdateTransaction(view);
                                }
                            };
                            view.postDelayed(hostView.mHideRunnable, hostView.mTimeout);
                        }
                    } else {
                        if (hostView.builder != null) {
                            // The first show builds the dialog from the builder and keeps it in
                            // mDialog. Later prop updates reach it through the mDialog branches of
                            // the setters.
                            hostView.mDialog = hostView.builder.show();
                            if (view != null && hostView.mTimeout > 0) {
                                hostView.mHideRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        hostView.mVisible = false;
                                        onAfterUpdateTransaction(view);
                                    }
                                };
                                view.postDelayed(hostView.mHideRunnable, hostView.mTimeout);
                            }
                        }
                    }
                } else {
                    // Hiding only dismisses the dialog. mDialog is kept, so the next visible=true
                    // shows the same dialog again.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            } catch (Throwable e) {
                //ignor
            }
        }
    }

    @Override
    public void onDropViewInstance(View view) {
        if (view != null && view instanceof MessageDialogHostView) {
            ((MessageDialogHostView) view).cleanData();
            Log.i("RCTMessageDialog", "onDropViewInstance..." + view.getId());
        }
        super.onDropViewInstance(view);
    }

    /**
     * An undrawn View that gives React Native a node with an id, while holding the per-instance
     * dialog state used by all setters and listeners.
     */
    private class MessageDialogHostView extends View {
        private MLAlertDialog.Builder builder;
        /**
         * Null until the first show in onAfterUpdateTransaction. The setters check it before
         * touching the live dialog.
         */
        private MLAlertDialog mDialog;
        private boolean mVisible;
        private long mTimeout;
        /**
         * The single hide currently scheduled on this view. It is replaced on each visible update.
         */
        private Runnable mHideRunnable;
        private ThemedReactContext mReactContext;

        private TimePicker timePicker;

        public MessageDialogHostView(Context context) {
            super(context);
        }

        public void cleanData() {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            // With builder set to null, onAfterUpdateTransaction can no longer create a new dialog
            // for this view.
            builder = null;
            mDialog = null;
            mReactContext = null;
            timePicker = null;
        }
    }

}
