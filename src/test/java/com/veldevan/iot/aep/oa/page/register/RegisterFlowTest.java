/*
 * Drives sign-up across two screens in Robolectric. The registration page checks the e-mail, opens
 * the code screen, takes its result back and then sets the password. A fresh cloud server for each
 * test holds the sent code, the new account and its session. setUp also waits for the app's
 * country list and makes US the code country. The test checks that the page still shows, and
 * registers in, the region the app started in.
 */
package com.veldevan.iot.aep.oa.page.register;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fentaria.view.base.SmsCodeWidget;
import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.StartDriver;
import com.veldevan.imihome.application.HomeApplication;
import com.veldevan.iot.login.R;
import com.veldevan.netkit.token.ILTokenManager;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.third_base.country.ICountryManager;
import com.veldevan.third_base.model.ILIotCountry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.cloud.CloudForApp;
import standin.cloud.CloudServer;
import standin.cloud.CloudStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Sign-up (NewRegistActivity with RegistAuthActivity) against the cloud stand-in. */
@RunWith(AppTestRunner.class)
public class RegisterFlowTest {

    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        cloud = CloudForApp.start();
        CloudForApp.seedRegions(app, cloud);
        CloudForApp.pointApp(app, cloud);
        com.veldevan.independent.utils.ExperiencePrivacyUtils.setShowAppPrivacy(app, false);
        ((HomeApplication) app).thirdPartSDKInit();
        // Filled by the country-list callback; a failed load stores an empty list, which holds no
        // US entry, so the wait below cannot succeed then.
        AtomicReference<List<ILIotCountry>> list = new AtomicReference<>();
        ImiSDKManager.getInstance().getAppCountryMgr().getAppCountryList(new ICountryManager.ICountryListCallBack() {
            @Override
            public void onSuccess(List<ILIotCountry> countries) {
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
            // A null reference means no answer yet and is treated as an empty array.
            for (Object o : list.get() == null ? new Object[0] : list.get().toArray()) {
                if (o != null && "US".equals(((ILIotCountry) o).getDomainAbbreviation())) {
                    // The first US entry found becomes the code country, and returning true ends
                    // the wait.
                    ImiSDKManager.getInstance().setCodeCountry(app, (ILIotCountry) o);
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
     * The page shows the region it registers; a malformed e-mail is refused on the spot; a good
     * one gets a code from the cloud, the code screen checks it, the password is set and the new
     * account ends up logged in (result 101) in that region.
     */
    @Test
    public void registerWithCodeAndPassword() throws Exception {
        NewRegistActivity reg = Robolectric.buildActivity(NewRegistActivity.class).setup().get();
        // the region the app started in (CN), named from the cloud's region list
        assertEquals("China +86", ((TextView) reg.findViewById(R.id.regist_region)).getText().toString());
        EditText account = reg.findViewById(R.id.regist_account);
        ((CheckBox) reg.findViewById(R.id.regist_agree)).setChecked(true);
        // No top-level domain: the page must refuse with the format toast and start no code
        // screen.
        account.setText("bob@example");
        reg.findViewById(R.id.next).performClick();
        assertEquals(reg.getString(R.string.imi_account_format_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(reg).getNextStartedActivity());

        account.setText("bob@example.com");
        reg.findViewById(R.id.next).performClick();
        // The intent the page fired; Robolectric does not start activities, so the code screen is
        // built from this intent by hand.
        Intent toAuth = shadowOf(reg).getNextStartedActivity();
        RegistAuthActivity auth = Robolectric.buildActivity(RegistAuthActivity.class, toAuth).setup().get();
        // No tap is made on the code screen before this, so it asks the server for a code by
        // itself; the code's arrival is polled.
        StartDriver.waitFor(() -> cloud.store().pendingCode("bob@example.com") != null);
        SmsCodeWidget code = auth.findViewById(R.id.sms_code_widget);
        code.getEditText().setText(cloud.store().pendingCode("bob@example.com"));
        auth.findViewById(R.id.next).performClick();
        StartDriver.waitFor(auth::isFinishing);
        // Delivers the code screen's result and data to the registration page, as the system would
        // when that screen closes.
        shadowOf(reg).receiveResult(toAuth, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());

        ((EditText) reg.findViewById(R.id.regist_password)).setText("goodpass1");
        ((EditText) reg.findViewById(R.id.regist_password_again)).setText("goodpass1");
        // Both password fields match, so Next now registers the account and logs it in.
        reg.findViewById(R.id.next).performClick();
        StartDriver.waitFor(reg::isFinishing);
        CloudStore.Account bob = cloud.store().findAccount("bob@example.com");
        assertNotNull(bob);
        // The account is registered in CN, the region shown above, not in US, which setUp made the
        // code country.
        assertEquals("CN", bob.domainAbbreviation);
        assertEquals(101, shadowOf(reg).getResultCode());
        // The token the app stored must belong to the new account's session on the server.
        assertEquals(bob.uid, cloud.store().session(ILTokenManager.getInstance().getToken()).uid);
    }
}
