package com.veldevan.imihome;

import android.app.Activity;
import android.app.Dialog;

import com.veldevan.imihome.activity.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.cloud.CloudForApp;
import standin.cloud.CloudServer;

/**
 * Starts the program under Robolectric (README: mvn -q test -Dtest=AppStart): the Application from
 * the manifest, then the launcher activity; accepts the privacy dialog and follows the screens the
 * app opens, printing what each shows. It goes as far as the code in the build reaches and says
 * where it stopped.
 */
@RunWith(AppTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        // The stand-in cloud answers every server the app reaches (see standin.cloud.CloudForApp).
        CloudServer cloud = CloudForApp.start();
        try {
            CloudForApp.seedRegions(RuntimeEnvironment.getApplication(), cloud);
            CloudForApp.pointApp(RuntimeEnvironment.getApplication(), cloud);
            run();
        } finally {
            CloudForApp.stop(cloud);
        }
    }

    private void run() throws Exception {
        StartDriver.grantStartPermissions();
        ActivityController<SplashActivity> splash = StartDriver.launchSplash();
        Activity activity = splash.get();
        StartDriver.dump("SplashActivity", activity.getWindow().getDecorView());

        Dialog privacy = StartDriver.shownDialog();
        if (privacy != null) {
            StartDriver.dump("Privacy dialog", privacy.getWindow().getDecorView());
            System.out.println(">>> accept the privacy policy");
            try {
                StartDriver.clickDialogButton(privacy, true);
                StartDriver.idle();
            } catch (Throwable t) {
                Throwable root = StartDriver.rootCause(t);
                System.out.println("!!! the start stopped after the privacy dialog: " + root);
                StackTraceElement[] st = root.getStackTrace();
                for (int i = 0; i < Math.min(8, st.length); i++) {
                    System.out.println("      at " + st[i]);
                }
                return;
            }
        }

        for (int screen = 0; screen < 3 && activity != null; screen++) {
            Dialog dialog = StartDriver.shownDialog();
            if (dialog != null && dialog != privacy) {
                StartDriver.dump("Dialog on " + activity.getClass().getSimpleName(), dialog.getWindow().getDecorView());
            }
            Activity next;
            try {
                next = StartDriver.followNextStarted(activity);
            } catch (Throwable t) {
                System.out.println("!!! the start stopped opening the next screen: " + StartDriver.rootCause(t));
                return;
            }
            if (next == null) {
                System.out.println(">>> " + activity.getClass().getSimpleName() + " opens no further screen"
                        + (activity.isFinishing() ? " (finishing)" : ""));
                return;
            }
            StartDriver.dump(next.getClass().getSimpleName(), next.getWindow().getDecorView());
            activity = next;
        }
    }
}
