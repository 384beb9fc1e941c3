/*
 * Runs the sign-up flow until the cloud demands a picture captcha, then answers it the way the
 * page's script would. setUp starts the server, seeds regions, points the app at it and runs SDK
 * init, then waits for the country list from ImiSDKManager to contain US and sets US as the code
 * country. The test goes from NewRegistActivity to RegistAuthActivity, spends three wrong codes,
 * taps send, and finds the WebView in the popup that appears. It fetches the served page to learn
 * the challenge, reads bizState from the JavaScript the app evaluates, and passes a wrong answer
 * and then the right one through the imiCaptcha interface.
 */
package com.veldevan.iot.aep.oa.codeprotect;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fentaria.view.base.SmsCodeWidget;
import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.StartDriver;
import com.veldevan.imihome.application.HomeApplication;
import com.veldevan.iot.aep.oa.page.register.NewRegistActivity;
import com.veldevan.iot.aep.oa.page.register.RegistAuthActivity;
import com.veldevan.iot.login.R;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.third_base.country.ICountryManager;
import com.veldevan.third_base.model.ILIotCountry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.cloud.CloudForApp;
import standin.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The picture captcha of the sign-up code page (RegistAuthActivity with CodeProtectUtils): after
 * repeated wrong codes the cloud's pre-check asks for it, the page the app loads is served by the
 * cloud stand-in; a wrong answer reloads it, the right one lets the app send a new code. The web
 * view runs no JavaScript here, so the test plays the page's script: it reads the page, asks the
 * app for its state and hands the answer to the app's JS interface ("imiCaptcha").
 */
