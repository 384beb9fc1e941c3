/*
 * Drives the app from its launch through log-in to each home tab against a cloud server the test
 * starts, collecting the ScreenCheck faults of every screen instead of stopping at the first one.
 * Touches go through ScreenCheck.tap, so a control that a finger could not reach fails the run.
 * All faults are joined and compared with an empty string at the end, so one failure message lists
 * them all; the server is stopped in finally even when a step throws.
 */
package com.veldevan.imihome;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.fentaria.view.indicator.HomeMainPageIndicator;
import com.veldevan.camera.DevicePluginApplication;
import com.veldevan.imihome.activity.HomeSession;
import com.veldevan.sdk.ImiSDKManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.cloud.CloudForApp;
import standin.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app from its start by touch on a phone of 360 x 740 dp, drawn with native graphics: the splash and its
 * privacy dialog, the log-in page (fields and button touched, as a finger does), then each of the home screen's
 * tabs with a camera in the account's list. Each screen's shown controls must have a size, lie on the screen and
 * be reached by a touch at their middle (ScreenCheck); the pictures land in target/screens.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-port-xxhdpi")
public class ScreenWalkTest {

    /**
     * The account registered on the server and later typed on the log-in page; both must match for
     * the log-in to succeed.
     */
    private static final String EMAIL = "walk@example.com";

    @Test
    public void fromTheStartByTouch_everyShownControlHasASizeOnTheScreenAndIsReached() throws Exception {
        CloudServer cloud = CloudForApp.start();
        List<String> faults = new ArrayList<>();
        try {
            // Regions, server address, account and a bound device of the IPC026_AL model are all
            // set before the splash starts, since the start and the home tabs read them.
            CloudForApp.seedRegions(RuntimeEnvironment.getApplication(), cloud);
            CloudForApp.pointApp(RuntimeEnvironment.getApplication(), cloud);
            CloudForApp.registerAccount(cloud, EMAIL, HomeSession.PASSWORD);
            cloud.store().bind(cloud.store().findAccount(EMAIL).uid, DevicePluginApplication.IPC026_AL, "cam-walk", "Porch cam");
            // Granted before launch so the splash's permission step answers at once instead of
            // stopping on a request.
            StartDriver.grantStartPermissions();
            Activity splash = StartDriver.launchSplash().get();
            look(faults, "splash", splash.getWindow().getDecorView());
            // If no dialog is showing this is null and the next line fails the test.
            Dialog privacy = StartDriver.shownDialog();
            look(faults, "privacy", privacy.getWindow().getDecorView());
            ScreenCheck.tap(StartDriver.view(privacy.getWindow().getDecorView(), "alarm_dialog_open"));
            StartDriver.idle();

            // The splash's next started intent is taken as home, and the next one home asked for
            // as the log-in page.
            Activity home = StartDriver.start(shadowOf(splash).getNextStartedActivity());
            Intent loginIntent = shadowOf(home).getNextStartedActivity();
            Activity login = StartDriver.start(loginIntent);
            // The log-in page is looked at only once its region has been read, so the picture
            // shows the finished page.
            StartDriver.waitFor(() -> ImiSDKManager.getInstance().getCodeCountry(login) != null);
            View page = login.getWindow().getDecorView();
            look(faults, "login", page);
            enter(StartDriver.view(page, "login_id"), EMAIL);
            enter(StartDriver.view(page, "password_input"), HomeSession.PASSWORD);
            ScreenCheck.tap(StartDriver.view(page, "next"));
            // Appends the latest toast, so a failed log-in shows what the app told the user.
            assertTrue("the log-in page closes logged in" + (ShadowToast.getLatestToast() != null ? ": " + ShadowToast.getTextOfLatestToast() : ""),
                    StartDriver.waitFor(login::isFinishing));
            // The log-in's result is handed to home by hand, because the two activities were built
            // separately here.
            shadowOf(home).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

            HomeMainPageIndicator tabs = home.findViewById(R.id.imi_main_indicator);
            // One tap per tab, each screen named tab0, tab1 and so on; settle lets the tab's
            // content load before it is checked.
            for (int i = 0; i < tabs.getTabViewList().size(); i++) {
                ScreenCheck.tap(tabs.getTabView(i));
                HomeSession.settle();
                look(faults, "tab" + i, home.getWindow().getDecorView());
            }
        } finally {
            CloudForApp.stop(cloud);
        }
        assertEquals("", String.join("\n", faults));
    }

    /** Touches a field's text box and types into it. */
    private static void enter(View field, String text) {
        // The touch goes through the window and fails if the text box is covered; the text is then
        // set directly on the first EditText inside the field.
        ScreenCheck.tap(StartDriver.firstEditText(field));
        StartDriver.type(field, text);
    }

    private static void look(List<String> faults, String name, View root) {
        // Prints the layout to standard output for reading next to the saved picture, then adds
        // this screen's faults.
        ScreenCheck.print(name, root);
        faults.addAll(ScreenCheck.look(name, root));
    }
}
