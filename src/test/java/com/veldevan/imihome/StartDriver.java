/*
 * Static helpers that start the app's screens under Robolectric and push them forward: permission
 * grants, the splash launch, following the intents activities start, the shown dialog, bounded
 * waits, picking a region, and finding, typing into and printing views. Each step that builds or
 * changes a screen ends with idle(), so posted and delayed main-thread work has run before the
 * next step looks. Views are found by resource id name at run time, so the same lookup works for
 * ids from any of the app's R classes. waitFor is the one place that lets other threads' answers
 * land, by running the looper and sleeping in turns.
 */
package com.veldevan.imihome;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.veldevan.imihome.activity.splash.SplashActivity;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.third_base.country.ICountryManager;
import com.veldevan.third_base.model.ILIotCountry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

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
        // Granted on the application's shadow, so permission checks made by any of the app's
        // activities see them as granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * Launches SplashActivity with the launcher intent (MAIN / LAUNCHER) and runs it to resumed.
     */
    public static ActivityController<SplashActivity> launchSplash() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // An explicit component makes the intent start SplashActivity while keeping the launcher
        // action and category the activity can read.
        intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), SplashActivity.class));
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, intent);
        // setup runs the activity through create, start, resume and visible before idle runs what
        // those posted.
        controller.setup();
        idle();
        return controller;
    }

    public static void idle() {
        // Runs what is due now, then also the tasks posted with a delay, so timed steps happen
        // without real waiting.
        ShadowLooper.idleMainLooper();
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
    }

    /**
     * The dialog on screen (the last one shown and not dismissed), or null.
     */
    public static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed; then null is returned rather than a closed
        // dialog.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Clicks the dialog's confirm (true) or cancel (false) button.
     */
    public static void clickDialogButton(Dialog dialog, boolean confirm) {
        // The ids come from a library's R class; the open button confirms. performClick skips
        // touch dispatch, so unlike ScreenCheck.tap a covered button still clicks.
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
        // getNextStartedActivity takes the intent off Robolectric's queue, so a second call gives
        // the next one or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return null;
        }
        return start(next);
    }

    /**
     * Starts the activity an intent names, as Android does for startActivity, and runs it to resumed.
     */
    public static Activity start(Intent next) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, next).setup().get();
        idle();
        return activity;
    }

    /**
     * Waits (running the main looper) until done holds or 30 s have passed: for screens that wait
     * on the cloud stand-in, which answers on the HTTP client's threads.
     */
    public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // The deadline is wall-clock time; each round runs the looper and sleeps 20 ms so answers
        // from other threads posted to the main thread get handled, about 1500 rounds at most.
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        // One last idle and check, so the answer reflects the latest work even when the deadline
        // passed.
        idle();
        return done.getAsBoolean();
    }

    /**
     * Picks the region (domain abbreviation, e.g. "US") from the app's country list as the region
     * page does; the log-in pages read it (ImiSDKManager.getCodeCountry). Returns it, or null.
     */
    public static ILIotCountry pickRegion(Context context, String abbreviation) throws InterruptedException {
        AtomicReference<List<ILIotCountry>> list = new AtomicReference<>();
        // The callback may run on another thread, so the list is handed over through an
        // AtomicReference; onFail stores an empty list so the wait ends at once instead of running
        // 30 s.
        ImiSDKManager.getInstance().getAppCountryMgr().getAppCountryList(new ICountryManager.ICountryListCallBack() {
            @Override
            public void onSuccess(List<ILIotCountry> countries) {
                list.set(countries);
            }

            @Override
            public void onFail(String s, int i, String s1) {
                list.set(Collections.emptyList());
            }
        });
        // the app refills its list in place when another load answers: read copies
        AtomicReference<ILIotCountry> found = new AtomicReference<>();
        waitFor(() -> {
            List<ILIotCountry> now = list.get();
            if (now == null) {
                return false;
            }
            // When the same abbreviation appears twice, the last match is kept.
            for (Object c : now.toArray()) {
                if (abbreviation.equals(((ILIotCountry) c).getDomainAbbreviation())) {
                    found.set((ILIotCountry) c);
                }
            }
            // Stops when a match is found or the list is empty; a non-empty list without a match
            // keeps the wait going for the full 30 s.
            return found.get() != null || now.isEmpty();
        });
        // The region is stored only when found; on null the app's earlier choice stays.
        if (found.get() != null) {
            ImiSDKManager.getInstance().setCodeCountry(context, found.get());
        }
        return found.get();
    }

    /**
     * Logs in on the log-in screen's password page as a user does: types the account and the
     * password, presses log-in and waits until the screen closes (it does once the app's log-in
     * component holds the IoT session). False when it stays open.
     */
    public static boolean logIn(Activity login, String account, String password) throws InterruptedException {
        View root = login.getWindow().getDecorView();
        type(view(root, "login_id"), account);
        type(view(root, "password_input"), password);
        // performClick, not a touch, so this path does not check that the button can be reached;
        // the wait's answer is returned as is.
        view(root, "next").performClick();
        return waitFor(login::isFinishing);
    }

    /**
     * The view with the resource id name (R.id.name of any of the app's R classes) in a window.
     */
    public static View view(View root, String idName) {
        Context c = root.getContext();
        // getIdentifier looks the name up in the app's package and answers 0 when it has no such
        // id, which gives null here, e.g. "next" finds R.id.next.
        int id = c.getResources().getIdentifier(idName, "id", c.getPackageName());
        return id == 0 ? null : root.findViewById(id);
    }

    /**
     * Types text into a field: the view itself if it is an EditText, else the first EditText inside it.
     */
    public static void type(View field, String text) {
        EditText edit = firstEditText(field);
        if (edit == null) {
            throw new AssertionError("no text field in " + field);
        }
        // The text is set directly, with no key events or keyboard.
        edit.setText(text);
    }

    /**
     * Depth-first in child order, returning the first EditText found, or null when there is none.
     */
    static EditText firstEditText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText e = firstEditText(g.getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    /**
     * Prints the texts a user sees in a window (visible text views and the hints of empty fields).
     */
    public static void dump(String title, View root) {
        System.out.println("=== " + title);
        dump(root, "  ");
    }

    /**
     * Every level is printed with the same indent; the hint is shown only for an empty EditText,
     * and line breaks are printed as \n.
     */
    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            CharSequence t = tv.getText();
            if ((t == null || t.length() == 0) && v instanceof EditText) {
                t = tv.getHint();
            }
            if (t != null && t.length() > 0) {
                System.out.println(indent + v.getClass().getSimpleName() + " \"" + t.toString().replace("\n", "\\n") + "\"");
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent);
            }
        }
    }

    /**
     * The deepest cause of t, for a short report of where the start stopped.
     */
    public static Throwable rootCause(Throwable t) {
        Throwable c = t;
        // Stops at a cause that is the throwable itself, so such a chain can't loop forever.
        while (c.getCause() != null && c.getCause() != c) {
            c = c.getCause();
        }
        return c;
    }
}