@RunWith(AppTestRunner.class)
public class CodeProtectTest {

    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        cloud = CloudForApp.start();
        CloudForApp.seedRegions(app, cloud);
        CloudForApp.pointApp(app, cloud);
        com.veldevan.independent.utils.ExperiencePrivacyUtils.setShowAppPrivacy(app, false);
        ((HomeApplication) app).thirdPartSDKInit();
        AtomicReference<List<ILIotCountry>> list = new AtomicReference<>();
        ImiSDKManager.getInstance().getAppCountryMgr().getAppCountryList(new ICountryManager.ICountryListCallBack() {
            @Override
            public void onSuccess(List<ILIotCountry> countries) {
                list.set(countries);
            }

            @Override
            public void onFail(String s, int i, String s1) {
                // A failed load stores an empty list, which the wait below keeps rejecting.
                list.set(java.util.Collections.emptyList());
            }
        });
        // the app refills its country list in place when another load answers: look at a copy
        // until US is in it
        StartDriver.waitFor(() -> {
            // A reference not yet set and null entries are skipped; the match is on the domain
            // abbreviation.
            for (Object o : list.get() == null ? new Object[0] : list.get().toArray()) {
                if (o != null && "US".equals(((ILIotCountry) o).getDomainAbbreviation())) {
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

    private long served(String path) {
        // Counts logged request lines containing path; each code check the app sends adds one, so
        // the count tracks answered attempts.
        return cloud.requests().stream().filter(l -> l.contains(path)).count();
    }

    /**
     * Depth-first search of the popup's view tree; returns the first WebView found, or null when
     * there is none.
     */
    private static WebView webViewIn(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webViewIn(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    /** Loads the page as the web view does: {challenge id, the characters shown}. */
    private static String[] challenge(String url) throws Exception {
        try (InputStream in = new URL(url).openConnection().getInputStream()) {
            // The regex takes the challenge id from the data-randstr attribute and the shown
            // characters from the text right after it; both must be word characters.
            Matcher m = Pattern.compile("data-randstr=\"(\\w+)\">(\\w+)<").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertTrue(m.find());
            return new String[]{m.group(1), m.group(2)};
        }
    }

    /** What the page's send() hands to the app. */
    private static String answer(String typed, String randstr, String bizState) {
        // new JSONObject(true) keeps insertion order, so fields serialize in the order they are
        // put; ret 0 with the typed text as ticket stands for a finished captcha.
        JSONObject o = new JSONObject(true);
        o.put("ret", 0);
        o.put("appid", "standin");
        o.put("ticket", typed);
        o.put("randstr", randstr);
        o.put("bizState", bizState);
        return o.toJSONString();
    }

    @Test
    public void captchaAfterRepeatedWrongCodes() throws Exception {
        NewRegistActivity reg = Robolectric.buildActivity(NewRegistActivity.class).setup().get();
        ((CheckBox) reg.findViewById(R.id.regist_agree)).setChecked(true);
        ((EditText) reg.findViewById(R.id.regist_account)).setText("bob@example.com");
        // With the agreement ticked and an email entered, next starts RegistAuthActivity, which
        // issues the first code on its own.
        reg.findViewById(R.id.next).performClick();
        Intent toAuth = shadowOf(reg).getNextStartedActivity();
        RegistAuthActivity auth = Robolectric.buildActivity(RegistAuthActivity.class, toAuth).setup().get();
        StartDriver.waitFor(() -> cloud.store().pendingCode("bob@example.com") != null);
        String first = cloud.store().pendingCode("bob@example.com");
        assertFalse(cloud.store().needsCaptcha("bob@example.com"));

        SmsCodeWidget code = auth.findViewById(R.id.sms_code_widget);
        for (int i = 1; i <= 3; i++) {
            // Types 000001, 000002 and 000003, each swapped for 999991 to 999993 if it happens to
            // equal the real code, so all three attempts are wrong.
            code.getEditText().setText(first.equals("00000" + i) ? "99999" + i : "00000" + i);
            auth.findViewById(R.id.next).performClick();
            final long n = i;
            // Waits until the cloud has seen i checks before the next click, so the failures are
            // counted one at a time.
            StartDriver.waitFor(() -> served("is/go/next") == n);
        }
        // the user asks for a new code (the 60 s wait skipped): the cloud wants the captcha first
        code.findViewById(com.xiaomi.common.R.id.send).performClick();
        StartDriver.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        WebView web = webViewIn(popup.getContentView());
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.endsWith(CloudServer.CAPTCHA_PAGE));
        CodeProtectJsMapping page = (CodeProtectJsMapping) shadowOf(web).getJavascriptInterface("imiCaptcha");

        String[] shown = challenge(url);
        // Plays the page asking for bizState; the app answers by evaluating a call whose argument,
        // between the first '(' and the last ')', is a JSON string literal, parsed once to get the
        // bizState text.
        page.getBizState();
        StartDriver.waitFor(() -> shadowOf(web).getLastEvaluatedJavascript() != null);
        String js = shadowOf(web).getLastEvaluatedJavascript();
        String bizState = (String) JSON.parse(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
        // utdid inside bizState carries the account being registered.
        assertEquals("bob@example.com", JSON.parseObject(bizState).getString("utdid"));

        // A wrong answer makes the app reload the web view and leaves the pending code unchanged.
        page.callbackResultToNative(answer("0000", shown[0], bizState));
        StartDriver.waitFor(() -> shadowOf(web).getReloadInvocations() == 1);
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertEquals(first, cloud.store().pendingCode("bob@example.com"));

        // The challenge is read again after the reload; the right answer uses the shown characters
        // as ticket and the challenge id as randstr.
        shown = challenge(url);
        page.callbackResultToNative(answer(shown[1], shown[0], bizState));
        // Once the captcha passes, the app sends a new code, so the pending code changes, the
        // popup closes and the cloud stops asking for a captcha.
        StartDriver.waitFor(() -> !first.equals(cloud.store().pendingCode("bob@example.com")));
        assertFalse(first.equals(cloud.store().pendingCode("bob@example.com")));
        assertFalse(popup.isShowing());
        assertFalse(cloud.store().needsCaptcha("bob@example.com"));
    }
}
