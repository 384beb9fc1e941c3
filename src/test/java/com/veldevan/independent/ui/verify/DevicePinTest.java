/*
 * Drives the device PIN screens under Robolectric against a local CloudServer whose CloudStore
 * holds accounts, bound devices and each device's pinCode. setUp starts the server, seeds regions,
 * points the app at it, hides the privacy prompt, runs the app's SDK init and picks the US region,
 * and tearDown stops the server, so each test starts with a fresh store. Each test seeds the
 * store, signs in, builds the screen under test from its own intent factory and feeds digits
 * through type. It then waits on StartDriver for the screen to finish or show a message, and
 * checks the result code and the stored pinCode.
 */
package com.veldevan.independent.ui.verify;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.StartDriver;
import com.veldevan.imihome.application.HomeApplication;
import com.veldevan.independent.R;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iotplan.telvelia.iot.impl.TelveLiaShareMangerTest;
import com.fentaria.view.verify.PinSoftKeyboard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;


import standin.cloud.CloudForApp;
import standin.cloud.CloudServer;
import standin.cloud.CloudStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The device PIN lock on its own screens against the cloud stand-in: set it (entered twice, a
 * mismatch first), check it (a wrong PIN first), change it through the check, clear it; entering a
 * locked device asks for it.
 */
@RunWith(AppTestRunner.class)
public class DevicePinTest {

