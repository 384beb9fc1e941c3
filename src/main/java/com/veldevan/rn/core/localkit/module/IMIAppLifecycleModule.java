/*
 * Forwards host activity lifecycle changes to JavaScript as named events. The constructor
 * registers the module with the React context as a lifecycle listener. Resume and pause callbacks
 * then emit two events each through ReactNativeDataUtils, and the events are dropped while there
 * is no current activity. The app state string is seeded once in the constructor from the
 * context's lifecycle state.
 */
package com.veldevan.rn.core.localkit.module;

import android.app.Activity;

import androidx.annotation.StringDef;

import com.veldevan.rn.core.IMIBaseJavaModule;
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

public class IMIAppLifecycleModule extends IMIBaseJavaModule implements LifecycleEventListener {
    public static final String MODULE_NAME = "IMILifeCycle";

    public IMIAppLifecycleModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
        // Registering here ties listening to construction: the module receives host callbacks only
        // once the package has created it.
        reactContext.addLifecycleEventListener(this);
        // Seeds the state once: "active" if the context is already RESUMED, otherwise
        // "background". It is not updated by the callbacks shown below.
        mAppState = reactContext
            .getLifecycleState() == LifecycleState.RESUMED ? APP_STATE_ACTIVE : APP_STATE_BACKGROUND;
    }

    @Override
    @Nullable
    public Map<String, Object> getConstants() {
        // Exposes no constants to JavaScript, so a new empty map is returned on each call.
        return new HashMap<>();
    }

    @Override
    public void onHostResume() {
        // Order matters to listeners: the foreground event is always emitted before the resume
        // event.
        notifyLifecycleEvent(LifecycleEvent.EVENT_ON_FOREGROUND_LISTENER);
        notifyLifecycleEvent(LifecycleEvent.EVENT_ON_RESUME_LISTENER);
    }

    @Override
    public void onHostPause() {
        // Mirrors resume in the same order: the background event is emitted first, then the pause
        // event.
        notifyLifecycleEvent(LifecycleEvent.EVENT_ON_BACKGROUND_LISTENER);
        notifyLifecycleEvent(LifecycleEvent.EVENT_ON_PAUSE_LISTENER);
    }

    @Override
    public void onHostDestroy() {
    }

    /**
     * @param event 当前生命周期
     */
    private void notifyLifecycleEvent(@LifecycleEvent String event) {
        // The log line is written even when the event is then dropped for lack of an activity.
        Activity activity = getCurrentActivity();
        Ilog.i(getName(), " notifyLifecycleEvent eventName  " + event + " currentActivity " + activity);
        if (activity == null) {
            return;
        }

        // Events carry no payload; listeners tell them apart by event name only.
        ReactNativeDataUtils.emit(getReactApplicationContext(), event, null);

    }

    /**
     * Limits notifyLifecycleEvent arguments to these four names at compile time. Source retention
     * means the check has no effect at runtime.
     */
    @StringDef({LifecycleEvent.EVENT_ON_FOREGROUND_LISTENER, LifecycleEvent.EVENT_ON_BACKGROUND_LISTENER, LifecycleEvent.EVENT_ON_RESUME_LISTENER, LifecycleEvent.EVENT_ON_PAUSE_LISTENER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface LifecycleEvent {
        String EVENT_ON_FOREGROUND_LISTENER = "enterForegroundListener";
        String EVENT_ON_BACKGROUND_LISTENER = "enterBackgroundListener";
        String EVENT_ON_RESUME_LISTENER = "onResumeListener";
        String EVENT_ON_PAUSE_LISTENER = "onPauseListener";
    }

    private String mAppState;

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    public static final String APP_STATE_ACTIVE = "active";
    public static final String APP_STATE_BACKGROUND = "background";
}
