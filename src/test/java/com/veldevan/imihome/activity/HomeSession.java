/*
 * Builds the logged-in state that every home test starts from. A cloud server is started, the
 * region data is seeded and the app is pointed at the server. The splash then runs with its start
 * permissions granted and its privacy dialog accepted if one appears, and the intent it starts is
 * kept as the home intent rather than launched. An account is registered with the fixed password
 * and signed in through the app's log-in page, and the uid is then looked up in the server's
 * store. Tests open pages with open, wait for background replies with settle or await, and must
 * call stop in finally.
 */
package com.veldevan.imihome.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.veldevan.imihome.StartDriver;
import com.veldevan.iot.aep.oa.page.mainlogin.newLoginPage.activity.NewImiLoginActivity;
import com.veldevan.sdk.ImiSDKManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import standin.cloud.CloudForApp;
import standin.cloud.CloudServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The home tests' way in: the cloud stand-in, the splash with the privacy accepted (the SDKs start),
 * an account on the cloud (US region), logged in on the app's own log-in page; then the home
 * screen with the intent the splash built.
 */
public final class HomeSession {

    /** The password of the session's account. */
    public static final String PASSWORD = "secret12";

    /**
     * The server the app talks to during this session; tests seed devices and messages through its
     * store and read back what the app changed.
     */
    public final CloudServer cloud;
    public final String uid;
    /**
     * Taken before log-in, so opening it later skips the splash; tests copy it with new
     * Intent(...) before adding extras, which leaves this one unchanged for later opens.
     */
    public final Intent homeIntent;

    private HomeSession(CloudServer cloud, String uid, Intent homeIntent) {
        this.cloud = cloud;
        this.uid = uid;
        this.homeIntent = homeIntent;
    }

    public static HomeSession start(String email) throws Exception {
        CloudServer cloud = CloudForApp.start();
        CloudForApp.seedRegions(RuntimeEnvironment.getApplication(), cloud);
        CloudForApp.pointApp(RuntimeEnvironment.getApplication(), cloud);
        StartDriver.grantStartPermissions();
        // get() returns the splash activity, so the intent it starts can be read from its shadow
        // below.
        Activity splash = StartDriver.launchSplash().get();
        Dialog privacy = StartDriver.shownDialog();
        // The dialog may not be shown, and then nothing is clicked; after a click, idle lets the
        // splash act on the acceptance before its started intent is read.
        if (privacy != null) {
            StartDriver.clickDialogButton(privacy, true);
            StartDriver.idle();
        }
        Intent home = shadowOf(splash).getNextStartedActivity();

        // The account is created only after the splash has run, just before the log-in page that
        // signs it in.
        CloudForApp.registerAccount(cloud, email, PASSWORD);
        // The log-in page as the user fills it in: the app's own user manager and log-in
        // component (TelveLiaLoginImpl) keep the token, the IoT session and the user's info.
        NewImiLoginActivity login = Robolectric.buildActivity(NewImiLoginActivity.class).setup().get();
        // a first start: the page takes its phone-code region from the start's region look-up
        StartDriver.waitFor(() -> ImiSDKManager.getInstance().getCodeCountry(login) != null);
        // A false result means the page did not leave; the latest toast, if there is one, is added
        // to the message so the failure shows the app's reason.
        if (!StartDriver.logIn(login, email, PASSWORD)) {
            throw new AssertionError("the log-in page stays open" + (ShadowToast.getLatestToast() != null
                    ? ": " + ShadowToast.getTextOfLatestToast() : ""));
        }
        // The uid comes from the server's store, looked up by email, not from the app.
        return new HomeSession(cloud, cloud.store().findAccount(email).uid, home);
    }

    /** Starts an activity with the given intent and runs it to resumed. */
    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return a;
    }

    /** Runs the main looper and waits a little for the background calls to the cloud to come back. */
    public static void settle() {
        // 30 rounds of idle plus a real 20 ms sleep give background calls about 600 ms to return;
        // the final idle runs whatever their callbacks posted.
        for (int i = 0; i < 30; i++) {
            StartDriver.idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so callers can still see it; the loop carries on
                // regardless.
                Thread.currentThread().interrupt();
            }
        }
        StartDriver.idle();
    }

    /** Waits (running the main looper) for the answer a callback puts in ref, and returns it. */
    public static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        // Fails instead of returning null when the callback never fills the reference.
        if (!StartDriver.waitFor(() -> ref.get() != null)) {
            throw new AssertionError("no answer from the stand-in cloud");
        }
        return ref.get();
    }

    /**
     * Every test calls this in finally, so the server stops even when an assertion fails.
     */
    public void stop() {
        CloudForApp.stop(cloud);
    }
}
