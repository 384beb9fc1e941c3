/*
 * A single shared instance hooks activity lifecycle callbacks once through init and wraps each new
 * activity's window callback. It turns lifecycle steps, taps and back presses into EventData for
 * registered listeners. init installs the hooks, but nothing reaches listeners until start();
 * stop() silences delivery without unhooking anything. Listeners are called synchronously on the
 * thread that raised the event.
 */
package com.telvelia.statistics.monitor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.WindowCallbackWrapper;

import com.telvelia.statistics.monitor.model.EventData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Records what the user does in the app's activities: activity start, resume and pause, the
 * back key and taps on clickable views. Listeners get each event while monitoring is started.
 */
public class PrismMonitor {

    private static final PrismMonitor INSTANCE = new PrismMonitor();

    /**
     * Copy-on-write, so listeners can be added or removed while post iterates.
     */
    private final List<OnPrismMonitorListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Volatile, so start and stop called from any thread are seen by the UI thread at once.
     */
    private volatile boolean started;
    private Application application;

    public interface OnPrismMonitorListener {
        void onEvent(EventData eventData);
    }

    public static PrismMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * After one successful call, later calls return at once, even when they pass another
     * Application.
     */
    public synchronized void init(Application application) {
        if (this.application != null) {
            return;
        }
        this.application = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                // Windows are wrapped only here, so taps and back keys are recorded only for
                // activities created after init.
                post(new EventData(EventData.TYPE_ACTIVITY_START, activity));
                Window window = activity.getWindow();
                // The instanceof check prevents a second wrap. The previous callback still
                // receives every call through the wrapper.
                if (window != null && !(window.getCallback() instanceof TouchCallback)) {
                    window.setCallback(new TouchCallback(activity, window.getCallback()));
                }
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                post(new EventData(EventData.TYPE_ACTIVITY_RESUME, activity));
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                post(new EventData(EventData.TYPE_ACTIVITY_PAUSE, activity));
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
            }
        });
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Ignores null and any listener already present by equals, so no listener is called twice for
     * one event.
     */
    public void addOnPrismMonitorListener(OnPrismMonitorListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnPrismMonitorListener(OnPrismMonitorListener listener) {
        listeners.remove(listener);
    }

    /**
     * Events raised while stopped are dropped, not buffered.
     */
    void post(EventData eventData) {
        if (!started) {
            return;
        }
        for (OnPrismMonitorListener listener : listeners) {
            listener.onEvent(eventData);
        }
    }

    /** The deepest visible clickable view under the point, or null. */
    static View findClickedView(View view, float rawX, float rawY) {
        // A hidden view excludes its whole subtree.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Checks the point against the view's bounds in screen coordinates, edges inclusive: a
        // 100-pixel-wide view at x=20 matches rawX 20 to 120.
        if (rawX < location[0] || rawX > location[0] + view.getWidth()
                || rawY < location[1] || rawY > location[1] + view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Tries the last child first, since later children draw on top, so the topmost
            // overlapping view wins.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = findClickedView(group.getChildAt(i), rawX, rawY);
                if (found != null) {
                    return found;
                }
            }
        }
        // When no child matches, a clickable parent on the hit path claims the tap. For example, a
        // tap on a plain label inside a clickable row reports the row.
        return view.isClickable() ? view : null;
    }

    static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            // Ids with no resource entry fall back to the number as text.
            return String.valueOf(view.getId());
        }
    }

    static String viewPath(View view) {
        // Prefixes each ancestor's class and this child's index in it, stopping when a parent is
        // not a ViewGroup. For example, "LinearLayout[0]/FrameLayout[1]/Button" means the Button
        // is child 1 of the FrameLayout.
        StringBuilder path = new StringBuilder(view.getClass().getSimpleName());
        View child = view;
        while (child.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) child.getParent();
            path.insert(0, parent.getClass().getSimpleName() + "[" + parent.indexOfChild(child) + "]/");
            child = parent;
        }
        return path.toString();
    }

    /**
     * Forwards everything to the activity's own callback and records taps and the back key.
     */
    private final class TouchCallback extends WindowCallbackWrapper {
        private final Activity activity;

        TouchCallback(Activity activity, Window.Callback wrapped) {
            super(wrapped);
            this.activity = activity;
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // Only ACTION_UP counts, and only while started. Raw coordinates match the screen
            // positions that findClickedView compares against.
            if (event.getActionMasked() == MotionEvent.ACTION_UP && started) {
                View clicked = findClickedView(activity.getWindow().getDecorView(), event.getRawX(), event.getRawY());
                if (clicked != null) {
                    EventData data = new EventData(EventData.TYPE_CLICK, activity);
                    String id = idName(clicked);
                    if (id != null) {
                        data.data.put("vi", id);
                    }
                    data.data.put("vp", viewPath(clicked));
                    String reference = clicked.getClass().getSimpleName();
                    // Buttons extend TextView, so they add their label. Editable fields give only
                    // the class, which keeps typed text out of "vr".
                    if (clicked instanceof TextView && !((TextView) clicked).onCheckIsTextEditor()) {
                        reference += ":" + ((TextView) clicked).getText();
                    }
                    data.data.put("vr", reference);
                    // Posted before the window dispatches the event, so listeners see the tap
                    // before the view's own click handling runs.
                    post(data);
                }
            }
            // Forwarded unchanged, so recording never alters what the activity receives.
            return super.dispatchTouchEvent(event);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // Only the key release counts, so one back press gives one TYPE_BACK. The started
            // check happens in post.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                post(new EventData(EventData.TYPE_BACK, activity));
            }
            return super.dispatchKeyEvent(event);
        }
    }
}
