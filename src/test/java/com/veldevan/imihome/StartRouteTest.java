package com.veldevan.imihome;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.veldevan.iot.aep.oa.page.mainlogin.newLoginPage.activity.NewImiLoginActivity;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.sdk.ImiSDKManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.CloudForApp;
import standin.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start's route when no one is logged in: splash, privacy accepted, the home screen, which
 * sends the user to the log-in screen (Router link://account/pages/login, LoginComponent); the
 * log-in request goes to the cloud through the app's signed gateway client.
 */
@RunWith(AppTestRunner.class)
public class StartRouteTest {

    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudForApp.start();
        CloudForApp.seedRegions(RuntimeEnvironment.getApplication(), cloud);
        CloudForApp.pointApp(RuntimeEnvironment.getApplication(), cloud);
    }

    @After
    public void tearDown() {
        CloudForApp.stop(cloud);
    }

    /** Splash -> privacy accepted -> home -> the log-in screen it opens (the intent it started). */
    private Activity logInScreen() throws Exception {
        StartDriver.grantStartPermissions();
        Activity splash = StartDriver.launchSplash().get();
        Dialog privacy = StartDriver.shownDialog();
        // privacy is null when no dialog shows, and the click then throws, failing the test.
        StartDriver.clickDialogButton(privacy, true);
        StartDriver.idle();
        Activity home = StartDriver.followNextStarted(splash);
        assertEquals(ImiHomeMainActivity.class, home.getClass());
        // The start request the home screen made because no one is logged in, read from its
        // shadow.
        Intent login = shadowOf(home).getNextStartedActivity();
        assertNotNull("the home screen opens the log-in screen", login);
        assertEquals(NewImiLoginActivity.class.getName(), login.getComponent().getClassName());
        return StartDriver.start(login);
    }

    @Test
    public void notLoggedIn_homeOpensTheLogInScreen() throws Exception {
        Activity login = logInScreen();
        View root = login.getWindow().getDecorView();
        assertNotNull(StartDriver.view(root, "login_id"));
        assertNotNull(StartDriver.view(root, "password_input"));
    }

    @Test
    public void aWrongPasswordReachesTheCloudAndKeepsTheLogInScreen() throws Exception {
        CloudForApp.registerAccount(cloud, "ann@example.com", "secret12");
        CloudForApp.registerAccount(cloud, "bob@example.com", "other345");
        Activity login = logInScreen();
        // a first start: no region is picked, the page takes the start's region look-up
        StartDriver.waitFor(() -> ImiSDKManager.getInstance().getCodeCountry(login) != null);
        View root = login.getWindow().getDecorView();
        StartDriver.type(StartDriver.view(root, "login_id"), "ann@example.com");
        StartDriver.type(StartDriver.view(root, "password_input"), "other345");
        StartDriver.view(root, "next").performClick();
        // The toast is taken as the screen showing the cloud's refusal.
        assertTrue(StartDriver.waitFor(() -> ShadowToast.getLatestToast() != null));

        // The request log shows the log-in reached the cloud as login_by_pwd; on failure the
        // message prints the whole log.
        assertTrue(cloud.requests().toString(), cloud.requests().stream().anyMatch(r -> r.contains("login_by_pwd")));
        // The screen stays open, whereas a successful log-in finishes it.
        assertFalse(login.isFinishing());
    }
}
