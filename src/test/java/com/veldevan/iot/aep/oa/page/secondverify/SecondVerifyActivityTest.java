/*
 * Turns on second verification for a logged-in account and checks the flag on the server's account
 * record. The test first logs in through the password page, then opens the second-verification
 * page. verifyWith taps its switch and builds the code page it launches for a result. It has that
 * page send a code, types an answer derived from it, submits, and hands the code page's result
 * back to the switch page. setUp matches the registration test: a fresh server per test, seeded
 * regions, and US as code country once it appears in the app's list.
 */
package com.veldevan.iot.aep.oa.page.secondverify;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.fentaria.view.base.IMIInputBoxWithClear;
import com.fentaria.view.base.PasswordInputBox;
import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.StartDriver;
import com.veldevan.imihome.application.HomeApplication;
import com.veldevan.iot.aep.oa.page.changemobile.IMICheckOldPhoneActivity;
import com.veldevan.iot.aep.oa.page.mainlogin.fragment.IMIPasswordLoginFragment;
import com.veldevan.iot.aep.oa.page.mainlogin.newLoginPage.activity.NewImiLoginActivity;
import com.veldevan.iot.login.R;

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
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Turning on the second verification (SecondVerifyActivity) with a code sent to the account. */
@RunWith(AppTestRunner.class)
public class SecondVerifyActivityTest {

    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        cloud = CloudForApp.start();
        CloudForApp.seedRegions(app, cloud);
        CloudForApp.pointApp(app, cloud);
        com.veldevan.independent.utils.ExperiencePrivacyUtils.setShowAppPrivacy(app, false);
        ((HomeApplication) app).thirdPartSDKInit();
        // Set by either callback; the empty list stored on failure means the wait below cannot
        // succeed.
        java.util.concurrent.atomic.AtomicReference<java.util.List<com.veldevan.third_base.model.ILIotCountry>> list = new java.util.concurrent.atomic.AtomicReference<>();
        com.veldevan.sdk.ImiSDKManager.getInstance().getAppCountryMgr().getAppCountryList(new com.veldevan.third_base.country.ICountryManager.ICountryListCallBack() {
            @Override
            public void onSuccess(java.util.List<com.veldevan.third_base.model.ILIotCountry> countries) {
                list.set(countries);
            }

            @Override
            public void onFail(String s, int i, String s1) {
                list.set(java.util.Collections.emptyList());
            }
        });
        // the app refills its country list in place when another load answers: look at a copy
        // until US is in it
        StartDriver.waitFor(() -> {
            // Null means no answer yet; the copy from toArray is scanned, and the first US entry
            // becomes the code country.
            for (Object o : list.get() == null ? new Object[0] : list.get().toArray()) {
                if (o != null && "US".equals(((com.veldevan.third_base.model.ILIotCountry) o).getDomainAbbreviation())) {
                    com.veldevan.sdk.ImiSDKManager.getInstance().setCodeCountry(app, (com.veldevan.third_base.model.ILIotCountry) o);
                    return true;
                }
            }
            return false;
        });
    }

    @After
    public void tearDown() {
        CloudForApp.stop(cloud);
    }

    /**
     * Depth-first search of the view tree that checks a view before its children and returns the
     * first ToggleButton; null when the tree has none.
     */
    private static ToggleButton toggle(View v) {
        if (v instanceof ToggleButton) {
            return (ToggleButton) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ToggleButton t = toggle(((ViewGroup) v).getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Taps the switch, lets the code page send a code and hands back what is typed there. */
    private void verifyWith(SecondVerifyActivity page, java.util.function.UnaryOperator<String> typed) throws Exception {
        // The page's switch is found by type from the content root, not by id.
        toggle(page.findViewById(android.R.id.content)).performClick();
        // The peek only waits; the get below takes the request, so the next round sees only its
        // own.
        StartDriver.waitFor(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
        Intent toCode = shadowOf(page).getNextStartedActivityForResult().intent;
        IMICheckOldPhoneActivity codePage = Robolectric.buildActivity(IMICheckOldPhoneActivity.class, toCode).setup().get();
        // The code pending before the tap, possibly null; waiting for a code that differs from it
        // keeps a code from an earlier round from being used in this one.
        String before = cloud.store().pendingCode("ann@example.com");
        codePage.findViewById(R.id.verify_send).performClick();
        StartDriver.waitFor(() -> cloud.store().pendingCode("ann@example.com") != null
                && !cloud.store().pendingCode("ann@example.com").equals(before));
        ((EditText) codePage.findViewById(R.id.verify_code)).setText(typed.apply(cloud.store().pendingCode("ann@example.com")));
        codePage.findViewById(R.id.next).performClick();
        // Drops the toasts shown so far, so the caller's wait for a toast is met only by one shown
        // from here on.
        ShadowToast.reset();
        // Hands the code page's result code and data to the switch page, as the system would when
        // the code page finishes.
        shadowOf(page).receiveResult(toCode, shadowOf(codePage).getResultCode(), shadowOf(codePage).getResultIntent());
    }

    /**
     * A wrong code leaves the second verification off with the app's message; the code the cloud
     * sent turns it on for the account.
     */
    @Test
    public void switchOnWithCode() throws Exception {
        // The returned Account is the object whose secondVerify field is asserted and polled
        // below.
        CloudStore.Account ann = cloud.store().addAccount("ann@example.com", null, "1", "secret12");
        NewImiLoginActivity login = Robolectric.buildActivity(NewImiLoginActivity.class).setup().get();
        IMIPasswordLoginFragment pwdPage = login.getPasswordFragment();
        ((IMIInputBoxWithClear) pwdPage.findView("login_id")).getEditText().setText("ann@example.com");
        ((PasswordInputBox) pwdPage.findView("password_input")).getEditText().setText("secret12");
        ((Button) pwdPage.findView("next")).performClick();
        // Logging in first gives the second-verification page a signed-in account.
        StartDriver.waitFor(login::isFinishing);

        SecondVerifyActivity page = Robolectric.buildActivity(SecondVerifyActivity.class).setup().get();
        // A wrong code: 111111 when 000000 was sent, otherwise 000000.
        verifyWith(page, sent -> sent.equals("000000") ? "111111" : "000000");
        StartDriver.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertNotNull(ShadowToast.getLatestToast());
        assertEquals(0, ann.secondVerify);

        verifyWith(page, sent -> sent);
        // The flag changes asynchronously, so it is polled on the Account object before the
        // assert.
        StartDriver.waitFor(() -> ann.secondVerify == 1);
        assertEquals(1, ann.secondVerify);
    }
}