    /**
     * Started fresh in every setUp; tests write device records into its store and read pinCode
     * back to see what the app sent.
     */
    private CloudServer cloud;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        cloud = CloudForApp.start();
        CloudForApp.seedRegions(app, cloud);
        CloudForApp.pointApp(app, cloud);
        com.veldevan.independent.utils.ExperiencePrivacyUtils.setShowAppPrivacy(app, false);
        ((HomeApplication) app).thirdPartSDKInit();
        StartDriver.pickRegion(app, "US");
    }

    @After
    public void tearDown() {
        CloudForApp.stop(cloud);
    }

    /** Types the PIN on the screen's keyboard, as the user taps it. */
    private static void type(DevicePinActivity page, String pin) throws InterruptedException {
        // Keys are found by their label, not their position; every keyboard child is cast to
        // TextView.
        PinSoftKeyboard keys = page.findViewById(R.id.xiaomi_sm_pin_softkeyboard);
        // A character with no matching key is skipped, so callers pass digits only.
        for (char c : pin.toCharArray()) {
            for (int i = 0; i < keys.getChildCount(); i++) {
                View key = keys.getChildAt(i);
                if (((TextView) key).getText().toString().equals(String.valueOf(c))) {
                    key.performClick();
                }
            }
        }
        // A short wall-clock pause, then StartDriver.idle, gives work started by the last tap a
        // chance to run; callers still waitFor the outcome because the cloud answers later.
        Thread.sleep(150);
        StartDriver.idle();
    }

    /**
     * Reads the line under the PIN inputs, where mismatch and wrong-PIN messages appear; waits
     * compare it with string resources rather than literals.
     */
    private static String desc(Activity page) {
        return ((TextView) page.findViewById(R.id.xiaomi_sm_pin_inputs_desc)).getText().toString();
    }

    @Test
    public void setCheckChangeAndClearPin() throws Exception {
        // Two devices are bound but only Door is used; dev carries just Door's iotId, which is all
        // the PIN screens receive.
        CloudStore.Account ann = cloud.store().addAccount("ann@example.com", null, "1", "secret12");
        CloudStore.Device door = cloud.store().bind(ann.uid, "pkCam", "cam-1", "Door");
        cloud.store().bind(ann.uid, "pkCam", "cam-2", "Garden");
        TelveLiaShareMangerTest.signIn("ann@example.com");
        DeviceInfo dev = new DeviceInfo();
        dev.setDeviceId(door.iotId);

        OpenVerifyPinActivity open = Robolectric.buildActivity(OpenVerifyPinActivity.class,
                OpenVerifyPinActivity.createIntent(app, dev)).setup().get();
        // Setting a PIN needs two equal entries; 1234 followed by 1243 differs, so the screen
        // stays open and shows device_more_add_pin_error.
        type(open, "1234");
        type(open, "1243");
        StartDriver.waitFor(() -> app.getString(R.string.device_more_add_pin_error).equals(desc(open)));
        assertEquals(app.getString(R.string.device_more_add_pin_error), desc(open));
        type(open, "1234");
        type(open, "1234");
        // Two matching entries finish the screen with RESULT_OK, and Door's store record now holds
        // 1234, so the PIN reached the cloud.
        StartDriver.waitFor(open::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(open).getResultCode());
        assertEquals("1234", door.pinCode);

        VerifyPinActivity verify = Robolectric.buildActivity(VerifyPinActivity.class,
                VerifyPinActivity.createIntent(app, dev)).setup().get();
        // 0000 is wrong, so the check screen shows its error and stays open; only 1234 finishes it
        // with RESULT_OK.
        type(verify, "0000");
        StartDriver.waitFor(() -> app.getString(R.string.device_more_verify_pin_error).equals(desc(verify)));
        assertFalse(verify.isFinishing());
        type(verify, "1234");
        StartDriver.waitFor(verify::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(verify).getResultCode());

        // With createUpdateIntent, the correct current PIN finishes this screen and starts
        // OpenVerifyPinActivity; that intent is taken from the shadow and built to enter the new
        // PIN.
        CloseUpdateVerifyPinActivity change = Robolectric.buildActivity(CloseUpdateVerifyPinActivity.class,
                CloseUpdateVerifyPinActivity.createUpdateIntent(app, dev)).setup().get();
        type(change, "1234");
        StartDriver.waitFor(change::isFinishing);
        Intent next = Shadows.shadowOf(change).getNextStartedActivity();
        OpenVerifyPinActivity again = Robolectric.buildActivity(OpenVerifyPinActivity.class, next).setup().get();
        type(again, "5678");
        type(again, "5678");
        StartDriver.waitFor(again::isFinishing);
        assertEquals("5678", door.pinCode);

        // createIntent, not the update variant, makes the same screen clear the lock: the current
        // PIN 5678 finishes it, and the stored pinCode becomes null.
        CloseUpdateVerifyPinActivity clear = Robolectric.buildActivity(CloseUpdateVerifyPinActivity.class,
                CloseUpdateVerifyPinActivity.createIntent(app, dev)).setup().get();
        type(clear, "5678");
        StartDriver.waitFor(clear::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(clear).getResultCode());
        assertNull(door.pinCode);
    }

    /**
     * Entering a camera with a PIN lock (the cloud's device list says so) asks for its PIN first;
     * the right PIN lets the camera's page open.
     */
    @Test
    public void enteringAPinLockedDeviceAsksForItsPin() throws Exception {
        CloudStore.Account ann = cloud.store().addAccount("ann@example.com", null, "1", "secret12");
        cloud.store().addProduct("pkCam", "Camera", "camera", "C1");
        CloudStore.Device door = cloud.store().bind(ann.uid, "pkCam", "cam-1", "Door");
        // A pinCode set directly on the store record is what the cloud's device list reports as
        // the lock.
        door.pinCode = "1234";
        TelveLiaShareMangerTest.signIn("ann@example.com");

        // Opening the device must first start VerifyPinActivity; the test takes that intent from
        // the application's started-activity queue and builds the activity itself.
        IndependentHelper.getImiHostApi().startDevicePage(app, door.iotId, "LAUNCHER");
        StartDriver.waitFor(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
        Intent asked = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(VerifyPinActivity.class.getName(), asked.getComponent().getClassName());
        VerifyPinActivity verify = Robolectric.buildActivity(VerifyPinActivity.class, asked).setup().get();
        type(verify, "1234");
        // After the right PIN, another activity is started; only its presence is checked, not its
        // class.
        StartDriver.waitFor(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
        assertNotNull("the camera's page opens", Shadows.shadowOf(app).getNextStartedActivity());
    }

    /** A device of another account: the cloud refuses the check, the screen says so and closes. */
    @Test
    public void pinOfAnotherAccountsDeviceIsRefused() throws Exception {
        // Only the first account is signed in, while Garage belongs to other, so the cloud refuses
        // the check even though 1234 matches Garage's pinCode.
        cloud.store().addAccount("ann@example.com", null, "1", "secret12");
        CloudStore.Account other = cloud.store().addAccount("other@example.com", null, "1", "secret12");
        CloudStore.Device garage = cloud.store().bind(other.uid, "pkCam", "cam-3", "Garage");
        garage.pinCode = "1234";
        TelveLiaShareMangerTest.signIn("ann@example.com");
        DeviceInfo dev = new DeviceInfo();
        dev.setDeviceId(garage.iotId);

        VerifyPinActivity verify = Robolectric.buildActivity(VerifyPinActivity.class,
                VerifyPinActivity.createIntent(app, dev)).setup().get();
        type(verify, "1234");
        // The refusal ends the screen with RESULT_CANCELED and the general action_fail toast, not
        // the wrong-PIN line.
        StartDriver.waitFor(verify::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(verify).getResultCode());
        assertEquals(app.getString(R.string.action_fail), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
