package com.veldevan.imihome;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldevan.imihome.activity.splash.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the program's start under Robolectric the way a user would: the launcher intent, the
 * privacy dialog's buttons, then the screen that follows. Shared by AppStart and the splash tests.
 */
public final class StartDriver {

    private StartDriver() {
    }

    /**
     * Grants the permissions the splash asks for, so its permission step answers at once as it
     * does on a phone where the user allowed them.
     */
    public static void grantStartPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * Launches SplashActivity with the launcher intent (MAIN / LAUNCHER) and runs it to resumed.
     */
    public static ActivityController<SplashActivity> launchSplash() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), SplashActivity.class));
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, intent);
        controller.setup();
        idle();
        return controller;
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
    }

    /**
     * The dialog on screen (the last one shown and not dismissed), or null.
     */
    public static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Clicks the dialog's confirm (true) or cancel (false) button.
     */
    public static void clickDialogButton(Dialog dialog, boolean confirm) {
        int id = confirm ? com.xiaomi.common.R.id.alarm_dialog_open : com.xiaomi.common.R.id.alarm_dialog_cancel;
        View button = dialog.getWindow().getDecorView().findViewById(id);
        if (button == null) {
            throw new AssertionError("the dialog has no " + (confirm ? "confirm" : "cancel") + " button");
        }
        button.performClick();
    }

    /**
     * Starts the activity that from asked to start last, if its class is in the build, and runs it
     * to resumed; null when from started nothing.
     */
    public static Activity followNextStarted(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return null;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, next).setup().get();
        idle();
        return activity;
    }

    /**
     * Prints the views of a window: class names and the texts a user sees.
     */
    public static void dump(String title, View root) {
        System.out.println("=== " + title);
        dump(root, "  ");
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = "";
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                text = " \"" + t.toString().replace("\n", "\\n") + "\"";
            }
        }
        System.out.println(indent + v.getClass().getSimpleName() + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }

    /**
     * The deepest cause of t, for a short report of where the start stopped.
     */
    public static Throwable rootCause(Throwable t) {
        Throwable c = t;
        while (c.getCause() != null && c.getCause() != c) {
            c = c.getCause();
        }
        return c;
    }
}
