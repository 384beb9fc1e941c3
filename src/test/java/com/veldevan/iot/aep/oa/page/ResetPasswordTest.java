/*
 * Runs the forgotten-password reset from the log-in page against the local CloudServer. setUp
 * starts the server, seeds regions, points the app at it, hides the privacy prompt and runs SDK
 * init; tearDown stops it. The test taps reset on NewImiLoginActivity and builds the reset screen
 * from the intent that tap started. It fills in the account, the issued code and the passwords,
 * then hands the reset screen's result back to the log-in page to see it finish.
 */
package com.veldevan.iot.aep.oa.page;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;

import com.fentaria.view.base.IMIInputBoxWithClear;
import com.fentaria.view.base.PasswordInputBox;
import com.fentaria.view.base.SmsCodeInputBox;
import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.StartDriver;
import com.veldevan.imihome.application.HomeApplication;
import com.veldevan.iot.aep.oa.page.mainlogin.newLoginPage.activity.NewImiLoginActivity;
import com.veldevan.iot.login.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.cloud.CloudForApp;
import standin.cloud.CloudServer;
import standin.cloud.CloudStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Resetting a forgotten password (NewIMISettingPasswordActivity) against the cloud stand-in. */
@RunWith(AppTestRunner.class)
public class ResetPasswordTest {

    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        cloud = CloudForApp.start();
        CloudForApp.seedRegions(app, cloud);
        CloudForApp.pointApp(app, cloud);
        com.veldevan.independent.utils.ExperiencePrivacyUtils.setShowAppPrivacy(app, false);
        ((HomeApplication) app).thirdPartSDKInit();
    }

    @After
    public void tearDown() {
        CloudForApp.stop(cloud);
    }

    /**
     * From the log-in page: the code goes to the account; two different passwords are refused
     * with the app's message; the same new password twice replaces the old one on the cloud and
     * logs the account in, and the log-in page closes logged in.
     */
    @Test
    public void resetWithCode() throws Exception {
        CloudStore.Account ann = cloud.store().addAccount("ann@example.com", null, "1", "secret12");
        NewImiLoginActivity login = Robolectric.buildActivity(NewImiLoginActivity.class).setup().get();
        login.findViewById(R.id.reset_password).performClick();
        Intent toReset = shadowOf(login).getNextStartedActivity();
        // The started intent is built as IMIResetPasswordActivity and handled through its
        // NewIMISettingPasswordActivity type.
        NewIMISettingPasswordActivity a = Robolectric.buildActivity(IMIResetPasswordActivity.class, toReset).setup().get();
        ((IMIInputBoxWithClear) a.findViewById(R.id.login_account)).getEditText().setText("ann@example.com");
        SmsCodeInputBox code = a.findViewById(R.id.sms_code_input_box);
        // Send is tapped only once code_choose2 shows text.
        StartDriver.waitFor(() -> false == ((android.widget.TextView) a.findViewById(R.id.code_choose2)).getText().toString().isEmpty());
        code.findViewById(R.id.send).performClick();
        StartDriver.waitFor(() -> cloud.store().pendingCode("ann@example.com") != null);
        // The code the cloud issued is read straight from its store and typed in.
        code.getEditText().setText(cloud.store().pendingCode("ann@example.com"));
        PasswordInputBox pwd = a.findViewById(R.id.pwd_input);
        PasswordInputBox again = a.findViewById(R.id.pwd_input1);
        pwd.getEditText().setText("newpass12");
        again.getEditText().setText("newpass13");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        ((Button) a.findViewById(R.id.next)).performClick();
        // Different passwords are refused with the device_more_add_pin_error text as a toast, and
        // the screen stays open for another try.
        assertEquals(a.getString(R.string.device_more_add_pin_error), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        again.getEditText().setText("newpass12");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        ((Button) a.findViewById(R.id.next)).performClick();
        StartDriver.waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // RESULT_OK, together with the store accepting newpass12, shows the new password reached
        // the cloud.
        assertTrue(cloud.store().checkPassword(ann, "newpass12"));

        // The log-in page learns of the reset only through the delivered activity result; given
        // RESULT_OK, it finishes with result code 101.
        shadowOf(login).receiveResult(toReset, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        assertTrue(login.isFinishing());
        assertEquals(101, shadowOf(login).getResultCode());
    }
}
