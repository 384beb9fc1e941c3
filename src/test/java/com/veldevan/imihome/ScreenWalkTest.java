package com.veldevan.imihome;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.fentaria.view.indicator.HomeMainPageIndicator;
import com.veldevan.sdk.ImiSDKManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import standin.cloud.CloudForApp;
import standin.cloud.CloudServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the start by touch on a 360 x 740 dp phone. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-port-xxhdpi")
public class ScreenWalkTest {

    @Test
    public void walk() throws Exception {
        CloudServer cloud = CloudForApp.start();
        List<String> faults = new ArrayList<>();
        try {
            CloudForApp.seedRegions(RuntimeEnvironment.getApplication(), cloud);
            CloudForApp.pointApp(RuntimeEnvironment.getApplication(), cloud);
            CloudForApp.registerAccount(cloud, "walk@example.com", "secret12");
            StartDriver.grantStartPermissions();
            Activity splash = StartDriver.launchSplash().get();
            look(faults, "splash", splash.getWindow().getDecorView());
            Dialog privacy = StartDriver.shownDialog();
            look(faults, "privacy", privacy.getWindow().getDecorView());
            ScreenCheck.tap(StartDriver.view(privacy.getWindow().getDecorView(), "alarm_dialog_open"));
            StartDriver.idle();
            Intent homeIntent = shadowOf(splash).getNextStartedActivity();
            Activity home = StartDriver.start(homeIntent);
            look(faults, "home", home.getWindow().getDecorView());
            Intent loginIntent = shadowOf(home).getNextStartedActivity();
            Activity login = StartDriver.start(loginIntent);
            StartDriver.waitFor(() -> ImiSDKManager.getInstance().getCodeCountry(login) != null);
            look(faults, "login", login.getWindow().getDecorView());
            View root = login.getWindow().getDecorView();
            ScreenCheck.tap(StartDriver.firstEditText(StartDriver.view(root, "login_id")));
            StartDriver.type(StartDriver.view(root, "login_id"), "walk@example.com");
            ScreenCheck.tap(StartDriver.firstEditText(StartDriver.view(root, "password_input")));
            StartDriver.type(StartDriver.view(root, "password_input"), "secret12");
            ScreenCheck.tap(StartDriver.view(root, "next"));
            assertTrue("logged in", StartDriver.waitFor(login::isFinishing));
            shadowOf(home).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
            StartDriver.idle();
            HomeMainPageIndicator tabs = home.findViewById(R.id.imi_main_indicator);
            for (int i = 0; i < tabs.getTabViewList().size(); i++) {
                ScreenCheck.tap(tabs.getTabView(i));
                com.veldevan.imihome.activity.HomeSession.settle();
                look(faults, "tab" + i, home.getWindow().getDecorView());
            }
        } finally {
            CloudForApp.stop(cloud);
        }
        for (String f : faults) System.out.println("FAULT " + f);
    }

    private static void look(List<String> faults, String name, View root) {
        ScreenCheck.print(name, root);
        faults.addAll(ScreenCheck.look(name, root));
    }
}
