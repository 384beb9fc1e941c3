/*
 * Drives the log-in screen end to end in Robolectric against a cloud server started for each test.
 * setUp starts and seeds the server, points the app at it, turns the privacy prompt off,
 * initialises the third-party SDKs and picks the US region; tearDown stops the server. Each test
 * types into the page's input views and clicks. It then polls with StartDriver.waitFor until a
 * toast, a finishing page or a change on the server appears. The result is checked on both sides:
 * tokenOwner looks up the token the app stored among the server's sessions.
 */
package com.veldevan.iot.aep.oa.page.mainlogin;

import android.app.Application;
import android.widget.Button;

import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.StartDriver;
import com.veldevan.imihome.application.HomeApplication;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iot.aep.oa.page.mainlogin.fragment.IMICodeLoginFragment;
import com.veldevan.iot.aep.oa.page.mainlogin.fragment.IMIPasswordLoginFragment;
import com.veldevan.iot.aep.widget.ImiSmsCodeInputBox;
import com.veldevan.iot.login.R;
import com.veldevan.netkit.token.ILTokenManager;
import com.veldevan.iot.aep.oa.page.mainlogin.newLoginPage.activity.NewImiLoginActivity;
import com.fentaria.view.base.PasswordInputBox;
import com.fentaria.view.base.IMIInputBoxWithClear;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.CloudForApp;
import standin.cloud.CloudServer;
import standin.cloud.CloudStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The log-in screen (NewImiLoginActivity) against the cloud stand-in. */
@RunWith(AppTestRunner.class)
public class LoginFlowTest {

    /**
     * Created in setUp and stopped in tearDown, so each test starts from its own server with its
     * own accounts and codes.
     */
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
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

    /**
     * Clears only the app's stored token, so the second log-in in a test starts signed out.
     */
    private static void logOutToken() {
        ILTokenManager.getInstance().clear();
    }

    /** The account the app's stored token belongs to on the cloud, or null. */
    private String tokenOwner() {
        String token = ILTokenManager.getInstance().getToken();
        // No token means no lookup, and a token the server holds no session for also gives null,
        // so null covers both cases.
        CloudStore.Session s = token == null ? null : cloud.store().session(token);
        return s == null ? null : s.uid;
    }

