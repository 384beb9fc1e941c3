/*
 * Asks a system content provider for the location-blur state and delivers the state, coordinates
 * and accuracy through BlurLocationObserver. A static initializer reads a UI version code once
 * when the class loads; if the code is below the threshold, each query ends at once with
 * STATE_UNSUPPORTED. Otherwise a binder callback is put in the call extras, and the provider
 * answers by sending a Message whose arg1 is the state and whose data Bundle carries the
 * coordinates and accuracy.
 */
package com.miui.privacy.location;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.android.internal.app.IMessenger;

public class MiuiBlurLocationManager {
    /**
     * Method name passed to ContentResolver.call.
     */
    private static final String ACTION_LOCATION = "queryLocationState";
    private static final String KEY_ACCURACY = "key_accuracy";
    private static final String KEY_CALLBACK = "callback";
    private static final String KEY_LATITUDE = "key_latitude";
    private static final String KEY_LONGITUDE = "key_longitude";
    /**
     * State codes arrive in Message.arg1; note that STATE_OFF and STATE_SET_SUCCESS share the
     * value 0.
     */
    public static final int STATE_NOT_ALLOWED_NETWORK = -3;
    public static final int STATE_OFF = 0;
    public static final int STATE_ON = 1;
    public static final int STATE_SET_SUCCESS = 0;
    public static final int STATE_TYPE_FAILED = -1;
    public static final int STATE_TYPE_NO_NETWORK = -2;
    public static final int STATE_UNSUPPORTED = -4;
    private static final String TAG = "MiuiBlurLocationManager";
    private static final Uri SDK_URI = Uri.parse("content://com.lbe.security.miui.autostartmgr");
    /**
     * Stays false if the property read below throws, which makes every query report
     * STATE_UNSUPPORTED.
     */
    private static boolean IS_V12_5_BUILD = false;

    public interface BlurLocationObserver {
        void onStateReceived(int state, double latitude, double longitude, int accuracy);
    }

    static {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            // SystemProperties is a hidden platform class, so it is reached by reflection; an
            // unset property returns the default 0, which is below 11.
            int i = (Integer) clazz.getDeclaredMethod("getInt", String.class, Integer.TYPE).invoke(clazz, "ro.miui.ui.version.code", 0);
            IS_V12_5_BUILD = i >= 11;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getBlurLocationState(Context context, final BlurLocationObserver observer) {
        // A null context returns silently, and the observer is not called.
        if (context == null) {
            return;
        }
        if (!IS_V12_5_BUILD) {
            if (observer != null) {
                observer.onStateReceived(STATE_UNSUPPORTED, -1.0d, -1.0d, -1);
                return;
            }
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        Bundle extras = new Bundle();
        // Without an observer the provider is still called, but there is no way to receive its
        // answer.
        if (observer != null) {
            extras.putBinder(KEY_CALLBACK, new IMessenger.Stub() {
                @Override
                public void send(Message msg) {
                    Bundle data = msg.getData();
                    // Keys missing from the reply default to -1, the same placeholders used for
                    // the unsupported case.
                    double latitude = data.getDouble(MiuiBlurLocationManager.KEY_LATITUDE, -1.0d);
                    double longitude = data.getDouble(MiuiBlurLocationManager.KEY_LONGITUDE, -1.0d);
                    int accuracy = data.getInt(MiuiBlurLocationManager.KEY_ACCURACY, -1);
                    observer.onStateReceived(msg.arg1, latitude, longitude, accuracy);
                }
            }.asBinder());
        }
        // Any exception from the call, such as a missing provider, is logged and reported as
        // STATE_UNSUPPORTED with -1 coordinates and accuracy.
        try {
            resolver.call(SDK_URI, ACTION_LOCATION, (String) null, extras);
        } catch (Exception e) {
            Log.e(TAG, "operation not support!", e);
            if (observer != null) {
                observer.onStateReceived(STATE_UNSUPPORTED, -1.0d, -1.0d, -1);
            }
        }
    }
}
