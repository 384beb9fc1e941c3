/*
 * Bridges the React host's lifecycle to JavaScript. The module registers itself as a lifecycle
 * listener when it is built, and turns each host resume or pause into two named events that it
 * emits through ReactNativeDataUtils. It records a starting app state from the context's lifecycle
 * state. It exposes no constants, and host destroy emits nothing.
 */
package com.veldevan.rn.core.localkit.module;

import com.veldevan.rn.core.ILBaseJavaModule;
import com.veldevan.rn.core.ReactNativeDataUtils;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.common.LifecycleState;
import com.fentaria.loglib.Ilog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ILAppLifecycleModule extends ILBaseJavaModule implements LifecycleEventListener {
    public static final String MODULE_NAME = "IMILifeCycle";
    public static final String APP_STATE_ACTIVE = "active";
    public static final String APP_STATE_BACKGROUND = "background";
    private final ReactApplicationContext mReactContext;
    private String mAppState;

    public ILAppLifecycleModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
        // Registering in the constructor means onHostResume and onHostPause start firing as soon
        // as the module exists, with no separate setup call.
        mReactContext.addLifecycleEventListener(this);
        // Only LifecycleState.RESUMED maps to "active"; every other state, such as BEFORE_RESUME,
        // counts as "background".
        mAppState = mReactContext.getLifecycleState() == LifecycleState.RESUMED ?
                APP_STATE_ACTIVE : APP_STATE_BACKGROUND;
    }

    private void notifyLifecycleEvent(String eventName) {
        Ilog.i(getName(), " notifyLifecycleEvent eventName  " + eventName + " mReactContext " + mReactContext);
        if (mReactContext == null) {
            return;
        }
        // The payload is null, so JS listeners get the event name with no data attached.
        ReactNativeDataUtils.emit(mReactContext, eventName, null);
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        // The map is always empty, so JS sees no constants from this module.
        Map<String, Object> constants = new HashMap<>();
        return constants;
    }

    @Override
    public void onHostResume() {
        // The foreground event is always emitted before the resume event, so JS listeners for both
        // receive them in that order.
        notifyLifecycleEvent(LifecycleEventName.ENTER_FOREGROUND_LISTENER);
        notifyLifecycleEvent(LifecycleEventName.ON_RESUME_LISTENER);
    }

    @Override
    public void onHostPause() {
        // The background event precedes the pause event, mirroring the order used on resume.
        notifyLifecycleEvent(LifecycleEventName.ENTER_BACKGROUND_LISTENER);
        notifyLifecycleEvent(LifecycleEventName.ON_PAUSE_LISTENER);
    }

    @Override
    public void onHostDestroy() {
    }

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * SOURCE retention drops the annotation at compile time, so it serves only as a holder for the
     * event-name strings.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LifecycleEventName {
        String ENTER_FOREGROUND_LISTENER = "enterForegroundListener";
        String ENTER_BACKGROUND_LISTENER = "enterBackgroundListener";
        String ON_RESUME_LISTENER = "onResumeListener";
        String ON_PAUSE_LISTENER = "onPauseListener";
    }
}