    /**
     * Password log-in, then code log-in, on the log-in screen: a wrong password and a wrong code
     * are answered with the app's message and leave no token; the right ones give the app the
     * account's token from the cloud, the IoT sign-in follows and the page closes with 101.
     */
    @Test
    public void logInWithPasswordAndWithCode() throws Exception {
        // Created on the server before the page opens; the returned Account supplies the uid the
        // stored token is compared with.
        CloudStore.Account ann = cloud.store().addAccount("ann@example.com", null, "1", "secret12");
        NewImiLoginActivity activity = Robolectric.buildActivity(NewImiLoginActivity.class).setup().get();
        IMIPasswordLoginFragment page = activity.getPasswordFragment();
        IMIInputBoxWithClear account = page.findView("login_id");
        PasswordInputBox password = page.findView("password_input");
        Button next = page.findView("next");
        account.getEditText().setText("ann@example.com");
        // A wrong password first: the page must answer with the mismatch toast and store no token.
        password.getEditText().setText("wrong123");
        next.performClick();
        // Waits for any toast and then checks its text, so a different message fails at the assert
        // instead of in the wait.
        StartDriver.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.username_password_not_match), ShadowToast.getTextOfLatestToast());
        assertNull(tokenOwner());

        // Same page and same account field, with only the password changed, so the retry also
        // shows that a failed attempt leaves the page usable.
        password.getEditText().setText("secret12");
        next.performClick();
        // Success shows as the page finishing; result code 101 is then read from its shadow.
        StartDriver.waitFor(activity::isFinishing);
        assertEquals(ann.uid, tokenOwner());
        assertEquals(101, org.robolectric.Shadows.shadowOf(activity).getResultCode());

        // Clearing the token and the recorded toasts makes the code log-in start signed out, and
        // its wait for a toast cannot be met by the earlier mismatch toast.
        logOutToken();
        ShadowToast.reset();
        activity = Robolectric.buildActivity(NewImiLoginActivity.class).setup().get();
        // Switches the new page to code log-in before its code fragment is fetched.
        activity.findViewById(R.id.login_switch_mode).performClick();
        IMICodeLoginFragment codePage = activity.getCodeFragment();
        IMIInputBoxWithClear codeAccount = codePage.findView("login_id");
        ImiSmsCodeInputBox code = codePage.findView("sms_code_input_box");
        codeAccount.getEditText().setText("ann@example.com");
        code.getSend().performClick();
        // Sending does not finish within the click, so the code is read from the server's pending
        // codes once it appears there.
        StartDriver.waitFor(() -> cloud.store().pendingCode("ann@example.com") != null);
        String sent = cloud.store().pendingCode("ann@example.com");
        // A code sure to differ from the one sent: if the server sent 000000 the page gets 111111,
        // otherwise it gets 000000.
        code.getEditText().setText(sent.equals("000000") ? "111111" : "000000");
        ((Button) codePage.findView("next")).performClick();
        // Only the appearance of a toast is checked here, not its text.
        StartDriver.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertNull(tokenOwner());
        // The real code in the same field must now finish the page with 101 and the account's
        // token.
        code.getEditText().setText(sent);
        ((Button) codePage.findView("next")).performClick();
        StartDriver.waitFor(activity::isFinishing);
        assertEquals(ann.uid, tokenOwner());
        assertEquals(101, org.robolectric.Shadows.shadowOf(activity).getResultCode());
    }

    /**
     * Log-out as the app's home screen asks for it: with nobody signed in nothing is answered;
     * after a password log-in the IoT session ends and the log-out reports success.
     */
    @Test
    public void logOut() throws Exception {
        // The account is only used for the log-in in the second half; the first logout runs before
        // anyone signs in.
        cloud.store().addAccount("bob@example.com", null, "1", "secret34");
        // Null until the listener is called; each callback stores a different string, so the
        // asserts can tell success, an error with its code, and cancel apart.
        java.util.concurrent.atomic.AtomicReference<String> answer = new java.util.concurrent.atomic.AtomicReference<>();
        com.veldevan.sdk.ComponentListener<String> listener = new com.veldevan.sdk.ComponentListener<String>() {
            @Override
            public void onSuccess(String result) {
                answer.set(result);
            }

            @Override
            public void onError(String reason, int code) {
                answer.set("error " + code);
            }

            @Override
            public void onCancel() {
                answer.set("cancel");
            }

            @Override
            public void onLoading() {
            }
        };
        // the credential store is process-wide: drop what an earlier test's log-in left there
        com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl
                .getInstance(RuntimeEnvironment.getApplication()).clear();
        com.veldevan.sdk.login.LoginPlatform.getInstance().getLoginComponent().logout(listener);
        // Runs pending work once instead of waiting for a condition; a null answer afterwards
        // means logout called no listener method while nobody was signed in.
        StartDriver.idle();
        assertNull(answer.get());

        NewImiLoginActivity activity = Robolectric.buildActivity(NewImiLoginActivity.class).setup().get();
        IMIPasswordLoginFragment page = activity.getPasswordFragment();
        ((IMIInputBoxWithClear) page.findView("login_id")).getEditText().setText("bob@example.com");
        ((PasswordInputBox) page.findView("password_input")).getEditText().setText("secret34");
        ((Button) page.findView("next")).performClick();
        StartDriver.waitFor(activity::isFinishing);
        // Checks the IoT side of the log-in, which the logout below must then end.
        assertTrue(com.aliyun.iot.aep.sdk.login.LoginBusiness.isLogin());

        com.veldevan.sdk.login.LoginPlatform.getInstance().getLoginComponent().logout(listener);
        StartDriver.waitFor(() -> answer.get() != null);
        // onSuccess must have received exactly "success", and the IoT session must be over
        // afterwards.
        assertEquals("success", answer.get());
        assertFalse(com.aliyun.iot.aep.sdk.login.LoginBusiness.isLogin());
    }
}
