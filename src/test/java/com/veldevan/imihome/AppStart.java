package com.veldevan.imihome;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.veldevan.imihome.activity.splash.SplashActivity;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.third_base.model.ILIotCountry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.CloudForApp;
import standin.cloud.CloudServer;


import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program under Robolectric (README: mvn -q test -Dtest=AppStart): the Application from
 * the manifest, then the launcher activity; accepts the privacy dialog and follows the screens the
 * app opens, printing what each shows. On the log-in screen it logs in with an account registered
 * on the cloud stand-in, and goes back to the screen that asked for the log-in. It goes as far as
 * the code in the build reaches and says where it stopped.
 */
@RunWith(AppTestRunner.class)
public class AppStart {

    private static final String EMAIL = "start@example.com";
    private static final String PASSWORD = "secret12";

    @Test
    public void start() throws Exception {
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        // The stand-in cloud answers every server the app reaches (see standin.cloud.CloudForApp).
        CloudServer cloud = CloudForApp.start();
        try {
            CloudForApp.seedRegions(RuntimeEnvironment.getApplication(), cloud);
            CloudForApp.pointApp(RuntimeEnvironment.getApplication(), cloud);
            CloudForApp.registerAccount(cloud, EMAIL, PASSWORD);
            System.out.println("Cloud stand-in at " + cloud.baseUrl() + ", account " + EMAIL);
            run();
        } finally {
            CloudForApp.stop(cloud);
        }
    }

    private void run() throws Exception {
        // Location and notification permissions are granted before launch, so the splash's
        // permission step needs no prompt.
        StartDriver.grantStartPermissions();
        ActivityController<SplashActivity> splash = StartDriver.launchSplash();
        Activity activity = splash.get();
        StartDriver.dump("SplashActivity", activity.getWindow().getDecorView());

        // Null when no dialog is showing; the walk then goes straight to the screens the splash
        // opens.
        Dialog privacy = StartDriver.shownDialog();
        if (privacy != null) {
            StartDriver.dump("Privacy dialog", privacy.getWindow().getDecorView());
            System.out.println(">>> accept the privacy policy");
            try {
                // true clicks the confirm button; a missing button throws AssertionError, which is
                // caught here like any other start failure.
                StartDriver.clickDialogButton(privacy, true);
                StartDriver.idle();
            } catch (Throwable t) {
                stopped("after the privacy dialog", t);
                return;
            }
        }

        boolean loggedIn = false;
        // At most four hops, so screens that keep opening each other cannot loop forever; activity
        // is always the screen whose start requests are read next.
        for (int screen = 0; screen < 4 && activity != null; screen++) {
            Dialog dialog = StartDriver.shownDialog();
            // The privacy dialog can still be the latest dialog shown, so it is left out to avoid
            // printing it again.
            if (dialog != null && dialog != privacy) {
                StartDriver.dump("Dialog on " + activity.getClass().getSimpleName(), dialog.getWindow().getDecorView());
            }
            // Takes the intent the current screen asked to start. Robolectric records it but does
            // not start it, so the walk starts it itself.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            // A missing intent, or one without a component, ends the walk, because
            // StartDriver.start needs a class name.
            if (intent == null || intent.getComponent() == null) {
                System.out.println(">>> " + activity.getClass().getSimpleName() + " opens no further screen"
                        + (activity.isFinishing() ? " (finishing)" : ""));
                return;
            }
            Activity next;
            try {
                // Throws ClassNotFoundException when the named activity is not in the build; that
                // is reported as the point where the start stopped.
                next = StartDriver.start(intent);
            } catch (Throwable t) {
                stopped("opening " + intent.getComponent().getShortClassName(), t);
                return;
            }
            StartDriver.dump(next.getClass().getSimpleName(), next.getWindow().getDecorView());
            // A login_id view marks the log-in screen; view() gives null when the app's resources
            // have no such id.
            View account = StartDriver.view(next.getWindow().getDecorView(), "login_id");
            // !loggedIn stops a second log-in screen from being filled in again; that screen is
            // then followed like any other.
            if (account != null && !loggedIn) {
                // the log-in screen: log in, then back to the screen that opened it with the result
                try {
                    loggedIn = logIn(next);
                } catch (Throwable t) {
                    stopped("logging in", t);
                    return;
                }
                if (!loggedIn) {
                    return;
                }
                // Delivers the log-in screen's result code and data to activity for the request
                // intent that opened it, as Android does when the log-in screen finishes.
                shadowOf(activity).receiveResult(intent, shadowOf(next).getResultCode(), shadowOf(next).getResultIntent());
                StartDriver.idle();
                StartDriver.dump(activity.getClass().getSimpleName() + " (logged in)", activity.getWindow().getDecorView());
                // activity stays the same, so the next pass reads what it starts after the log-in.
                // That pass still counts toward the four hops.
                continue;
            }
            activity = next;
        }
    }

    /** Logs in on the log-in page (StartDriver.logIn), once it has its phone-code region. */
    private static boolean logIn(Activity login) throws InterruptedException {
        // The log-in page takes the region of the phone code (ImiSDKManager.getCodeCountry) from the
        // start's SIM and network look-up (CentralHelper) on a first start
        StartDriver.waitFor(() -> ImiSDKManager.getInstance().getCodeCountry(login) != null);
        // Read again after the wait, because waitFor also returns after 30 s with no region set,
        // hence the null branch below.
        ILIotCountry region = ImiSDKManager.getInstance().getCodeCountry(login);
        System.out.println(">>> region " + (region == null ? "none" : region.getDomainAbbreviation() + " (+" + region.getCode() + ")"));
        System.out.println(">>> log in as " + EMAIL);
        // False when the screen has not finished within 30 s; the latest toast, if there is one,
        // is printed as the screen's own message.
        if (!StartDriver.logIn(login, EMAIL, PASSWORD)) {
            System.out.println("!!! the log-in screen stays open" + (ShadowToast.getLatestToast() != null
                    ? ", it says \"" + ShadowToast.getTextOfLatestToast() + "\"" : ""));
            return false;
        }
        System.out.println(">>> logged in, " + login.getClass().getSimpleName() + " closes with result "
                + shadowOf(login).getResultCode());
        return true;
    }

    /**
     * Prints the deepest cause and at most eight stack frames; Math.min keeps a shorter trace from
     * overrunning the array.
     */
    private static void stopped(String where, Throwable t) {
        Throwable root = StartDriver.rootCause(t);
        System.out.println("!!! the start stopped " + where + ": " + root);
        StackTraceElement[] st = root.getStackTrace();
        for (int i = 0; i < Math.min(8, st.length); i++) {
            System.out.println("      at " + st[i]);
        }
    }
}
